package com.zalsavo.faar.registration;

import com.ralrelix.android.jobs.Job;

/**
 * The registration job that RegistrationJobScheduler queues.
 */
public final class RegisterJobConfiguration {
   public final Job registerJob;

   public RegisterJobConfiguration(Job registerJob) {
      this.registerJob = registerJob;
   }
}

/*
 * Adds the registration job to the job queue once. It does so either when schedule is called
 * directly or when the preference store reports a change to the registration properties and now
 * holds them. The constructor subscribes to that store, and the scheduled flag turns every later
 * trigger into a no-op.
 */
package com.zalsavo.faar.registration;

import com.ralrelix.android.jobs.JobQueue;
import com.ralrelix.internal.persistance.PreferenceStore;
import com.ralrelix.internal.persistance.PropertyListener;
import com.ralrelix.logging.Logger;
import com.ralrelix.logging.LoggerFactory;

public final class RegistrationJobScheduler implements PropertyListener {
   private static final Logger LOG = LoggerFactory.getLogger(RegistrationJobScheduler.class.getName());
   /**
    * Never reset, so one instance adds the job at most once.
    */
   private boolean scheduled;
   private RegisterJobConfiguration registerJobConfiguration;
   private JobQueue jobQueue;
   public PreferenceStore preferences;

   public RegistrationJobScheduler(RegisterJobConfiguration registerJobConfiguration, JobQueue jobQueue, PreferenceStore preferences) {
      this.registerJobConfiguration = registerJobConfiguration;
      this.jobQueue = jobQueue;
      this.preferences = preferences;
      // Subscribes only to the registration properties key; onPropertyChanged checks the name
      // again before acting.
      this.preferences.addListener(this, "Registration_Properties");
   }

   @Override
   public final void onPropertyChanged(String propertyName, Object properties) {
      if("Registration_Properties".equals(propertyName)) {
         // A change that leaves the store without registration properties schedules nothing.
         if(this.preferences.hasRegistrationProperties()) {
            this.schedule();
         }
      }

   }

   public final void schedule() {
      if(!this.scheduled) {
         this.scheduled = true;
         // The job object comes from the configuration, so every scheduling adds that same
         // instance.
         this.jobQueue.addJobs(this.registerJobConfiguration.registerJob);
      }

   }
}

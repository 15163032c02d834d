/*
 * Hands each job to the task runner, so it runs on the executor's threads rather than on the
 * caller's. Single-instance jobs are tracked by name in a shared set. addJobs reserves the name
 * before queuing, and runJob releases it after execute returns or throws. A second add with the
 * same name is skipped until that release.
 */
package com.ralrelix.android.jobs;

import com.ralrelix.android.util.TaskRunner;
import com.ralrelix.logging.Logger;
import com.ralrelix.logging.LoggerFactory;

import java.util.HashSet;
import java.util.Set;

/**
 * Runs jobs off the caller's thread, keeping one instance of each single-instance job.
 */
public final class JobQueue {
   private static final Logger LOG = LoggerFactory.getLogger(JobQueue.class.getSimpleName());
   private final TaskRunner taskRunner;
   private final Set<String> singleInstanceNames = new HashSet<>();

   public JobQueue(TaskRunner taskRunner) {
      this.taskRunner = taskRunner;
   }

   public final void addJobs(Job... jobs) {
      for (final Job job : jobs) {
         if (job.isSingleInstance()) {
            synchronized (this.singleInstanceNames) {
               // Set.add returns false for a name already held, so the job is dropped without
               // being queued.
               if (!this.singleInstanceNames.add(job.getJobName())) {
                  continue;
               }
            }
         }
         this.taskRunner.run(new Runnable() {
            @Override
            public void run() {
               runJob(job);
            }
         });
      }
   }

   private void runJob(Job job) {
      try {
         job.execute();
      } catch (Exception e) {
         LOG.error("job " + job.getJobName() + " failed", e);
      } finally {
         if (job.isSingleInstance()) {
            synchronized (this.singleInstanceNames) {
               this.singleInstanceNames.remove(job.getJobName());
            }
         }
      }
   }
}

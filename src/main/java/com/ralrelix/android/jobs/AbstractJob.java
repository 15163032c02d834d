/*
 * Base for jobs that holds the task runner, settings and extra object passed at construction; jobs
 * built on it are not single-instance unless a subclass overrides that.
 */
package com.ralrelix.android.jobs;

import com.ralrelix.android.util.JobSettings;
import com.ralrelix.android.util.TaskRunner;

public abstract class AbstractJob implements Job {
   protected final TaskRunner taskRunner;
   protected final JobSettings jobSettings;
   protected final Object extra;

   protected AbstractJob(TaskRunner taskRunner, JobSettings jobSettings, Object extra) {
      this.taskRunner = taskRunner;
      this.jobSettings = jobSettings;
      this.extra = extra;
   }

   @Override
   public boolean isSingleInstance() {
      return false;
   }
}

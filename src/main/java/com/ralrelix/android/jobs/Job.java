package com.ralrelix.android.jobs;

public interface Job {
   void execute() throws Exception;

   String getJobName();

   /**
    * A single-instance job is not queued again while one of the same name is queued or running.
    */
   boolean isSingleInstance();
}

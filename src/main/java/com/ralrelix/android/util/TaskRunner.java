/*
 * Passes each task straight to the executor given at construction, which decides the thread that
 * runs it.
 */
package com.ralrelix.android.util;

import java.util.concurrent.Executor;

/**
 * Runs tasks on an executor.
 */
public final class TaskRunner {
   private final Executor executor;

   public TaskRunner(Executor executor) {
      this.executor = executor;
   }

   public final void run(Runnable task) {
      this.executor.execute(task);
   }
}

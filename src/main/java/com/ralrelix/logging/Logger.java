package com.ralrelix.logging;

import android.util.Log;

/**
 * Writes to the Android log under one tag.
 */
public final class Logger {
   private final String tag;

   Logger(String tag) {
      this.tag = tag;
   }

   public final void warn(String message) {
      Log.w(this.tag, message);
   }

   public final void error(String message, Throwable error) {
      Log.e(this.tag, message, error);
   }
}

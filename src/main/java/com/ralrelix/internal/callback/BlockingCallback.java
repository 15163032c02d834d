package com.ralrelix.internal.callback;

import com.ralrelix.proximity.ServiceCallback;

import java.util.concurrent.CountDownLatch;

/**
 * A callback whose await() blocks until the call answers.
 */
public final class BlockingCallback<T> implements ServiceCallback {
   private final CountDownLatch answered = new CountDownLatch(1);
   private volatile Object result;
   private volatile String failure;

   @Override
   public final void onSuccess(Object result) {
      this.result = result;
      this.answered.countDown();
   }

   @Override
   public final void onFailure(int errorCode, String message) {
      this.failure = errorCode + ": " + message;
      this.answered.countDown();
   }

   /**
    * Returns the result, or throws with the failure's code and message.
    */
   @SuppressWarnings("unchecked")
   public final T await() throws Exception {
      this.answered.await();
      if (this.failure != null) {
         throw new Exception(this.failure);
      }
      return (T) this.result;
   }
}

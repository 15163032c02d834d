package com.ralrelix.proximity;

/**
 * Receives the answer of a service call: its result, or an error code and message.
 */
public interface ServiceCallback {
   void onSuccess(Object result);

   void onFailure(int errorCode, String message);
}

package com.ralrelix.proximity.core.sighting.beacon;

import com.ralrelix.proximity.ServiceCallback;
import com.ralrelix.proximity.core.service.protocol.ResolveTransmittersRequest;
import com.ralrelix.proximity.core.service.protocol.ResolveTransmittersResponse;

/**
 * Callback for the first resolve round. On success it applies the response and then sends the same
 * request again.
 */
final class TransmitterResolver$1 implements ServiceCallback {
   final TransmitterResolver resolver;
   final ResolveTransmittersRequest originalRequest;

   TransmitterResolver$1(TransmitterResolver resolver, ResolveTransmittersRequest request) {
      this.resolver = resolver;
      this.originalRequest = request;
   }

   @Override
   public final void onSuccess(Object o) {
      ResolveTransmittersResponse resolvedTransmittersResponse = (ResolveTransmittersResponse) o;
      this.resolver.handleResponse(resolvedTransmittersResponse);
      // The second round uses the other callback, which does not send again, so each request runs
      // at most two rounds.
      this.resolver.service.resolveTransmitters(originalRequest, new TransmitterResolver$2(this.resolver));
   }

   @Override
   public final void onFailure(int errorCode, String message) {
      // Failures from both rounds take the same resolver path, with the code and message.
      TransmitterResolver.access$4200(this.resolver, errorCode, message);
   }
}

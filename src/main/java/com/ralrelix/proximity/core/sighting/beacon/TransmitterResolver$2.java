package com.ralrelix.proximity.core.sighting.beacon;

import com.ralrelix.proximity.ServiceCallback;
import com.ralrelix.proximity.core.service.protocol.ResolveTransmittersResponse;

final class TransmitterResolver$2 implements ServiceCallback {
   final TransmitterResolver resolver;

   TransmitterResolver$2(TransmitterResolver resolver) {
      this.resolver = resolver;
   }

   @Override
   public final void onSuccess(Object response) {
      // Applies the response only. Nothing is re-sent from here.
      this.resolver.handleResponse((ResolveTransmittersResponse)response);
   }

   @Override
   public final void onFailure(int errorCode, String message) {
      // Uses the same failure path as the first round.
      TransmitterResolver.access$4200(this.resolver, errorCode, message);
   }
}

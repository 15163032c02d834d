package com.ralrelix.proximity.core.sighting.beacon;

import com.ralrelix.logging.Logger;
import com.ralrelix.logging.LoggerFactory;
import com.ralrelix.proximity.core.service.TransmitterService;
import com.ralrelix.proximity.core.service.protocol.ResolveTransmittersRequest;
import com.ralrelix.proximity.core.service.protocol.ResolveTransmittersResponse;
import com.ralrelix.proximity.impl.TransmitterInternal;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Resolves transmitters through the service in two rounds and keeps what they resolve.
 */
public final class TransmitterResolver {
   private static final Logger LOG = LoggerFactory.getLogger(TransmitterResolver.class.getSimpleName());
   final TransmitterService service;
   private final Map<String, TransmitterInternal> resolved = new ConcurrentHashMap<>();

   public TransmitterResolver(TransmitterService service) {
      this.service = service;
   }

   public final void resolve(ResolveTransmittersRequest request) {
      this.service.resolveTransmitters(request, new TransmitterResolver$1(this, request));
   }

   final void handleResponse(ResolveTransmittersResponse response) {
      this.resolved.putAll(response.getTransmitters());
   }

   public final TransmitterInternal getTransmitter(String identifier) {
      return this.resolved.get(identifier);
   }

   static void access$4200(TransmitterResolver resolver, int errorCode, String message) {
      // What was resolved before the failure is kept.
      LOG.warn("resolving transmitters failed: " + errorCode + " " + message);
   }
}

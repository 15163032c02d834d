/*
 * Fetches transmitters from the service in two rounds with the same request and caches them by
 * identifier. resolve() sends the request with a FirstRoundCallback; when that succeeds, it stores
 * the response and sends the original request again with a SecondRoundCallback, which stores its
 * response too. A failure in either round is only logged, and a first-round failure means no
 * second round is sent. Both rounds write into one shared map, which getTransmitter reads.
 */
package com.ralrelix.proximity.core.sighting.beacon;

import com.ralrelix.logging.Logger;
import com.ralrelix.logging.LoggerFactory;
import com.ralrelix.proximity.ServiceCallback;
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
   /**
    * Keyed by transmitter identifier; a ConcurrentHashMap lets callbacks write while other threads
    * read, and it rejects null keys and values.
    */
   private final Map<String, TransmitterInternal> resolved = new ConcurrentHashMap<>();

   public TransmitterResolver(TransmitterService service) {
      this.service = service;
   }

   public final void resolve(ResolveTransmittersRequest request) {
      // Results reach the cache only through the callbacks, so getTransmitter can miss them until
      // those run.
      this.service.resolveTransmitters(request, new FirstRoundCallback(this, request));
   }

   final void handleResponse(ResolveTransmittersResponse response) {
      // An identifier present in both rounds is overwritten, so the second round's transmitter is
      // the one kept.
      this.resolved.putAll(response.getTransmitters());
   }

   public final TransmitterInternal getTransmitter(String identifier) {
      // Gives null for an identifier that neither round has resolved.
      return this.resolved.get(identifier);
   }

   final void handleFailure(int errorCode, String message) {
      // What was resolved before the failure is kept.
      LOG.warn("resolving transmitters failed: " + errorCode + " " + message);
   }

   private static final class FirstRoundCallback implements ServiceCallback {
      final TransmitterResolver resolver;
      final ResolveTransmittersRequest originalRequest;

      FirstRoundCallback(TransmitterResolver resolver, ResolveTransmittersRequest request) {
         this.resolver = resolver;
         this.originalRequest = request;
      }

      @Override
      public final void onSuccess(Object response) {
         this.resolver.handleResponse((ResolveTransmittersResponse) response);
         // Sent only after the first response is stored, reusing the same request object.
         this.resolver.service.resolveTransmitters(originalRequest, new SecondRoundCallback(this.resolver));
      }

      @Override
      public final void onFailure(int errorCode, String message) {
         this.resolver.handleFailure(errorCode, message);
      }
   }

   private static final class SecondRoundCallback implements ServiceCallback {
      final TransmitterResolver resolver;

      SecondRoundCallback(TransmitterResolver resolver) {
         this.resolver = resolver;
      }

      @Override
      public final void onSuccess(Object response) {
         this.resolver.handleResponse((ResolveTransmittersResponse)response);
      }

      @Override
      public final void onFailure(int errorCode, String message) {
         this.resolver.handleFailure(errorCode, message);
      }
   }
}

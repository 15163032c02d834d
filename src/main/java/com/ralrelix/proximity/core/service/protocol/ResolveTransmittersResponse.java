/*
 * Carries the service's answer as a map from identifier to TransmitterInternal; the resolver adds
 * every entry of this map to the transmitters it has already resolved.
 */
package com.ralrelix.proximity.core.service.protocol;

import com.ralrelix.proximity.impl.TransmitterInternal;

import java.util.Map;

/**
 * The transmitters the service resolved, by identifier.
 */
public final class ResolveTransmittersResponse {
   private final Map<String, TransmitterInternal> transmitters;

   public ResolveTransmittersResponse(Map<String, TransmitterInternal> transmitters) {
      this.transmitters = transmitters;
   }

   public final Map<String, TransmitterInternal> getTransmitters() {
      return this.transmitters;
   }
}

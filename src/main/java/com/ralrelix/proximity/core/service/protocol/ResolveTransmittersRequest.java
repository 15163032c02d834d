/*
 * Immutable holder of the transmitter identifiers sent to the service; the list reference is
 * stored as given, not copied.
 */
package com.ralrelix.proximity.core.service.protocol;

import java.util.List;

/**
 * The identifiers of the transmitters to resolve.
 */
public final class ResolveTransmittersRequest {
   private final List<String> identifiers;

   public ResolveTransmittersRequest(List<String> identifiers) {
      this.identifiers = identifiers;
   }

   public final List<String> getIdentifiers() {
      return this.identifiers;
   }
}

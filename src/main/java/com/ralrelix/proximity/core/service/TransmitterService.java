package com.ralrelix.proximity.core.service;

import com.ralrelix.proximity.ServiceCallback;
import com.ralrelix.proximity.core.service.protocol.ResolveTransmittersRequest;

/**
 * The server that resolves transmitters. The resolver's caller hands it in; the callback gets a
 * ResolveTransmittersResponse.
 */
public interface TransmitterService {
   void resolveTransmitters(ResolveTransmittersRequest request, ServiceCallback callback);
}

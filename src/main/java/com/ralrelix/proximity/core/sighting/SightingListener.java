/*
 * Called with a sighting and the transmitter that was built for it.
 */
package com.ralrelix.proximity.core.sighting;

import com.ralrelix.proximity.impl.TransmitterInternal;

public interface SightingListener {
   void onTransmitterSighted(Sighting sighting, TransmitterInternal transmitter);
}

package com.ralrelix.proximity.core.sighting.beacon;

import com.ralrelix.proximity.core.sighting.Sighting;

/**
 * Returns true when it handled the sighting.
 */
public interface SightingHandler {
   boolean handleSighting(Sighting sighting, String address);
}

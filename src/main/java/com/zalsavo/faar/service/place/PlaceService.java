package com.zalsavo.faar.service.place;

import com.ralrelix.proximity.ServiceCallback;

/**
 * The server that lists the places. PlaceBubbleJob's caller hands it in; the callback gets a
 * List of OrganizationPlace.
 */
public interface PlaceService {
   void fetchPlaces(ServiceCallback callback);
}

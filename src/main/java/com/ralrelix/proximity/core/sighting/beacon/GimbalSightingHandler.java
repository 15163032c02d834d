/*
 * Recognises sightings whose service ID matches one fixed UUID and turns each match into a
 * transmitter record with battery, identifier, temperature and the GIMBAL beacon type. It passes
 * the sighting and that record to the listener given at construction, and returns false for any
 * other sighting so the caller knows it was not handled.
 */
package com.ralrelix.proximity.core.sighting.beacon;

import com.ralrelix.logging.Logger;
import com.ralrelix.logging.LoggerFactory;
import com.ralrelix.proximity.core.bluetooth.BeaconTypeDetector;
import com.ralrelix.proximity.core.sighting.Sighting;
import com.ralrelix.proximity.core.sighting.SightingListener;
import com.ralrelix.proximity.impl.TransmitterInternal;
import com.ralrelix.proximity.util.UuidUtils;

public class GimbalSightingHandler implements SightingHandler {
   private static final Logger LOG = LoggerFactory.getLogger(GimbalSightingHandler.class.getSimpleName());
   private SightingListener listener;

   public GimbalSightingHandler(SightingListener listener) {
      this.listener = listener;
   }

   @Override
   public final boolean handleSighting(Sighting sighting, String address) {
      boolean hasHandled = false;
      // The fixed ID is normalized first and compared ignoring case, so the sighting's service ID
      // must be in the same normalized form to match.
      if(UuidUtils.normalize("960c4f80-244c-11e2-b299-00a0c60077ad").equalsIgnoreCase(sighting.getServiceId())) {
         TransmitterInternal transmitter = new TransmitterInternal();
         transmitter.setBattery(sighting.getBatteryLevel());
         // The raw payload of the sighting serves as the transmitter identifier.
         transmitter.setIdentifier(sighting.getPayload());
         transmitter.setTemperature(sighting.getTemperature());
         transmitter.setBeaconType(BeaconTypeDetector.BeaconType.GIMBAL);
         this.listener.onTransmitterSighted(sighting, transmitter);
         // Set only after the listener returns, so if the listener throws, the exception
         // propagates and nothing is returned.
         hasHandled = true;
      }

      return hasHandled;
   }
}

/*
 * Mutable transmitter record with a getter and setter per field. A new instance has a null
 * identifier and beacon type, and zero battery and temperature. The resolver keeps these by
 * identifier, and the handler in the tests fills one in from a sighting.
 */
package com.ralrelix.proximity.impl;

import com.ralrelix.proximity.core.bluetooth.BeaconTypeDetector;

public final class TransmitterInternal {
   private String identifier;
   private int battery;
   private int temperature;
   private BeaconTypeDetector.BeaconType beaconType;

   public final String getIdentifier() {
      return this.identifier;
   }

   public final void setIdentifier(String identifier) {
      this.identifier = identifier;
   }

   public final int getBattery() {
      return this.battery;
   }

   public final void setBattery(int battery) {
      this.battery = battery;
   }

   public final int getTemperature() {
      return this.temperature;
   }

   public final void setTemperature(int temperature) {
      this.temperature = temperature;
   }

   public final BeaconTypeDetector.BeaconType getBeaconType() {
      return this.beaconType;
   }

   public final void setBeaconType(BeaconTypeDetector.BeaconType beaconType) {
      this.beaconType = beaconType;
   }
}

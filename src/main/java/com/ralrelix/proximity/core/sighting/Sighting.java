/*
 * Immutable record of one received advertisement, set once at construction and read through
 * getters. In the tests the service id decides whether the handler accepts a sighting. The
 * payload, battery level and temperature become the transmitter's identifier, battery and
 * temperature.
 */
package com.ralrelix.proximity.core.sighting;

/**
 * One beacon advertisement as it was received.
 */
public final class Sighting {
   private final String serviceId;
   private final String payload;
   private final int batteryLevel;
   private final int temperature;

   public Sighting(String serviceId, String payload, int batteryLevel, int temperature) {
      this.serviceId = serviceId;
      this.payload = payload;
      this.batteryLevel = batteryLevel;
      this.temperature = temperature;
   }

   public final String getServiceId() {
      return this.serviceId;
   }

   public final String getPayload() {
      return this.payload;
   }

   public final int getBatteryLevel() {
      return this.batteryLevel;
   }

   public final int getTemperature() {
      return this.temperature;
   }
}

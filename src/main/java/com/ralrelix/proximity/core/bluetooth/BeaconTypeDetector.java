/*
 * Holds the beacon type enum, whose only type is GIMBAL.
 */
package com.ralrelix.proximity.core.bluetooth;

public final class BeaconTypeDetector {
   public enum BeaconType {
      GIMBAL
   }
}

package com.ralrelix.proximity.util;

import java.util.Locale;
import java.util.UUID;

public final class UuidUtils {
   private UuidUtils() {
   }

   /**
    * Returns the canonical lower-case 8-4-4-4-12 form of a UUID string.
    */
   public static String normalize(String uuid) {
      return UUID.fromString(uuid).toString().toLowerCase(Locale.US);
   }
}

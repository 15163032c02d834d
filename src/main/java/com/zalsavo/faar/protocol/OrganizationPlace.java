package com.zalsavo.faar.protocol;

/**
 * A place of the organization.
 */
public final class OrganizationPlace {
   public final String id;
   public final String name;

   public OrganizationPlace(String id, String name) {
      this.id = id;
      this.name = name;
   }
}

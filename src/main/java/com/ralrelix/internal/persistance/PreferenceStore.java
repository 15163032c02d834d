/*
 * Keeps the registration properties string in SharedPreferences under one key and notifies
 * listeners registered for that key. Each listener is stored with the property names it asked for.
 * setRegistrationProperties commits first and then calls every listener whose list includes the
 * key, passing the new value, or null when it was removed.
 */
package com.ralrelix.internal.persistance;

import android.content.SharedPreferences;

import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Stored properties over SharedPreferences. Listeners hear only of the names they asked for.
 */
public final class PreferenceStore {
   private static final String REGISTRATION_PROPERTIES = "Registration_Properties";
   private final SharedPreferences preferences;
   private final Map<PropertyListener, List<String>> listeners = new ConcurrentHashMap<>();

   public PreferenceStore(SharedPreferences preferences) {
      this.preferences = preferences;
   }

   public final void addListener(PropertyListener listener, String... propertyNames) {
      // Adding the same listener again replaces its earlier list of names rather than merging the
      // two.
      this.listeners.put(listener, Arrays.asList(propertyNames));
   }

   public final boolean hasRegistrationProperties() {
      return this.preferences.contains(REGISTRATION_PROPERTIES);
   }

   /**
    * Stores the registration properties; null removes them. Either way the listeners are told.
    */
   public final void setRegistrationProperties(String properties) {
      SharedPreferences.Editor editor = this.preferences.edit();
      if (properties == null) {
         editor.remove(REGISTRATION_PROPERTIES);
      } else {
         editor.putString(REGISTRATION_PROPERTIES, properties);
      }
      // commit writes synchronously, so listeners run only after the change is stored.
      editor.commit();
      for (Map.Entry<PropertyListener, List<String>> entry : this.listeners.entrySet()) {
         if (entry.getValue().contains(REGISTRATION_PROPERTIES)) {
            entry.getKey().onPropertyChanged(REGISTRATION_PROPERTIES, properties);
         }
      }
   }
}

/*
 * Receives a changed property's name and its new value, or null when removed.
 */
package com.ralrelix.internal.persistance;

public interface PropertyListener {
   void onPropertyChanged(String propertyName, Object value);
}

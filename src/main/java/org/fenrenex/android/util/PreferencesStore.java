package org.fenrenex.android.util;

import android.content.SharedPreferences;

import java.util.Map;

import org.fenrenex.util.Preferences;

/**
 * Writes go to an editor that is null until edit() opens one. commit() commits that editor and
 * drops it.
 */
public class PreferencesStore implements Preferences {

   private SharedPreferences.Editor editor;

   private final SharedPreferences prefs;

   public PreferencesStore(SharedPreferences prefs) {
      this.prefs = prefs;
   }

   @Override
   public void edit() {
      // This opens a new editor and erases no stored values.
      editor = prefs.edit();
   }

   @Override
   public void putString(String key, String value) {
      editor.putString(key, value);
   }

   @Override
   public Map<String, ?> getAll() {
      return prefs.getAll();
   }

   @Override
   public int getInt(String key, int defaultValue) {

      return prefs.getInt(key, defaultValue);
   }

   @Override
   public boolean commit() {
      // Returns whether commit() wrote the changes. Later writes need edit() again.
      boolean success = editor.commit();
      editor = null;
      return success;
   }

   @Override
   public void remove(String key) {
      editor.remove(key);
   }

   @Override
   public String getString(String key, String defaultValue) {
      return prefs.getString(key, defaultValue);
   }

   @Override
   public void putInt(String key, int value) {
      editor.putInt(key, value);
   }

}

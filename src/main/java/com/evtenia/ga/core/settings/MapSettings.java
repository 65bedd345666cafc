/*
 * Keeps the map feature's settings in one lazily created instance, filled from database rows whose
 * names match "maps.%". The constructor and refresh both run loadSettings, which first resets
 * every field to its default and then overwrites only those fields that have a row, so a row
 * removed since the last load falls back to its default. Database errors on those two paths are
 * logged, not thrown, and a failure after setDefaults leaves the defaults in place. The JavaScript
 * key is held as stored and decrypted on each call to its getter.
 */
package com.evtenia.ga.core.settings;

import com.evtenia.commons.StringUtilities;
import com.evtenia.commons.crypto.AESEncryptor;
import com.evtenia.commons.crypto.CryptoException;
import com.evtenia.dpa.dao.DAOException;
import com.evtenia.dpa.dao.DAOFactory;
import com.evtenia.dpa.dao.SettingDAO;

import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Map Settings
 */
public class MapSettings implements Cloneable {
  private static final Logger LOGGER = LoggerFactory.getLogger(MapSettings.class);

  public static final String DEFAULT_LATITUDE = "44.885167100";
  public static final String DEFAULT_LONGITUDE = "-93.415876000";
  public static final String ENABLED = "maps.enabled";
  public static final String JAVASCRIPT_KEY = "maps.javascriptkey";
  public static final String LATITUDE = "maps.latitude";
  public static final String LONGITUDE = "maps.longitude";
  public static final String ADDRESS = "maps.address";

  private boolean enabled = false;
  private String javascriptKey = null;
  private String latitude = null;
  private String longitude = null;
  private String address = null;

  // Private constructor, this is a Singleton
  private MapSettings() {
    try {
      loadSettings();
    } catch (Exception e) {
      LOGGER.error(e.getMessage(), e);
    }
  }

  /**
   * Lazy-loaded Singleton
   */
  private static class MapSettingsHolder {
    public static final MapSettings INSTANCE = new MapSettings();
  }

  protected static final MapSettings getInstance() {
    return MapSettingsHolder.INSTANCE;
  }

  private void setDefaults() {
    enabled = false;
    javascriptKey = null;
    latitude = DEFAULT_LATITUDE;
    longitude = DEFAULT_LONGITUDE;
    address = null;
  }

  /**
   * Loads the settings from the database and assigns the values.
   * 
   * @throws DAOException
   *           if the settings cannot be read
   */
  public synchronized void loadSettings() throws DAOException {
    setDefaults();

    SettingDAO settingDao = DAOFactory.getInstance(DAOFactory.FactoryType.RDBMS).getSettingDAO();
    Map<String, String> settings = settingDao.getSettingsAsMap("maps.%");

    String enabledStr = settings.get(ENABLED);
    String keyStr = settings.get(JAVASCRIPT_KEY);
    String latStr = settings.get(LATITUDE);
    String longStr = settings.get(LONGITUDE);
    String addressStr = settings.get(ADDRESS);

    // Boolean.parseBoolean gives true only for "true" in any letter case, so any other stored text
    // turns the feature off.
    if (enabledStr != null) {
      enabled = Boolean.parseBoolean(enabledStr);
    }

    if (keyStr != null) {
      javascriptKey = keyStr;
    }

    if (latStr != null) {
      latitude = latStr;
    }

    if (longStr != null) {
      longitude = longStr;
    }

    if (addressStr != null) {
      address = addressStr;
    }
  }

  /**
   * Copies the current values into a new <code>MapSettings</code> instance.
   */
  @Override
  public Object clone() throws CloneNotSupportedException {
    // new MapSettings() runs the private constructor, so the copy first reads the database on its
    // own and then has each field overwritten with this instance's values; the result is a
    // separate object, not the shared instance from the holder.
    MapSettings mapSettings = new MapSettings();
    mapSettings.enabled = this.enabled;
    mapSettings.javascriptKey = this.javascriptKey;
    mapSettings.latitude = this.latitude;
    mapSettings.longitude = this.longitude;
    mapSettings.address = this.address;

    return mapSettings;
  }

  protected void refresh() {
    try {
      loadSettings();
    } catch (DAOException e) {
      LOGGER.error(e.getMessage(), e);
    }
  }

  public boolean isEnabled() {
    return enabled;
  }

  public String getJavascriptKey() {
    // A null or empty key is returned as is; otherwise the stored text goes through AESEncryptor
    // on every call, and a decryption failure is logged and yields null.
    if (StringUtilities.isEmpty(javascriptKey) == false) {
      try {
        return AESEncryptor.getInstance().decrypt(javascriptKey);
      } catch (CryptoException e) {
        LOGGER.error(e.getMessage(), e);
        return null;
      }
    }

    return javascriptKey;
  }

  public String getLatitude() {
    return latitude;
  }

  public String getLongitude() {
    return longitude;
  }

  public String getAddress() {
    return address;
  }
}

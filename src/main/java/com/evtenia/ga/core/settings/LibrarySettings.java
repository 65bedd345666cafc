package com.evtenia.ga.core.settings;

import com.evtenia.dpa.dao.DAOException;
import com.evtenia.dpa.dao.DAOFactory;
import com.evtenia.dpa.dao.SettingDAO;
import com.evtenia.dpa.dao.SettingVO;
import com.evtenia.ga.core.filesystem.GAFileUtilities;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Library Settings
 * <p>
 * Holds the software library directory setting.
 */
public class LibrarySettings {
  protected static final String COMPONENT_NAME = "Software Library Settings";

  private static final String DEFAULT_LOCATION = "userdata/library";

  /**
   * Setting name pattern and key for this component.
   */
  private static final String PATTERN = "software.%";
  /**
   * Only this key is read from the rows matching PATTERN; any other "software." settings are
   * ignored.
   */
  private static final String LIBRARY_DIR = "software.directory";

  private File libraryDirectory = null;
  private String libraryDirectorySetting = null;

  // Private constructor, this is a Singleton
  private LibrarySettings() {
    loadSettings();
  }

  private static class InstanceHolder {
    public static final LibrarySettings INSTANCE = new LibrarySettings();
  }

  /**
   * Shared instance, created and loaded from the database the first time this is called, through
   * the holder class, which defers construction until first use.
   */
  protected static LibrarySettings getInstance() {
    return InstanceHolder.INSTANCE;
  }

  public File getLibraryDirectory() {
    return libraryDirectory;
  }

  public String getLibraryDirectorySetting() {
    return libraryDirectorySetting;
  }

  public void setLibraryDirectorySetting(String setting) {
    libraryDirectorySetting = setting;
  }

  public String getDefaultLibraryDirectory() {
    return DEFAULT_LOCATION;
  }

  /**
   * Loads the settings from the database and assigns the values.
   */
  protected void refresh() {
    loadSettings();
  }

  private void loadSettings() {
    SettingDAO settingDao = DAOFactory.getInstance(DAOFactory.FactoryType.RDBMS).getSettingDAO();

    try {
      Map<String, String> settings = settingDao.getSettingsAsMap(PATTERN);
      // A missing key leaves the setting null, and the directory keeps whatever it held before,
      // which is null on first load.
      libraryDirectorySetting = settings.get(LIBRARY_DIR);

      if (libraryDirectorySetting != null) {
        // The directory is only recomputed when a setting exists; the default location is not
        // applied here.
        libraryDirectory = GAFileUtilities.resolveFile(libraryDirectorySetting);
        if (!libraryDirectory.exists()) {
          // The result of mkdirs is not checked, so the directory may still be absent after this
          // call.
          libraryDirectory.mkdirs();
        }
      }
    } catch (DAOException e) {
      // A database failure leaves both fields as they were before this load.
      e.printStackTrace();
    }
  }

  /**
   * Only the library directory setting is copied onto the new instance.
   */
  @Override
  public Object clone() throws CloneNotSupportedException {
    // The copy runs the private constructor, so it reloads from the database and gets its own
    // resolved directory; only the setting string is then overwritten, and the directory is not
    // recomputed from it.
    LibrarySettings newSettings = new LibrarySettings();
    newSettings.libraryDirectorySetting = libraryDirectorySetting;
    return newSettings;
  }

  /**
   * Returns a list of <code>SettingVO</code> objects containing the setting name and value of all the settings on this page. This is used
   * to easily persist these settings to the database.
   * 
   * @throws DAOException
   *           if an error occurs
   * @return List<SettingVO> of all the settings in this object.
   */
  protected List<SettingVO> getSettings() throws DAOException {

    List<SettingVO> settings = new ArrayList<>(1);
    // A null setting is still added as a row with a null value.
    settings.add(new SettingVO(LIBRARY_DIR, libraryDirectorySetting));

    return settings;
  }
}

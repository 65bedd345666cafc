/*
 * Gives other packages one set of public static calls for reading, saving and refreshing settings,
 * each passing its arguments in the same order to the SettingsController method of the same name
 * and returning its result unchanged. The class holds no state and catches nothing, so every
 * checked exception a call declares reaches the caller as thrown. MapSettings and LibrarySettings
 * expose getInstance and refresh only at protected level, so code in other packages gets these
 * objects through calls such as getMapSettings and getLibrarySettings.
 */
package com.evtenia.ga.core.settings;

import com.evtenia.dpa.dao.AddressRuleVO;
import com.evtenia.dpa.dao.DAOException;
import com.evtenia.dpa.dao.RegistrationRuleVO;
import com.evtenia.dpa.dao.SettingVO;
import com.evtenia.dpa.services.UserSession;
import com.evtenia.ga.core.loginmethod.LoginMethodRoutingSettings;
import com.evtenia.ga.data.db.godrive.GoDriveVolumeVO;
import com.evtenia.ga.data.db.sms.countrycode.CountryCodeVO;
import com.evtenia.ga.data.db.user.UserVO;
import com.evtenia.security.crl.CRLsNotFetchedException;
import com.evtenia.security.data.GlobalSecuritySettingsVO;

import java.io.IOException;
import java.text.ParseException;
import java.util.List;
import java.util.Map;

/**
 * Static entry points for reading and saving settings, delegating to {@link SettingsController}.
 */
public class SettingsAPI {

  /* APIMethod */
  public static Map<String, String> getSettingsAsMap(List<SettingVO> settings) {
    // Converts an already loaded list into a name-to-value map without reading the database; the
    // pattern overload below is this same call fed by getSettings.
    return SettingsController.getSettingsAsMap(settings);
  }

  /* APIMethod */
  public static List<SettingVO> getSettings(String pattern) throws DAOException {
    // The pattern takes the form MapSettings passes to its DAO, for example "maps.%".
    return SettingsController.getSettings(pattern);
  }

  /* APIMethod */
  public static Map<String, String> getSettingsAsMap(String pattern) throws DAOException {
    // Two steps in order: getSettings(pattern) reads first, then the list becomes a map, so a
    // DAOException from the read stops the call before any map is built.
    return SettingsController.getSettingsAsMap(SettingsController.getSettings(pattern));
  }

  /* APIMethod */
  public static void saveGlobalSettings(UserVO user, List<SettingVO> sql, Map<String, String> tunningParams, List<CountryCodeVO> adds,
      List<CountryCodeVO> removes, UserSession sss) throws DAOException {
    SettingsController.saveGlobalSettings(user, sql, tunningParams, adds, removes, sss);
  }

  /* APIMethod */
  public static MapSettings getMapSettings() {
    return SettingsController.getMapSettings();
  }

  /* APIMethod */
  public static void refreshMapSettings() {
    // Declares no checked exception, unlike refreshAdminSecuritySettings and
    // refreshLibrarySettings; MapSettings.refresh itself logs a DAOException instead of throwing
    // it.
    SettingsController.refreshMapSettings();
  }

  /* APIMethod */
  public static AdminSecuritySettings getAdminSecuritySettings() {
    return SettingsController.getAdminSecuritySettings();
  }

  /* APIMethod */
  public static void saveAdminSecuritySettings(UserVO user, AdminSecuritySettings settings, UserSession sss) throws DAOException {
    SettingsController.saveAdminSecuritySettings(user, settings, sss);
  }

  /* APIMethod */
  public static void refreshAdminSecuritySettings() throws DAOException {
    // DAOException from the reload reaches the caller.
    SettingsController.refreshAdminSecuritySettings();
  }

  /* APIMethod */
  public static GatewaySettings getGatewaySettings() {
    return SettingsController.getGatewaySettings();
  }

  /* APIMethod */
  public static void saveGatewaySettings(UserVO user, GatewaySettings settings, UserSession sss) throws DAOException {
    SettingsController.saveGatewaySettings(user, settings, sss);
  }

  /* APIMethod */
  public static void refreshGatewaySettings() throws DAOException {
    SettingsController.refreshGatewaySettings();
  }

  /* APIMethod */
  public static void saveWebUserSettings(UserVO user, List<SettingVO> sql, Map<String, String> tunningParams,
      Map<String, String> otherParams, UserSession sss) throws DAOException {
    SettingsController.saveWebUserSettings(user, sql, tunningParams, otherParams, sss);
  }

  /* APIMethod */
  public static void saveGoDriveSettings(UserVO user, List<SettingVO> sql, Map<String, String> tunningParams,
      Map<String, String> settingParams, GoDriveVolumeVO vo, UserSession sss) throws DAOException {
    SettingsController.saveGoDriveSettings(user, sql, tunningParams, settingParams, vo, sss);
  }

  /* APIMethod */
  public static void saveSecureMailSettings(UserVO user, List<SettingVO> sql, Map<String, String> tunningParams,
      Map<String, String> settingParams, List<AddressRuleVO> additons, List<AddressRuleVO> deletes, boolean emailToEnabled,
      UserSession sss) throws DAOException {
    // additons and deletes are address rule lists and emailToEnabled a flag, all forwarded in the
    // order given.
    SettingsController.saveSecureMailSettings(user, sql, tunningParams, settingParams, additons, deletes, emailToEnabled, sss);
  }

  /* APIMethod */
  public static void saveSecureFormsSettings(UserVO user, List<SettingVO> sql, Map<String, String> tunningParams,
      Map<String, String> settingParams, UserSession sss) throws DAOException {
    SettingsController.saveSecureFormsSettings(user, sql, tunningParams, settingParams, sss);
  }

  /* APIMethod */
  public static void saveSelfRegistrationSettings(UserVO user, List<SettingVO> sql, Map<String, String> tunningParams,
      Map<String, String> settingParams, List<RegistrationRuleVO> adds, List<RegistrationRuleVO> removes, UserSession sss)
      throws DAOException {
    // adds and removes are registration rule lists, passed before the session as in the controller
    // call.
    SettingsController.saveSelfRegistrationSettings(user, sql, tunningParams, settingParams, adds, removes, sss);
  }

  /* APIMethod */
  public static void saveLogManagerSettings(UserVO user, List<SettingVO> sql, Map<String, String> tunningParams,
      Map<String, String> settingParams, UserSession sss) throws DAOException {
    SettingsController.saveLogManagerSettings(user, sql, tunningParams, settingParams, sss);
  }

  /* APIMethod */
  public static LibrarySettings getLibrarySettings() {
    return SettingsController.getLibrarySettings();
  }

  /* APIMethod */
  public static void saveLibrarySettings(UserVO user, LibrarySettings settings, UserSession sss) throws DAOException {
    // LibrarySettings.getSettings, callable from this package, yields a one-row list for
    // software.directory, so the library settings amount to a single name-value pair.
    SettingsController.saveLibrarySettings(user, settings, sss);
  }

  /* APIMethod */
  public static void refreshLibrarySettings() throws DAOException {
    // Declares DAOException for the caller, while LibrarySettings.refresh by contrast catches
    // DAOException itself and prints its stack trace.
    SettingsController.refreshLibrarySettings();
  }

  /* APIMethod */
  public static void saveSystemAlertsSettings(UserVO user, List<SettingVO> sql, Map<String, String> tunningParams, UserSession sss)
      throws DAOException {
    SettingsController.saveSystemAlertsSettings(user, sql, tunningParams, sss);
  }

  /* APIMethod */
  public static void saveLoginSettings(UserVO user, List<SettingVO> sql, Map<String, String> tunningParams,
      Map<Integer, String> lockoutTypes, Map<Integer, String> sessLockoutTypes, UserSession sss,
      LoginMethodRoutingSettings twoFactorAuthRoutingSettings, LoginMethodRoutingSettings passwordChangeRoutingSettings)
      throws DAOException {
    // The session comes before the two routing settings, and the two-factor routing settings
    // precede the password-change ones; swapping them would compile, since both share one type.
    SettingsController.saveLoginSettings(user, sql, tunningParams, lockoutTypes, sessLockoutTypes, sss, twoFactorAuthRoutingSettings,
        passwordChangeRoutingSettings);
  }

  /* APIMethod */
  public static void saveDatabaseTuningSettings(UserVO user, List<SettingVO> sql, Map<String, String> tunningParams, UserSession sss)
      throws DAOException, ParseException {
    // ParseException passes through alongside DAOException, as in the backup and IP filter calls
    // below.
    SettingsController.saveDatabaseTuningSettings(user, sql, tunningParams, sss);
  }

  /* APIMethod */
  public static void saveDatabaseBackupSettings(UserVO user, List<SettingVO> sql, Map<String, String> tunningParams, UserSession sss)
      throws DAOException, ParseException {
    SettingsController.saveDatabaseBackupSettings(user, sql, tunningParams, sss);
  }

  /* APIMethod */
  public static void saveIPFilterSettings(UserVO user, List<SettingVO> sql, Map<String, String> tunningParams, UserSession sss)
      throws DAOException, ParseException {
    SettingsController.saveIPFilterSettings(user, sql, tunningParams, sss);
  }

  /* APIMethod */
  public static void saveAutoBlackListSettings(UserVO user, List<SettingVO> changesToSql, List<SettingVO> changesToCache,
      UserSession sss) throws DAOException, ParseException {
    // Changes meant for the database and changes meant for the cache arrive as two separate lists
    // and stay separate.
    SettingsController.saveAutoBlackListSettings(user, changesToSql, changesToCache, sss);
  }

  /* APIMethod */
  public static void saveLogExemptionSettings(UserVO user, UserSession sss, List<SettingVO> exempts, boolean deleteAll)
      throws DAOException {
    // The session is the second argument here rather than the last as in the other save calls;
    // deleteAll is passed on as is.
    SettingsController.saveLogExemptionSettings(user, sss, exempts, deleteAll);
  }

  /* APIMethod */
  public static GlobalSecuritySettings getGlobalSecuritySettings() throws DAOException {
    // Returns the settings object; the VO form below is the data-layer type, and
    // SettingsWorker.getGlobalSecuritySettingsVO is the field-by-field conversion between the two.
    return SettingsController.getGlobalSecuritySettings();
  }

  /* APIMethod */
  public static GlobalSecuritySettingsVO getGlobalSecuritySettingsVO() throws DAOException {
    return SettingsController.getGlobalSecuritySettingsVO();
  }

  /* APIMethod */
  public static void saveGlobalSecuritySettings(UserVO user, GlobalSecuritySettings settings, UserSession session)
      throws DAOException, IOException, CRLsNotFetchedException {
    // Besides DAOException, IOException and CRLsNotFetchedException can reach the caller.
    SettingsController.saveGlobalSecuritySettings(user, settings, session);

  }

  /* APIMethod */
  public static void saveServiceLevelAgreementSettings(UserVO user, List<SettingVO> project, List<SettingVO> user2,
      UserSession session) throws DAOException {
    // project and user2 are two separate SettingVO lists, forwarded in that order after the acting
    // user.
    SettingsController.saveServiceLevelAgreementSettings(user, project, user2, session);
  }

  /* APIMethod */
  public static void updateDefaultLanguage(String newLanguage) throws DAOException {
    SettingsController.updateDefaultLanguage(newLanguage);
  }

  /* APIMethod */
  public static void updateAdminServerStorePasswords(List<SettingVO> settings) throws DAOException {
    SettingsController.updateAdminServerStorePasswords(settings);
  }

  /* APIMethod */
  public static void deleteAdminServerStorePassword(String id) throws DAOException {
    SettingsController.deleteAdminServerStorePassword(id);
  }

  /* APIMethod */
  public static <T> T getSettingsObject(String name, Class<T> clazz, T defaultValue, boolean refresh) throws DAOException {
    // Generic lookup: name, target class, default value and refresh flag go through unchanged, and
    // the result takes the type T bound by clazz.
    return SettingsController.getSettingsObject(name, clazz, defaultValue, refresh);
  }
}

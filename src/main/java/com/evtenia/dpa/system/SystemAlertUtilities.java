/*
 * Builds the comma-separated recipient string for each kind of system alert. Each public method
 * picks an admin role and reads three settings for its alert: whether to notify that role's
 * managers, whether extra addresses are on, and the extra address text. It then hands them to the
 * six-argument getEmailList. The shorter overloads fill in -1 for the excluded user and the
 * filter. As a result, only the trigger-failed and web-user paths pass a filter, and only the
 * web-user path can exclude a user.
 */
package com.evtenia.dpa.system;

import com.evtenia.commons.util.AdminRoleType;
import com.evtenia.commons.util.NoDataFoundException;
import com.evtenia.dpa.dao.DAOException;
import com.evtenia.dpa.services.SystemSession;
import com.evtenia.ga.core.alerts.SystemAlertsSettings;
import com.evtenia.ga.core.user.UserAPI;
import com.evtenia.ga.data.db.user.UserVO;

import java.util.List;

public class SystemAlertUtilities
{
  public static String getGoAnywhereStartedEmails(SystemAlertsSettings systemAlertsSettings) throws DAOException {
    return getEmailList(AdminRoleType.PRODUCT_ADMINISTRATOR.getId(), systemAlertsSettings

      .isNotifyManagersGoAnywhereStarted(), systemAlertsSettings
      .isAddEmailOptGoAnywhereStarted(), systemAlertsSettings
      .getAddEmailsGoAnywhereStarted());
  }



  public static String getGoAnywhereShutdownEmails(SystemAlertsSettings systemAlertsSettings) throws DAOException {
    return getEmailList(AdminRoleType.PRODUCT_ADMINISTRATOR.getId(), systemAlertsSettings

      .isNotifyManagersGoAnywhereShutdown(), systemAlertsSettings
      .isAddEmailOptGoAnywhereShutdown(), systemAlertsSettings
      .getAddEmailsGoAnywhereShutdown());
  }



  /**
   * The filter id is passed unchanged to UserAPI.getNotifiableManagers; the other alert kinds pass
   * -1 there.
   */
  public static String getTriggerFailedEmails(SystemAlertsSettings systemAlertsSettings, int filterId) throws DAOException {
    return getEmailList(AdminRoleType.TRIGGER_MANAGER.getId(), systemAlertsSettings

      .isNotifyManagersTriggerFailed(), systemAlertsSettings
      .isAddEmailOptTriggerFailed(), systemAlertsSettings
      .getAddEmailsTriggerFailed(), filterId);
  }



  public static String getSSLExpiringEmails(SystemAlertsSettings systemAlertsSettings) throws DAOException {
    return getEmailList(AdminRoleType.KEY_MANAGER.getId(), systemAlertsSettings

      .isNotifyManagersSSLExpire(), systemAlertsSettings
      .isAddEmailOptSSLExpire(), systemAlertsSettings
      .getAddEmailsSSLExpire());
  }



  public static String getLicenseExpiringEmails(SystemAlertsSettings systemAlertsSettings) throws DAOException {
    return getEmailList(AdminRoleType.PRODUCT_ADMINISTRATOR.getId(), systemAlertsSettings

      .isNotifyManagersLicenseExpire(), systemAlertsSettings
      .isAddEmailOptLicenseExpire(), systemAlertsSettings
      .getAddEmailsLicenseExpire());
  }



  public static String getJVMMemoryEmails(SystemAlertsSettings systemAlertsSettings) throws DAOException {
    return getEmailList(AdminRoleType.PRODUCT_ADMINISTRATOR.getId(), systemAlertsSettings

      .isNotifyManagersJVMMemory(), systemAlertsSettings
      .isAddEmailOptJVMMemory(), systemAlertsSettings
      .getAddEmailsJVMMemory());
  }



  public static String getPGPExpiringEmails(SystemAlertsSettings systemAlertsSettings) throws DAOException {
    return getEmailList(AdminRoleType.KEY_MANAGER.getId(), systemAlertsSettings

      .isNotifyManagersPGPExpire(), systemAlertsSettings
      .isAddEmailOptPGPExpire(), systemAlertsSettings
      .getAddEmailsPGPExpire());
  }



  public static String getGatewayConnectedEmails(SystemAlertsSettings systemAlertsSettings) throws DAOException {
    return getEmailList(AdminRoleType.PRODUCT_ADMINISTRATOR.getId(), systemAlertsSettings

      .isNotifyManagersGatewayConnect(), systemAlertsSettings
      .isAddEmailOptGatewayConnect(), systemAlertsSettings
      .getAddEmailsGatewayConnect());
  }



  public static String getGatewayDisconnectedEmails(SystemAlertsSettings systemAlertsSettings) throws DAOException {
    return getEmailList(AdminRoleType.PRODUCT_ADMINISTRATOR.getId(), systemAlertsSettings

      .isNotifyManagersGatewayDisconnect(), systemAlertsSettings
      .isAddEmailOptGatewayDisconnect(), systemAlertsSettings
      .getAddEmailsGatewayDisconnect());
  }



  /**
   * excludedUserId is dropped from the manager list, so if that user is a manager they are not
   * among the recipients.
   */
  public static String getWebUserdisabledEmails(SystemAlertsSettings systemAlertsSettings, int excludedUserId, int filterId) throws DAOException {
    return getEmailList(AdminRoleType.WEBUSER_MANAGER.getId(), systemAlertsSettings

      .isNotifyManagersWebUserDeactivated(), systemAlertsSettings
      .isAddEmailOptWebUserDeactivated(), systemAlertsSettings
      .getAddEmailsWebUserDeactivated(), excludedUserId, filterId);
  }



  public static String getClusterChangedEmails(SystemAlertsSettings systemAlertsSettings) throws DAOException {
    return getEmailList(AdminRoleType.PRODUCT_ADMINISTRATOR.getId(), systemAlertsSettings

      .isNotifyManagersClusterChanged(), systemAlertsSettings
      .isAddEmailOptClusterChanged(), systemAlertsSettings
      .getAddEmailsClusterChanged());
  }

  private static String getEmailList(int roleId, boolean notifyManagers, boolean addEmails, String additionalEmails, int filterId) throws DAOException {
    return getEmailList(roleId, notifyManagers, addEmails, additionalEmails, -1, filterId);
  }

  private static String getEmailList(int roleId, boolean notifyManagers, boolean addEmails, String additionalEmails) throws DAOException {
    return getEmailList(roleId, notifyManagers, addEmails, additionalEmails, -1, -1);
  }

  // Builds a comma-separated list of manager e-mails (optionally skipping one user) plus any additional addresses.
  private static String getEmailList(int roleId, boolean notifyManagers, boolean addEmails, String additionalEmails, int excludedUserId, int filterId) throws DAOException {
    // The empty string is both the starting value and the test for whether a comma is needed. If
    // neither source yields an address, it is returned unchanged.
    String str = "";
    if (notifyManagers) {
      try {
        // A fresh SystemSession is created for each lookup. A NoDataFoundException in this block
        // is swallowed, which leaves the manager part empty instead of failing the alert; a
        // DAOException still propagates.
        List list = UserAPI.getNotifiableManagers(new SystemSession(), roleId, filterId);
        for (int i = 0; i < list.size(); i++) {

          UserVO userVO = (UserVO) list.get(i);

          // A non-positive excludedUserId turns exclusion off, which is why the overloads pass -1.
          // For example, with excludedUserId 7 and managers 3 and 7, only manager 3's address is
          // added.
          if (excludedUserId <= 0 || userVO.getId() != excludedUserId) {

            // A comma goes in only before the second and later addresses, so managers A and B give
            // "A,B" with no trailing comma.
            if (!"".equals(str))
              str = str + ",";
            str = str + userVO.getEmail();
          }
        }
      } catch (NoDataFoundException noDataFoundException) {}
    }

    // Extra addresses are added only when they are enabled and the text is not blank; text made
    // only of whitespace counts as blank.
    if (addEmails && additionalEmails != null && additionalEmails.trim().length() > 0) {

      if (!"".equals(str)) {
        str = str + ",";
      }

      // Semicolons become commas, so either separator works in the settings. Only the outer
      // whitespace is trimmed, so with manager M and extra text " A; B " the result is "M,A, B".
      additionalEmails = additionalEmails.replaceAll(";", ",");
      str = str + additionalEmails.trim();
    }
    return str;
  }
}

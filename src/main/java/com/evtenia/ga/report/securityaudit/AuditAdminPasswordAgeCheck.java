/*
 * Checks the maximum password age for admin users tied to login method 101. It collects those
 * users and keeps the built-in admin and root accounts only if they are enabled. It passes
 * outright when no user remains. Otherwise it passes only when the admin password policy's
 * expiration interval lies from 1 to 90 days.
 */
package com.evtenia.ga.report.securityaudit;

import com.evtenia.dpa.security.SecurityConstants;
import com.evtenia.dpa.services.UserSession;
import com.evtenia.ga.core.loginmethod.LoginSettings;
import com.evtenia.ga.core.settings.AdminSecuritySettings;
import com.evtenia.ga.core.settings.SettingsAPI;
import com.evtenia.ga.core.user.UserAPI;
import com.evtenia.ga.data.db.user.UserVO;

import java.util.ArrayList;
import java.util.List;

public class AuditAdminPasswordAgeCheck extends AbstractAuditCheck {
  public void execute(UserSession adminUserSession, SecurityAuditData data) throws Exception {
    AdminSecuritySettings adminSecuritySettings = SettingsAPI.getAdminSecuritySettings();
    // The third argument is true only when 101 is also the default admin login method; how UserAPI
    // uses it is decided there.
    List<UserVO> goUsers = UserAPI.getUsersByLoginMethod(adminUserSession, 101, (LoginSettings.getInstance().getAdminUserDefaultLoginMethodId() == 101));
    List<UserVO> users = new ArrayList<>();
    // Every other user is kept; the ADMIN_USER_ID and ROOT_USER_ID accounts count only while
    // enabled.
    for (UserVO vo : goUsers) {
      if (vo.getId() != SecurityConstants.ADMIN_USER_ID && vo.getId() != SecurityConstants.ROOT_USER_ID) {
        users.add(vo);
        continue;
      } 
      if (vo.isEnabled())
        users.add(vo); 
    } 
    boolean atLeastOneUser = (users.size() > 0);
    if (!atLeastOneUser) {
      this.auditCheck.setStatus(SecurityAuditStatus.PASSED);
    } else if (adminSecuritySettings.getPasswordPolicy().getPasswordExpirationInterval() > 0 && adminSecuritySettings.getPasswordPolicy().getPasswordExpirationInterval() <= 90) {
      this.auditCheck.setStatus(SecurityAuditStatus.PASSED);
    } else {
      checkFailed();
    } 
  }
  
  protected void defineSecurityCheck() {
      auditCheck.setSecurityCheck("For Admin Users that authenticate against the GoAnywhere login method, the maximum password age is 90 days or less.");
    }
  
  protected void definePCISection() {
    this.auditCheck.setPciSection("8.2.4");
  }
  
  public void checkFailed() {
    this.auditCheck.setStatus(SecurityAuditStatus.FAILED);
    this.auditCheck.setRecommendation("Enable and configure the Password Policy in the Admin Security Settings to require the \u0091Maximum Password Age\u0092 of 90 days or less.");
  }
}

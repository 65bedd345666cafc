/*
 * Audits inactivity-based disabling of web users. The global maximum inactive days must be nonzero
 * and at most NUM_DAYS, and the users that WebUserAPI returns for NUM_DAYS are sorted into
 * failures or warnings by login method. An invalid global setting or any failing user fails the
 * check, warnings alone give a warning status, and finding nothing passes. checkFailed and
 * checkWarning read the lists and flag that execute sets, so they must run after it.
 */
package com.evtenia.ga.report.securityaudit;

import com.evtenia.dpa.dao.WebUserVO;
import com.evtenia.dpa.j2ee.forms.webusers.WebUserSecuritySettings;
import com.evtenia.dpa.services.UserSession;
import com.evtenia.ga.core.loginmethod.LoginSettings;
import com.evtenia.ga.core.webusers.WebUserAPI;

import java.util.ArrayList;
import java.util.List;

public class AuditWebUserDisableAfterNoActivityCheck extends AbstractAuditCheck {

  /**
   * Threshold in days shared by the global setting test, the user query and the security check
   * text; the recommendation texts state 90 literally, so changing this value leaves them as they
   * are.
   */
  private static int NUM_DAYS = 90;

  private List<String> failedUsers = null;
  private List<String> warningUsers = null;
  /**
   * Set by execute when the global setting is out of range; it drives both the failed status and
   * the first paragraph of the recommendation.
   */
  private boolean settingInvalid = false;

  @Override
  public void execute(UserSession jobSession, SecurityAuditData auditData) throws Exception {
    if (auditData.isServiceModuleLicensed() == false) {
      auditCheck.setStatus(SecurityAuditStatus.NOT_APPLICABLE);
      return;
    }

    // ==========================
    // First check the global setting
    // ==========================
    WebUserSecuritySettings userSettings = WebUserSecuritySettings.getCurrentSettings();
    int days = userSettings.getMaxInactiveDays();
    // Zero is rejected as well as values above NUM_DAYS: with NUM_DAYS 90, a setting of 0 or 91 is
    // invalid, while 90 or 30 is accepted.
    if (days == 0 || days > NUM_DAYS) {
      settingInvalid = true;
    }

    // Now verify the users...
    failedUsers = new ArrayList<String>(10);
    warningUsers = new ArrayList<String>(10);

    int dbLoginMethodId = LoginSettings.getInstance().getWebUserDefaultLoginMethodId();
    // Computed once before the loop; it matters only for users whose own login method is 0.
    boolean defaultGoAnywhere = dbLoginMethodId == 101;

    List<WebUserVO> users =
        WebUserAPI.getUsersDisabledAfterOverriddedNumDays(NUM_DAYS);
    for (WebUserVO user : users) {
      // Users on login method 101 (directly, or through the global setting 0) fail;
      // any other login method may manage inactivity itself, so it only gets a warning.
      if (user.getLoginMethod() == 101) {
        failedUsers.add(user.getName());
      } else if (user.getLoginMethod() == 0 && defaultGoAnywhere) {
        failedUsers.add(user.getName());
      } else {
        warningUsers.add(user.getName());
      }
    }

    // Review the discovered data
    if (failedUsers.size() > 0 || warningUsers.size() > 0 || settingInvalid) {
      // An invalid setting outranks warnings: a run with only warnings plus an invalid setting
      // still fails, and those warning names then appear nowhere in the recommendation.
      if (settingInvalid || failedUsers.size() > 0) {
        this.checkFailed();
      } else {
        this.checkWarning();
      }
    } else {
      // otherwise, everything is good
      auditCheck.setStatus(SecurityAuditStatus.PASSED);
    }
  }

  /**
   * @see com.evtenia.ga.report.securityaudit.AbstractAuditCheck#defineSecurityCheck()
   */
  @Override
  protected void defineSecurityCheck() {
    auditCheck.setSecurityCheck(
        "Web Users are automatically disabled when no activity for " + NUM_DAYS + " days.");
  }

  @Override
  protected void definePCISection() {
    auditCheck.setPciSection("8.1.4");
  }

  @Override
  public void checkFailed() {
    auditCheck.setStatus(SecurityAuditStatus.FAILED);

    String recommendation = "";
    if (settingInvalid) {
      recommendation +=
          "Configure the Web User Settings to disable inactive Web User accounts after 90 days.";
    }

    // A blank line separates the two paragraphs only when both are present.
    if (failedUsers.size() > 0 && settingInvalid) {
      recommendation += "\n\n";
    }

    if (failedUsers.size() > 0) {
      recommendation +=
          "The following Web Users should be configured to have a 'Disable Account When No Activity' setting of 90 days or less:\n";
      recommendation += this.mapWebUsersList(failedUsers);
    }

    auditCheck.setRecommendation(recommendation);
  }

  public void checkWarning() {
    auditCheck.setStatus(SecurityAuditStatus.WARNING);

    String recommendation = "";
    // Always true when called from execute, since checkWarning is reached only with warnings and
    // no failures.
    if (warningUsers.size() > 0) {
      recommendation +=
          "The following Web Users are using an external login method which may or may not be setup to manage inactivity.  If the external login method does not manage inactivity, these Web Users should be configured to have a 'Disable Account When No Activity' setting of 90 days or less:\n";
      recommendation += this.mapWebUsersList(warningUsers);
    }

    auditCheck.setRecommendation(recommendation);
  }
}

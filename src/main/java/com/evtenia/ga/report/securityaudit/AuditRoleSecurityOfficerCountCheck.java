/*
 * Counts users with the Security Officer role through UserAPI. Fewer than 3 passes; otherwise
 * checkFailed sets FAILED and writes a recommendation.
 */
package com.evtenia.ga.report.securityaudit;

import com.evtenia.commons.util.AdminRoleType;
import com.evtenia.dpa.services.UserSession;
import com.evtenia.ga.core.user.UserAPI;

/**
 * Security audit check to verify that fewer than 3 Admin Users have the
 * Security Officer role.
 *
 */
public class AuditRoleSecurityOfficerCountCheck
   extends AbstractAuditCheck {
   @Override
   public void execute(UserSession user, SecurityAuditData data)
      throws Exception {
      // The strict bound means 2 holders pass and 3 fail. This is the same threshold as the Key
      // Manager count check, which only warns.
      if (UserAPI.getUsersByRole(AdminRoleType.SECURITY_OFFICER.getId()).size() < 3)
         auditCheck.setStatus(SecurityAuditStatus.PASSED);
      else
         checkFailed();
   }

   @Override
   protected void defineSecurityCheck() {
      auditCheck.setSecurityCheck("Restrict the role of Security Officer (the highest level of authority) to a small number of Admin Users.");
   }

   @Override
   protected void definePCISection() {
      auditCheck.setPciSection("7.1");
   }

   @Override
   public void checkFailed() {
      // Sets the status and the recommendation together, so execute only calls this on the failing
      // path.
      auditCheck.setStatus(SecurityAuditStatus.FAILED);
      auditCheck.setRecommendation("More than 2 Admin Users have authority to the Security Officer role, which can be used to access all administrator features in GoAnywhere. It is recommended to restrict this role to essential Admin Users.");
   }
}

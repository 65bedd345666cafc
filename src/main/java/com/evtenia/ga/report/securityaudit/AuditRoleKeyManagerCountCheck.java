/*
 * Counts users holding the Key Manager role through UserAPI. Two or fewer pass; three or more go
 * to checkFailed, which only marks the check as WARNING.
 */
package com.evtenia.ga.report.securityaudit;

import com.evtenia.commons.util.AdminRoleType;
import com.evtenia.dpa.services.UserSession;
import com.evtenia.ga.core.user.UserAPI;

/**
 * Security audit check to verify that fewer than 3 Admin Users have the
 * Key Manager role.
 *
 */
public class AuditRoleKeyManagerCountCheck
   extends AbstractAuditCheck {
   @Override
   public void execute(UserSession user, SecurityAuditData data)
      throws Exception {
      // The bound is strict, so exactly 3 holders already triggers the warning, while an empty
      // result passes.
      if (UserAPI.getUsersByRole(AdminRoleType.KEY_MANAGER.getId()).size() < 3)
         auditCheck.setStatus(SecurityAuditStatus.PASSED);
      else
         checkFailed();
   }

   @Override
   protected void defineSecurityCheck() {
      auditCheck.setSecurityCheck("The Key Manager role is restricted to a small number of Admin Users that can create/manage keys and certificates.");
   }

   @Override
   protected void definePCISection() {
      auditCheck.setPciSection("3.5.2, 7.1");
   }

   @Override
   public void checkFailed() {
      // Unlike the Security Officer count check, exceeding the limit here yields WARNING rather
      // than FAILED.
      auditCheck.setStatus(SecurityAuditStatus.WARNING);
      auditCheck.setRecommendation("More than 2 Admin Users have authority to the Key Manager role. It is recommended to restrict this role to essential Admin Users.");
   }
}

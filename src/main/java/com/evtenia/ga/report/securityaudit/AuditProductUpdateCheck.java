/*
 * Checks the product's release date, parsed from a fixed string inside execute. A date older than
 * 365 days fails, older than 182 days warns, otherwise the check passes. checkFailed only composes
 * the recommendation from that date, so execute must run first and set the status itself.
 */
package com.evtenia.ga.report.securityaudit;

import com.evtenia.dpa.DPAPreferences;
import com.evtenia.dpa.services.UserSession;

import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * Security audit check to verify that GoAnywhere has been updated within the
 * last 6 months.
 *
 */
public class AuditProductUpdateCheck
   extends AbstractAuditCheck {
   private Date releaseDate = null;

   @Override
   public void execute(UserSession user, SecurityAuditData data)
      throws Exception {
      SimpleDateFormat format = new SimpleDateFormat("M/d/yyyy");
      // Kept in a field because checkFailed formats it later.
      releaseDate = format.parse("08/31/2022");
      // 31536000000 ms is 365 × 86,400,000. The one-year test comes first; otherwise a date over a
      // year old would also match the 182-day branch and only warn.
      if (releaseDate.getTime() < (System.currentTimeMillis() -
                                   31536000000L)) { // 12 months (365 days)
         // The failing case writes its own 12-month check text instead of the 6-month wording from
         // defineSecurityCheck.
         auditCheck.setSecurityCheck("GoAnywhere product software was updated within the last 12 months.");
         auditCheck.setStatus(SecurityAuditStatus.FAILED);
         checkFailed();
      }
      else if (releaseDate.getTime() < (System.currentTimeMillis() -
                                        15724800000L)) { // 6months (182 days)
         // A release 200 days old misses the 365-day test but is older than 182 days (15724800000
         // ms), so it warns with the same recommendation a failure gets.
         auditCheck.setStatus(SecurityAuditStatus.WARNING);
         checkFailed();
      }
      else
         auditCheck.setStatus(SecurityAuditStatus.PASSED);
   }

   @Override
   protected void defineSecurityCheck() {
      auditCheck.setSecurityCheck("GoAnywhere product software was updated within the last 6 months.");
   }

   @Override
   protected void definePCISection() {
      auditCheck.setPciSection("6.2");
   }

   @Override
   public void checkFailed() {
      String recommendation = "No updates have been applied to the GoAnywhere product software since " +
                              DPAPreferences.DATE_FORMAT.format(releaseDate) +
                              ". Contact HelpSystems to obtain the latest versions or security patches.";
      auditCheck.setRecommendation(recommendation);
   }
}

/*
 * Checks one of two automatic IP block list monitors, chosen by the type given to the constructor.
 * It reports NOT_APPLICABLE without the service module, PASSED when that monitor is effective and
 * FAILED otherwise. The type's names also fill in the check title and the recommendation.
 */
package com.evtenia.ga.report.securityaudit;

import com.evtenia.dpa.security.autoblacklist.AutoBlackListSettings;
import com.evtenia.dpa.services.UserSession;

public class AuditAutoBlacklistCheck extends AbstractAuditCheck
{
   private AuditAutoBlacklistType type = null;
    
   public AuditAutoBlacklistCheck(AuditAutoBlacklistType type)
   {
       this.type = type;
   }
   
   @Override
   public void execute(UserSession session, SecurityAuditData data) throws Exception
   {
      if(!data.isServiceModuleLicensed())
      {
          auditCheck.setStatus(SecurityAuditStatus.NOT_APPLICABLE);
          return;
      }
      
      boolean brutEnabled = false;
      
      // BRUTE_FORCE reads the brute-force monitor, and every other type reads the DoS monitor, so
      // the variable holds whichever one applies.
      if(type == AuditAutoBlacklistType.BRUTE_FORCE)
          brutEnabled = AutoBlackListSettings.getCurrentSettings().isBfmEffective(); 
      else
          brutEnabled = AutoBlackListSettings.getCurrentSettings().isDosmEffective(); 
      
      if(brutEnabled)
      {
          auditCheck.setStatus(SecurityAuditStatus.PASSED);
          return;
      }
      else
      {
          checkFailed();
          return;           
      }
   }
   
    @Override
    protected void defineSecurityCheck() {
       // A null type would throw here, so the constructor must receive a value.
       String check = type.getName() + " Attacks are monitored and blocked with IP auto-blocking.";
       auditCheck.setSecurityCheck(check); 
    }

    @Override
    protected void definePCISection() {
       auditCheck.setPciSection("6.6");
    }
    
    @Override
    public void checkFailed()
    {
        auditCheck.setStatus(SecurityAuditStatus.FAILED);
        String recommendation = "Enable the " + type.getShortName() + " Attack Monitor in the Automatic IP Block List feature.";
        auditCheck.setRecommendation(recommendation);
    }
}

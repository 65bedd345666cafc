/*
 * Adds the variables that every alert email shares: environment name, system name, subject prefix,
 * recipients and admin site URL. Concrete alert emails pass recipients to this constructor and
 * call super.loadVariables() before they add their own values.
 */
package com.evtenia.dpa.email.mailers.alerts;

import com.evtenia.commons.StringUtilities;
import com.evtenia.dpa.DPASettings;
import com.evtenia.dpa.email.mailers.AbstractEmail;
import com.evtenia.dpa.util.SystemInfo;
import com.evtenia.ga.core.alerts.SystemAlertsSettings;

public abstract class AbstractAlertEmail extends AbstractEmail{

   /**
    * Recipient string kept exactly as given and exposed to the template as the recipients
    * variable.
    */
   private String recipients = null;

   /*************************************************************************/

   public AbstractAlertEmail(String recipients){
      this.recipients = recipients;
   }

   /*************************************************************************/

   @Override
   protected void loadVariables(){

      String environment = DPASettings.getCurrentSettings().getEnvironmentName();
      // An environment name that StringUtilities reports as empty is still added, as an empty
      // string, so the variable always exists.
      if(StringUtilities.isEmpty(environment))
         addVariable("environmentName", "");
      else
         addVariable("environmentName", environment);
      addVariable("systemName", SystemInfo.getName());

      String emailSubjectPrefix = SystemAlertsSettings.getInstance().getEmailSubjectPrefix();
      // A prefix is trimmed and given one trailing space so it can sit directly before a subject;
      // for example " [PROD]" becomes "[PROD] ". With no prefix, an empty string is added.
      if(!StringUtilities.isEmpty(emailSubjectPrefix))
         addVariable("subjectPrefix", emailSubjectPrefix.trim() + " ");
      else
         addVariable("subjectPrefix", "");

      addVariable("recipients", this.recipients);
      addVariable("siteURL", DPASettings.getCurrentSettings().getAdminSiteURL());
   }
}

/*
 * Builds the web-user-deactivated alert email, which adds the user name, the reason and the
 * deactivation time to the shared alert variables. The userdata template is used when it exists,
 * otherwise the proddata one.
 */
package com.evtenia.dpa.email.mailers.alerts;

import com.evtenia.ga.core.filesystem.GAFileUtilities;

import java.io.File;

public class AlertWebUserDeactivatedEmail extends AbstractAlertEmail{

   private static final File USERDATA_TEMPLATE = GAFileUtilities.resolveFile("userdata/emailtemplates/alerts/WebUserDeactivated.xml");
   private static final File PRODDATA_TEMPLATE = GAFileUtilities.resolveFile("proddata/emailtemplates/alerts/WebUserDeactivated.xml");

   private String userName = null;
   /**
    * Reason text as given by the caller, passed to the template unchanged.
    */
   private String reason = null;
   private String deactivatedOn = null;

   /*************************************************************************/

   public AlertWebUserDeactivatedEmail(String recipients, String userName, String reason, String deactivatedOn){

      super(recipients);
      this.userName = userName;
      this.reason = reason;
      this.deactivatedOn = deactivatedOn;
   }

   //**************************************************************************

   @Override
   protected File getTemplateFile(){
      // first check user data
      if(USERDATA_TEMPLATE.exists())
         return USERDATA_TEMPLATE;
      // The proddata path is returned without an existence check.
      return PRODDATA_TEMPLATE;
   }

   //**************************************************************************

   @Override
   protected void loadVariables(){
      // Shared variables go in first, then user name, reason and deactivation time.
      super.loadVariables();
      addVariable("userName", this.userName);
      addVariable("reason", this.reason);
      addVariable("deactivatedOn", this.deactivatedOn);
   }
}

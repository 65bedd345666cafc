/*
 * Builds the license-expiring alert email, which adds the expiry date to the shared alert
 * variables. The userdata template is used when it exists, otherwise the proddata one.
 */
package com.evtenia.dpa.email.mailers.alerts;

import com.evtenia.ga.core.filesystem.GAFileUtilities;

import java.io.File;

public class AlertLicenseExpiringEmail extends AbstractAlertEmail{

   private static final File USERDATA_TEMPLATE = GAFileUtilities.resolveFile("userdata/emailtemplates/alerts/LicenseExpiring.xml");
   private static final File PRODDATA_TEMPLATE = GAFileUtilities.resolveFile("proddata/emailtemplates/alerts/LicenseExpiring.xml");

   /**
    * Expiry date as an already-formatted string, exposed to the template as expiresOn.
    */
   private String expiresOn = null;

   /*************************************************************************/

   public AlertLicenseExpiringEmail(String recipients, String expiresOn){

      super(recipients);
      this.expiresOn = expiresOn;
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
      super.loadVariables();
      addVariable("expiresOn", this.expiresOn);
   }
}

/*
 * Builds the expiring OpenPGP key alert email from an ExpiringPGPKeyVO. The key's id, user name,
 * expiry time and vault name are read only when loadVariables runs, not in the constructor.
 */
package com.evtenia.dpa.email.mailers.alerts;

import com.evtenia.commons.StringUtilities;
import com.evtenia.dpa.DPASettings;
import com.evtenia.ga.core.filesystem.GAFileUtilities;
import com.evtenia.ga.core.key.ExpiringPGPKeyVO;

import java.io.File;

public class AlertPGPExpiringEmail extends AbstractAlertEmail{

   private static final File USERDATA_TEMPLATE = GAFileUtilities.resolveFile("userdata/emailtemplates/alerts/OpenPGPKeyExpiring.xml");
   private static final File PRODDATA_TEMPLATE = GAFileUtilities.resolveFile("proddata/emailtemplates/alerts/OpenPGPKeyExpiring.xml");

   /**
    * Stored as given; a null value passes the constructor and causes a NullPointerException only
    * when loadVariables reads it.
    */
   private ExpiringPGPKeyVO expiringPGPKeyVO = null;
   
   /*************************************************************************/
   
   public AlertPGPExpiringEmail(String recipients, ExpiringPGPKeyVO expiringPGPKeyVO){

      super(recipients);
      this.expiringPGPKeyVO = expiringPGPKeyVO;
   }

   //**************************************************************************

   @Override
   protected File getTemplateFile(){
      
      // first check user data
      if(USERDATA_TEMPLATE.exists())
         return USERDATA_TEMPLATE;
      return PRODDATA_TEMPLATE;
   }

   //**************************************************************************

   @Override
   protected void loadVariables(){

      super.loadVariables();

      addVariable("keyId", this.expiringPGPKeyVO.getPgpKeyId());
      // The key's user name is HTML-escaped before it goes into the template.
      addVariable("keyUser", StringUtilities.escapeHTMLEntities(this.expiringPGPKeyVO.getName()));
      // The expiry time is formatted with the timestamp format from current settings when the
      // variables are loaded.
      addVariable("keyExpiresOn", DPASettings.getCurrentSettings().getTimestampFormat().format(this.expiringPGPKeyVO.getExpiresOn()));
      addVariable("keyVault", this.expiringPGPKeyVO.getVaultName());
   }
}

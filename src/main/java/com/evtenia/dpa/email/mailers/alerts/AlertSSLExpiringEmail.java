package com.evtenia.dpa.email.mailers.alerts;

import com.evtenia.dpa.DPASettings;
import com.evtenia.ga.core.filesystem.GAFileUtilities;
import com.evtenia.ga.data.db.kms.cert.ExpiringCertificateKeyVO;

import java.io.File;

/**
 * Builds the expiring SSL certificate alert email from an ExpiringCertificateKeyVO. It reads key
 * store name, alias, expiry time and vault name only when loadVariables runs, and adds them after
 * the shared alert variables.
 */
public class AlertSSLExpiringEmail extends AbstractAlertEmail{

   private static final File USERDATA_TEMPLATE = GAFileUtilities.resolveFile("userdata/emailtemplates/alerts/SSLCertificateExpiring.xml");
   private static final File PRODDATA_TEMPLATE = GAFileUtilities.resolveFile("proddata/emailtemplates/alerts/SSLCertificateExpiring.xml");

   /**
    * Stored as given; a null value passes the constructor and causes a NullPointerException only
    * in loadVariables.
    */
   private ExpiringCertificateKeyVO expiringCertificateKeyVO = null;
   
   /*************************************************************************/
   
   public AlertSSLExpiringEmail(String recipients, ExpiringCertificateKeyVO expiringCertificateKeyVO){

      super(recipients);
      this.expiringCertificateKeyVO = expiringCertificateKeyVO;
   }

   //**************************************************************************

   @Override
   protected File getTemplateFile(){
      
      // first check user data
      if(USERDATA_TEMPLATE.exists())
         return USERDATA_TEMPLATE;
      // The userdata template wins whenever it exists at call time; otherwise the proddata path is
      // returned unchecked.
      return PRODDATA_TEMPLATE;
   }

   //**************************************************************************

   @Override
   protected void loadVariables(){
      
      super.loadVariables();

      addVariable("keyStoreName", this.expiringCertificateKeyVO.getKeyStoreName());
      // The certificate's name is exposed under the variable keyAlias.
      addVariable("keyAlias", this.expiringCertificateKeyVO.getName());
      // The expiry time uses the timestamp format from current settings when the variables are
      // loaded.
      addVariable("keyExpiresOn", DPASettings.getCurrentSettings().getTimestampFormat().format(this.expiringCertificateKeyVO.getExpiresOn()));
      addVariable("keyVault", this.expiringCertificateKeyVO.getVaultName());
   }
}

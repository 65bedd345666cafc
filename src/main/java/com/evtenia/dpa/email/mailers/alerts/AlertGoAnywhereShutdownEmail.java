/*
 * Builds the shutdown alert email, which adds only the shutdown time to the shared alert
 * variables. The userdata template is used when it exists, otherwise the proddata one.
 */
package com.evtenia.dpa.email.mailers.alerts;

import com.evtenia.ga.core.filesystem.GAFileUtilities;

import java.io.File;

public class AlertGoAnywhereShutdownEmail extends AbstractAlertEmail{

   private static final File USERDATA_TEMPLATE = GAFileUtilities.resolveFile("userdata/emailtemplates/alerts/GoAnywhereShutdown.xml");
   private static final File PRODDATA_TEMPLATE = GAFileUtilities.resolveFile("proddata/emailtemplates/alerts/GoAnywhereShutdown.xml");
  
   /**
    * Shutdown time as an already-formatted string, exposed to the template as shutdownOn.
    */
   private String shutdownOn = null;
   
   /*************************************************************************/
   
   public AlertGoAnywhereShutdownEmail(String recipients, String shutdownOn){

      super(recipients);
      this.shutdownOn = shutdownOn;
   }

   //**************************************************************************

   @Override
   protected File getTemplateFile(){
      
      // first check user data
      if(USERDATA_TEMPLATE.exists())
         return USERDATA_TEMPLATE;
      // The proddata path is returned whenever the userdata file is absent at the time of this
      // call.
      return PRODDATA_TEMPLATE;
   }

   //**************************************************************************

   @Override
   protected void loadVariables(){

      super.loadVariables();
      addVariable("shutdownOn", this.shutdownOn);
   }
}

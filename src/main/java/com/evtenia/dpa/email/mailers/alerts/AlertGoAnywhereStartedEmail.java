/*
 * Builds the startup alert email, which adds only the start time to the shared alert variables.
 * The userdata template is used when it exists, otherwise the proddata one.
 */
package com.evtenia.dpa.email.mailers.alerts;

import com.evtenia.ga.core.filesystem.GAFileUtilities;

import java.io.File;

public class AlertGoAnywhereStartedEmail extends AbstractAlertEmail{

   private static final File USERDATA_TEMPLATE = GAFileUtilities.resolveFile("userdata/emailtemplates/alerts/GoAnywhereStarted.xml");
   private static final File PRODDATA_TEMPLATE = GAFileUtilities.resolveFile("proddata/emailtemplates/alerts/GoAnywhereStarted.xml");
  
   /**
    * Start time as an already-formatted string, exposed to the template as startedOn.
    */
   private String startedOn = null;
   
   /*************************************************************************/
   
   public AlertGoAnywhereStartedEmail(String recipients, String startedOn){

      super(recipients);
      this.startedOn = startedOn;
   }

   //**************************************************************************

   @Override
   protected File getTemplateFile(){
      
      // first check user data
      if(USERDATA_TEMPLATE.exists())
         return USERDATA_TEMPLATE;
      // The userdata existence test runs each time, so a file added there later is chosen from the
      // next call onward.
      return PRODDATA_TEMPLATE;
   }

   //**************************************************************************

   @Override
   protected void loadVariables(){

      super.loadVariables();
      addVariable("startedOn", this.startedOn);
   }
}

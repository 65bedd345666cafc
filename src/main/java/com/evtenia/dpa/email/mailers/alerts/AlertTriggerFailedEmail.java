/*
 * Builds the trigger-failure alert email, which adds the trigger name, error text and exception
 * text to the shared alert variables. The three values are stored in the constructor and passed
 * through unchanged by loadVariables.
 */
package com.evtenia.dpa.email.mailers.alerts;

import com.evtenia.ga.core.filesystem.GAFileUtilities;

import java.io.File;

public class AlertTriggerFailedEmail extends AbstractAlertEmail{

   private static final File USERDATA_TEMPLATE = GAFileUtilities.resolveFile("userdata/emailtemplates/alerts/TriggerFailed.xml");
   private static final File PRODDATA_TEMPLATE = GAFileUtilities.resolveFile("proddata/emailtemplates/alerts/TriggerFailed.xml");

   private String triggerName = null;
   private String triggerError = null;
   /**
    * Exception detail as a preformatted string; this class does no truncation or escaping.
    */
   private String triggerException = null;

   /*************************************************************************/

   public AlertTriggerFailedEmail(String recipients, String triggerName, String triggerError, String triggerException){

      super(recipients);
      this.triggerName = triggerName;
      this.triggerError = triggerError;
      this.triggerException = triggerException;
   }

   //**************************************************************************

   @Override
   protected File getTemplateFile(){
      // first check user data
      if(USERDATA_TEMPLATE.exists())
         return USERDATA_TEMPLATE;
      // Falls back to the proddata template whenever no userdata copy exists at call time.
      return PRODDATA_TEMPLATE;
   }

   //**************************************************************************

   @Override
   protected void loadVariables(){
      // Shared variables first, then the three trigger values under matching template names.
      super.loadVariables();
      addVariable("triggerName", this.triggerName);
      addVariable("triggerError", this.triggerError);
      addVariable("triggerException", this.triggerException);
   }
}

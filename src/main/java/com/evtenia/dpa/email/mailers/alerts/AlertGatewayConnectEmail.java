/*
 * Builds the gateway-connected alert email by adding the connection time and controller address to
 * the shared alert variables. getTemplateFile chooses the template and loadVariables supplies its
 * values.
 */
package com.evtenia.dpa.email.mailers.alerts;

import com.evtenia.ga.core.filesystem.GAFileUtilities;

import java.io.File;

public class AlertGatewayConnectEmail extends AbstractAlertEmail{

   private static final File USERDATA_TEMPLATE = GAFileUtilities.resolveFile("userdata/emailtemplates/alerts/GatewayConnected.xml");
   private static final File PRODDATA_TEMPLATE = GAFileUtilities.resolveFile("proddata/emailtemplates/alerts/GatewayConnected.xml");

   /**
    * Both fields are already-formatted strings that reach the template unchanged.
    */
   private String connectedOn = null;
   private String controllerAddress = null;

   /*************************************************************************/

   public AlertGatewayConnectEmail(String recipients, String connectedOn, String controllerAddress){

      super(recipients);
      this.connectedOn = connectedOn;
      this.controllerAddress = controllerAddress;
   }

   //**************************************************************************

   @Override
   protected File getTemplateFile(){
      // first check user data
      if(USERDATA_TEMPLATE.exists())
         return USERDATA_TEMPLATE;
      // The userdata file's existence is tested on every call rather than once at class load; the
      // proddata file is the fallback and is not itself checked.
      return PRODDATA_TEMPLATE;
   }

   //**************************************************************************

   @Override
   protected void loadVariables(){
      // Calling super first keeps the shared variables ahead of the gateway-specific ones.
      super.loadVariables();
      addVariable("connectedOn", this.connectedOn);
      addVariable("controllerAddress", this.controllerAddress);
   }
}

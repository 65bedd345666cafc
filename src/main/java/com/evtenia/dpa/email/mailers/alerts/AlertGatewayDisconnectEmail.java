/*
 * Builds the gateway-disconnected alert email, which adds the disconnection time and controller
 * address to the shared alert variables. Its structure matches the connected alert, with different
 * template files and variable names.
 */
package com.evtenia.dpa.email.mailers.alerts;

import com.evtenia.ga.core.filesystem.GAFileUtilities;

import java.io.File;

public class AlertGatewayDisconnectEmail extends AbstractAlertEmail{

   private static final File USERDATA_TEMPLATE = GAFileUtilities.resolveFile("userdata/emailtemplates/alerts/GatewayDisconnected.xml");
   private static final File PRODDATA_TEMPLATE = GAFileUtilities.resolveFile("proddata/emailtemplates/alerts/GatewayDisconnected.xml");

   /**
    * Disconnection time as an already-formatted string; it is passed to the template as is.
    */
   private String disconnectedOn = null;
   private String controllerAddress = null;

   /*************************************************************************/

   public AlertGatewayDisconnectEmail(String recipients, String disconnectedOn, String controllerAddress){

      super(recipients);
      this.disconnectedOn = disconnectedOn;
      this.controllerAddress = controllerAddress;
   }

   //**************************************************************************

   @Override
   protected File getTemplateFile(){
      // first check user data
      if(USERDATA_TEMPLATE.exists())
         return USERDATA_TEMPLATE;
      // Reached only when no userdata template exists; that test is repeated on each call, and the
      // proddata path is returned unchecked.
      return PRODDATA_TEMPLATE;
   }

   //**************************************************************************

   @Override
   protected void loadVariables(){
      // Shared alert variables go in first, then the two disconnect values under their own names.
      super.loadVariables();
      addVariable("disconnectedOn", this.disconnectedOn);
      addVariable("controllerAddress", this.controllerAddress);
   }
}

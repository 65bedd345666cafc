/*
 * Builds the low-memory alert email by adding four memory figures to the shared alert variables.
 * The figures arrive as preformatted strings and are passed through unchanged, so any units or
 * formatting come from the caller.
 */
package com.evtenia.dpa.email.mailers.alerts;

import com.evtenia.ga.core.filesystem.GAFileUtilities;

import java.io.File;

public class AlertJVMMemoryEmail extends AbstractAlertEmail{

   private static final File USERDATA_TEMPLATE = GAFileUtilities.resolveFile("userdata/emailtemplates/alerts/JVMMemory.xml");
   private static final File PRODDATA_TEMPLATE = GAFileUtilities.resolveFile("proddata/emailtemplates/alerts/JVMMemory.xml");

   /**
    * Threshold and the three memory readings are strings, not numbers; this class does no
    * arithmetic or unit conversion.
    */
   private String availableMemoryThreshold = null;
   private String freeMemory = null;
   private String maxMemory = null;
   private String usedMemory = null;

   /*************************************************************************/

   public AlertJVMMemoryEmail(String recipients, String availableMemoryThreshold, String freeMemory, String maxMemory, String usedMemory){

      super(recipients);
      this.availableMemoryThreshold = availableMemoryThreshold;
      this.freeMemory = freeMemory;
      this.maxMemory = maxMemory;
      this.usedMemory = usedMemory;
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
      // Shared variables first, then threshold, free, max and used memory under matching template
      // names.
      super.loadVariables();
      addVariable("availableMemoryThreshold", this.availableMemoryThreshold);
      addVariable("freeMemory", this.freeMemory);
      addVariable("maxMemory", this.maxMemory);
      addVariable("usedMemory", this.usedMemory);
   }
}

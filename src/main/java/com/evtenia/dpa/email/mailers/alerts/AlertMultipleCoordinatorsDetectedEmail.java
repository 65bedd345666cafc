/*
 * Builds the multiple-coordinators alert email. The constructor renders the list of active systems
 * twice, as an HTML table and as plain text, and loadVariables adds both renderings and the date
 * after the shared alert variables. Template lookup prefers the userdata copy.
 */
package com.evtenia.dpa.email.mailers.alerts;

import com.evtenia.dpa.DPASettings;
import com.evtenia.ga.core.filesystem.GAFileUtilities;
import com.evtenia.ga.data.db.system.ActiveSystemVO;

import java.io.File;
import java.util.List;

public class AlertMultipleCoordinatorsDetectedEmail extends AbstractAlertEmail{

   private static final File USERDATA_TEMPLATE = GAFileUtilities.resolveFile("userdata/emailtemplates/alerts/MultipleCoordinatorsDetected.xml");
   private static final File PRODDATA_TEMPLATE = GAFileUtilities.resolveFile("proddata/emailtemplates/alerts/MultipleCoordinatorsDetected.xml");

   private String date = null;
   /**
    * HTML table of the systems, for templates that render markup.
    */
   private String systemsHTML = null;
   /**
    * Plain-text listing of the same systems, one line per system.
    */
   private String systems = null;

   /*************************************************************************/

   public AlertMultipleCoordinatorsDetectedEmail(String recipients, List<ActiveSystemVO> activeSystems, String date){

      super(recipients);
      this.date = date;
      // Both renderings are built once here, so later changes to the list do not reach this email;
      // a null list throws NullPointerException in the for-each loop.
      this.systemsHTML = buildSystemsHTML(activeSystems);
      this.systems = buildSystems(activeSystems);
   }

   //**************************************************************************

   private String buildSystemsHTML(List<ActiveSystemVO> activeSystems){

      // The header row comes first, then one row per system with name, address, port and
      // last-updated time. An empty list yields a table with only the header.
      StringBuilder sb = new StringBuilder("<table id='systemTable'>");
      sb.append("<tr>");
      sb.append("<th>System</th>");
      sb.append("<th>Address</th>");
      sb.append("<th>Port</th>");
      sb.append("<th>Last Updated</th>");
      sb.append("</tr>");

      for(ActiveSystemVO systemVO : activeSystems){

         sb.append("<tr>");
         sb.append("<td>");
         sb.append(systemVO.getName());
         sb.append("</td>");
         sb.append("<td>");
         sb.append(systemVO.getAddress());
         sb.append("</td>");
         sb.append("<td>");
         sb.append(systemVO.getPort());
         sb.append("</td>");
         sb.append("<td>");
         // The timestamp format is read from current settings for each row, so rows use whatever
         // format is configured while the email is built.
         sb.append(DPASettings.getCurrentSettings().getTimestampFormat().format(systemVO.getUpdatedOn()));
         sb.append("</td>");
         sb.append("</tr>");
      }

      sb.append("</table>");
      return sb.toString();
   }

   //**************************************************************************
   
   private String buildSystems(List<ActiveSystemVO> activeSystems){

      // Each system becomes one space-separated line, for example "sysA host 8000 ts \n"; each
      // line keeps a trailing space before the newline.
      StringBuilder sb = new StringBuilder("");

      for(ActiveSystemVO systemVO : activeSystems){

         sb.append(systemVO.getName());
         sb.append(" ");
         sb.append(systemVO.getAddress());
         sb.append(" ");
         sb.append(systemVO.getPort());
         sb.append(" ");
         sb.append(DPASettings.getCurrentSettings().getTimestampFormat().format(systemVO.getUpdatedOn()));
         sb.append(" ");
         sb.append("\n");
      }

      // An empty list gives an empty string.
      return sb.toString();
   }

   //**************************************************************************

   @Override
   protected File getTemplateFile(){
      // first check user data
      if(USERDATA_TEMPLATE.exists())
         return USERDATA_TEMPLATE;
      // The proddata file is returned when the userdata copy is absent at the time of this call.
      return PRODDATA_TEMPLATE;
   }

   //**************************************************************************

   @Override
   protected void loadVariables(){

      super.loadVariables();
      addVariable("systemsHTML", this.systemsHTML);
      addVariable("systems", this.systems);
      addVariable("date", this.date);
   }
}

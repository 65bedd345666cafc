/*
 * Builds the cluster-membership alert email. The constructor fills the '?' placeholders of the
 * chosen AlertClusterChangedEmailType message from messageNodes and takes the subject from the
 * same type. loadVariables then adds subject, message, date, coordinator and a comma-separated
 * participant list after the shared alert variables. Template lookup prefers the userdata copy and
 * falls back to the proddata copy.
 */
package com.evtenia.dpa.email.mailers.alerts;

import com.evtenia.ga.core.filesystem.GAFileUtilities;

import java.io.File;
import java.util.List;

import org.jgroups.Address;

public class AlertClusterChangedEmail extends AbstractAlertEmail{

   private static final File USERDATA_TEMPLATE = GAFileUtilities.resolveFile("userdata/emailtemplates/alerts/ClusterMembershipChanges.xml");
   private static final File PRODDATA_TEMPLATE = GAFileUtilities.resolveFile("proddata/emailtemplates/alerts/ClusterMembershipChanges.xml");

   private AlertClusterChangedEmailType emailType = null;
   /**
    * Placeholder values, used in list order; the list needs at least as many entries as the chosen
    * message has '?' placeholders.
    */
   private List<String> messageNodes = null;
   private String coordinator = null;
   private List<Address> participants = null;
   private String date = null;
   private String message = null;
   private String subject = null;

   /*************************************************************************/

   public AlertClusterChangedEmail(String recipients, AlertClusterChangedEmailType emailType, List<String> messageNodes, String coordinator, List<Address> participants, String date){

      super(recipients);

      this.emailType = emailType;
      this.messageNodes = messageNodes;
      this.coordinator = coordinator;
      this.participants = participants;
      this.date = date;

      // Message and subject are computed once here, so emailType and messageNodes must be assigned
      // before buildMessage runs.
      this.message = buildMessage();
      this.subject = emailType.getSubject();
   }

   //**************************************************************************

   // replaces each '?' placeholder of the message with the next message node
   private String buildMessage(){

      int index = this.emailType.getMessage().indexOf("?");

      int counter = 0;
      StringBuilder sb = new StringBuilder(this.emailType.getMessage());
      while(index >= 0){

         // List.get throws IndexOutOfBoundsException when there are more placeholders than nodes.
         String node = messageNodes.get(counter);
         sb.replace(index, index + 1, node);
         // The search resumes after the inserted text, so a '?' inside a node is never treated as
         // a placeholder. For example, COORDINATOR_LEAVES with nodes A and B puts A in the first
         // placeholder, then finds the second placeholder and puts B there.
         index = sb.toString().indexOf("?", index + (node == null ? 4 : node.length()));
         counter++;
      }

      return sb.toString();
   }

   //**************************************************************************

   private String buildParticipantCSV(){

      if(this.participants != null){

         StringBuilder sb = new StringBuilder();
         int counter = 0;
         for(Address address : this.participants){

            // The coordinator is matched by its toString form and left out, so participants A, B,
            // C with coordinator B give "A, C". The counter adds a separator only before the
            // second and later entries.
            if(!address.toString().equals(this.coordinator)){
               if(counter > 0)
                  sb.append(", ");

               sb.append(address.toString());
               counter++;
            }
         }
         return sb.toString();
      }
      // Null participants give null, not an empty string.
      return null;
   }

   //**************************************************************************

   @Override
   protected File getTemplateFile(){

      // first check user data
      if(USERDATA_TEMPLATE.exists())
         return USERDATA_TEMPLATE;
      // The proddata file is returned without checking that it exists.
      return PRODDATA_TEMPLATE;
   }

   //**************************************************************************

   @Override
   protected void loadVariables(){

      super.loadVariables();
      addVariable("subject", this.subject);
      addVariable("message", this.message);
      addVariable("date", this.date);
      addVariable("coordinator", this.coordinator);
      addVariable("participants", buildParticipantCSV());
   }
}

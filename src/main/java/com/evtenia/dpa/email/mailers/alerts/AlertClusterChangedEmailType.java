/*
 * Lists the cluster events an alert email can report, pairing each subject line with an HTML
 * message. AlertClusterChangedEmail fills the message's '?' placeholders in order from its node
 * list, so callers must supply one node for each placeholder of the chosen constant.
 */
package com.evtenia.dpa.email.mailers.alerts;

public enum AlertClusterChangedEmailType{

   CLUSTER_STARTED("Cluster Started", "Cluster started by <b>?</b>."),
   PARTICIPANT_JOINS("Participant Joined Cluster", "Participant <b>?</b> has joined the cluster."),
   PARTICIPANT_LEAVES("Participant Left Cluster", "Participant <b>?</b> has left the cluster."),
   /**
    * Two placeholders: the departed coordinator comes first, then the participant that takes over.
    */
   COORDINATOR_LEAVES("Coordinator Left Cluster", "Coordinator <b>?</b> has left the cluster and participant <b>?</b> has assumed coordinator role."),
   /**
    * Two placeholders: the participant that is shutting down comes first, then the original
    * coordinator.
    */
   COORDINATOR_ALIVE("Cluster Communication Error", "Participant <b>?</b> shutting down as the original coordinator <b>?</b> appears to be still running. This is required to prevent issues since this system can no longer communicate with the original coordinator."),
   /**
    * One placeholder, outside any bold markup, so the filled value appears as plain text after the
    * colon.
    */
   FAILED_JOIN("Failed to Join Cluster", "Unable to join cluster: ?");

   /*************************************************************************/

   private String subject = null;
   private String message = null;

   /*************************************************************************/

   private AlertClusterChangedEmailType(String subject, String message){
      this.subject = subject;
      this.message = message;
   }

   /*************************************************************************/

   public String getSubject(){
      return subject;
   }

   /*************************************************************************/

   public String getMessage(){
      return message;
   }

   //**************************************************************************

   public static AlertClusterChangedEmailType[] getEmailTypes(){
      // Returns a new array of every constant in declaration order, as values() does.
      return AlertClusterChangedEmailType.values();
   }
}

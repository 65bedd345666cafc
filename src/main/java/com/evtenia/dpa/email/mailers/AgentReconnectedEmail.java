/*
 * Builds the agent-reconnected alert for one recipient from a list of agent alert events.
 * loadVariables renders each event as an HTML table row with the escaped agent name, formatted
 * reconnection time and offline duration. It also adds the recipient, an alert subject prefix and
 * the admin site URL. The user template is used when it exists, otherwise the shipped one.
 */
package com.evtenia.dpa.email.mailers;

import com.evtenia.commons.StringUtilities;
import com.evtenia.dpa.DPASettings;
import com.evtenia.ga.core.alerts.SystemAlertsSettings;
import com.evtenia.ga.core.filesystem.GAFileUtilities;
import com.evtenia.ga.data.agent.AgentAlertVO;

import java.io.File;
import java.util.List;

public class AgentReconnectedEmail extends AbstractEmail {
	 private static final File USERDATA_TEMPLATE = GAFileUtilities.resolveFile ("userdata/emailtemplates/AgentReconnectedAlert.xml");
	 private static final File PRODDATA_TEMPLATE = GAFileUtilities.resolveFile ("proddata/emailtemplates/AgentReconnectedAlert.xml");
	 
	 private String recipient = null;
	 private List <AgentAlertVO> events = null;
	 
	 public AgentReconnectedEmail (String recipient, List <AgentAlertVO> events){
		 super ();
		 
		 this.recipient = recipient;
		 this.events = events;
	 }
	 
	 protected File getTemplateFile ()
	 {
		 // The existence check runs on each send, so a user template added later is picked up.
		 return USERDATA_TEMPLATE.exists () ? USERDATA_TEMPLATE : PRODDATA_TEMPLATE;
	 }
	  
	 protected void loadVariables ()
	 {
		 addVariable ("recipient",recipient);
		 addVariable ("reconnectedTable",buildReconnectedTable ());
		 // An empty or null prefix becomes ""; otherwise it is trimmed and a space added, e.g.
		 // "ALERT  " becomes "ALERT ".
		 String prefix = SystemAlertsSettings.getInstance ().getEmailSubjectPrefix ();
		 if (StringUtilities.isEmpty(prefix))
			 addVariable ("subjectPrefix","");
		 else
			 addVariable ("subjectPrefix",prefix.trim () + " ");
		 addVariable ("siteURL",DPASettings.getCurrentSettings ().getAdminSiteURL ());
	 }
	 
	 private String buildReconnectedTable (){
		 StringBuffer sb = new StringBuffer ();
		 sb.append ("<table class=\"activityTable\"  cellpadding=\"2\" cellspacing=\"2\" >");
		 sb.append ("<tr>");
		 sb.append ("<th>");sb.append ("Agent Name");sb.append ("</th>");
		 sb.append ("<th>");sb.append ("Reconnected On");sb.append ("</th>");
		 sb.append ("<th>");sb.append ("Offline For");sb.append ("</th>");
		 sb.append ("</tr>");
		 // A null list fails here; an empty list leaves only the header row.
		 for (AgentAlertVO ava : events){
			 sb.append ("<tr>");
			 // Names are escaped because they end up as HTML inside the template.
			 sb.append ("<td>");sb.append (escapeHtml (ava.getAgentName ()));sb.append ("</td>");
			 sb.append ("<td>");sb.append (DPASettings.getCurrentSettings ().getTimestampFormat ().format (ava.getEventTime ()));sb.append ("</td>");
			 sb.append ("<td>");sb.append (formatDuration (ava.getEventDuration ()));sb.append ("</td>");
			 sb.append ("</tr>");
		 }
		 sb.append ("</table>");
		 return sb.toString ();
	 }
	 
	 /**
	  * Replaces &, <, >, double and single quotes with entities, e.g. a&b becomes a&amp;b; null is
	  * returned as null.
	  */
	 private static String escapeHtml (String value) {
		 if (value == null)
			 return null;
		 StringBuilder out = new StringBuilder (value.length ());
		 for (int i = 0; i < value.length (); i++) {
			 char c = value.charAt (i);
			 switch (c) {
				 case '&': out.append ("&amp;"); break;
				 case '<': out.append ("&lt;"); break;
				 case '>': out.append ("&gt;"); break;
				 case '"': out.append ("&quot;"); break;
				 case '\'': out.append ("&#39;"); break;
				 default: out.append (c);
			 }
		 }
		 return out.toString ();
	 }
	 
	 // Renders the duration in milliseconds using at most two units, e.g. "1 Day and 3 Hours"
	 private String formatDuration (long duration) {
	        long _1_Sec = 1000L;
	        long _1_Min = _1_Sec * 60L;
	        long _1_Hour = _1_Min * 60L;
	        long _1_Day = _1_Hour * 24L;

	        // Integer division peels off each unit in turn and keeps the remainder; milliseconds
	        // below one second are discarded.
	        long dayCount = duration / _1_Day;
	        duration = duration % _1_Day;
	        long hourCount = duration / _1_Hour;
	        duration = duration % _1_Hour;
	        long minCount = duration / _1_Min;
	        duration = duration % _1_Min;
	        long secCount = duration / _1_Sec;
	        int parts = 0;
	        StringBuilder sb = new StringBuilder ();
	        parts += appendDuration (sb, dayCount, "Day", false);
	        parts += appendDuration (sb, hourCount, "Hour", parts > 0L);
	        // Stops after two non-zero units: 65,000 ms gives "1 Minute and 5 Seconds", and 2 h 0
	        // min 7 s gives "2 Hours and 7 Seconds".
	        if (parts < 2) {
	            parts += appendDuration (sb, minCount, "Minute", parts > 0L);
	        }

	        if (parts < 2) {
	            parts += appendDuration (sb, secCount, "Second", parts > 0L);
	        }

	        return sb.toString ();
	    }

	    /**
	     * Returns 1 only when the count is positive and was written, adding " and " before it if
	     * an earlier unit was shown and "s" for counts above 1.
	     */
	    private int appendDuration (StringBuilder sb, long part, String name, boolean addAnd) {
	        if (part > 0L) {
	            if (addAnd) {
	                sb.append (" and ");
	            }

	            sb.append (part);
	            sb.append (" ");
	            sb.append (name);
	            if (part > 1L) {
	                sb.append ("s");
	            }

	            return 1;
	        }

	        return 0;
	    }
}

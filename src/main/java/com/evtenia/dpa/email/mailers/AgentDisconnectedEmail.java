/*
 * Builds the agent-disconnected alert for one recipient from a list of agent alert events.
 * loadVariables renders the events into an HTML table with escaped names, formatted times and
 * readable durations. It also adds the recipient, a subject prefix from the alert settings and the
 * admin site URL. A user-supplied template overrides the shipped one whenever it exists.
 */
package com.evtenia.dpa.email.mailers;

import com.evtenia.commons.StringUtilities;
import com.evtenia.dpa.DPASettings;
import com.evtenia.ga.core.alerts.SystemAlertsSettings;
import com.evtenia.ga.core.filesystem.GAFileUtilities;
import com.evtenia.ga.data.agent.AgentAlertVO;

import java.io.File;
import java.util.List;

public class AgentDisconnectedEmail extends AbstractEmail {
	 /**
	  * Checked on every send, so adding or removing the user copy takes effect without a restart.
	  */
	 private static final File USERDATA_TEMPLATE = GAFileUtilities.resolveFile ("userdata/emailtemplates/AgentDisconnectedAlert.xml");
	 private static final File PRODDATA_TEMPLATE = GAFileUtilities.resolveFile ("proddata/emailtemplates/AgentDisconnectedAlert.xml");
	 
	 private String recipient = null;
	 private List <AgentAlertVO> events = null;
	 
	 public AgentDisconnectedEmail (String recipient, List <AgentAlertVO> events){
		 super ();
		 
		 this.recipient = recipient;
		 this.events = events;
	 }
	 
	 protected File getTemplateFile ()
	 {
		 return USERDATA_TEMPLATE.exists () ? USERDATA_TEMPLATE : PRODDATA_TEMPLATE;
	 }
	  
	 protected void loadVariables ()
	 {
		 addVariable ("recipient",recipient);
		 addVariable ("offlineTable",buildOfflineTable ());
		 // A non-empty prefix is trimmed and given a single trailing space, e.g. "  [PROD]"
		 // becomes "[PROD] ", so the template can place it directly before the subject.
		 String prefix = SystemAlertsSettings.getInstance ().getEmailSubjectPrefix ();
		 if (StringUtilities.isEmpty(prefix))
			 addVariable ("subjectPrefix","");
		 else
			 addVariable ("subjectPrefix",prefix.trim () + " ");
		 addVariable ("siteURL",DPASettings.getCurrentSettings ().getAdminSiteURL ());
	 }
	 
	 private String buildOfflineTable (){
		 StringBuffer sb = new StringBuffer ();
		 sb.append ("<table class=\"activityTable\"  cellpadding=\"2\" cellspacing=\"2\" >");
		 sb.append ("<tr>");
		 sb.append ("<th>");sb.append ("Agent Name");sb.append ("</th>");
		 sb.append ("<th>");sb.append ("Offline At");sb.append ("</th>");
		 sb.append ("<th>");sb.append ("Offline For");sb.append ("</th>");
		 sb.append ("</tr>");
		 // The events list must be non-null; an empty list produces a table with only the header
		 // row.
		 for (AgentAlertVO ava : events){
			 sb.append ("<tr>");
			 // Agent names are escaped because the table is inserted into the template as HTML.
			 sb.append ("<td>");sb.append (escapeHtml (ava.getAgentName ()));sb.append ("</td>");
			 sb.append ("<td>");sb.append (DPASettings.getCurrentSettings ().getTimestampFormat ().format (ava.getEventTime ()));sb.append ("</td>");
			 sb.append ("<td>");sb.append (formatDuration (ava.getEventDuration ()));sb.append ("</td>");
			 sb.append ("</tr>");
		 }
		 sb.append ("</table>");
		 return sb.toString ();
	 }
	 
	 /**
	  * Escapes the five HTML-special characters, e.g. Tom's <pc> becomes Tom&#39;s &lt;pc&gt;;
	  * null stays null.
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

	        // Splits milliseconds into whole days, hours, minutes and seconds; leftover
	        // milliseconds are dropped.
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
	        // Only non-zero units count toward the limit of two, so zero units in between are
	        // skipped: 1 day 0 h 5 min gives "1 Day and 5 Minutes", while 90,061,000 ms (1 d 1 h 1
	        // min 1 s) gives "1 Day and 1 Hour". A duration under one second gives an empty
	        // string.
	        if (parts < 2) {
	            parts += appendDuration (sb, minCount, "Minute", parts > 0L);
	        }

	        if (parts < 2) {
	            parts += appendDuration (sb, secCount, "Second", parts > 0L);
	        }

	        return sb.toString ();
	    }

	    /**
	     * Appends nothing and returns 0 for a zero or negative count; otherwise writes the count
	     * and unit, pluralised above 1, and returns 1 so the caller can count shown units.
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

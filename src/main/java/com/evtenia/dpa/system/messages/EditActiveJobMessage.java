package com.evtenia.dpa.system.messages;

import java.io.Serializable;

/**
	This message contains instructions for an edit action to be performed on an active job
	on anther gateway.  For example, the cancel, hold and resume command will generate this
	type of message to contact the gateway where the job is running.
 */
public class EditActiveJobMessage extends AbstractSystemMessage implements Serializable {
	private static final long serialVersionUID = 7493545703538859130L;
	/**
	 * Stays null until set; a message sent without an action names no edit to perform.
	 */
	private ActiveJobAction action = null;
	/**
	 * Defaults to 0 when no job number is set.
	 */
	private long jobNumber = 0;
	private String user = null;
	
	public ActiveJobAction getAction() {
		
		return(this.action);
	}
	
	public void setAction(ActiveJobAction action) {
		
		this.action = action;
	}
	
	public long getJobNumber() {
		
		return(this.jobNumber);
	}
	
	public void setJobNumber(long jobNumber) {
		
		this.jobNumber = jobNumber;
	}
	
	public String getUser() {
		
		return(this.user);
	}
	
	public void setUser(String user) {
		
		this.user = user;
	}
	
	/**
	 * Each action carries a lower case label for display or logging, separate from the constant
	 * name.
	 */
	public enum ActiveJobAction { 
		CANCEL ("cancel"), 
		HOLD ("hold"), 
		RESUME("resume");
	
		private String label = null;
	
		ActiveJobAction(String label) {
		
			this.label = label;
		}
	
		public String getLabel() {
			
			return(this.label);	
		}
	}	
}

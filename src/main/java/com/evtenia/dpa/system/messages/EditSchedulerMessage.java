package com.evtenia.dpa.system.messages;

import java.io.Serializable;

/**
	This message is used to perform inter gateway functions related to the gateway schedulers.
	For example, the disable and enable function from the admin tools can disable and enable schedulers
	on other gateways.
 */
public class EditSchedulerMessage extends AbstractSystemMessage implements Serializable {
	private static final long serialVersionUID = 6636915277220535638L;
	/**
	 * Records the user who asked for the change on the other gateway.
	 */
	private String currentUser = null;
	private EditSchedulerAction action = null;
	/**
	 * Picks which scheduler the action targets; both fields need setting for a complete request.
	 */
	private EditSchedulerType type = null;
	
	/**
	 * @return the currentUser
	 */
	public String getCurrentUser() {
		return currentUser;
	}
	/**
	 * @param currentUser the currentUser to set
	 */
	public void setCurrentUser(String currentUser) {
		this.currentUser = currentUser;
	}
	/**
	 * @return the action
	 */
	public EditSchedulerAction getAction() {
		return action;
	}
	/**
	 * @param action the action to set
	 */
	public void setAction(EditSchedulerAction action) {
		this.action = action;
	}
	/**
	 * @return the type
	 */
	public EditSchedulerType getType() {
		return type;
	}
	/**
	 * @param type the type to set
	 */
	public void setType(EditSchedulerType type) {
		this.type = type;
	}
	
	
	/**
	 * Labels are lower case verbs, suited to messages about the change.
	 */
	public enum EditSchedulerAction { 
		DISABLE ("disable"), 
		ENABLE ("enable");
		
		private String label = null;
		
		EditSchedulerAction(String label) {
			
			this.label = label;
		}
		
		public String getLabel() {
			
			return(this.label);	
		}
	}	
	
	/**
	 * Labels are readable scheduler names such as "Monitor Scheduler", unlike the constant names.
	 */
	public enum EditSchedulerType {
		PROJECT ("Project Scheduler"), 
		MONITOR ("Monitor Scheduler");
		
		private String label = null;
		
		EditSchedulerType(String label) {
			
			this.label = label;
		}
		
		public String getLabel() {
			
			return(this.label);	
		}
	}
}

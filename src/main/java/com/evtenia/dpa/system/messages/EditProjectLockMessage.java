package com.evtenia.dpa.system.messages;

import com.evtenia.ga.projects.ProjectLock;

import java.io.Serializable;

/**
	This JMS message is used to tell GA controller machines that a Project Lock should be locked,
	unlocked or refreshed.
 */
public class EditProjectLockMessage extends AbstractSystemMessage implements Serializable {
	private static final long serialVersionUID = -2682038648144642290L;
	/**
	 * Stays null until set; the action and the lock travel together in one message.
	 */
	private ProjectLockAction action = null;
	private ProjectLock projectLock = null;

	/**
	 * @return the action
	 */
	public ProjectLockAction getAction() {
		return action;
	}
	/**
	 * @param action the action to set
	 */
	public void setAction(ProjectLockAction action) {
		this.action = action;
	}
	/**
	 * @return the projectLock
	 */
	public ProjectLock getProjectLock() {
		return projectLock;
	}
	/**
	 * @param projectLock the projectLock to set
	 */
	public void setProjectLock(ProjectLock projectLock) {
		this.projectLock = projectLock;
	}
	
	
	/**
	 * Besides lock and unlock, GET asks for the current lock rather than changing it.
	 */
	public enum ProjectLockAction {
		LOCK ("lock"), 
		UNLOCK ("unlock"), 
		/**
		 * Its label is "get", not "refresh", despite what the class comment says.
		 */
		GET("get");
	
		private String label = null;
	
		ProjectLockAction(String label) {
		
			this.label = label;
		}
	
		public String getLabel() {
			
			return(this.label);	
		}
	}
}

package com.evtenia.dpa.security;

/**
 * 
 * Top level abstract class for classes representing
 * components of the Security Configuration.
 * 
 */
public abstract class SecurityConfigComponent{

	/**
	 * Null marks the root of the configuration tree.
	 */
	protected SecurityConfigComponent parent = null;
	
	public SecurityConfigComponent(SecurityConfigComponent parent){
		this.parent = parent;
	}
	
	public SecurityConfigComponent getParent(){
		return this.parent;
	}
}

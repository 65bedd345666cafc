package com.evtenia.dpa.security;

import java.util.ArrayList;
import java.util.List;

/**
 * 
 * Represents a &lt;security-constraint&gt; element in the Web App's
 * configuration file
 * 
 */
public class SecurityConstraint extends SecurityConfigComponent{
	
	private String displayName = null;
	private List<WebResourceCollection> webResourceCollections = null;
	private AuthConstraint authConstraint = null;
	
	/**
	 * @param parent The parent Security Configuration object.
	 */
	public SecurityConstraint(SecurityConfigComponent parent){
		super(parent);
		
		// Initialised eagerly so getWebResourceCollections never returns null.
		this.webResourceCollections = new ArrayList<WebResourceCollection>();
	}
	
	/**
	 * @return The value of the &lt;display-name&gt; subelement, or null if one has not been set.
	 */
	public String getDisplayName(){
		return this.displayName;
	}
	
	/**
	 * @param displayName The value to set for the display-name element of this Constraint.
	 */
	public void setDisplayName(String displayName){
		this.displayName = displayName;
	}
	
	/**
	 * Creates a new WebResourceCollection in the list of resource
	 * collections for this constraint
	 * 
	 * @return The newly created WebResourceCollection
	 */
	public WebResourceCollection createWebResourceCollection(){
		// The new collection is already added and owned by this constraint; callers fill it in
		// place.
		WebResourceCollection webResourceCollection = new WebResourceCollection(this);
		this.webResourceCollections.add(webResourceCollection);
		
		return webResourceCollection;
	}
	
	/**
	 * Returns the list of Web Resource Collections, whether
	 * it has any entries or not.
	 * 
	 * @return The list of all Web Resource Collection objects.
	 */
	public List<WebResourceCollection> getWebResourceCollections(){
		// The live list is returned, so changes by callers alter this constraint.
		return this.webResourceCollections;
	}
	
	/**
	 * Creates a new Authorization Constraint for this security constraint 
	 * object.
	 * 
	 * @return The newly created AuthConstraint object.
	 */
	public AuthConstraint createAuthConstraint(){
		// Replaces any earlier constraint; only one exists per security constraint, and it is null
		// until created.
		this.authConstraint = new AuthConstraint(this);
		return this.authConstraint;
	}
	
	public AuthConstraint getAuthConstraint(){
		return this.authConstraint;
	}
}

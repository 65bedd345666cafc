/*
 * Describes a table-copy step as a task holding two sets of database connection settings, source
 * and target, plus a resource id for each side, all kept as plain strings set through accessors.
 * getMapping tells the caller which of these attribute names receive the driver, url, user and
 * password of a database resource chosen for either resource id. execute checks shouldRun first
 * and then writes the eight connection settings to standard output, showing the two passwords only
 * as set or null.
 */
package com.evtenia.ga.projects.tasks.copytable;

import com.evtenia.commons.license.ProductFeature;
import com.evtenia.dpa.ExecutionException;
import com.evtenia.dpa.ValidationException;
import com.evtenia.ga.projects.CustomResourceMapper;
import com.evtenia.ga.projects.Task;
import com.evtenia.ga.projects.TaskContainer;

import java.util.HashMap;
import java.util.Map;

/**
 * Allows to copy a database table to another.
 */
public class CopyTableTask extends Task implements CustomResourceMapper {

	private static final long serialVersionUID = -1110611621450055396L;
	/**
	 * Serves as both the tag name and the initial label, so a new task displays as copyTable.
	 */
	public static final String TAG_NAME = "copyTable";
	
	/**
	 * The only two resourceId values getMapping recognizes; any other id yields an empty mapping.
	 */
	public static final String ATTR_SOURCE_RESOURCE_ID = "sourceResourceId";
	public static final String ATTR_TARGET_RESOURCE_ID = "targetResourceId";	
	/**
	 * Attribute names that getMapping returns as map values: the first four serve the source side,
	 * the last four the target side.
	 */
	public static final String ATTR_SOURCE_DRIVER = "sourceDriver";
	public static final String ATTR_SOURCE_URL = "sourceURL";
	public static final String ATTR_SOURCE_USER = "sourceUser";
	public static final String ATTR_SOURCE_PASSWORD = "sourcePassword";
	public static final String ATTR_TARGET_DRIVER = "targetDriver";
	public static final String ATTR_TARGET_URL = "targetURL";
	public static final String ATTR_TARGET_USER = "targetUser";
	public static final String ATTR_TARGET_PASSWORD = "targetPassword";
			
	/**
	 * All settings start null and stay so until a setter runs; execute prints an unset value as
	 * the word null.
	 */
	private String sourceResourceIdAttribute = null;
	private String targetResourceIdAttribute = null;	
	private String sourceDriverAttribute = null; 
	private String sourceURLAttribute = null;  
	private String sourceUserAttribute = null; 
	private String sourcePasswordAttribute = null;
	private String targetDriverAttribute = null; 
	private String targetURLAttribute = null; 
	private String targetUserAttribute = null; 
	private String targetPasswordAttribute = null;
	
	public CopyTableTask(final TaskContainer parent) {
		super(parent);
		
		// label is inherited from Task, and getDisplayString returns it unchanged.
		this.label = TAG_NAME;
	}
		
	public void cleanUp() {
	}

	/**
	 * No checks are made, so a task with every setting null validates without error.
	 */
	public void validate() throws ValidationException {
	}
	
	@Override
	public String getDisplayString() {
		return label;
	}

	@Override
	public String getTagName() {
		return TAG_NAME;
	}
	
	public String getSourceDriverAttribute() {
		return sourceDriverAttribute;
	}

	public void setSourceDriverAttribute(String sourceDriverAttribute) {
		this.sourceDriverAttribute = sourceDriverAttribute;
	}

	public String getSourcePasswordAttribute() {
		return sourcePasswordAttribute;
	}

	public void setSourcePasswordAttribute(String sourcePasswordAttribute) {
		this.sourcePasswordAttribute = sourcePasswordAttribute;
	}

	public String getSourceResourceIdAttribute() {
		return sourceResourceIdAttribute;
	}

	public void setSourceResourceIdAttribute(String sourceResourceIdAttribute) {
		this.sourceResourceIdAttribute = sourceResourceIdAttribute;
	}

	public String getSourceURLAttribute() {
		return sourceURLAttribute;
	}

	public void setSourceURLAttribute(String sourceURLAttribute) {
		this.sourceURLAttribute = sourceURLAttribute;
	}

	public String getSourceUserAttribute() {
		return sourceUserAttribute;
	}

	public void setSourceUserAttribute(String sourceUserAttribute) {
		this.sourceUserAttribute = sourceUserAttribute;
	}

	public String getTargetDriverAttribute() {
		return targetDriverAttribute;
	}

	public void setTargetDriverAttribute(String targetDriverAttribute) {
		this.targetDriverAttribute = targetDriverAttribute;
	}

	public String getTargetPasswordAttribute() {
		return targetPasswordAttribute;
	}

	public void setTargetPasswordAttribute(String targetPasswordAttribute) {
		this.targetPasswordAttribute = targetPasswordAttribute;
	}

	public String getTargetResourceIdAttribute() {
		return targetResourceIdAttribute;
	}

	public void setTargetResourceIdAttribute(String targetResourceIdAttribute) {
		this.targetResourceIdAttribute = targetResourceIdAttribute;
	}

	public String getTargetURLAttribute() {
		return targetURLAttribute;
	}

	public void setTargetURLAttribute(String targetURLAttribute) {
		this.targetURLAttribute = targetURLAttribute;
	}

	public String getTargetUserAttribute() {
		return targetUserAttribute;
	}

	public void setTargetUserAttribute(String targetUserAttribute) {
		this.targetUserAttribute = targetUserAttribute;
	}

	/**
	 * Takes no resource id, so the source and target resources share the single type database.
	 */
	public String getResourceType() {

		return "database";
	}

	public void execute() throws ExecutionException {

		// Returns before printing anything when shouldRun reports false.
		if(this.shouldRun() == false)return;	
		
		// passwords are masked so they never reach the console
		System.out.println("Source Driver: "+this.sourceDriverAttribute);
		System.out.println("Source URL: "+this.sourceURLAttribute);
		System.out.println("Source User: "+this.sourceUserAttribute);
		// Any non-null password, whatever its value, prints as the same eight asterisks, while an
		// absent one prints null, so the output shows only whether a password is set.
		System.out.println("Source Password: "+(this.sourcePasswordAttribute == null ? null : "********"));

		System.out.println("Target Driver: "+this.targetDriverAttribute);
		System.out.println("Target URL: "+this.targetURLAttribute);
		System.out.println("Target User: "+this.targetUserAttribute);
		System.out.println("Target Password: "+(this.targetPasswordAttribute == null ? null : "********"));
		
	}

	@Override
	public Map<String, String> getMapping(String resourceId) {
		Map<String, String> ret = new HashMap<String, String>(4);
		
		// Compares resourceId with equals, so a null id throws NullPointerException; for example
		// targetResourceId maps driver to targetDriver and password to targetPassword, while an
		// unknown id falls through both branches to an empty map, never null.
		if(resourceId.equals(ATTR_SOURCE_RESOURCE_ID))
		{
			ret.put("driver", ATTR_SOURCE_DRIVER);
			ret.put("url", ATTR_SOURCE_URL);
			ret.put("user", ATTR_SOURCE_USER);
			ret.put("password", ATTR_SOURCE_PASSWORD);
		}
		else if(resourceId.equals(ATTR_TARGET_RESOURCE_ID))
		{
			ret.put("driver", ATTR_TARGET_DRIVER);
			ret.put("url", ATTR_TARGET_URL);
			ret.put("user", ATTR_TARGET_USER);
			ret.put("password", ATTR_TARGET_PASSWORD);
		}
			
		return ret;
	}

	@Override
	public String getVendor() {
		
		return "HelpSystems";
	}

	@Override
	public String getVersion() {

		return "1.0";
	}

	/**
	 * Ties the task to the database task license feature.
	 */
	@Override
	public ProductFeature getProductFeature() {
		
		return ProductFeature.DATABASE_TASK;
	}

	@Override
	public boolean isAgentComponent() {
		
		return false;
	}
}

package com.evtenia.ga.core.monitors;

import com.evtenia.dpa.Message;
import com.evtenia.dpa.ValidationException;
import com.evtenia.ga.projects.resources.ResourceURL;

import java.net.MalformedURLException;
import java.util.ArrayList;
import java.util.List;

/**
 * Monitor definition object for FILE monitor types
 */
public class FileMonitorDefinition extends MonitorDefinition{
	public static final String TAG_NAME = "fileMonitorDefinition";

	/**
	 * Reference to use file locks
	 */
	protected boolean useFileLocks = false;

	/**
	 * Default constructor
	 */
	public FileMonitorDefinition() {
		super();
		// Overrides the field default so that every new file monitor starts with file locks on;
		// clone() relies on this constructor, then copies the caller's value over it.
		useFileLocks = true;
	}
	
	/**
	 * Validates values entered in create/edit dialog.
	 * 
	 * @param connectionType - DB connection type currently used
	 * @throws ValidationException
	 */
	 public void validate(int connectionType, int listFileMonitorId, int jobUserId) throws ValidationException{
		 List messages = new ArrayList();
		 
		 //validate common monitor props
		 try{
			 // Parent failures are collected rather than rethrown, so one ValidationException
			 // reports both common and file-specific problems together.
			 super.validate(connectionType, listFileMonitorId, jobUserId);
		 }catch (ValidationException e) {
			messages.addAll(e.getMessages());
		}

		 
		 //validate folder
		 if(listFileMonitorId <= 0 && jobUserId <= 0){
			 MonitorUtilities.validateFile(connectionType, listFileMonitorId, jobUserId, MonitorMessages.getSystemString("value.folder"),
						folder, true, messages);
		 }
		 
		//file locks are not allowed on S3 or Azure Blob folders
		 ResourceURL rURL;
		try {
			// A folder that does not parse as a ResourceURL is passed over here without a message;
			// only folders that parse can trigger the S3/Azure Blob lock rule.
			rURL = new ResourceURL(folder);
			// The resource-type comparison is case-sensitive: only "s3" and "azureblob" exactly
			// are matched.
			if((rURL.getResourceType().equals("s3") || rURL.getResourceType().equals("azureblob")) && useFileLocks){
				messages.add( new Message(MonitorMessages.getSystemString("error.s3AzureFileLocks")));
			}
		} catch (MalformedURLException e) {
			//Do nothing
		}
		 
		 //send exception if errors are found
		 if (messages.size() > 0){
			 throw new ValidationException(messages);
		 }
		 
		// The XML tree is rebuilt only after validation passes, so a failed validate leaves the
		// existing children as they were.
		inflateXML();
	 }
				 
	 /**
	  * @see com.evtenia.ga.core.monitors.MonitorDefinition#clone()
	  */
	 public FileMonitorDefinition clone(){
		 // The constructor sets useFileLocks to true, so line 87 must stay after it to keep the
		 // source's value.
		 FileMonitorDefinition clone = new FileMonitorDefinition();
		 clone.fileEventType =this.fileEventType;
		 clone.folder = this.folder;
		 clone.patternType =this.patternType;
		 clone.fileNamePattern = this.fileNamePattern;
		 clone.recursive = this.recursive;
		 clone.stopChecking = this.stopChecking;
		 clone.onFailureEmailList = this.onFailureEmailList;
		 clone.noFilesFoundEmailList = this.noFilesFoundEmailList;
		 // Only scalar fields are copied; the child XML elements (events, filters, onFailure,
		 // noFilesFound) are not, and inflateXML() can rebuild them from these fields.
		 clone.dualListDelay = this.dualListDelay;
		 clone.useFileLocks = this.useFileLocks;

		 return clone;
	 }

	 /*
	  * (non-Javadoc)
	  * @see com.evtenia.commons.xmlbeans.XMLBean#getTagName()
	  */
	 public String getTagName(){
		 return FileMonitorDefinition.TAG_NAME;
	 }
	 
	 /**
	  * @return useFileLocks
	  */
	 public boolean isUseFileLocks(){
		 return useFileLocks;
	 }
	 
	 /**
	  * @return useFileLocks
	  */
	 public boolean getUseFileLocksElement(){
		 // Same value as isUseFileLocks(); the "Element" accessor pair exists for the XML bean
		 // binding.
		 return useFileLocks;
	 }
	 
	 /**
	  * @param useFileLocks
	  */
	 public void setUseFileLocks(boolean useFileLocks){
		 this.useFileLocks = useFileLocks;
	 }
	 
	 /**
	  * @param useFileLocks
	  */
	 public void setUseFileLocksElement(boolean useFileLocks){
		 // Same effect as setUseFileLocks(); used by the XML bean binding.
		 this.useFileLocks = useFileLocks;
	 }

}

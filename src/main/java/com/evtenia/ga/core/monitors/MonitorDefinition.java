package com.evtenia.ga.core.monitors;

import com.evtenia.commons.StringUtilities;
import com.evtenia.commons.xmlbeans.AbstractXMLBean;
import com.evtenia.dpa.ValidationException;

import java.util.ArrayList;
import java.util.List;

/**
 * Monitor Definition Object
 */
public abstract class MonitorDefinition extends AbstractXMLBean{
	
	/**
	 * The folder to monitor
	 */
	protected String folder = null;

	/**
	 * The file name pattern to search against files within the folder. Default: *
	 */
	protected String fileNamePattern = null;

	/**
	 * The type of pattern that exists in the file name pattern field
	 */
	protected String patternType = null;

	/**
	 * The flag to specify if the folder to monitor will be recursive
	 */
	protected boolean recursive = false;

	/**
	 * The flag to specify if the monitor should stop checking
	 */
	protected boolean stopChecking = false;

	/**
	 * The type of file event that this monitor needs to watch for
	 */
	protected String fileEventType = null;
	
	/**
	 * Email concat string with all the email ids to be notified when the monitor fails
	 */
	protected String onFailureEmailList = null;
	
	/**
	 * Email concat string with all the email ids to be notified when the monitor file
	 * was not found
	 */
	protected String noFilesFoundEmailList = null;
	
	/**
	 * An events object that will contain all the actions that fire a monitor
	 */
	protected EventsMonitorDefinition events = null;

	/**
	 * A filters object that contain all the filter definitions to include/exclude
	 */
	protected FiltersMonitorDefinition filters = null;

	/**
	 * An onFailure object that will contain all the actions to take when an event fails
	 */
	protected OnFailureMonitorDefinition onFailure = null;
	
	/**
	 * A noFilesFound object that will contain all the actions to take when no files are found
	 */
	protected NoFilesFoundMonitorDefinition noFilesFound = null;
	
	/**
	 * The dual list delay
	 */
	protected int dualListDelay = 0;

	/**
	 * Default constructor
	 */
	public MonitorDefinition(){
		super();
		// These defaults give a new definition one created-or-modified event and a
		// case-insensitive wildcard "*" filter once inflateXML() runs.
		fileEventType = FileEventType.CREATED_OR_MODIFIED.getCode();
		patternType = "wildcard";
		fileNamePattern = "*";
		// The default dual list delay is 10.
		dualListDelay = 10;
	}
	
	/**
	 * Clones this MonitorDefinition Object
	 * 
	 * @return A copy of this MonitorDefinition Object
	 */
	public abstract MonitorDefinition clone();

	/**
	 * Function to inflate the monitor definition, regenerating the XML Definition
	 * tree from the attribute values.
	 */
	public void inflateXML(){
		// remove all children to make sure to regenerate all the monitor definition
		removeAllChildren();

		// Exactly one event child is built, which is what deflateXML() reads back through get(0).
		events = new EventsMonitorDefinition();
		EventMonitorDefinition event = new EventMonitorDefinition();
		event.setEvent(fileEventType);
		events.addChild(event);
		addChild(events);
		
		filters = new FiltersMonitorDefinition();
		// Any patternType other than exactly "regex", including null, produces a wildcard filter.
		if ("regex".equals(patternType)){
			RegexFilterMonitorDefinition filter = new RegexFilterMonitorDefinition();
			filters.addChild(filter);
			RegexFilterIncludeMonitorDefinition include = new RegexFilterIncludeMonitorDefinition();
			filter.addChild(include);
			// The include filter is always written as case-insensitive, whatever was read in
			// earlier.
			include.setCaseSensitiveAttribute(String.valueOf(false));
			include.setPatternAttribute(fileNamePattern);
		}else{
			WildcardFilterMonitorDefinition filter = new WildcardFilterMonitorDefinition();
			filters.addChild(filter);
			WildcardFilterIncludeMonitorDefinition include = new WildcardFilterIncludeMonitorDefinition();
			filter.addChild(include);
			include.setCaseSensitiveAttribute(String.valueOf(false));
			include.setPatternAttribute(fileNamePattern);
		}
		addChild(filters);

		// The onFailure element is emitted only for a non-null list; prepareAttributes() turns an
		// empty string into null, so an empty list produces no element.
		if (onFailureEmailList != null){
			onFailure = new OnFailureMonitorDefinition();
			EmailMonitorDefinition email = new EmailMonitorDefinition();
			email.setToListAttribute(onFailureEmailList);
			onFailure.addChild(email);
			addChild(onFailure);
		}

		// The noFilesFound element follows the same rule: only a non-null list produces it.
		if (noFilesFoundEmailList != null){
			noFilesFound = new NoFilesFoundMonitorDefinition();
			EmailMonitorDefinition email = new EmailMonitorDefinition();
			email.setToListAttribute(noFilesFoundEmailList);
			noFilesFound.addChild(email);
			addChild(noFilesFound);
		}
	}

	/**
	 * Function to deflate the XML Definition tree back into the attribute values.
	 */
	public void deflateXML(){
		if (events != null){
			// Only the first event is read; any further events in the tree are ignored.
			fileEventType = events.getEvents().get(0).getEvent();
		}
	
		if (filters != null){
			// A regex list takes priority; the wildcard list is read only when no regex list
			// exists.
			if (filters.getRegexFilters() != null){
				patternType = "regex";

				// Only the first filter and its first include supply the pattern; additional
				// filters or includes are ignored.
				RegexFilterMonitorDefinition filter = filters.getRegexFilters().get(0);
				if (filter != null && filter.getIncludes() != null){
					fileNamePattern = filter.getIncludes().get(0).getPatternAttribute();
				}
			}else if (filters.getWildcardFilters() != null){
				patternType = "wildcard";

				WildcardFilterMonitorDefinition filter = filters.getWildcardFilters().get(0);
				if (filter != null && filter.getIncludes() != null){
					fileNamePattern = filter.getIncludes().get(0).getPatternAttribute();
				}
			}
		}

		// Only the first email's to-list is read back into onFailureEmailList.
		if (onFailure != null && onFailure.getEmails() != null && onFailure.getEmails().get(0) != null){
			onFailureEmailList = onFailure.getEmails().get(0).getToListAttribute();
		}

		// Only the first email's to-list is read back into noFilesFoundEmailList.
		if (noFilesFound != null && noFilesFound.getEmails() != null && noFilesFound.getEmails().get(0) != null){
			noFilesFoundEmailList = noFilesFound.getEmails().get(0).getToListAttribute();
		}
	}
	
	/**
	 * Function the say if the definition requires a snapshot or not
	 * 
	 * @return a boolean saying if the definition requires a snapshot or not
	 */
	public boolean isSavedSnapshotRequired(){
		// An EXISTS monitor needs no saved snapshot; every other event type, including null, needs
		// one.
		if (FileEventType.EXISTS.getCode().equals(fileEventType)){
			return false;
		}
		return true;
	}
	
	/**
	 * @return Returns the folder.
	 */
	public String getFolder(){
		return folder;
	}
	
	/**
	 * @param folder The folder to set.
	 */
	public void setFolder(String folder){
		this.folder = folder;
	}

	//-------------------------------------------------------------------------
	//--- XBean Special Methods ---------------------------------------------
	/**
	 * Special method used for beans when binding this attribute to the setFolder method
	 * 
	 * @param folder The folder to set.
	 */
	public void setFolderElement(String folder){
		this.folder = folder;
	}

	//-------------------------------------------------------------------------
	//--- XBean Special Methods ---------------------------------------------
	/**
	 * Special method used for beans when binding this attribute to the getFolder method
	 * 
	 * @return folder The folder.
	 */
	public String getFolderElement(){
		return folder;
	}
	
	//-------------------------------------------------------------------------
	/**
	 * Returns the folder as the snapshot value
	 * 
	 * @return folderName The folder.
	 */
	public String getSnapshot(){
		return folder;
	}

	/**
	 * @return Returns the filePattern.
	 */
	public String getFileNamePattern(){
		return fileNamePattern;
	}
	
	/**
	 * @param filePattern The filePattern to set.
	 */
	public void setFileNamePattern(String filePattern){
		this.fileNamePattern = filePattern;
	}
	
	/**
	 * @return Returns the patternType.
	 */
	public String getPatternType(){
		return patternType;
	}
	
	/**
	 * @param patternType The patternType to set.
	 */
	public void setPatternType(String patternType){
		this.patternType = patternType;
	}
	
	/**
	 * @return Returns the recursive.
	 */
	public boolean isRecursive(){
		return recursive;
	}
	
	/**
	 * @param recursive The recursive to set.
	 */
	public void setRecursive(boolean recursive){
		this.recursive = recursive;
	}
	
	//---------------------------------------------------------------------------------
	/**
	 * Special method used for beans when binding this attribute to the isRecursive method
	 * 
	 * @return recursive the flag
	 */
	public boolean getRecursiveElement(){
		return recursive;
	}

	//---------------------------------------------------------------------------------
	/**
	 * Special method used for beans when binding this attribute to the isRecursive method
	 * 
	 * @param recursive the flag
	 */
	public void setRecursiveElement(boolean recursive){
		this.recursive = recursive;
	}
	
	/**
	 * @return Returns the stopChecking.
	 */
	public boolean isStopChecking(){
		return stopChecking;
	}
	
	/**
	 * @param stopChecking The stopChecking to set.
	 */
	public void setStopChecking(boolean stopChecking){
		this.stopChecking = stopChecking;
	}
	
	//---------------------------------------------------------------------------------
	/**
	 * Special method used for beans when binding this attribute to the isStopChecking method
	 * 
	 * @return stopChecking the flag
	 */
	public boolean getStopCheckingElement(){
		return stopChecking;
	}

	//---------------------------------------------------------------------------------
	/**
	 * Special method used for beans when binding this attribute to the isStopChecking method
	 * 
	 * @param stopChecking the flag
	 */
	public void setStopCheckingElement(boolean stopChecking){
		this.stopChecking = stopChecking;
	}

	/**
	 * @return Returns the fileEventType.
	 */
	public String getFileEventType() {
		return fileEventType;
	}

	/**
	 * @param fileEventType The fileEventType to set.
	 */
	public void setFileEventType(String fileEventType) {
		this.fileEventType = fileEventType;
	}
	
	/**
	 * @return Returns the onFailureEmailList.
	 */
	public String getOnFailureEmailList() {
		return onFailureEmailList;
	}
	
	/**
	 * @param onFailureEmailList The onFailureEmailList to set.
	 */
	public void setOnFailureEmailList(String onFailureEmailList) {
		this.onFailureEmailList = onFailureEmailList;
	}
	
	/**
	 * @return the noFilesFoundEmailList
	 */
	public String getNoFilesFoundEmailList() {
		return noFilesFoundEmailList;
	}

	/**
	 * @param noFilesFoundEmailList the noFilesFoundEmailList to set
	 */
	public void setNoFilesFoundEmailList(String noFilesFoundEmailList) {
		this.noFilesFoundEmailList = noFilesFoundEmailList;
	}

	/**
	 * @return Returns the dualListDelay.
	 */
	public int getDualListDelay(){
		return dualListDelay;
	}

	//-------------------------------------------------------------------------
	//--- XBean Special Methods ---------------------------------------------
	/**
	 * Special method used for beans when binding this attribute to the getDualListDelay method
	 * 
	 * @return dualListDelay The dualListDelay to get. 
	 */
	public int getDualListDelayElement(){
		return dualListDelay;
	}

	/**
	 * @param dualListDelay The dualListDelay to set.
	 */
	public void setDualListDelay(int dualListDelay){
		this.dualListDelay = dualListDelay;
	}
	
	//-------------------------------------------------------------------------
	//--- XBean Special Methods ---------------------------------------------
	/**
	 * Special method used for beans when binding this attribute to the setDualListDelay method
	 * 
	 * @param dualListDelay The dualListDelay to set.
	 */
	public void setDualListDelayElement(int dualListDelay){
		this.dualListDelay = dualListDelay;
	}
	
	/**
	 * Creates an Events Monitor Definition Object
	 * 
	 * @return The newly created Events Monitor Definition Object
	 */
	public EventsMonitorDefinition createEventsElement(){
		events = new EventsMonitorDefinition();
		return events;
	}

	/**
	 * Creates a Filters Monitor Definition Object
	 * 
	 * @return The newly created Filters Monitor Definition Object
	 */
	public FiltersMonitorDefinition createFiltersElement(){
		filters = new FiltersMonitorDefinition();
		return filters;
	}

	/**
	 * Creates an onFailure Monitor Definition Object
	 * 
	 * @return The newly created onFailure Monitor Definition Object
	 */
	public OnFailureMonitorDefinition createOnFailureElement(){
		onFailure = new OnFailureMonitorDefinition();
		return onFailure;
	}

	/**
	 * Creates a noFilesFound Monitor Definition Object
	 * 
	 * @return The newly created noFilesFound Monitor Definition Object
	 */
	public NoFilesFoundMonitorDefinition createNoFilesFoundElement(){
		noFilesFound = new NoFilesFoundMonitorDefinition();
		return noFilesFound;
	}
	
	/**
	 * Validates values entered in create/edit dialog.
	 * 
	 * @throws ValidationException
	 */
	 public void validate(int connectionType, int listFileMonitorId, int jobUserId) throws ValidationException{
		 List messages = new ArrayList();
		 // Runs first so that the checks below see empty strings as null.
		 prepareAttributes();

		 //validate file patern
		 MonitorUtilities.validateString(MonitorMessages.getSystemString("value.fileNamePattern"),
					fileNamePattern, true, false, messages);

		 //validate pattern type
		 MonitorUtilities.validateString(MonitorMessages.getSystemString("value.patternType"),
					patternType, false, false, messages);

		 //validate regex
		 if (!StringUtilities.isEmpty(patternType) && !StringUtilities.isEmpty(fileNamePattern)){
			if ( patternType.equals("regex") ){
				MonitorUtilities.validateRegex(MonitorMessages.getSystemString("value.fileNamePattern"),
						fileNamePattern, true, true, messages);
			}
		 }
					
		//validate onFailureEmailList
		 MonitorUtilities.validateString(MonitorMessages.getSystemString("value.onErrorList"),
					onFailureEmailList, false, false, messages);

		//validate noFilesFoundEmailList
		 MonitorUtilities.validateString(MonitorMessages.getSystemString("value.notifyIfNoFiles"),
					noFilesFoundEmailList, false, false, messages);
		 
		 //send exception if errors are found
		 if (messages.size() > 0){
			 // All collected messages are reported together in one exception.
			 throw new ValidationException(messages);
		 }
	 }
	 
	 /**
	  * Function to set null on empty attributes
	  */
	 public void prepareAttributes(){
		 //Prepare general attributes
		 if (StringUtilities.isEmpty(folder)){
			 folder = null;
		 }

		 if (StringUtilities.isEmpty(fileNamePattern)){
			 fileNamePattern = null;
		 }

		 if (StringUtilities.isEmpty(patternType)){
			 patternType = null;
		 }
		 
		 if (StringUtilities.isEmpty(fileEventType)){
			 fileEventType = null;
		 }

		if (StringUtilities.isEmpty(onFailureEmailList)){
			onFailureEmailList = null;
		}

		if (StringUtilities.isEmpty(noFilesFoundEmailList)){
			noFilesFoundEmailList = null;
		}
	 }
	 	 
	 /**
	  * Compares in-memory Definition with previous definition to determine if a new 
	  * snapshot is required
	  * 
	  * @param oldDefinition
	  * @return True if a new snapshot is required
	  */
	 public boolean requiresNewSnapshot(MonitorDefinition oldDefinition){
		 boolean requiresNewSnapshot = false;
		 
		 // Changing the definition class, for example between monitor types, always requires a new
		 // snapshot.
		 if (!getClass().equals(oldDefinition.getClass())){
		 //Definition type changed
			 requiresNewSnapshot = true;
		 }
		 
		// Expects this definition's folder to be non-null; the old folder may be null.
		if (!getFolder().equals(oldDefinition.getFolder())){
		 //Folder changed
			requiresNewSnapshot = true;
		}

		if (isRecursive() != oldDefinition.isRecursive()){
		 //recursive changed
			requiresNewSnapshot = true;
		}
			
		// Expects this definition's fileEventType to be non-null.
		if (!getFileEventType().equals(oldDefinition.getFileEventType())){
		 //file Event changed
			requiresNewSnapshot = true;
		}

		// The reference check lets two nulls count as unchanged before equals() is called.
		if (getFileNamePattern() != oldDefinition.getFileNamePattern()
				&& !getFileNamePattern().equals(oldDefinition.getFileNamePattern())){
			//Filters changed
			requiresNewSnapshot = true;
		}

		// As with the pattern, identical references, including both null, count as unchanged.
		if(getPatternType() != oldDefinition.getPatternType()){
			if(getPatternType() == null || !getPatternType().equals(oldDefinition.getPatternType())){
				// Filter type changed.
				requiresNewSnapshot = true;
			}
		}
		
		// All checks run even after one has matched; the result is true if any one of them
		// matched.
		return requiresNewSnapshot;
	 }
	 
	 /**
	  * Compares the definition passed against this definition to determine if a new fire time
	  * is required
	  * 
	  * @param previousDefinition
	  * @return True if a new fire time is required
	  */
	 public boolean requiresNewFireTime(MonitorDefinition previousDefinition){
		 boolean requiresNewFireTime = false;
		 
		 // Only a change from stopChecking true to false needs a new fire time; false to true and
		 // unchanged values do not.
		 if (!stopChecking && previousDefinition.stopChecking){
			 //stop checking changed to not stop checking
			 requiresNewFireTime = true;
		 }
		 
		 return requiresNewFireTime;
	 }
}

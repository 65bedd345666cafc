/*
 * Base for monitor actions that call a project. It holds raw attribute strings set through its
 * accessors, typed values for subclasses, and a list of call-project variables that also become
 * child beans. validate first turns empty attributes into null, then checks the project (by agent
 * or plain rules), job name, run user, password, each variable and both email lists, and gathers
 * every problem into one ValidationException. The domain given to setDomain is what the project
 * check receives.
 */
package com.evtenia.ga.core.monitors;

import com.evtenia.dpa.Message;
import com.evtenia.dpa.ValidationException;
import com.evtenia.ga.data.db.domain.DomainVO;
import com.evtenia.ga.data.db.monitors.MonitorVO;

import java.util.ArrayList;
import java.util.List;

/**
 * This class provides base functionality for other java beans that need to process call project type monitors.
 * The other java beans should subclass this class and define the appropriate abstract methods.
 */

public abstract class AbstractCallProjectAction extends Action {
	// The following constant variables are only used for the supporting DOM parsing activities.
	public static final String ATTR_JOB_NAME                  = "jobName";
	/**
	 * Attribute names for DOM parsing. Nothing in this class reads them.
	 */
	public static final String ATTR_RUN_PRIORITY              = "runPriority";
	public static final String ATTR_USER                      = "user";
	public static final String ATTR_PASSWORD                  = "password";
	public static final String ATTR_PROJECT                   = "project";
	public static final String ATTR_ON_SUCCESS_EMAILS         = "onSuccessEmailList";
	public static final String ATTR_ON_SUCCESS_ATTACH_JOB_LOG = "onSuccessAttachJobLog";
	public static final String ATTR_ON_FAILURE_EMAILS         = "onFailureEmailList";
	public static final String ATTR_ON_FAILURE_ATTACH_JOB_LOG = "onFailureAttachJobLog";
	
	//Attributes from DOM parsing
	protected String jobNameAttribute                  = null;
	/**
	 * Raw strings as set by the setters. prepareAttributes turns empty job name, run priority and
	 * email list values into null, but leaves user, password, project and attach-job-log values
	 * unchanged.
	 */
	protected String runPriorityAttribute              = null;
	protected String userAttribute                     = null;
	protected String passwordAttribute                 = null;
	protected String projectAttribute                  = null;
	protected String onSuccessEmailListAttribute       = null;
	protected String onSuccessAttachJobLogAttribute    = null;
	protected String onFailureEmailListAttribute       = null;
	protected String onFailureAttachJobLogAttribute    = null;
	
	// Resolved attribute values
	protected String  user                   = null;
	protected String  password               = null;  // possibly encrypted password
	/**
	 * Defaults to true and is read and written through get/setPasswordIsEncryptedAttribute, not
	 * through the password accessors.
	 */
	protected boolean passwordIsEncrypted    = true;
	protected String  project                = null;
	protected String  jobName                = null;
	/**
	 * No code in this class assigns these typed values, so they keep these defaults unless a
	 * subclass sets them.
	 */
	protected int     runPriority            = 0;
	protected String  onSuccessEmailList     = null;
	protected boolean onSuccessAttachJobLog  = false;
	protected String  onFailureEmailList     = null;
	protected boolean onFailureAttachJobLog  = false;
	
	/**
	 * Stays null until setVariables is called, and validate skips the variable checks while it is
	 * null.
	 */
	protected List<CallProjectVariable> variables        = null;
	protected CallProjectVariable       selectedVariable = null;
	
	/**
	 * Read and set only through isVariablesLoaded and setVariablesLoaded; validate never changes
	 * it.
	 */
	protected boolean variablesLoaded = false;
	
	protected DomainVO domain = null;
	
	public AbstractCallProjectAction()
	{
		super();
	}
	
	/**
	 * Changes the bean as a side effect, because prepareAttributes runs first and nulls empty
	 * attributes before the string checks see them.
	 */
	public void validate(MonitorVO vo) throws ValidationException {
		List<Message> messages = new ArrayList<>();
		prepareAttributes();
		if (vo.getActionType() == ActionType.CALL_AGENT_PROJECT) {
			// Agent projects are checked with the monitor's agent id and agent group id, and every
			// other action type uses the plain project check. In both cases the project comes from
			// the monitor record, not from projectAttribute.
			MonitorUtilities.validateAgentProject("Project", vo.getProject(), domain, true, false, messages, vo.getAgentId(), vo.getAgentGroupId());
		} else {
			MonitorUtilities.validateProject("Project", vo.getProject(), domain, true, false, messages);
		}
		// The job name comes from this bean's attribute, while the run user and password come from
		// the monitor record.
		MonitorUtilities.validateString("Job Name", jobNameAttribute, false, false, messages);
		MonitorUtilities.validateString("Admin User", vo.getRunUser(), true, false, messages);
		String pwd =vo.getPassword();
		// An empty password becomes null, so it is checked the same way as a missing one.
		if (pwd != null && pwd.length()<1) {
			pwd = null;
		}
		MonitorUtilities.validateString("Password",  pwd, true, true, messages);  // encrypted password
		if (variables != null) {
			for (CallProjectVariable var : variables) {
				try {
					var.validate(vo);
				} catch(ValidationException ve) {
					// A failing variable does not stop the loop; its messages are added to the
					// rest so that every problem is reported at once.
					messages.addAll(ve.getMessages());
				}
			}
		}
		MonitorUtilities.validateString("On Success Email List", onSuccessEmailListAttribute, false, false, messages);
		MonitorUtilities.validateString("On Failure Email List", onFailureEmailListAttribute, false, false, messages);
		
		// Throws only when at least one check added a message.
		if (messages.size() > 0) {
			throw new ValidationException(messages);
		}
	}
	
	/**
	 * Only values of length zero become null, so a whitespace-only value such as a single space is
	 * kept. Running it again changes nothing.
	 */
	public void prepareAttributes() {
		// Trim attributes that should be null if they are empty.
		if (jobNameAttribute!=null && jobNameAttribute.length() < 1) {
			jobNameAttribute = null;
		}
		if (runPriorityAttribute!=null && runPriorityAttribute.length() < 1) {
			runPriorityAttribute = null;
		}
		if (onSuccessEmailListAttribute!=null && onSuccessEmailListAttribute.length() < 1) {
			onSuccessEmailListAttribute = null;
		}
		if (onFailureEmailListAttribute!=null && onFailureEmailListAttribute.length() < 1) {
			onFailureEmailListAttribute = null;
		}
	}

	public String getJobNameAttribute() {
		return jobNameAttribute;
	}
	
	public void setJobNameAttribute(String jobNameAttribute) {
		this.jobNameAttribute = jobNameAttribute;
	}
	
	public String getRunPriorityAttribute() {
		return runPriorityAttribute;
	}
	
	public void setRunPriorityAttribute(String runPriorityAttribute) {
		this.runPriorityAttribute = runPriorityAttribute;
	}
	
	public String getOnSuccessEmailListAttribute() {
		return onSuccessEmailListAttribute;
	}
	
	public void setOnSuccessEmailListAttribute(String onSuccessEmailListAttribute) {
		this.onSuccessEmailListAttribute = onSuccessEmailListAttribute;
	}
	
	public String getOnSuccessAttachJobLogAttribute() {
		// String.valueOf turns a null attribute into the text null instead of returning null.
		return String.valueOf(onSuccessAttachJobLogAttribute);
	}
	
	public void setOnSuccessAttachJobLogAttribute(String onSuccessAttachJobLogAttribute) {
		this.onSuccessAttachJobLogAttribute = onSuccessAttachJobLogAttribute;
	}
	
	public String getOnFailureEmailListAttribute() {
		return onFailureEmailListAttribute;
	}
	
	public void setOnFailureEmailListAttribute(String onFailureEmailListAttribute) {
		this.onFailureEmailListAttribute = onFailureEmailListAttribute;
	}
	
	public String getOnFailureAttachJobLogAttribute() {
		// As with the success flag, a null attribute is returned as the text null.
		return String.valueOf(onFailureAttachJobLogAttribute);
	}
	
	public void setOnFailureAttachJobLogAttribute(String onFailureAttachJobLogAttribute) {
		this.onFailureAttachJobLogAttribute = onFailureAttachJobLogAttribute;
	}
	
	public String getUserAttribute() {
		return userAttribute;
	}
	
	public void setUserAttribute(String userAttribute) {
		this.userAttribute = userAttribute;
	}
	
	/**
	 * Reads the same field as getPasswordAttribute, not the resolved password field.
	 */
	public String  getPassword() {
		return passwordAttribute;
	}
	
	public void setPassword(String passwordAttribute) {
		this.passwordAttribute = passwordAttribute;
	}
	
	public String getPasswordAttribute() {
		return passwordAttribute;
	}
	
	public void setPasswordAttribute(String password) {
		this.passwordAttribute = password;
	}
	
	public boolean getPasswordIsEncryptedAttribute() {
		return passwordIsEncrypted;
	}
	
	public void setPasswordIsEncryptedAttribute(boolean encryptedValue) {
		this.passwordIsEncrypted = encryptedValue;
	}
	
	public String getProjectAttribute() {
		return projectAttribute;
	}
	
	public void setProjectAttribute(String projectAttribute) {
		this.projectAttribute = projectAttribute;
	}
	
	public List<CallProjectVariable> getVariables() {
		return variables;
	}
	
	/**
	 * Each variable is also registered as a child bean through addChild, so the list must not be
	 * null.
	 */
	public void setVariables(List<CallProjectVariable> variables) {
		this.variables = variables;
		for (CallProjectVariable var : variables) {
			addChild(var);
		}
	}
	
	/**
	 * Returns boolean that indicates whether or not the variables for this action have been loaded
	 * @return boolean true if variables have been loaded
	 */
	public boolean isVariablesLoaded() {
		return variablesLoaded;
	}
	
	/**
	 * Sets boolean that indicates whether or not the variables for this action have been loaded
	 * @param loaded boolean indicating whether or not the variables for this action have been loaded
	 */
	public void setVariablesLoaded(boolean loaded) {
		variablesLoaded = loaded;
	}
	
	public DomainVO getDomain() {
		return domain;
	}
	
	/**
	 * This domain is passed to the project validation in validate.
	 */
	public void setDomain(DomainVO domain) {
		this.domain = domain;
	}
}

package com.evtenia.ga.core.sla.action;

import com.evtenia.dpa.Message;
import com.evtenia.dpa.ValidationException;
import com.evtenia.dpa.services.UserSession;
import com.evtenia.ga.core.sla.ServiceLevelAgreementMessages;
import com.evtenia.ga.core.sla.ServiceLevelAgreementUtilities;
import com.evtenia.ga.data.db.domain.DomainVO;
import com.evtenia.ga.data.db.sla.ServiceLevelAgreementVO;

import java.util.ArrayList;
import java.util.List;

/**
 * The attributes of an action that submits a project run: the raw ...Attribute strings read from
 * or written to the action XML, and the values internalValidate resolves from them. The project,
 * run user and password are kept on the agreement itself and copied in at run time.
 */
public abstract class AbstractCallProjectAction extends Action {

	private static final long serialVersionUID = 6016946712315917458L;

	// Raw attributes, as held in the XML.
	protected String executeWhenAttribute = null;
	protected String projectAttribute = null;
	protected String userAttribute = null;
	protected String passwordAttribute = null;
	protected String passwordIsEncryptedAttribute = null;
	protected String jobNameAttribute = null;
	protected String jobQueueIdAttribute = null;
	protected String jobQueuePriorityAttribute = null;
	protected String runPriorityAttribute = null;

	// Resolved values.
	/**
	 * "M" runs when the agreement was met, "NM" when it was not met, "B" in both cases.
	 */
	protected String executeWhen = null;
	protected String project = null;
	protected String user = null;
	/**
	 * The password as stored, possibly encrypted (see passwordIsEncrypted).
	 */
	protected String password = null;
	protected boolean passwordIsEncrypted = true;
	protected String jobName = null;
	protected int jobQueueId = 0;
	protected int jobQueuePriority = 0;
	protected int runPriority = 0;
	protected String mode = null;

	protected List<CallProjectVariable> variables = null;
	protected CallProjectVariable selectedVariable = null;
	protected boolean variablesLoaded = false;

	protected DomainVO domain = null;

	public AbstractCallProjectAction(ActionComponent parent, int domainId) {
		super(parent, domainId);
	}

	/**
	 * Checks the agreement's project, run user and password and this action's own attributes;
	 * every problem is gathered into one ValidationException.
	 */
	@Override
	public void validate(ServiceLevelAgreementVO vo, UserSession userSession) throws ValidationException {
		List<Message> messages = new ArrayList<Message>();
		// This runs first so that empty strings count as missing in the checks below.
		prepareAttributes();
		// A domain set on this action takes the place of the agreement's domain for the project
		// check.
		DomainVO projectDomain = domain != null ? domain : vo.getDomain();
		ServiceLevelAgreementUtilities.validateProject("Project", vo.getProject(), projectDomain, true, false, messages);
		ServiceLevelAgreementUtilities.validateString("Admin User", vo.getRunUser(), true, false, messages);
		String pwd = vo.getPassword();
		// An empty password is treated like a missing one.
		if (pwd != null && pwd.length() < 1) {
			pwd = null;
		}
		ServiceLevelAgreementUtilities.validateString("Password", pwd, true, true, messages);
		ServiceLevelAgreementUtilities.validateString("Execute When", executeWhenAttribute, true, false, messages);
		// A missing value is already reported by the required check above, so this only looks at a
		// value that is present. The match ignores case, so "m", "nm" and "b" pass.
		if (executeWhenAttribute != null && !isExecuteWhenCode(executeWhenAttribute)) {
			messages.add(ServiceLevelAgreementMessages.getAttributeValueRequiredError("Execute When"));
		}
		ServiceLevelAgreementUtilities.validateString("Job Name", jobNameAttribute, false, false, messages);
		// A missing number is allowed. A value out of range and a value that is not a number give
		// the same message, and spaces are trimmed, so " 5 " passes.
		validateNumber("Job Queue", jobQueueIdAttribute, 0, Integer.MAX_VALUE, messages);
		validateNumber("Job Queue Priority", jobQueuePriorityAttribute, 1, 10, messages);
		validateNumber("Run Priority", runPriorityAttribute, 1, 10, messages);
		if (variables != null) {
			// Each variable's messages are collected instead of stopping at the first bad
			// variable, so all problems come back together.
			for (CallProjectVariable variable : variables) {
				try {
					variable.validate(vo, userSession);
				} catch (ValidationException e) {
					messages.addAll(e.getMessages());
				}
			}
		}
		if (!messages.isEmpty()) {
			throw new ValidationException(messages);
		}
	}

	/**
	 * Empty optional attributes become null, so they are left out of the XML and skipped at run
	 * time.
	 */
	public void prepareAttributes() {
		executeWhenAttribute = emptyToNull(executeWhenAttribute);
		jobNameAttribute = emptyToNull(jobNameAttribute);
		jobQueueIdAttribute = emptyToNull(jobQueueIdAttribute);
		jobQueuePriorityAttribute = emptyToNull(jobQueuePriorityAttribute);
		runPriorityAttribute = emptyToNull(runPriorityAttribute);
	}

	private static boolean isExecuteWhenCode(String value) {
		return "M".equalsIgnoreCase(value) || "NM".equalsIgnoreCase(value) || "B".equalsIgnoreCase(value);
	}

	private static void validateNumber(String name, String value, int min, int max, List<Message> messages) {
		if (value == null) {
			return;
		}
		try {
			int n = Integer.parseInt(value.trim());
			if (n < min || n > max) {
				messages.add(ServiceLevelAgreementMessages.getAttributeValueRequiredError(name));
			}
		} catch (NumberFormatException e) {
			messages.add(ServiceLevelAgreementMessages.getAttributeValueRequiredError(name));
		}
	}

	private static String emptyToNull(String value) {
		// Only a zero-length string becomes null; a value of spaces is kept as it is.
		return value != null && value.length() < 1 ? null : value;
	}

	public String getExecuteWhenAttribute() {
		return executeWhenAttribute;
	}

	public void setExecuteWhenAttribute(String executeWhenAttribute) {
		this.executeWhenAttribute = executeWhenAttribute;
	}

	public String getProjectAttribute() {
		return projectAttribute;
	}

	public void setProjectAttribute(String projectAttribute) {
		this.projectAttribute = projectAttribute;
	}

	public String getUserAttribute() {
		return userAttribute;
	}

	public void setUserAttribute(String userAttribute) {
		this.userAttribute = userAttribute;
	}

	public String getPasswordAttribute() {
		return passwordAttribute;
	}

	public void setPasswordAttribute(String passwordAttribute) {
		this.passwordAttribute = passwordAttribute;
	}

	/**
	 * "true" when passwordAttribute holds an encrypted password; null when not set.
	 */
	public String getPasswordIsEncryptedAttribute() {
		return passwordIsEncryptedAttribute;
	}

	public void setPasswordIsEncryptedAttribute(String passwordIsEncryptedAttribute) {
		this.passwordIsEncryptedAttribute = passwordIsEncryptedAttribute;
	}

	public String getJobNameAttribute() {
		return jobNameAttribute;
	}

	public void setJobNameAttribute(String jobNameAttribute) {
		this.jobNameAttribute = jobNameAttribute;
	}

	public String getJobQueueIdAttribute() {
		return jobQueueIdAttribute;
	}

	public void setJobQueueIdAttribute(String jobQueueIdAttribute) {
		this.jobQueueIdAttribute = jobQueueIdAttribute;
	}

	public String getJobQueuePriorityAttribute() {
		return jobQueuePriorityAttribute;
	}

	public void setJobQueuePriorityAttribute(String jobQueuePriorityAttribute) {
		this.jobQueuePriorityAttribute = jobQueuePriorityAttribute;
	}

	public String getRunPriorityAttribute() {
		return runPriorityAttribute;
	}

	public void setRunPriorityAttribute(String runPriorityAttribute) {
		this.runPriorityAttribute = runPriorityAttribute;
	}

	public List<CallProjectVariable> getVariables() {
		return variables;
	}

	public CallProjectVariable getSelectedVariable() {
		return selectedVariable;
	}

	public void setSelectedVariable(CallProjectVariable selectedVariable) {
		this.selectedVariable = selectedVariable;
	}

	public boolean isVariablesLoaded() {
		return variablesLoaded;
	}

	public void setVariablesLoaded(boolean variablesLoaded) {
		this.variablesLoaded = variablesLoaded;
	}

	public DomainVO getDomain() {
		return domain;
	}

	public void setDomain(DomainVO domain) {
		this.domain = domain;
	}
}

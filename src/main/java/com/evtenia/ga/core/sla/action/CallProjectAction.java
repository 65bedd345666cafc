/*
 * Action that submits a project run when an agreement result matches its executeWhen setting, and
 * also backs a JSF editor for the project variables passed to that run. Configuration arrives as
 * string attributes; internalValidate copies project, user and password from the submitted
 * agreement over those attributes and turns all of them into typed fields, which execute then
 * uses. Variables are kept in the variables list and added as children, except the default
 * eventName variable, which only goes in the list. showVariables and loadProperties merge the list
 * with the variables declared in the project file, and variableClicked picks the entry
 * deleteVariable removes.
 */
package com.evtenia.ga.core.sla.action;

import com.evtenia.commons.CollectionsUtilities;
import com.evtenia.commons.StringUtilities;
import com.evtenia.commons.crypto.CryptoException;
import com.evtenia.commons.crypto.EncryptionTool;
import com.evtenia.commons.util.SubmitSourceType;
import com.evtenia.dpa.ExecutionException;
import com.evtenia.ga.core.project.ProjectAPI;
import com.evtenia.ga.core.sla.ServiceLevelAgreementMessages;
import com.evtenia.ga.core.sla.ServiceLevelAgreementStatus;
import com.evtenia.ga.core.sla.ServiceLevelAgreementUtilities;
import com.evtenia.ga.core.sla.runtime.ServiceLevelAgreementRunnable;
import com.evtenia.ga.core.sla.runtime.ServiceLevelAgreementRuntimeMessages;
import com.evtenia.ga.data.db.domain.DomainVO;
import com.evtenia.ga.data.db.job.JobData;
import com.evtenia.ga.data.db.sla.ServiceLevelAgreementVO;
import com.evtenia.ga.projects.CompilerFactory;
import com.evtenia.ga.projects.Project;
import com.evtenia.ga.projects.ProjectLocation;
import com.evtenia.ga.projects.Variable;
import com.evtenia.ga.projects.compiler.CompilerType;
import com.evtenia.ga.projects.runtime.RunUserInfo;
import com.evtenia.ga.ui.admin.AdminClientUIUtilities;
import com.evtenia.ga.ui.core.UIUtilities;

import java.io.File;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import javax.faces.component.UIComponent;
import javax.faces.component.UIData;
import javax.faces.event.ActionEvent;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class CallProjectAction extends AbstractCallProjectAction {
	private static final long serialVersionUID = 2263190090250705052L;

	private static Logger LOGGER = LoggerFactory.getLogger(CallProjectAction.class);

	/**
	 * Root tag the decoder matches, ignoring case, to create this action.
	 */
	public static final String TAG_NAME="callProject";
	
	/**
	 * Creates a new instance of CallProjectAction.
	 */
	public CallProjectAction(boolean defaultVariables,int domainId) {
		// Defaults are run and job queue priority 5, batch mode and job queue id "0";
		// runPriorityAttribute is set as well so internalValidate parses it back to 5, while
		// jobQueuePriority keeps 5 only because its attribute stays null.
		super(null,domainId);
		runPriority = 5;
		runPriorityAttribute = "5";
		jobQueuePriority = 5;
		mode="batch";
		jobQueueIdAttribute="0";
		if(defaultVariables) {
			// The decoder passes false, so decoded actions start without the eventName variable.
			addDefaultVariable();
		}
	}
	
	/** 
	 * @see com.evtenia.ga.core.sla.action.ActionComponent#getTagName()
	 */
	@Override
	public String getTagName() {
		return TAG_NAME;
	}	
	
	/**
	 * Public no-argument method returning a component, the form the decoder's processChildNodes
	 * invokes for child elements; the new variable goes into both the list and the children.
	 */
	public CallProjectVariable createVariableElement() {
		if (this.variables == null) {
			variables = new ArrayList<CallProjectVariable>(1);
		}
		CallProjectVariable variable = new CallProjectVariable(this);
		variables.add(variable);
		addChild(variable);
		return variable;
	}
	
	public String showVariables(String project) {
		// Loads once: children are cleared, the list restarts with the default variable and the
		// project's variables are merged in. Any exception from that lookup is ignored and the
		// flag is still set, so later calls do nothing while variablesLoaded stays true. Returns
		// null on every call.
		if(!variablesLoaded) {
			removeAllChildren();
			variables = new ArrayList<CallProjectVariable>(1);
			addDefaultVariable();
			try {
				getProjectVariables(project);
			} catch(Exception e) {}
			variablesLoaded=true;
		}
		return null;		
	}

	public void addVariable() {
		if (this.variables == null) {
			variables = new ArrayList<CallProjectVariable>(1);
		}		
		CallProjectVariable v=new CallProjectVariable(this);		
		variables.add(v);		
		addChild(v);
	}

	private void addDefaultVariable() {
		if (this.variables == null) {
			variables = new ArrayList<CallProjectVariable>(1);
		} else if(variables.size()==1) {
			return;
		}		
		CallProjectVariable v=new CallProjectVariable(this);
		v.setNameAttribute("eventName");
		v.setValueAttribute("${event.name}");
		// The default is only put in the list and is not added as a child.
		variables.add(v);		
	}

	public void deleteVariable() {
		// Removes selectedVariable, set by variableClicked, from both the list and the children.
		variables.remove(selectedVariable);
		removeChild(selectedVariable);
		getChildren();
	}

	public boolean isContainsVariables() {
		return CollectionsUtilities.isNotEmpty(variables);
	}
	
	/**
	 * Selects the variable of the table row the event came from.
	 */
	public void variableClicked(ActionEvent e) {
		this.selectedVariable = null;
		UIComponent source = e.getComponent();
		// Walks up from the clicked component to the enclosing table; selection was cleared first,
		// so a click outside a table or on a row that is not a variable leaves nothing selected.
		while ((source != null) && !(source instanceof UIData)) {
			source = source.getParent();
		}
		if ((source == null) || !(source instanceof UIData)) {
			return;
		}
		UIData table = (UIData) source;
		Object elem = table.getRowData();
		if (elem instanceof CallProjectVariable) {
			this.selectedVariable = ((CallProjectVariable) elem);
		}		
	}
	
	/** 
	 * @see com.evtenia.ga.core.sla.action.Action#execute(com.evtenia.ga.core.sla.runtime.ServiceLevelAgreementRunnable)
	 */
	@Override
	public void execute(ServiceLevelAgreementRunnable worker)
			throws ExecutionException {
		// Validation runs first because it fills executeWhen, project, user, password and the
		// priorities from their attributes.
		internalValidate(worker);
		// Runs for "B" in every case, for "M" only when the submitted log status is MET and for
		// "NM" only when it is NOTMET; any other value, null included, skips the submit.
		if ("B".equalsIgnoreCase(executeWhen)
				|| ("M".equalsIgnoreCase(executeWhen) && (ServiceLevelAgreementStatus.MET
						.equals(worker.getSubmittedServiceLevelAgreementLog()
								.getStatus())))
				|| ("NM".equalsIgnoreCase(executeWhen) && (ServiceLevelAgreementStatus.NOTMET
						.equals(worker.getSubmittedServiceLevelAgreementLog()
								.getStatus())))) {
			try {
				DomainVO dVO=worker.getSubmittedServiceLevelAgreementLog().getDomain();
				MessageFormat mf = new MessageFormat(
						ServiceLevelAgreementRuntimeMessages
								.getSystemString("info.submitProject"));
				LOGGER.info(mf.format(new Object[] {
						worker.getSubmittedServiceLevelAgreementLog()
								.getSlaName(),
						project,
						user }));

				ProjectLocation pl = new ProjectLocation(project,
						dVO);
				// The stored password is decrypted for the run user; a result of zero or less from
				// submitProject is only logged, while any exception is wrapped in
				// ExecutionException.
				if (com.evtenia.ga.projects.runtime.Runtime.getInstance().submitProject(pl,
								new RunUserInfo(user, EncryptionTool
										.decryptPassword(password)),
								this.jobQueueId, this.jobQueuePriority,
								this.runPriority, getJobData(), this.jobName,
								SubmitSourceType.SERVICE_LEVEL_AGREEMENT,
						worker.getSubmittedServiceLevelAgreementLog()
								.getSlaId(), 0, worker
								.getSubmittedServiceLevelAgreementLog()
								.getSlaName()) <= 0) {
					mf = new MessageFormat(
							ServiceLevelAgreementRuntimeMessages
									.getSystemString("error.submitProject"));
					LOGGER.error(mf.format(new Object[] {
							worker.getSubmittedServiceLevelAgreementLog()
									.getSlaName(), project }));
				}
			} catch (Exception e) {
				throw new ExecutionException(e.getMessage(), e);
			}
		}
	}	
	
	/** 
	 * @see com.evtenia.ga.core.sla.action.ActionComponent#internalValidate(com.evtenia.ga.core.sla.runtime.ServiceLevelAgreementRunnable)
	 */
	@Override
	public void internalValidate(ServiceLevelAgreementRunnable worker)
	throws ExecutionException {
		if (worker == null) {
			throw new ExecutionException(ServiceLevelAgreementMessages.getServiceLevelAgreementWorkerRequiredString());
		}
		if (worker.getSubmittedServiceLevelAgreement() == null) {
			throw new ExecutionException(ServiceLevelAgreementMessages.getServiceLevelAgreementRequiredString());
		}
		// The agreement's project, run user and password replace whatever these attributes held
		// before, for example values decoded from XML.
		projectAttribute = worker.getSubmittedServiceLevelAgreement()
				.getProject();
		userAttribute = worker.getSubmittedServiceLevelAgreement().getRunUser();
		passwordAttribute = worker.getSubmittedServiceLevelAgreement()
				.getPassword();		
		executeWhen = ServiceLevelAgreementUtilities.internalValidateString(
				this, worker, "executeWhen", executeWhenAttribute, false);

		project = ServiceLevelAgreementUtilities.internalValidateString(this,
				worker, "project", projectAttribute, false);
		user = ServiceLevelAgreementUtilities.internalValidateString(this,
				worker, "user", userAttribute, false);
		password = ServiceLevelAgreementUtilities.internalValidateString(this,
				worker, "password", passwordAttribute, false);
		if(passwordIsEncryptedAttribute!=null) {
			passwordIsEncrypted = ServiceLevelAgreementUtilities
					.internalValidateBoolean(
							this,
							worker,
							"passwordIsEncrypted",
							passwordIsEncryptedAttribute);
		}		
		// Integer.parseInt throws NumberFormatException on non-numeric text, and it propagates
		// unwrapped; a null attribute keeps the current field value, such as the constructor
		// default of 5.
		if(jobQueueIdAttribute!=null) {
			jobQueueId = Integer.parseInt(jobQueueIdAttribute);
		}
		if(jobQueuePriorityAttribute!=null) {
			jobQueuePriority = Integer.parseInt(jobQueuePriorityAttribute);
		}
		if(runPriorityAttribute!=null) {
			runPriority=Integer.parseInt(runPriorityAttribute);
		}
		if(jobNameAttribute!=null) {
			jobName = ServiceLevelAgreementUtilities.internalValidateString(this,
					worker, "jobName", jobNameAttribute, false);
		}
		if (variables != null) {
			for (CallProjectVariable v : variables) {
				v.internalValidate(worker);
			}
		}
	}
	
	/**
	 * Returns null when no list exists; otherwise one name and value pair per list entry,
	 * including the default eventName variable when present.
	 */
	public JobData getJobData() {
		if (variables == null) {
			return null;
		}
		JobData jd = new JobData();
		for (CallProjectVariable v : variables) {
			jd.add(v.getName(), v.getValue());
		}
		return jd;
	}	
	
	public List<CallProjectVariable> getProjectVariables(String sProject) {
		// Returns null for an empty project name, an empty list when the project file does not
		// exist, and otherwise only the variables newly added from the project file.
		if(StringUtilities.isEmpty(sProject)) {
			return null;
		}
		ProjectLocation pl=new ProjectLocation(sProject,domain);
		File fl=pl.getFile();
		if(fl.exists()) {
			return loadProperties(fl);
		}
		return new ArrayList<CallProjectVariable>(5);
	}
	
	private List<CallProjectVariable> loadProperties(File fl) {
		// Compiles the project file for the current admin user and language; compile errors are
		// shown in the UI and the variables are then read from the compiled project.
		com.evtenia.ga.projects.compiler.Compiler compiler=CompilerFactory.getCompiler(CompilerType.RUNTIME,AdminClientUIUtilities.getCurrentPrincipal().getId(),domain,AdminClientUIUtilities.getCurrentLanguage());
		Project p=compiler.compile(ProjectAPI.getProjectXML(fl),fl.getAbsolutePath());
		if(compiler.hasErrors()) {
			UIUtilities.addMessages(compiler.getErrors());
		}
		
		List h1=p.getVariableElements();
		if(h1==null) {
			h1=new ArrayList(0);
		}		
		List h2=new ArrayList(0);
		
		boolean b;
		Iterator itkeys,itl1;
		CallProjectVariable v;
		com.evtenia.ga.projects.Variable v1;
		// Needs variables to be non-null; showVariables creates it before calling. Entries without
		// an original value count as user-added and are kept. Entries with one are kept only if
		// the project still declares a variable of that name, taking its description and value as
		// the new original, and are dropped otherwise. Example: a stored a with an original value
		// and project variables a and b give a refreshed a, with b left for the loop below.
		for(itkeys=variables.iterator();itkeys.hasNext();) {
			v=(CallProjectVariable)itkeys.next();
			if(v.getOriginalValueAttribute()==null) {
				addChild(v);
			} else {
				b=true;
				for(itl1=h1.iterator();itl1.hasNext();) {
					v1=(com.evtenia.ga.projects.Variable)itl1.next();
					if(v.getName().equals(v1.getName())) {
						b=false;
						v.setDescriptionAttribute(v1.getDescription());
						v.setOriginalValueAttribute(v1.getValueAttribute());
						// Matched project variables are removed from h1 so the next loop only adds
						// ones not yet present.
						itl1.remove();					
						addChild(v);
					}
				}
				if(b) {
					itkeys.remove();
					removeChild(v);
				}
			}				
		}
		// Remaining project variables become new entries in the list and the children, each
		// keeping its value also as the original value; h2 collects just these.
		for(itl1=h1.iterator();itl1.hasNext();) {
			v1=(com.evtenia.ga.projects.Variable)itl1.next();
			v=new CallProjectVariable(this);
			v.setNameAttribute(v1.getName());
			v.setValueAttribute(v1.getValueAttribute());
			v.setDescriptionAttribute(v1.getDescription());
			v.setOriginalValueAttribute(v1.getValueAttribute());
			h2.add(v);
			variables.add(v);
			addChild(v);
		}
		return h2;		
	}
	
	/**
	 * @param src AbstractCallProjectAction
	 * @return CallProjectAction
	 */
	public static CallProjectAction clone(AbstractCallProjectAction src) {
		// Starts from a new action holding the default eventName variable; domain and the listed
		// attributes are copied, while the project attribute and variables are not.
		CallProjectAction dest=new CallProjectAction(true,src.getDomainId());
		dest.setDomain(src.getDomain());
		dest.setPasswordAttribute(src.getPasswordAttribute());
		dest.setPasswordIsEncryptedAttribute(src.getPasswordIsEncryptedAttribute());
		dest.setJobNameAttribute(src.getJobNameAttribute());
		dest.setJobQueueIdAttribute(src.getJobQueueIdAttribute());
		dest.setJobQueuePriorityAttribute(src.getJobQueuePriorityAttribute());
		dest.setRunPriorityAttribute(src.getRunPriorityAttribute());
		dest.setUserAttribute(src.getUserAttribute());
		dest.setExecuteWhenAttribute(src.getExecuteWhenAttribute());
		return dest;
	}
	
	/**
	 * Copies project, run user and encrypted password from the agreement.
	 *
	 * @param vo ServiceLevelAgreementVO
	 * @throws CryptoException 
	 */
	public void updateProjectUserPassword(ServiceLevelAgreementVO vo) throws CryptoException {
		projectAttribute=vo.getProject();
		userAttribute=vo.getRunUser();
		passwordAttribute=vo.getPassword();
		// The copied password is marked as already encrypted by storing the string "true".
		passwordIsEncryptedAttribute=Boolean.TRUE.toString();
	}
}

/*
 * Runs an agent project when a monitor fires, and edits the variables that are handed to that job.
 * execute first calls internalValidate, which fills the project, user, password, job name,
 * priority, e-mail settings and variable values from the submitted monitor and this action's
 * attributes. It then finds a root category for the agent or agent group, decrypts the password
 * and submits through the Runtime singleton, with job data built from the variables. The variables
 * list is shared state. The UI methods keep it in step with the child components, and
 * showVariables merges in the project's own variables the first time it runs.
 */
package com.evtenia.ga.core.monitors;

import com.evtenia.commons.StringUtilities;
import com.evtenia.commons.crypto.AESEncryptor;
import com.evtenia.commons.crypto.CryptoException;
import com.evtenia.dpa.ExecutionException;
import com.evtenia.dpa.dao.DAOException;
import com.evtenia.ga.core.category.CategoryAPI;
import com.evtenia.ga.core.monitors.runtime.MonitorRunnable;
import com.evtenia.ga.core.monitors.runtime.MonitorRuntimeMessages;
import com.evtenia.ga.core.project.ProjectAPI;
import com.evtenia.ga.data.db.category.CategoryVO;
import com.evtenia.ga.data.db.domain.DomainVO;
import com.evtenia.ga.data.db.job.JobData;
import com.evtenia.ga.data.db.monitors.MonitorVO;
import com.evtenia.ga.data.db.project.ProjectVO;
import com.evtenia.ga.projects.CompilerFactory;
import com.evtenia.ga.projects.Project;
import com.evtenia.ga.projects.ProjectLocation;
import com.evtenia.ga.projects.compiler.CompilerType;
import com.evtenia.ga.projects.runtime.CallAgentProjectResponse;
import com.evtenia.ga.projects.runtime.RunUserInfo;
import com.evtenia.ga.ui.admin.AdminClientUIUtilities;
import com.evtenia.ga.ui.core.UIUtilities;

import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Objects;

import javax.faces.component.UIComponent;
import javax.faces.component.UIData;
import javax.faces.event.ActionEvent;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * An action that submits an agent project for a monitor.
 */
public class CallAgentProjectAction extends AbstractCallProjectAction 
{
	/**
	 * Shared by all instances; execute logs the submission and any failure to get an execution id
	 * through it.
	 */
	static private Logger LOGGER = LoggerFactory.getLogger(CallAgentProjectAction.class);
	
    /**
     * The tag name.
     */
    public static final String TAG_NAME = "callAgentProject";
    
    /**
     * The agent Id
     */
    private int agentId = 0;
    
    /**
     * Default constructor
     */
    public CallAgentProjectAction()
    {
		// Passes false, so no default "files" variable is added; clone passes true to get one.
		this(false);
    }
    
	/**
     * Constructor that initializes the default attributes. If createDefaultVariables is true,
     * the default "files" variable is added as well.
     */
    public CallAgentProjectAction(boolean createDefaultVariables)
    {
        super();
        // The parsed priority and its attribute string are both set to 5 so they agree, because
        // internalValidate re-parses the attribute and overwrites runPriority.
        runPriority = 5;
        runPriorityAttribute = "5";
        onSuccessAttachJobLog = false;
        onSuccessAttachJobLogAttribute = "false";
        onFailureAttachJobLog = false;
        onFailureAttachJobLogAttribute = "false";
        if (createDefaultVariables == true)
        	addDefaultVariable();
        
    }
    
    /**
     * Creates a new variable element and adds it to the variables.
     *
     * @return the newly created variable.
     */
    public CallProjectVariable createVariableElement()
    {
        // Creates the list on first use; unlike addVariable, this does not register the variable
        // as a child component.
        if (Objects.isNull(variables))
        	variables = new ArrayList<>(1);
        CallProjectVariable variable = new CallProjectVariable();
        variables.add(variable);
        return variable;
    }

    /**
     * Removes the selected variable.
     *
     */
    public void deleteVariable()
    {
		// Acts on the row that variableClicked chose, so a click must select a variable before
		// this removes it from both the list and the children.
		variables.remove(selectedVariable);
		removeChild(selectedVariable);
    }

    /**
     * Walks up from the clicked component to the nearest UIData table and takes its current row;
     * selection is cleared first, so a click outside a table or on a row that is not a variable
     * leaves nothing selected.
     */
    public void variableClicked(ActionEvent event)
    {
        selectedVariable = null;
        UIComponent component = event.getComponent();
        while ((Objects.nonNull(component)) && (!(component instanceof UIData)))
        	component = component.getParent();
        if (Objects.nonNull(component) && (component instanceof UIData))
        {
            Object object = ((UIData) component).getRowData();

            if (object instanceof CallProjectVariable)
                selectedVariable = (CallProjectVariable)object;
        }
    }

    /**
     * Loads only once, guarded by variablesLoaded; the flag is set even when loading fails,
     * because the exception is swallowed, so a later call does not retry. Returning null keeps JSF
     * on the same view.
     */
    public String showVariables(String projectName, CategoryVO category)
    {
        //just show the project properties once.
        if (!variablesLoaded)
        {
        	// Clears existing children first, so the addChild calls made by loadProperties do not
        	// duplicate components.
        	removeAllChildren();
            variables = new ArrayList<>(2);
            addDefaultVariable();
            try {
				getProjectVariables(projectName, category);
			} catch (Exception e) {
			}
            variablesLoaded = true;    	
        }
        return null;
    }
    
    //adds a new empty variable and shows it
    public void addVariable()
    {
    	if (Objects.isNull(variables))
    		variables = new ArrayList<>(1);
        CallProjectVariable variable = new CallProjectVariable();
        variables.add(variable);
        addChild(variable);
    }
    
    /**
     * A missing list is created, and a list with exactly one entry gets nothing added; an empty
     * list or one with two or more entries gets "files" appended. The variable is not added as a
     * child here.
     */
    private void addDefaultVariable()
    {
    	if (Objects.isNull(variables))
    		variables = new ArrayList<>(2);
    	else if (variables.size() == 1)
    		return;
        CallProjectVariable variable = new CallProjectVariable();
        variable.setNameAttribute("files");
        // The placeholder text is stored unchanged in the variable's value attribute.
        variable.setValueAttribute("${monitor.fileList}");
        variables.add(variable);
    }
    
	@Override
	public void execute(MonitorRunnable runnable) throws Exception 
	{
		// Must run first: it fills project, user, password, jobName and runPriority, which are
		// read below.
		internalValidate(runnable);
		MonitorVO monitor = runnable.getSubmittedMonitor();
		DomainVO domain = runnable.getSubmittedMonitor().getDomain();
		MessageFormat format = new MessageFormat(MonitorRuntimeMessages.getSystemString("info.submitAgentProject"));      
		// Message arguments are, in order, the monitor name, the project and the user.
		LOGGER.info(format.format(new Object[]{runnable.getSubmittedMonitor().getName(), project, user}));             
		ProjectLocation location = new ProjectLocation(project, domain);
		
		int agentGroupId = runnable.getSubmittedMonitor().getAgentGroupId();
		// When the monitor has no agent group (id 0), the boolean argument is true; the category
		// found supplies the parent category id for the submission.
		CategoryVO monitorParentCategory = CategoryAPI.getRootCategory(agentId, 
		        agentGroupId,
		        agentGroupId == 0,
		        monitor.getDomain());
		
		// The stored password is decrypted just for this call; the agent group id is read from the
		// monitor again rather than from the local variable.
		CallAgentProjectResponse response = com.evtenia.ga.projects.runtime.Runtime.getInstance().submitAgentMonitorProject(
			location, 
			new RunUserInfo(user, AESEncryptor.getInstance().decrypt(password)),
			5,
			runPriority,
            getJobData(),
            jobName,
            monitor.getId(), monitor.getName(),
            monitorParentCategory.getId(),
            agentId,
            runnable.getSubmittedMonitor().getAgentGroupId());
		// A failure carried in the response is rethrown. A missing execution id (zero or less) is
		// only logged, so execute then returns normally.
		if (response.getException() != null)
            throw response.getException(); 
        else if (response.getExecutionId() <= 0)
        {
             MessageFormat f = new MessageFormat(MonitorRuntimeMessages.getSystemString("error.submitProject"));
             LOGGER.error(f.format(new Object[]{runnable.getSubmittedMonitor().getName(), project}));        
        }
	}

	@Override
	public void internalValidate(MonitorRunnable runnable) throws ExecutionException 
	{        
		// Each value is overwritten only when its source is non-null; otherwise it keeps the value
		// from an earlier run or setter. Project, user and password come from the monitor, not
		// from this action's attributes.
		if (Objects.nonNull(runnable.getSubmittedMonitor().getProject()))
			project =  MonitorUtilities.internalValidateString(this, runnable, "project", runnable.getSubmittedMonitor().getProject(), false);
        if (Objects.nonNull(jobNameAttribute))
        	jobName =  MonitorUtilities.internalValidateString(this, runnable, "jobName", jobNameAttribute, false);
        if (Objects.nonNull(runnable.getSubmittedMonitor().getRunUser()))
            user =  MonitorUtilities.internalValidateString(this, runnable, "user", runnable.getSubmittedMonitor().getRunUser(), false);
        if (Objects.nonNull(runnable.getSubmittedMonitor().getPassword()))
            password =  MonitorUtilities.internalValidateString(this, runnable, "password", runnable.getSubmittedMonitor().getPassword(), false);
        if (Objects.nonNull(runPriorityAttribute))
            runPriority = Integer.parseInt(runPriorityAttribute);
        if (Objects.nonNull(onSuccessEmailListAttribute))
	            onSuccessEmailList =  MonitorUtilities.internalValidateString(this, runnable, "onSuccessEmailList", onSuccessEmailListAttribute, false);
	        if (Objects.nonNull(onSuccessAttachJobLogAttribute)) 
	            onSuccessAttachJobLog =  MonitorUtilities.internalValidateBoolean(this, runnable, "onSuccessAttachJobLog", onSuccessAttachJobLogAttribute);
	        if (Objects.nonNull(onFailureEmailListAttribute))
	            onFailureEmailList =  MonitorUtilities.internalValidateString(this, runnable, "onFailureEmailList", onFailureEmailListAttribute, false);
	        if (Objects.nonNull(onFailureAttachJobLogAttribute))
	            onFailureAttachJobLog =  MonitorUtilities.internalValidateBoolean(this, runnable, "onFailureAttachJobLog", onFailureAttachJobLogAttribute);	            
        if (Objects.nonNull(variables))
        {
        	// Every variable is validated against the same runnable before getJobData reads their
        	// names and values.
        	for(Object obj : variables)
        	{
        		CallProjectVariable variable = (CallProjectVariable)obj;
        		variable.internalValidate(runnable);
        	}
        }
	}
	
	/**
	 * With no list this returns null; an empty list gives an empty JobData. Entries are added in
	 * list order.
	 */
	public JobData getJobData()
	{
		if (Objects.isNull(variables))
			return null;
		JobData jobData = new JobData();
		for(Object obj : variables)
		{
			CallProjectVariable variable = (CallProjectVariable)obj;
			jobData.add(variable.getName(), variable.getValue());
		}
		return jobData;
	}
	
	/**
     * Loads the variables of the given project so they can be set by the user.
     *    
     * @return the variables newly added from the project, or null if no project name is given.
     */
    public List<CallProjectVariable> getProjectVariables(String projectName, CategoryVO category) 
    {
    	// An empty name returns null at once; showVariables ignores the return value anyway.
    	if (StringUtilities.isEmpty(projectName))
    		return null;
    	
        ProjectVO projectVO = null;
        
        try
        {
        	projectVO = ProjectAPI.getDetails(AdminClientUIUtilities.getAdminUserSession(), projectName, category.getId(), true);
        }
        catch (DAOException e)
        {
        	// A DAOException is logged and then handled like a missing project: an empty list is
        	// returned and nothing is merged.
        	LOGGER.error(e.getMessage(), e);
        }
        
        List<CallProjectVariable> callProjectVariables = null;
        if (Objects.nonNull(projectVO))
        	callProjectVariables = loadProperties(
          		  projectVO.getProjectXML(), 
          		  projectName,
          		  projectVO.getAgentId(),
          		  projectVO.getAgentGroupId());
        else
        	callProjectVariables = new ArrayList<>(5);

        return callProjectVariables;
    }
    
  
    /**
     * Compiles the project and merges its variables into the current variables.
     * Variables no longer in the project are removed.
     *    
     * @return the variables newly added from the project.
     */
    private List<CallProjectVariable> loadProperties(String projectXML, String projectName, int agentId, int groupGroupId) 
    {
        // Uses the agent and agent group ids stored with the project, not this action's agentId,
        // plus the current user's id and language.
        com.evtenia.ga.projects.compiler.Compiler compiler = 
            CompilerFactory.getCompiler(
                    CompilerType.AGENT_RUNTIME,
                    agentId, 
                    groupGroupId,
                    AdminClientUIUtilities.getCurrentPrincipal().getId(),
                    domain, 
                    AdminClientUIUtilities.getCurrentLanguage());
        Project project = compiler.compile(projectXML, projectName);
        
        // Compile errors are shown as UI messages, but merging still goes ahead with the compiled
        // project.
        if (compiler.hasErrors())
            UIUtilities.addMessages(compiler.getErrors());
        List<com.evtenia.ga.projects.Variable> variables = project.getVariableElements();
        if (Objects.isNull(variables))
        {
        	variables = new ArrayList<>(0);
        }
        // Only variables newly created from the project are collected here and returned.
        List<CallProjectVariable> existingCallProjectVariables = new ArrayList<>(0);
        Iterator<CallProjectVariable> iterator = this.variables.iterator();
        while(iterator.hasNext())
        {
        	CallProjectVariable callProjectVariable = iterator.next(); 
        	// A variable with no original value was added by hand or is the default, so it is
        	// always kept. Otherwise it came from the project and is matched by name. For example,
        	// with [files, a, b] against project variables [a, c], files is kept, a is refreshed,
        	// b is dropped and c is appended and returned.
        	if (Objects.isNull(callProjectVariable.getOriginalValueAttribute()))
        		addChild(callProjectVariable);
        	else
        	{
        		boolean propExists = false;
        		Iterator<com.evtenia.ga.projects.Variable> iterator2 = variables.iterator();
        		while(iterator2.hasNext())
        		{
        			com.evtenia.ga.projects.Variable variable = iterator2.next();
        			if (callProjectVariable.getName().equals(variable.getName()))
        			{
            			// The user's current value is kept; only the description and the original
            			// value are refreshed. Removing the matched project variable stops it
            			// being added again below.
            			propExists = true;
            			callProjectVariable.setDescriptionAttribute(variable.getDescription());
                		callProjectVariable.setOriginalValueAttribute(variable.getValueAttribute());
                		iterator2.remove();
                		addChild(callProjectVariable);
        			}       			
        		}
        		//variable no longer exists in the project
        		if (propExists == false)
        		{
        			// Removes through the iterator so the loop over this.variables is not broken
        			// by the change.
        			iterator.remove();
        			removeChild(callProjectVariable);
        		}
        	}
        }
                        
        // Project variables left unmatched are new: both the value and the original value start
        // from the project value.
        for(com.evtenia.ga.projects.Variable variable : variables)
        {
        	CallProjectVariable callProjectVariable = new CallProjectVariable();
        	callProjectVariable.setNameAttribute(variable.getName());
        	callProjectVariable.setValueAttribute(variable.getValueAttribute());
        	callProjectVariable.setDescriptionAttribute(variable.getDescription());
        	callProjectVariable.setOriginalValueAttribute(variable.getValueAttribute());
        	existingCallProjectVariables.add(callProjectVariable);
        	this.variables.add(callProjectVariable);
        	addChild(callProjectVariable);
        }
        
        return existingCallProjectVariables;
    }
    
    
    /**
     * Copies the attribute-level settings from any call-project action into a new agent action
     * that has the default "files" variable. Variables, the project attribute and agentId are not
     * copied.
     */
    public static CallAgentProjectAction clone(AbstractCallProjectAction callProjectAction)
    {
    	CallAgentProjectAction action = new CallAgentProjectAction(true);    	
		action.setDomain(callProjectAction.getDomain());
		action.setJobNameAttribute(callProjectAction.getJobNameAttribute());
		action.setOnFailureAttachJobLogAttribute(callProjectAction.getOnFailureAttachJobLogAttribute());
		action.setOnFailureEmailListAttribute(callProjectAction.getOnFailureEmailListAttribute());
		action.setOnSuccessAttachJobLogAttribute(callProjectAction.getOnSuccessAttachJobLogAttribute());
		action.setOnSuccessEmailListAttribute(callProjectAction.getOnSuccessEmailListAttribute());
		action.setPasswordAttribute(callProjectAction.getPasswordAttribute());
		action.setPasswordIsEncryptedAttribute(callProjectAction.getPasswordIsEncryptedAttribute());
		action.setRunPriorityAttribute(callProjectAction.getRunPriorityAttribute());
		action.setUserAttribute(callProjectAction.getUserAttribute());
    	return action;
    }
    
    /**
     * Copies the monitor's project, run user and password into this action; a CryptoException from
     * setPassword propagates to the caller.
     */
    public void updateProjectUserPassword(MonitorVO monitorVO) throws CryptoException
    {
    	setProjectAttribute(monitorVO.getProject());
        setUserAttribute(monitorVO.getRunUser());
        setPassword(monitorVO.getPassword());        
    }
    
	@Override
	public String getTagName() 
	{
		return TAG_NAME;
	}
	
	/**
	 * Defaults to 0; execute passes it to both the root category lookup and the submission.
	 */
	public void setAgentId(int agentId)
	{
		this.agentId = agentId;
	}


}

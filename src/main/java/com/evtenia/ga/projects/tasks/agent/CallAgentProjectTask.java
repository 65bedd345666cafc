/*
 * Runs another project on a named agent as a child job of the current job and writes the result of
 * that submission back into project variables. Setters store raw string attributes. validate and
 * validateAttributes check those strings at design time and gather every problem into one
 * ValidationException. execute calls internalValidate to copy them into typed fields, then looks
 * up the agent, builds job data from the variable elements, submits through the runtime, and hands
 * the response to assignOutputVariables before rethrowing any exception the response carries.
 */
package com.evtenia.ga.projects.tasks.agent;

import com.evtenia.commons.StringUtilities;
import com.evtenia.commons.license.ProductFeature;
import com.evtenia.commons.util.NoDataFoundException;
import com.evtenia.dpa.ExecutionException;
import com.evtenia.dpa.Message;
import com.evtenia.dpa.ValidationException;
import com.evtenia.dpa.dao.DAOException;
import com.evtenia.dpa.dao.JobRunMode;
import com.evtenia.ga.core.agent.AgentAPI;
import com.evtenia.ga.core.domain.DomainAPI;
import com.evtenia.ga.data.agent.AgentVO;
import com.evtenia.ga.data.db.domain.DomainVO;
import com.evtenia.ga.data.db.job.JobData;
import com.evtenia.ga.data.db.user.UserVO;
import com.evtenia.ga.projects.ExecutionEvent;
import com.evtenia.ga.projects.LogLevel;
import com.evtenia.ga.projects.ProjectLocation;
import com.evtenia.ga.projects.ProjectMessages;
import com.evtenia.ga.projects.ProjectUtilities;
import com.evtenia.ga.projects.Task;
import com.evtenia.ga.projects.TaskContainer;
import com.evtenia.ga.projects.runtime.CallAgentProjectResponse;
import com.evtenia.ga.projects.runtime.Job;
import com.evtenia.ga.projects.runtime.JobFailedException;
import com.evtenia.ga.projects.runtime.RunUserInfo;
import com.evtenia.ga.projects.tasks.callproject.Mode;
import com.evtenia.ga.projects.tasks.callproject.VariableElement;
import com.evtenia.ga.ui.admin.agent.AgentConsoleSession;
import com.evtenia.gaclient.RunMode;
import com.evtenia.projects.context.ProjectAPIUtilities;
import com.evtenia.projects.context.ProjectContext;

import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * Task that executes an agent project
 * 
 *
 */
public class CallAgentProjectTask extends Task
{
	
	private static final long serialVersionUID = -5333278016667553091L;

	/**
	 * Used as the tag argument in every validation call and returned by getTagName.
	 */
	public static final String TAG_NAME = "callAgentProject";
	public static final String FRIENDLY_NAME = "Call Agent Project";
	
	public static final String ATTR_AGENT = "agent";
	public static final String ATTR_PROJECT = "project";
	public static final String ATTR_MODE = "mode";
	public static final String ATTR_JOB_NAME = "jobName";
	public static final String ATTR_QUEUE_PRIORITY = "queuePriority";
	public static final String ATTR_RUN_PRIORITY = "runPriority";
	public static final String ATTR_JOB_NUMBER_OUTPUT_VARIABLE = "jobNumberOutputVariable";
	public static final String ATTR_STATUS_CODE_OUTPUT_VARIABLE = "statusCodeOutputVariable";
	public static final String ATTR_MESSAGE_OUTPUT_VARIABLE = "messageOutputVariable";
	
	/**
	 * Raw attribute strings exactly as set; null means the attribute was not given, and each one
	 * feeds the typed field of the same meaning below.
	 */
	private String agentAttribute = null;
	private String projectAttribute = null;
	private String modeAttribute = null;
	private String jobNameAttribute = null;
	private String queuePriorityAttribute = null;
	private String runPriorityAttribute = null;
	private String jobNumberOutputVariableAttribute = null;
	private String statusCodeOutputVariableAttribute = null;
	private String messageOutputVariableAttribute = null;
	
	/**
	 * Typed values filled by internalValidate when the task runs; for optional attributes left
	 * null, the constructor defaults stay in place.
	 */
	private String agent = null;
	private String projectPath = null;
	private RunMode mode = null;
	private String jobName = null;
	private int queuePriority = 0;
	private int runPriority = 0;
	/**
	 * Stays null until the first createVariableElement call, so every reader checks for null
	 * first.
	 */
	private List<VariableElement> variableElements = null;
	
	/**
	 * Constructor
	 * @param container Owner container.
	 */
	public CallAgentProjectTask(TaskContainer container)
	{
		super(container);
		label = "Call Agent Project";
		// Defaults used when the mode or priority attributes are absent: interactive mode and
		// priority 5, which lies inside the accepted 1..10 range.
		mode = RunMode.INTERACTIVE;
		queuePriority = 5;
		runPriority = 5;
	}
	
	  /**
	   * Executes the task
	   * 
	   * @exception ExecutionException
	   */
	 public void execute() throws ExecutionException
	 {
		 // When shouldRun is false, nothing else happens: no start message, no validation and no
		 // submission.
		 if (!shouldRun())
			 return;
		
		if (logLevel.compareTo(LogLevel.NORMAL)>=0) 
		{
			fireInfo(this,ProjectMessages.getTaskStartedMessage(
				this));
		}
		  
		// Must come before the try block because it fills agent and projectPath, which loadAgent
		// and the ProjectLocation need; its ExecutionException propagates without being wrapped.
		internalValidate();
		
		try
		{
			// The child submission reuses the parent job's run user info and all four submit
			// source values, so it is attributed to the same origin.
			Job job = (Job)project.getJob();
			UserVO userInfo = job.getUserVO();
			RunUserInfo info = job.getRunUserInfo();
			
			// loadAgent throws ExecutionException when no agent with that name exists in the
			// project's domain.
			AgentConsoleSession session = 
					new AgentConsoleSession(loadAgent(),userInfo.getId());
			
			DomainVO domain = DomainAPI.getDomain(
					getProject().getDomainContext().getId());
			
			ProjectLocation location = new ProjectLocation(projectPath,domain);
			// Translates the task's RunMode into the runtime's JobRunMode; any value other than
			// BATCH becomes INTERACTIVE.
			JobRunMode mode = JobRunMode.INTERACTIVE;
			if (this.mode == RunMode.BATCH)
				mode = JobRunMode.BATCH;

			// Submits with the validated priorities, the job data built from the variable
			// elements, the optional job name, and the root category id and agent id taken from
			// the agent session.
			CallAgentProjectResponse response = 
					com.evtenia.ga.projects.runtime.
					Runtime.getInstance().submitProject(location,
							info,
							queuePriority,
							runPriority,
							getJobData(variableElements),
							jobName,
							job.getSubmitSource(),
							job.getSubmitSourceId(),
							job.getSubmitSourceAltId(),
							job.getSubmitSourceName(),
							session.getRootCategory().getId(),
							session.getAgentId(),
							0,
							mode);

			// Output variables are written before the exception check, so a failed submission
			// still records its job number, status and message.
			assignOutputVariables(response);
			
			// The exception carried by the response is thrown here; a JobFailedException or
			// DAOException is then wrapped by the catch below.
			if (response.getException()!=null)
				throw response.getException();
			
			if (logLevel.compareTo(LogLevel.NORMAL)>=0)
			{
				String mask = null;
				// Chosen from the local JobRunMode, so batch and interactive runs report with
				// different message texts.
				if (mode == JobRunMode.INTERACTIVE)
				{
					mask = CallAgentProjectTaskMessages.getSystemString(
							"info.execute.interactive");
				}
				else
				{
					mask = CallAgentProjectTaskMessages.getSystemString(
							"info.execute.batch");
				}
				// Fills the chosen pattern with the project path, the agent's name and the
				// execution id, in that order.
				String text = MessageFormat.format(mask,
						projectPath,
						session.getAgent().getName(),
						String.valueOf(response.getExecutionId()));
				fireInfo(this,text);
			}
			
			if (logLevel.compareTo(LogLevel.NORMAL)>=0)
				fireInfo(this,ProjectMessages.getTaskFinishedMessage(this));
			
			// Reached only when submission succeeded and the response carried no exception.
			fireExecutionFinished(new ExecutionEvent(this));
		}
		catch (JobFailedException | DAOException e)
		{
			// Converts data-access and job failures into the ExecutionException that execute
			// declares.
			throw ProjectUtilities.getExecutionException(this,e);
		}
	 }
	  
	/**
     * Validates this task
     * @exception ValidationException
     */
    public void validate() throws ValidationException
    {
        // Reports attribute errors and duplicate variable names together in one exception instead
        // of stopping at the first failure.
        List<Message> lst = new ArrayList<>();
        
        try {
			validateAttributes();
		} catch (ValidationException e) {
			lst.addAll(e.getMessages());
		}
        
        // Runs even when attribute validation failed, so a single pass shows every problem.
        ensureUniqueVariableNames(lst);
        
        if (!lst.isEmpty())
        	throw new ValidationException(lst);
    }
    
    /**
     * Validate the tasks attributes
     * 
     * @exception ValidationException
     */
    @Override
    public void validateAttributes() throws ValidationException
    {
        List<Message> lst = new ArrayList<>();
        
        try
        {
        	// Errors from the base class are gathered rather than thrown, so they join this task's
        	// own messages.
        	super.validateAttributes();
        }
        catch (ValidationException e)
        { lst.addAll(e.getMessages()); }
        
        // The agent and project checks pass true where every optional attribute passes false.
        ProjectAPIUtilities util = ProjectContext.getInstance().getProjectUtilities();
        //Validate the agent string
        util.validateString(this,TAG_NAME,ATTR_AGENT,
                agentAttribute,true,false,lst);
        
        //Validate the project string
        util.validateString(this,TAG_NAME,ATTR_PROJECT,
                projectAttribute,true,false,lst);

        //Validate the mode string
        util.validateEnum(this,TAG_NAME,ATTR_MODE,
                modeAttribute,false,Mode.class,lst);
        
        //Validate the job name string
        util.validateString(this,TAG_NAME,ATTR_JOB_NAME,
                jobNameAttribute,false,false,lst);
       
        //Validate the queue priority
        util.validateIntRange(this,TAG_NAME,ATTR_QUEUE_PRIORITY,
        		queuePriorityAttribute,false,
        		1,10,lst);
        
      //Validate the run priority
        util.validateIntRange(this,TAG_NAME,ATTR_RUN_PRIORITY,
        		runPriorityAttribute,false,
        		1,10,lst);
        
        // Output variable names are checked as identifiers, with this task passed both as the task
        // and as the second argument.
        util.validateIdentifier(this,this,TAG_NAME,ATTR_JOB_NUMBER_OUTPUT_VARIABLE,
                jobNumberOutputVariableAttribute,false,lst);
        util.validateIdentifier(this,this,TAG_NAME,ATTR_STATUS_CODE_OUTPUT_VARIABLE,
                statusCodeOutputVariableAttribute,false,lst);
        util.validateIdentifier(this,this,TAG_NAME,ATTR_MESSAGE_OUTPUT_VARIABLE,
                messageOutputVariableAttribute,false,lst);
        
        // Thrown only after every attribute has been checked.
        if (lst.size()>0)
            throw new ValidationException(lst);
    }
    
    //Internal method used to validate & copy attributes
    private void internalValidate() throws ExecutionException
    {
        // Agent and project are always converted; each optional attribute is converted only when
        // it is non-null, so a null queuePriorityAttribute leaves queuePriority at its default of
        // 5.
        ProjectAPIUtilities util = ProjectContext.getInstance().getProjectUtilities();
        
        agent = util.internalValidateString(this,TAG_NAME,ATTR_AGENT,
        		agentAttribute,false);
        
        projectPath = util.internalValidateString(this,TAG_NAME,ATTR_PROJECT,
                projectAttribute,false);
        
        if (modeAttribute != null)
        	mode = util.internalValidateEnum(this,TAG_NAME,ATTR_MODE,
        			modeAttribute,RunMode.class);
        
        if (jobNameAttribute != null)
        	jobName = util.internalValidateString(this,TAG_NAME,ATTR_JOB_NAME,
        			jobNameAttribute,false);
        if (queuePriorityAttribute != null)
        	queuePriority = util.internalValidateIntRange(this,TAG_NAME,ATTR_QUEUE_PRIORITY,
        			queuePriorityAttribute,1,
        			10);
        if (runPriorityAttribute != null)
        	runPriority = util.internalValidateIntRange(this,TAG_NAME,ATTR_RUN_PRIORITY,
        			runPriorityAttribute,1,
        			10);
        // Each variable element validates its own attributes; the first failure ends execution.
        if (variableElements != null)
        {
            for (VariableElement variableElement : variableElements)
                variableElement.internalValidate();
        }
    }
    
    /**
     * Adds one message for each repeat of a name: names a, b, a, a produce two messages for "a".
     * Empty names are skipped, so several unnamed elements never produce a message.
     */
    private void ensureUniqueVariableNames(List<Message> lst)
    {
        if (variableElements == null || variableElements.isEmpty())
            return;
        
        Set<String> names = new HashSet<>(variableElements.size());
        
        for (VariableElement element : variableElements)
        {
            String attribute = element.getName();
            if (StringUtilities.isEmpty(attribute))
                continue;
            
            if (!names.add(attribute))
            {
                String text = CallAgentProjectTaskMessages.getSystemString(
                        "error.duplicateVariable");
                String message = MessageFormat.format(text,
                        label,
                        attribute,
                        "callAgentProject");
                lst.add(new Message(message));
            }
        }
    }

    /**
     * Create a new variable to set
     * 
     * @return the variable
     */
    public VariableElement createVariableElement()
    {
    	// The element gets this task as its owner and is appended; the list is created with
    	// capacity 1 on first use.
    	VariableElement element = new VariableElement(this);
        if (variableElements == null)
            variableElements = new ArrayList<>(1);
        variableElements.add(element);
        return element;
    }
    
    /**
     * Remove a variable from the list
     * @param element the Variable element
     */
    public void removeVariableElement(VariableElement element)
    {
    	// Does nothing when the list was never created or does not contain the element.
    	if (variableElements != null)
    		variableElements.remove(element);
    }
    
    //Builds the job data from the variables
    private JobData getJobData(List<VariableElement> variables)
    {
    	// An absent list yields an empty JobData; otherwise each name and value pair is added in
    	// list order.
    	JobData variablesData = new JobData();
        if (variables != null)
        {
            for (VariableElement variable : variables)
            	variablesData.add(variable.getName(),
                        variable.getValue());
        }
        return variablesData;
    }
    
    private AgentVO loadAgent() throws ExecutionException
    {
    	try 
    	{
			// Searches by name only within the project's domain; not found becomes an
			// ExecutionException naming the task label and the raw agent attribute, and a
			// DAOException is wrapped.
			return AgentAPI.findAgentByName(agent,
					ProjectContext.getInstance().getDomainContext(getProject()).getId(),false);
		} 
    	catch (NoDataFoundException e) 
    	{
			String text = CallAgentProjectTaskMessages.getSystemString(
					"error.agentNotFound");
			throw new ExecutionException(MessageFormat.format(text,
					label,
					agentAttribute));
		}
    	catch (DAOException e) 
    	{
    		throw new ExecutionException(e);
		}
    }
    
    /**
     * Each output variable is written only when its attribute is non-empty; unused outputs leave
     * project variables untouched.
     */
    public void assignOutputVariables(CallAgentProjectResponse response)
    {
    	if (!StringUtilities.isEmpty(jobNumberOutputVariableAttribute))
        {
            project.createOrReplaceVariable(jobNumberOutputVariableAttribute,
                    String.valueOf(response.getExecutionId()));
        }
 
        if (!StringUtilities.isEmpty(statusCodeOutputVariableAttribute))
        {
        	String sstatus = "";
        	// Maps S, F, C and Sub to Successful, Failed, Canceled and Submitted; any other status
        	// code writes an empty string.
        	switch (response.getStatus())
        	{
        	case "S":
        		sstatus = "Successful";
        		break;
        	case "F":
        		sstatus = "Failed";
        		break;
        	case "C":
        		sstatus = "Canceled";
        		break;
        	case "Sub":
        		sstatus = "Submitted";
        		break;
        	default:
        		break;
        	}
            project.createOrReplaceVariable(statusCodeOutputVariableAttribute,
                    sstatus);
        }
        
        // Counts a completed run ("S") or an accepted batch submission ("Sub") as success.
        boolean success =  
        		response.getStatus().equals("S") ||
        		response.getStatus().equals("Sub") ? true : false;

        if (!StringUtilities.isEmpty(messageOutputVariableAttribute))
        {
            String text = response.getMessage();
            // A default text is built only for a success with no message of its own. Project
            // "/a/b" in batch mode yields "Agent Project '/a/b' was submitted successfully"; a
            // failure with an empty message writes that empty message unchanged.
            if (StringUtilities.isEmpty(text) && success)
            {
                text = "Agent Project '" + projectPath + 
                        "' ";
                // Reads the task's RunMode field, which internalValidate set, not the local
                // JobRunMode from execute.
                if (mode == RunMode.BATCH)
                    text = text + "was submitted ";
                else
                    text = text + "executed ";
                text = text + "successfully";
            }
            
            project.createOrReplaceVariable(messageOutputVariableAttribute,
                    text);
        }
    }

	public String getAgentAttribute() {
		return agentAttribute;
	}

	public void setAgentAttribute(String agentAttribute) {
		this.agentAttribute = agentAttribute;
	}

	public String getProjectAttribute() {
		return projectAttribute;
	}

	public void setProjectAttribute(String projectAttribute) {
		this.projectAttribute = projectAttribute;
	}

	public String getModeAttribute() {
		return modeAttribute;
	}

	public void setModeAttribute(String modeAttribute) {
		this.modeAttribute = modeAttribute;
	}

	public String getJobNameAttribute() {
		return jobNameAttribute;
	}

	public void setJobNameAttribute(String jobNameAttribute) {
		this.jobNameAttribute = jobNameAttribute;
	}

	public String getQueuePriorityAttribute() {
		return queuePriorityAttribute;
	}

	public void setQueuePriorityAttribute(String queuePriorityAttribute) {
		this.queuePriorityAttribute = queuePriorityAttribute;
	}

	public String getRunPriorityAttribute() {
		return runPriorityAttribute;
	}

	public void setRunPriorityAttribute(String runPriorityAttribute) {
		this.runPriorityAttribute = runPriorityAttribute;
	}

	public String getJobNumberOutputVariableAttribute() {
		return jobNumberOutputVariableAttribute;
	}

	public void setJobNumberOutputVariableAttribute(
			String jobNumberOutputVariableAttribute) {
		this.jobNumberOutputVariableAttribute = jobNumberOutputVariableAttribute;
	}

	public String getStatusCodeOutputVariableAttribute() {
		return statusCodeOutputVariableAttribute;
	}

	public void setStatusCodeOutputVariableAttribute(
			String statusCodeOutputVariableAttribute) {
		this.statusCodeOutputVariableAttribute = statusCodeOutputVariableAttribute;
	}

	public String getMessageOutputVariableAttribute() {
		return messageOutputVariableAttribute;
	}

	public void setMessageOutputVariableAttribute(
			String messageOutputVariableAttribute) {
		this.messageOutputVariableAttribute = messageOutputVariableAttribute;
	}

	@Override
	public String getVendor() 
	{
		// Vendor comes from the shared project context rather than a constant in this class.
		return ProjectContext.getInstance().getProductVendor();
	}

	@Override
	public String getVersion() 
	{
		return "1.0";
	}

	public void cleanUp() 
	{
	}

	@Override
	public ProductFeature getProductFeature() 
	{
		// Licensed as a base task feature.
		return ProductFeature.BASE_TASK;
	}

	@Override
	public boolean isAgentComponent() 
	{
		// Marks this task as not an agent component.
		return false;
	}

	@Override
	public String getDisplayString() 
	{
		// The display string is the editable label, initially "Call Agent Project".
		return label;
	}

	@Override
	public String getTagName() 
	{
		return TAG_NAME;
	}

	@Override
	public String getFriendlyName() 
	{
		return FRIENDLY_NAME;
	}
}

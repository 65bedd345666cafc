/*
 * Backs the screen that runs a project. It compiles the project's XML so its variables can be
 * edited, offers priorities and job queues, and starts the run either interactively or in batch.
 * projectVO must be set before initialize or getProperties, because loading the variables reads
 * its name, id and domain. Outside agent mode the local Runtime runs or queues the job. In agent
 * mode, submitProject carries the agent console's ids and may reach a whole agent group. The kept
 * jobNumber feeds showJobLog, and encrypt replaces a single variable's value with its encrypted
 * form.
 */
package com.evtenia.ga.ui.admin.projects.explorer;

import com.evtenia.commons.crypto.EncryptionTool;
import com.evtenia.commons.security.DefaultUserPrincipal;
import com.evtenia.commons.util.SubmitSourceType;
import com.evtenia.dpa.dao.DAOException;
import com.evtenia.dpa.dao.JobRunMode;
import com.evtenia.dpa.j2ee.SessionAttributes;
import com.evtenia.ga.core.job.JobAPI;
import com.evtenia.ga.core.jobqueue.JobQueueAPI;
import com.evtenia.ga.core.project.ProjectAPI;
import com.evtenia.ga.data.db.job.JobData;
import com.evtenia.ga.data.db.job.JobVO;
import com.evtenia.ga.data.db.jobqueue.JobQueueVO;
import com.evtenia.ga.data.db.project.ProjectVO;
import com.evtenia.ga.projects.CompilerFactory;
import com.evtenia.ga.projects.Project;
import com.evtenia.ga.projects.ProjectLocation;
import com.evtenia.ga.projects.ProjectUIUtilities;
import com.evtenia.ga.projects.ProjectVariable;
import com.evtenia.ga.projects.Variable;
import com.evtenia.ga.projects.compiler.CompilerType;
import com.evtenia.ga.projects.runtime.CallAgentProjectResponse;
import com.evtenia.ga.projects.runtime.JobFailedException;
import com.evtenia.ga.projects.runtime.RunUserInfo;
import com.evtenia.ga.ui.admin.AdminClientUIUtilities;
import com.evtenia.ga.ui.admin.agent.AgentConsoleSession;
import com.evtenia.ga.ui.admin.jobs.JobLogForm;
import com.evtenia.ga.ui.core.UIUtilities;

import java.io.File;
import java.io.Serializable;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.ResourceBundle;

import javax.faces.component.EditableValueHolder;
import javax.faces.component.UIComponent;
import javax.faces.event.ActionEvent;
import javax.faces.model.SelectItem;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ExecuteProjectForm implements Serializable
{
	private static final long serialVersionUID=8403561232156199470L;
	private static Logger LOGGER=LoggerFactory.getLogger(ExecuteProjectForm.class);
	private ProjectVO projectVO=null;
	/**
	 * "I" in any letter case selects an interactive run; any other value selects batch submission.
	 */
	private String runMode="I";
	private int selectedJobQueueId=0;
	private List<SelectItem> availableJobQueues=null;
	/**
	 * Both priorities start at 5, the middle of the 1 to 10 range offered by
	 * getAvailablePriorities.
	 */
	private int queuePriority=5,runPriority=5;
	private String runAs=null;
	private String jobName=null;
	private List<ProjectVariable> properties=null;
	private SelectItem[] availablePriorities=null;
	/**
	 * Number of the last job started interactively, 0 when none; showJobLog resets it to 0 after
	 * reading it.
	 */
	private long jobNumber=0;
	private boolean initialized=false;
	
	public ExecuteProjectForm()
	{
		this.queuePriority=5;
		this.runPriority=5;
	}
	
	public void initialize()
	{
		// Variables and queues load once per form instance, so later calls keep the user's edits
		// in properties.
		if (!initialized)
		{
			loadProperties();
			loadAvailableJobQueues();
			initialized=true;
		}
	}
	
	public void setProjectVO(ProjectVO vo)
	{
		projectVO=vo;
	}
	
	public ProjectVO getProjectVO()
	{
		return projectVO;
	}

	public int getQueuePriority()
	{
		return queuePriority;
	}
	
	public void setQueuePriority(int queuePriority)
	{
		this.queuePriority=queuePriority;
	}
	
	public String getRunAs()
	{
		return runAs;
	}
	
	public void setRunAs(String runAs)
	{
		this.runAs=runAs;
	}
	
	public int getRunPriority()
	{
		return runPriority;
	}
	
	public void setRunPriority(int runPriority)
	{
		this.runPriority=runPriority;
	}
	
	public ProjectLocation getProjectLocation()
	{
		// Uses the folder that ProjectUIUtilities reports as current, and returns null while no
		// project is set.
		return projectVO!=null ? new ProjectLocation(ProjectUIUtilities.getCurrentProjectFolder(),projectVO.getName(),projectVO.getDomain()) : null;
	}
	
	public List<ProjectVariable> getProperties()
	{
		// Compiles on first access when initialize has not run yet, which needs projectVO to be
		// set.
		if (properties==null) loadProperties();
		return properties;
	}
	
	private void loadProperties()
	{
		int agentId=0,agentGroupId=0;
		// Only in agent mode are agent and group ids taken from the console session; otherwise
		// both reach the compiler as 0.
		if (AdminClientUIUtilities.isAgentMode())
		{
			AgentConsoleSession session=AdminClientUIUtilities.getAgentConsole();
			agentId=session.getAgentId();
			agentGroupId=session.getAgentGroupId();
		}	
		com.evtenia.ga.projects.compiler.Compiler compiler=CompilerFactory.getCompiler(CompilerType.RUNTIME,agentId,agentGroupId,
				AdminClientUIUtilities.getCurrentPrincipal().getId(),projectVO.getDomain(),AdminClientUIUtilities.getCurrentLanguage());
		String compiledXml=null;
		//Ricostruisco il path completo del progetto da eseguire
		File projectFile=ProjectUIUtilities.computeProjectAbsoluteLocation(projectVO.getName());
		// Outside agent mode the XML is read from the file on disk; in agent mode it is fetched by
		// project id, while the file path is still handed to compile.
		if (!AdminClientUIUtilities.isAgentMode()) compiledXml=ProjectAPI.getProjectXML(projectFile);
		else compiledXml=ProjectAPI.getProjectXML(projectVO.getId());
		
		Project project=compiler.compile(compiledXml,projectFile.getAbsolutePath());
		// Compiler errors become page messages, but loading continues with the project the
		// compiler returned.
		if (compiler.hasErrors()) UIUtilities.addMessages(compiler.getErrors());
		List<Variable> variables=project.getVariableElements();
		// With no variable list, properties stays null, and a later getProperties call compiles
		// the project again.
		if (variables!=null)
		{
			properties=new ArrayList<ProjectVariable>(variables.size());
			for (Variable v : variables)
			{
				ProjectVariable pv=new ProjectVariable(v);
				properties.add(pv);
			}
		}
	}
	
	public SelectItem[] getAvailablePriorities()
	{
		if (availablePriorities==null)
		{
			// Built once: index 0 holds value 1 labelled "1", and index 9 holds value 10 labelled
			// "10".
			availablePriorities=new SelectItem[10];
			for (int i=1;i<=10;i++)
				availablePriorities[i-1]=new SelectItem(i,String.valueOf(i));
		}
		return availablePriorities;
	}
	
	
	public String execute()
	{
		// A null outcome keeps the user on this page to see the info or error messages that
		// runProject adds.
		runProject(runMode.equalsIgnoreCase("I"));
		return null;
	}
	
	private void runProject(boolean interactive)
	{
		//Ricostruisco il path completo del progetto da eseguire
		String currentFolder=(String)UIUtilities.getSession().getAttribute(SessionAttributes.CURRENT_CATEGORY_PATH.getAttributeKey());
		ProjectLocation location=new ProjectLocation(currentFolder,projectVO.getName(),projectVO.getDomain());
		DefaultUserPrincipal principal=AdminClientUIUtilities.getCurrentPrincipal();
		JobData jobData=ProjectVariable.toJobData(properties);
		// Set to true in agent mode when the console session is not a single agent; the run then
		// reports a count of successful jobs instead of one job number.
		boolean forAll=false;
		RunUserInfo ui=new RunUserInfo(principal.getName(),principal.getPassword(),principal.getEncryptedSecretKey(),true);
		
		if (interactive)
		{
			try
			{
				String messageString=null;
				if (!AdminClientUIUtilities.isAgentMode())
				{
					messageString=getBundle().getString("info.projectExecuted");
					// The local interactive run returns the job number, which is kept for the
					// success message and for showJobLog.
					jobNumber=com.evtenia.ga.projects.runtime.Runtime.getInstance().executeProject(location,ui,queuePriority,runPriority,jobData,jobName,
							SubmitSourceType.ADMINISTRATOR,principal.getId(),-1,principal.getName());
				}
				else
				{
					AgentConsoleSession consoleSession=AdminClientUIUtilities.getAgentConsole();
					// A single agent gets the per-job message; a group leaves messageString null
					// and sets forAll.
					if (consoleSession.isAgent()) messageString=getBundle().getString("info.projectExecuted");
					else forAll=true;
					CallAgentProjectResponse response=com.evtenia.ga.projects.runtime.Runtime.getInstance().submitProject(
							location,ui,queuePriority,runPriority,jobData,jobName,SubmitSourceType.ADMINISTRATOR,principal.getId(),-1,
							principal.getName(),consoleSession.getRootCategory().getId(),
							consoleSession.getAgentId(),consoleSession.getAgentGroupId(),JobRunMode.INTERACTIVE);
					// A failure carried inside the response is rethrown so that the matching catch
					// block below reports it.
					if (response.getException()!=null) throw response.getException();
					if (forAll)
					{
						messageString=getBundle().getString("info.projectExecutedGroup");
						// The group pattern receives the successful-job count, the total-job count
						// and the location as arguments 0, 1 and 2.
						messageString=MessageFormat.format(messageString,response.getSuccessfulJobs(),
								response.getTotalJobs(),location);
						UIUtilities.addInfo(messageString);
					}
					else jobNumber=response.getExecutionId();
				}
				
				// The job number is passed as a string, so MessageFormat prints 1234 rather than
				// "1,234".
				if (!forAll) UIUtilities.addInfo(MessageFormat.format(messageString,location,String.valueOf(jobNumber)));
			} 
			catch(JobFailedException e)
			{
				String s=getBundle().getString("info.projectFailed");
				UIUtilities.addError(MessageFormat.format(s,location,String.valueOf(e.getJobNumber())));
				UIUtilities.addError(e);
				// The failed job's number is kept so its log can still be opened through
				// showJobLog.
				jobNumber=e.getJobNumber();
			} 
			catch(DAOException e)
			{
				String s=getBundle().getString("info.projectFailed");
				// A data-access failure carries no job number, so "0" is shown in its place.
				UIUtilities.addError(MessageFormat.format(s,location,"0"));
				UIUtilities.addError(e);
			}
		}
		else
		{
			// This local shadows the field, so a batch submission leaves the number read by
			// getJobNumber and showJobLog unchanged.
			long jobNumber=0;
			// Only this local path passes selectedJobQueueId; the agent path below has no queue
			// argument.
			if (!AdminClientUIUtilities.isAgentMode()) 
				jobNumber=com.evtenia.ga.projects.runtime.Runtime.getInstance().submitProject(location,ui,selectedJobQueueId,queuePriority,runPriority,
						jobData,jobName,SubmitSourceType.ADMINISTRATOR,
						principal.getId(),-1,principal.getName());
			else
			{
				AgentConsoleSession consoleSession=AdminClientUIUtilities.getAgentConsole();
				if (!consoleSession.isAgent()) forAll=true;
				try
				{
					CallAgentProjectResponse response=com.evtenia.ga.projects.runtime.Runtime.getInstance().submitProject(location,ui,queuePriority,runPriority,
							jobData,jobName,SubmitSourceType.ADMINISTRATOR,principal.getId(),-1,principal.getName(),
							consoleSession.getRootCategory().getId(),consoleSession.getAgentId(),
							consoleSession.getAgentGroupId(),JobRunMode.BATCH);
					// Rethrown here so that the catch below treats a failure reported inside the
					// response like a thrown one.
					if (response.getException()!=null) throw response.getException();
					if (forAll) 
					{
						String messageString=getBundle().getString("info.projectSubmittedGroup");
						messageString=MessageFormat.format(messageString,response.getSuccessfulJobs(),
								response.getTotalJobs(),location);
						UIUtilities.addInfo(messageString);
					}
					else jobNumber=response.getExecutionId();
				}
				catch(Exception e)
				{
					// Any failure becomes -1, which selects the failure message below; the
					// exception itself is neither shown nor logged.
					jobNumber=-1;
				}
			}
			if (!forAll)
			{
				// -1 is the only value treated as failure; every other number, including 0,
				// produces the submitted message.
				if (jobNumber!=-1)
				{
					String messageString=getBundle().getString("info.projectSubmitted");
					UIUtilities.addInfo(MessageFormat.format(messageString,location,String.valueOf(jobNumber)));
				}
				else
				{
					String messageString=getBundle().getString("info.projectSubmission.failed");
					UIUtilities.addError(MessageFormat.format(messageString,location));
				}
			}
		}
	}
	
	public String showJobLog()
	{
		// Builds the lookup key from the last job number. The field is cleared before the fetch,
		// so it is reset even if the lookup fails.
		JobVO vo=new JobVO();
		vo.setId(jobNumber);
		try
		{
			jobNumber=0;
			JobVO result=JobAPI.getDetails(AdminClientUIUtilities.getAdminUserSession(),vo);
			JobLogForm logForm=new JobLogForm(result);
			// Tells the log form that it was opened from the executeProject view.
			logForm.setCallerViewId("executeProject");
			// The log form travels as the request attribute "jobLogForm" alongside the "jobLog"
			// outcome.
			UIUtilities.getRequest().setAttribute("jobLogForm",logForm);
			return "jobLog";
		} 
		catch(DAOException e)
		{
			UIUtilities.addError(e);
			LOGGER.error(e.getMessage(),e);
		}
		return null;
	}
	
	public void encrypt(ActionEvent e)
	{
		// The variableName request parameter names the variable to encrypt; the plain text comes
		// from the first editable input among the clicked component's siblings.
		String parName=UIUtilities.getRequest().getParameter("variableName");
		UIComponent component=e.getComponent();
		UIComponent parent=component.getParent();
		for (UIComponent child : parent.getChildren())
		{
			if (child instanceof EditableValueHolder)
			{
				EditableValueHolder input=(EditableValueHolder)child;
				String s=(String)input.getValue();
				try
				{
					String encrypted=EncryptionTool.encryptPassword(s);
					// Only the first variable with a matching name receives the encrypted value;
					// if no name matches, the info message is still shown.
					for (int i=0;i<properties.size();i++)
					{
						ProjectVariable pv=properties.get(i);
						if (parName.equals(pv.getName()))
						{
							pv.setNewValue(encrypted);
							break;
						}
					}
					UIUtilities.addInfo(getBundle().getString("info.encrypted"));
					return;
				}
				catch(Throwable t)
				{
					UIUtilities.addError(t);
					t.printStackTrace();
				}
				// After a failed encryption the loop stops, so at most the first editable sibling
				// is ever tried.
				break;
			}
		}
	}
	
	/**
	 * @uml.property  name="selectedJobQueueId"
	 */
	public int getSelectedJobQueueId() {
		return selectedJobQueueId;
	}
	
	/**
	 * Setter of the property <tt>selectedJobQueueId</tt>
	 * @param selectedJobQueueId  The selectedJobQueueId to set.
	 * @uml.property  name="selectedJobQueueId"
	 */
	public void setSelectedJobQueueId(int selectedJobQueueId) {
		this.selectedJobQueueId=selectedJobQueueId;
	}

	/**
	 * @uml.property  name="runMode"
	 */
	public String getRunMode() {
		return runMode;
	}

	/**
	 * Setter of the property <tt>runMode</tt>
	 * @param runMode  The runMode to set.
	 * @uml.property  name="runMode"
	 */
	public void setRunMode(String runMode) {
		this.runMode=runMode;
	}
	
	/**
	 * Synchronized together with loadAvailableJobQueues, so concurrent calls build the list only
	 * once.
	 */
	public synchronized List<SelectItem> getAvailableJobQueues() {
		if (availableJobQueues==null)
			loadAvailableJobQueues();
		return availableJobQueues;
	}
	
	private synchronized void loadAvailableJobQueues()
	{
		// Every load replaces the list; if the queue lookup fails, it holds just the entries added
		// before the error.
		availableJobQueues=new ArrayList<SelectItem>(5);

		try {
			// A blank first entry with a null value lets the dropdown show no queue chosen.
			SelectItem empty=new SelectItem();
			empty.setLabel("");
			empty.setValue(null);
			availableJobQueues.add(empty);

			Collection<JobQueueVO> queues=JobQueueAPI.getAllQueues(AdminClientUIUtilities.getAdminUserSession());
			for (JobQueueVO q : queues)
			{
				SelectItem item=new SelectItem();
				item.setLabel(q.getName());
				item.setValue(q.getId());
				item.setDescription(q.getDescription());
				availableJobQueues.add(item);
			}
		} catch(Exception e) {
			LOGGER.error("Error loading job queues",e);
		} 
	}
	
	public long getJobNumber()
	{
		return jobNumber;
	}
	
	public String getJobName()
	{
		return jobName;
	}
	
	public void setJobName(String jobName)
	{
		this.jobName=jobName;
	}

	private ResourceBundle getBundle()
	{
		// Looked up on every call, so messages follow the user's current language.
		return ResourceBundle.getBundle("com.evtenia.ga.ui.admin.projects.ExecuteProjectForm", AdminClientUIUtilities.getCurrentLanguage());
	}
}

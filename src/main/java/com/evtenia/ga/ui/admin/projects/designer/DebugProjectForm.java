/*
 * Runs a project job one step at a time for the debug page, through a Debugger and the Job it
 * supplies. next and resume signal the job and then block the request thread, polling once a
 * second until the job leaves RESUME and STEP. skip and registerVariables log a warning if the
 * debugger uses the normal log, then skip the next task; registerVariables first writes the
 * debugger's output variables into the project. isFinished shows the outcome message only once,
 * tracked by the debugger's finished flag.
 */
package com.evtenia.ga.ui.admin.projects.designer;

import com.evtenia.dpa.dao.DAOException;
import com.evtenia.dpa.jsf.TableRow;
import com.evtenia.dpa.jsf.TableUtilities;
import com.evtenia.dpa.logging.LogMessage;
import com.evtenia.dpa.logging.MessageType;
import com.evtenia.ga.core.job.JobAPI;
import com.evtenia.ga.data.db.job.JobVO;
import com.evtenia.ga.projects.DebugVariable;
import com.evtenia.ga.projects.Project;
import com.evtenia.ga.projects.ProjectComponentInterface;
import com.evtenia.ga.projects.runtime.Job;
import com.evtenia.ga.projects.util.JobState;
import com.evtenia.ga.ui.admin.AdminClientUIUtilities;
import com.evtenia.ga.ui.admin.jobs.JobLogForm;
import com.evtenia.ga.ui.core.UIUtilities;

import java.io.Serializable;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.ResourceBundle;

import javax.faces.event.ActionEvent;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class DebugProjectForm implements Serializable
{
	private static final long serialVersionUID = 8582983393378515070L;
	private static final long THREAD_SLEEP_DURATION = 1000L; //in Milliseconds
	private Logger LOGGER = LoggerFactory.getLogger(DebugProjectForm.class);
	private Job job = null;
	private Debugger debugger = null;
	private DebugVariable selectedVariable = null;
	
	/**
	 * The debugger must be non-null; the job is read from it only here.
	 */
	public DebugProjectForm(Debugger debugger)
	{
		super();
		this.job = debugger.getJob();
		this.debugger = debugger;
	}
	
	public Job getJob()
	{
		return this.job;
	}
	
	public void stopDebug()
	{
		if (this.job != null)
			this.job.cancel();
	}
	
	/**
	 * Output variables are cleared before stepping. The loop then holds this request until
	 * isRunning turns false.
	 */
	public void next()
	{
		debugger.resetOutputVariables();
		
		if (this.job != null)
		{
			this.job.step();
			
			while (isRunning())
			{
				try
				{
					Thread.sleep(THREAD_SLEEP_DURATION);
				}
				catch (InterruptedException e)
				{
					// An interrupt is only logged, and polling continues.
					LOGGER.error(e.getMessage(), e);
				}
			}
		}
	}
	
	public void resume()
	{
		debugger.resetOutputVariables();
		
		if (this.job != null)
		{
			this.job.resume();
			
			while (isRunning())
			{
				try
				{
					Thread.sleep(THREAD_SLEEP_DURATION);
				}
				catch (InterruptedException e)
				{
					LOGGER.error(e.getMessage(), e);
				}
			}
		}
	}
	
	/**
	 * The warning depends on whether the next task has output variables; {0} is filled with the
	 * next task's tooltip.
	 */
	public void skip()
	{
		String msg = null;
		
		if (debugger.getOutputVariables().size() == 0)
			msg = getBundleString("warn.taskSkippedNoVar");
		else
			msg = getBundleString("warn.taskSkippedVarNotSet");
		
		msg = MessageFormat.format(msg, getNextTask());
		
		skip(msg);
	}
	
	private void skip(String message)
	{
		debugger.resetOutputVariables();
		
		if (this.job != null)
		{
			// The warning is written to the job log only in normal log mode, but the task is
			// skipped either way.
			if (debugger.isNormalLog())
				this.job.log(new LogMessage(MessageType.WARN, message));
			
			this.job.skip();
		}
	}
	
	/**
	 * Returns true on every call once the job is FINISHED, but adds the messages only on the first
	 * such call. A failed job adds two errors: the summary and the exception text.
	 */
	public boolean isFinished()
	{
		if (this.job != null && this.job.getState() == JobState.FINISHED)
		{
			if (!debugger.isFinishedMessageDisplayed())
			{
				if (this.job.getException() != null)
				{
					String msg = MessageFormat.format(getBundleString("info.jobFailed"),
							this.job.getProjectLocation(),
							String.valueOf(this.job.getJobNumber()));
					
					UIUtilities.addError(msg);
					UIUtilities.addError(this.job.getException().getMessage());
				}
				else
				{
					String msg = MessageFormat.format(getBundleString("info.jobFinished"),
							this.job.getProjectLocation(),
							String.valueOf(this.job.getJobNumber()));
					
					UIUtilities.addInfo(msg);
				}
				
				debugger.setFinishedMessageDisplayed(true);
			}
			
			return true;
		}
		else
			return false;
	}
	
	public boolean isRunning()
	{
		// Only RESUME and STEP count as running, so a paused job reads as not running.
		if (this.job != null)
			return this.job.getState() == JobState.RESUME || 
				this.job.getState() == JobState.STEP;
		else
			return false;
	}

	/**
	 * This method, like getPreviousTask, getBreadCrumbs and getTaskHasVariables, needs a non-null
	 * job.
	 */
	public String getNextTask()
	{
		if (this.job.getNextTask() != null)
			return this.job.getNextTask().getDisplayTooltip();
		else
			return "";
	}

	public String getPreviousTask()
	{
		if (this.job.getPreviousTask() != null)
			return this.job.getPreviousTask().getDisplayTooltip();
		else
			return "";
	}
	
	public Debugger getDebugger()
	{
		return debugger;
	}
	
	/**
	 * Walks up from the next task and inserts each ancestor at the front, so the list runs from
	 * the outermost element down to the task.
	 */
	public List<ProjectComponentInterface> getBreadCrumbs()
	{
		List<ProjectComponentInterface> list = new ArrayList<ProjectComponentInterface>();
		ProjectComponentInterface pci = this.job.getNextTask();
		
		while (pci != null)
		{
			list.add(0, pci);
			pci = pci.getParent();
		}
		
		return list;
	}
	
	public List<TableRow> getVariables()
	{
		return TableUtilities.wrap(debugger.getVariables());
	}
	
	public void editVariable(ActionEvent event)
	{
		selectedVariable = (DebugVariable)TableUtilities.getSelectedRow(event).getRowData();
	}
	
	public DebugVariable getSelectedVariable()
	{
		return selectedVariable;
	}

	public void setSelectedVariable(DebugVariable selectedVariable)
	{
		this.selectedVariable = selectedVariable;
	}
	
	/**
	 * Output variables replace any project variables already present, and then the next task is
	 * skipped with the "variables set" warning.
	 */
	public void registerVariables()
	{
		//Pass through output values and update the jobs variable list
		Project p = job.getProject();
		
		for (DebugVariable dv : this.debugger.getOutputVariables())
			p.createOrReplaceVariable(dv.getWrappedVariable());
		
		String def = MessageFormat.format(getBundleString("warn.taskSkippedVarSet"), getNextTask());
		
		skip(def);
	}
	
	/**
	 * Puts a JobLogForm for this job in the request and navigates to "jobLog". If the details
	 * lookup fails, it reports the error and stays on the page.
	 */
	public String showJobLog()
	{
		JobVO vo = new JobVO();
		vo.setId(job.getJobNumber());
		
		try
		{
			JobVO jobVO = JobAPI.getDetails(AdminClientUIUtilities.getAdminUserSession(), vo);
			JobLogForm jlf = new JobLogForm(jobVO);
			jlf.setCallerViewId("debugProject");
			UIUtilities.getRequest().setAttribute("jobLogForm", jlf);
			return "jobLog";
		}
		catch (DAOException e)
		{
			UIUtilities.addError(e);
			LOGGER.error(e.getMessage(), e);
		}
		
		return null;
	}
	
	/**
	 * Requires a non-null next task whenever output variables exist.
	 */
	public boolean getTaskHasVariables()
	{
		return !this.debugger.getOutputVariables().isEmpty() && 
				!job.getNextTask().isDisabled();
	}
	
	private static String getBundleString(String key)
	{
		return ResourceBundle.getBundle(
				"com.evtenia.ga.ui.admin.projects.DebugProject", 
				AdminClientUIUtilities.getCurrentLanguage()).getString(key);
	}
}

package com.evtenia.ga.ui.admin.projects.designer;

import com.evtenia.dpa.VariableNotFoundException;
import com.evtenia.dpa.logging.DefaultFormatter;
import com.evtenia.dpa.logging.Formatter;
import com.evtenia.dpa.logging.LogEvent;
import com.evtenia.dpa.logging.LogListener;
import com.evtenia.ga.projects.DebugVariable;
import com.evtenia.ga.projects.LogLevel;
import com.evtenia.ga.projects.Project;
import com.evtenia.ga.projects.ProjectComponentInterface;
import com.evtenia.ga.projects.Task;
import com.evtenia.ga.projects.TaskContainer;
import com.evtenia.ga.projects.Variable;
import com.evtenia.ga.projects.runtime.Job;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;
import java.util.Queue;

import org.apache.commons.lang.StringEscapeUtils;

/**
 * This class represents a debugger
 * 
 *
 */
public class Debugger implements LogListener, Serializable
{
	private static final long serialVersionUID = 8435016444984820248L;

	private final Class<?>[] edittableTypes = {Boolean.class, String.class, 
    Integer.class, Long.class, Double.class, Float.class,
    Character.class, Short.class, Byte.class};
	
	/**
	 * The job currently being debugged
	 */
	private Job job = null;
	
	/**
	 * Number of log entries currently held in the job log (at most 500)
	 */
	private long logCount = 0;
	
	/**
	 * Count the total number of logs recieved by this debugger, this only grows
	 */
	private long totalLogs = 0;
	
	/**
	 * Last logs
	 */
	private Queue<String> jobLog = null;
	
	/**
	 * Formates log messages
	 */
	private Formatter formatter = null;
	
	/**
	 * Output variables of the next task
	 */
	private List<DebugVariable> outputVariables = null;

	/**
	 * true if the finished message was displayed.
	 */
	private boolean finishedMessageDisplayed = false;

	
/**
 * Constructor
 * 
 * @param j The job to be debuged
 */	
	public Debugger (Job j) 
	{
		super();
		this.jobLog = new LinkedList<String>();
		this.formatter = new DefaultFormatter();
		this.job = j;
		this.job.setDebugger (this);
	}
	
	/**
	 * The method called when a log message is avalible to the debugger from the job
	 * 
	 * @param event The log event
	 */
	@Override
	public void log(LogEvent event) {
		String logText = this.formatter.format(event.getLogMessage());
		
		// The log keeps at most 500 entries; once full, the oldest is dropped before the new one
		// is added, so logCount stays at 500 while totalLogs keeps growing.
		if (this.logCount >= 500) {
			logCount--;;
			jobLog.remove();
		}
		logCount++;
		totalLogs++;
		
		// Modify the JobLog to display properly. Escape HTML characters and replace characters so that formatting looks
		// good in JSValue
		String apostraphed = StringEscapeUtils.escapeHtml(logText);
		// Each pair of spaces becomes a non-breaking space plus a space, so runs of spaces survive
		// HTML whitespace collapsing; this runs after escaping so the entity is not itself
		// escaped.
		String doubleSpaces = apostraphed.replace("  ","&nbsp; ");
		// Only CRLF line breaks are turned into <br/>; a lone LF or CR is left as it is.
		String properNewLines = doubleSpaces.replace("\r\n", "<br/>");
		this.jobLog.add(properNewLines);
		
	}

	/**
	 * @return the job
	 */
	public Job getJob() {
		return job;
	}

	/**
	 * Returns the job log of the current job
	 *  
	 * @return The queue of formatted log lines
	 */
	public Queue<String> getJobLog() {
		return jobLog;
	}

	/**
	 * Returns the user variables of the job's project
	 * 
	 * @return List of DebugVariables
	 */
	public List<DebugVariable> getVariables () {
		List<DebugVariable> rtn = new ArrayList<DebugVariable>();
		
		if (this.job.getProject() != null) {			
			for (Variable var : this.job.getProject().getUserVariableElements()) {
				// The result of isEditable is inverted, so variables whose debug value is one of
				// the listed simple types get editable=false. isEditable dereferences the value,
				// so a null debug value throws here.
				boolean editable = isEditable(var.getDebugValue()) ? false : true;
				rtn.add(new DebugVariable(var, editable, this));
			}
		}
		
		return rtn;
	}
	

	/**
	 * Simple helper method for getVariables
	 * 
	 * @param var The variable to check
	 * @return true iff variables is editable
	 */
	private boolean isEditable(Object var) {
		
	    // Only an exact class match counts; subclasses and primitive arrays are not matched.
	    for(Class<?> edittableType : edittableTypes)
	        if(var.getClass().equals(edittableType))
	           return true;
	    return false;
	}

	/**
	 * @return the outputVariables
	 */
	public List<DebugVariable> getOutputVariables() {
		// Built once and cached until resetOutputVariables clears it, so it reflects the next task
		// at the time of the first call.
		if (this.outputVariables == null) {
			this.outputVariables = new ArrayList<DebugVariable>();
			if (this.job.getNextTask() != null) {
				for (String varName : this.job.getNextTask().getOutputVariableNames()) {
					Variable var = null;
					boolean editable = false;
					boolean undefined = false; // true if the variable is not defined in the project
					try {
						var = this.job.getProject().getVariableByName(varName);
						// The same inverted isEditable result as in getVariables applies here.
						editable = isEditable(var.getDebugValue()) ? false : true;
					} catch (VariableNotFoundException e) {
						// The variable is not defined in the project, create a placeholder
						var = new Variable(this.job.getProject());
						var.setNameAttribute(varName);
						undefined = true;
					}
					DebugVariable dbgVar = new DebugVariable(var, editable, this);
					dbgVar.setUndefined(undefined);
					
					this.outputVariables.add(dbgVar);
				}
			}
		}
				
		return this.outputVariables;
	}
	
	/**
	 * True when the parent of the next task logs at NORMAL or a higher level; false when there is
	 * no next task or it has no parent.
	 */
	public boolean isNormalLog() {
		ProjectComponentInterface next = this.job.getNextTask();
		
		if (next != null) {
			next = next.getParent();
		}
		if (next != null) {
			LogLevel level = null;
			
			// Trying to find the appropriate log level
			if (next instanceof Task) {
				Task tmp = (Task)next;
				level = tmp.getLogLevel();
			}
			else if (next instanceof TaskContainer) {
				TaskContainer tmp = (TaskContainer)next;
				level = tmp.getLogLevel();
			}
			else { // assign Projects log level
				// Any parent that is neither a Task nor a TaskContainer is assumed to be a
				// Project; any other type throws ClassCastException.
				Project tmp = (Project)next;
				level = tmp.getLogLevel();
			}
					
			// A null log level throws NullPointerException here.
			return (level.compareTo(LogLevel.NORMAL) >= 0) ? true : false;
		}
		return false;
	}
	
	/**
	 * Clears the cache so the next getOutputVariables call rebuilds the list from the current next
	 * task.
	 */
	public void resetOutputVariables() {
		this.outputVariables = null;
	}
	
	/**
	 * @return the totalLogs
	 */
	public long getTotalLogCount() {
		return totalLogs;
	}
	
	/**
	 * @return the firstLog count
	 */
	public long getFirstLog() {
		//assuming we have a queue that will remove the first logs and only have 
		// 500 displayed logs.
		return totalLogs - logCount + 1;
	}

	
	/**
	 * @return true if the finished message was displayed.
	 */
	public boolean isFinishedMessageDisplayed() {
		return this.finishedMessageDisplayed;
	}
	/**
	 * set true if the finished message was displayed
	 * @param val
	 */
	public void setFinishedMessageDisplayed(boolean val) {
		this.finishedMessageDisplayed = val;
	}

}

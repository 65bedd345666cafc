/*
 * Runs project jobs on a thread pool whose daemon threads are made by a "gad-job" thread factory,
 * and whose waiting tasks are kept in a priority queue. After each task finishes, a ScheduledJob
 * has its notification sent and may be resubmitted by its repetition rule; after every task the
 * system job queue is then processed.
 */
package com.evtenia.ga.projects.runtime;

import com.evtenia.commons.CustomThreadFactory;
import com.evtenia.commons.thread.ThreadPoolExecutor;
import com.evtenia.dpa.DPASettings;
import com.evtenia.dpa.VariableNotFoundException;
import com.evtenia.dpa.scheduler.ConditionalRepetitionRule;
import com.evtenia.dpa.scheduler.RepetitionRule;
import com.evtenia.dpa.scheduler.Scheduler;
import com.evtenia.dpa.system.SystemWorkerDispatcher;
import com.evtenia.ga.projects.Project;

import java.text.MessageFormat;
import java.util.concurrent.PriorityBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ProjectExecutorService 
extends ThreadPoolExecutor 
{
	private static Logger LOGGER=LoggerFactory.getLogger(ProjectExecutorService.class);
	
	public ProjectExecutorService(int corePoolSize, int maximumPoolSize,
			long keepAliveTime, TimeUnit unit) 
	{
        // A PriorityBlockingQueue without a comparator orders tasks by their natural ordering, so
        // queued tasks must be Comparable; the 5 is only its initial capacity, since the queue
        // grows as needed.
        super(corePoolSize, maximumPoolSize, keepAliveTime, unit, 
        		new PriorityBlockingQueue<Runnable>(5),
        		new CustomThreadFactory("gad-job", true));
        // Lets idle core threads time out after keepAliveTime as well.
        allowCoreThreadTimeOut(true);
	}

	@Override
    protected void afterExecute(Runnable r,Throwable t) 
    {
    	super.afterExecute(r,t);
    	
    	if(r instanceof ScheduledJob)
    	{
    		ScheduledJob job=(ScheduledJob)r;
    		// The notification is sent before repeat, so it is sent whether or not the job
    		// repeats.
    		Scheduler.getInstance().sendNotification(job);
    		repeat(job);
    	}

    	SystemWorkerDispatcher.processJobQueue();
    }
	
	/**
	 * Each rule type computes its next repeat time from different input. R0 returns without
	 * rescheduling or logging. R1 passes null. R2 and R3 pass true when the job ended without an
	 * exception. R4 passes the current value of the rule's variable. Any other type keeps the time
	 * the rule already holds.
	 */
	protected void repeat(ScheduledJob job)
	{
		RepetitionRule rule=job.getRepetitionRule();
		if(rule==null)
			return;
		
		long nextRepeatTime=0L;
		switch(rule.getType())
		{
			case R0:
			{
				return;
			}
			case R1:
			{				
				rule.computeNextRepeatTime(null);
				break;
			}
			case R2:
			case R3:
			{
				rule.computeNextRepeatTime(
						job.getException()==null);
				break;
			}
			case R4:
			{
				Project project=job.getProject();
				ConditionalRepetitionRule cRule=
						(ConditionalRepetitionRule)rule;
				String variableName=cRule.getVariableName();
				try
				{
					Object value=project.getVariableValue(variableName);
					rule.computeNextRepeatTime(value);
				}
				catch(VariableNotFoundException e)
				{
					String message=MessageFormat.format(
							RuntimeMessages.getSystemString("error.repetitionRule"),
							job.getSubmitSourceName(),
							e);
					LOGGER.error(message,e);
					// When the condition variable is missing, the error is logged and the job is
					// not rescheduled.
					return;
				}
				break;
			}	
			default:
			{
				break;
			}
		}	
		nextRepeatTime=rule.getNextRepeatTime();
		if(nextRepeatTime>0)
		{
			DPASettings settings=DPASettings.getCurrentSettings();
			String date=settings.getTimestampFormat().format(nextRepeatTime);
			long now=System.currentTimeMillis();
			// Example: now=10000 and nextRepeatTime=15000 give a delay of 5000 ms; a time already
			// past is clamped to 0, so the job is submitted to run at once.
			long delay=Math.max(nextRepeatTime-now,0L);
			Runtime runtime=Runtime.getInstance();
			long id=runtime.submitWithDelay(job,delay);
			String message=MessageFormat.format(
					RuntimeMessages.getSystemString("info.jobWillRepeat"),
					job.getSubmitSourceName(),
					date,
					String.valueOf(id));
			LOGGER.info(message);
		}
		else
		{
			String message=MessageFormat.format(
					RuntimeMessages.getSystemString("info.jobWillNotRepeat"),
					job.getSubmitSourceName());
			LOGGER.info(message);
		}
	}
}

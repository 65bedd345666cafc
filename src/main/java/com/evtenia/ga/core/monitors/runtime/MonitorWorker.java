package com.evtenia.ga.core.monitors.runtime;

import com.evtenia.commons.StringUtilities;
import com.evtenia.commons.xmlbeans.BeanConfig;
import com.evtenia.commons.xmlbeans.DecodingException;
import com.evtenia.commons.xmlbeans.XMLBeanDecoder;
import com.evtenia.dpa.DPASettings;
import com.evtenia.dpa.dao.DAOException;
import com.evtenia.dpa.email.mailers.FailedMonitorEmail;
import com.evtenia.dpa.email.mailers.MonitorNoFilesFoundEmail;
import com.evtenia.dpa.scheduler.Trigger;
import com.evtenia.dpa.scheduler.TriggerUtilities;
import com.evtenia.dpa.services.SystemSession;
import com.evtenia.dpa.util.FileList;
import com.evtenia.ga.core.monitors.Action;
import com.evtenia.ga.core.monitors.MonitorAPI;
import com.evtenia.ga.core.monitors.MonitorDefinition;
import com.evtenia.ga.core.sla.ServiceLevelAgreementCategory;
import com.evtenia.ga.core.sla.ServiceLevelAgreementEventType;
import com.evtenia.ga.core.sla.runtime.ServiceLevelAgreementEngine;
import com.evtenia.ga.data.db.monitors.MonitorVO;

import java.io.UnsupportedEncodingException;
import java.text.MessageFormat;
import java.text.ParseException;
import java.util.Calendar;
import java.util.Date;
import java.util.regex.Pattern;

import org.slf4j.Logger;

/**
 * <p>
 * The MonitorWorker is responsible for firing a single monitor.
 * </p>
 */
public abstract class MonitorWorker extends MonitorRunnable {
	/**
	 * Left null here; each concrete subclass assigns its own logger in its constructor, and the
	 * logging and error methods below dereference it without a check.
	 */
	protected Logger LOGGER = null;
	
    /*
     * Regex matching ${property} style variables.
     */
    protected static final Pattern PROPERTY_PATTERN = Pattern.compile("\\$\\{[a-zA-Z][a-zA-Z0-9._]*\\}", Pattern.CASE_INSENSITIVE);	
	
    /**
     * The current application thread.
     */
    protected Thread thread = null;

    /**
     * The deserialized monitor definition, decoded from the
     * monitorDefinitionXml property of the monitorVO.
     */
    protected MonitorDefinition monitorDefinition = null;    
	
    protected MonitorSnapshot lastImage = null;
	
    protected MonitorSnapshot currentImage = null;    
	
    /**
     * Constructor.
     * 
     * @param monitor - The {@link MonitorVO}. 
     */
    public MonitorWorker(MonitorVO monitor) {
    	// The second argument is passed as zero to the runnable base.
    	super(monitor, 0);
    }
    
    /**
     * Loads the monitor definition instance variable out of the monitor
     * definition XML.
     * 
     */
    public void loadMonitorDefinition()
		throws DAOException, MonitorException {
    
	  	Object funcResult = null;
    	
    	// Re-reads the monitor from the database on every run, so the definition used is the
    	// stored one and not whatever the submitted value carried.
    	MonitorVO monitorFromDB = MonitorAPI.getMonitorDefinition(new SystemSession(), submittedMonitor);

    	if (monitorFromDB != null ) {
    		try {
    	        XMLBeanDecoder decoder = new XMLBeanDecoder();
    	        decoder.setConfig(BeanConfig.getDefaultConfig());
    	        decoder.setAliasMap(MonitorUtilities.DECODE_ALIAS_MAP);
    			// A decode failure goes to handleException while monitorDefinition is still null,
    			// so it is only logged; the null check below then raises the error.
    			monitorDefinition = (MonitorDefinition) decoder.decode(monitorFromDB.getMonitorDefinitionXml());
    			monitorDefinition.deflateXML();
    		}
    		catch (DecodingException e) {
    			handleException(e);
    		}
    	}

    	// Covers both a monitor missing from the database and a failed decode.
    	if (monitorDefinition == null) {
    		String errorMessage = MonitorRuntimeMessages
				.getSystemString("error.invalidMonitorDefinition");//$NON-NLS-1$
    		throw new MonitorException(errorMessage);
    	}
    }
    
    /**
     * Calculate the next run time.
     * 
     * @throws ParseException
     * @throws DAOException
     * @throws MonitorException
     */
    protected void calculateNextRunTime()
    throws ParseException, DAOException, MonitorException {
    
	  	Object funcResult = null;
    	
    	// An empty trigger definition cannot be parsed, so the run fails before any fire times are
    	// changed.
    	if (StringUtilities.isEmpty(submittedMonitor.getTriggerDefinition())) {
    		String errorMessage = MonitorRuntimeMessages
				.getSystemString("error.invalidTriggerDefinition");//$NON-NLS-1$
    		throw new MonitorException(errorMessage);
    	}

    	Trigger trigger = TriggerUtilities.parseTriggerDefinition(submittedMonitor.getTriggerDefinition());

        long nextFireTime = submittedMonitor.getNextFireTime();
        // This also reads the next fire time, so the stored previous fire time becomes the
        // scheduled time of the run just finished, not its earlier previous time.
        long previousFireTime = submittedMonitor.getNextFireTime();
        
    	//-----------------------------------------
        // When stop check is turned on and files were found, the monitor
        // should not run again until the next day
        //-----------------------------------------
        
    	FileList fileList = getFileList();
    	// getFileList may return null here, so it is checked; stop checking only applies when at
    	// least one file was found.
    	if (fileList != null && !fileList.isEmpty()
			&& monitorDefinition.isStopChecking()) {
        	Date nextFireDate =  new Date(nextFireTime);  
	    	Calendar calendar = Calendar.getInstance();  
	    	calendar.setTime(nextFireDate); 
	    	
	    	// Moving to 23:59:59 of the scheduled day makes the trigger's next time fall on a
	    	// later day, so no further checks happen that day.
	    	calendar.set(Calendar.HOUR_OF_DAY, 23);
	    	calendar.set(Calendar.MINUTE, 59);
	    	calendar.set(Calendar.SECOND, 59);
	    	
	    	nextFireTime = calendar.getTimeInMillis();
        	
        	// The do-while always advances at least once past the end of the day, then keeps
        	// stepping until the time is no longer in the past.
        	do {	    	
        		nextFireTime = trigger.getNextFireTime(nextFireTime);
        	} while( nextFireTime <  System.currentTimeMillis());	 
        	
        	//-----------------------------------------
            // When stop check happens remove the SLA event
            //-----------------------------------------        	
        	
        	removeServiceLevelAgreementEvent();
    	} else {
	    	// Skips every missed fire time, so a monitor that was down long does not fire
	    	// repeatedly to catch up.
	    	while( nextFireTime <  System.currentTimeMillis() ) {
	    		nextFireTime = trigger.getNextFireTime(nextFireTime);
	    	} 
	        
	    	Date nextFireDate =  new Date(nextFireTime);  
	    	Calendar nextFireCalendar = Calendar.getInstance();  
	    	nextFireCalendar.setTime(nextFireDate); 
	 
	    	Date currentDate =  new Date(System.currentTimeMillis());  
	    	Calendar currentDateCalendar = Calendar.getInstance();  
	    	currentDateCalendar.setTime(currentDate); 
	    	
	    	//-----------------------------------------
	    	// Send only one no files found alert per day: only when the next
	    	// fire time falls on a later day than today
	    	//-----------------------------------------
	    	
	    	if (((nextFireCalendar.get(Calendar.YEAR) == currentDateCalendar.get(Calendar.YEAR)
	    		&& nextFireCalendar.get(Calendar.DAY_OF_YEAR) > currentDateCalendar.get(Calendar.DAY_OF_YEAR)))
	    		|| nextFireCalendar.get(Calendar.YEAR) > currentDateCalendar.get(Calendar.YEAR)) { 
	    		
				// The action's last run time decides whether files were handled today.
				MonitorVO monitorActionVO = 
						MonitorAPI.getAction(new SystemSession(), submittedMonitor);
	    		
	    	    Date previousRunDate =  new Date(monitorActionVO.getActionLastRunTime());
	    	    Calendar previousRunCalendar = Calendar.getInstance();     
	   	    	previousRunCalendar.setTime(previousRunDate); 
	   	    	
	   	    	//-----------------------------------------
	   	    	// Alert only if the action did not run today
	   	    	//-----------------------------------------
	   	    	
	    		if ((previousRunCalendar.get(Calendar.YEAR) == currentDateCalendar.get(Calendar.YEAR) 
					&& previousRunCalendar.get(Calendar.DAY_OF_YEAR) != currentDateCalendar
	    				.get(Calendar.DAY_OF_YEAR))
	    				|| previousRunCalendar.get(Calendar.YEAR) != currentDateCalendar
	    						.get(Calendar.YEAR)) {	
			    	String errorMessage = 
			    			MessageFormat.format(MonitorRuntimeMessages.
							getSystemString("error.noFilesFound"),//$NON-NLS-1$
			    	        DPASettings.getCurrentSettings().
								getDateFormat().format(currentDateCalendar.getTime()));
			    	// Recorded on the worker so later reporting sees the run as having found no
			    	// files.
			    	exception = new NoFilesFoundException(errorMessage);		    	
			    	
				    //-----------------------------------------	    	  
				    // Send no files found email
				    //-----------------------------------------	    	  		    	
			    	
			    	if (monitorDefinition.getNoFilesFoundEmailList() != null) {
			    		sendNoFilesFoundNotification();
			    	}
			    	
	    			//-----------------------------------------
	    			// Queue the SLA Event and allow processing
	    			//-----------------------------------------
	    		    ServiceLevelAgreementEngine.getInstance().
	    		    	submitServiceLevelAgreementEvents(
	    		    		submittedMonitor.getId(), 
	    		    		submittedMonitor.getDomainId(), 
	    		    		submittedMonitor.getName(), 
	    		    		ServiceLevelAgreementCategory.MONITOR, 
	    		    		ServiceLevelAgreementEventType.FILE_NOT_EXISTS
	    		    );
	    		}
	    		
	    		// Runs whenever the day rolls over, whether or not the alert was sent.
	    		removeServiceLevelAgreementEvent();
	        }	    	
    	}
    	
        int numFires = submittedMonitor.getNumFires();
        submittedMonitor.setPreviousFireTime(previousFireTime);
        submittedMonitor.setNextFireTime(nextFireTime);
        // The fire count goes up once for each call, whichever branch was taken.
        submittedMonitor.setNumFires(++numFires);
        MonitorAPI.updateFired(new SystemSession(), submittedMonitor);
    }    
    
	/**
     * Logs a start message.
     */
    protected void logStartMessage() {
        // startTime is set even when debug logging is off, because logStopMessage and the emails
        // use it.
        startTime = System.currentTimeMillis();
        if (LOGGER.isDebugEnabled()) {
        	String info = MessageFormat.format(
                    MonitorRuntimeMessages.getSystemString("info.monitorStarted"),
                    		submittedMonitor.getName()); //$NON-NLS-1$
            LOGGER.debug(info);
        }
    }
    
    /**
     * Logs a stop message.
     */
    protected void logStopMessage() {
        endTime = System.currentTimeMillis();
        long duration = endTime - startTime;
        if (LOGGER.isDebugEnabled()) {
        	String debug = MessageFormat.format(
                    MonitorRuntimeMessages.getSystemString("info.monitorStopped"),
                    submittedMonitor.getName(), duration); //$NON-NLS-1$
            LOGGER.debug(debug);
        }
    }   
    
    /**
     * Delay execution for dual list check
     */
    protected void delay()
		throws MonitorException {
        try {
            // The delay is configured in seconds; an int overflow in the multiplication gives a
            // negative or wrong sleep.
            Thread.sleep(monitorDefinition.getDualListDelay() * 1000);
        } catch (InterruptedException e) {
            // An interrupt is turned into a MonitorException, and the thread's interrupt flag is
            // not restored here.
            throw new MonitorException(e.getMessage(), e);
        }
    } 	
    
    /**
     * Call the required action for a monitor
     */
    protected void fire()
	throws DAOException, UnsupportedEncodingException,
			DecodingException {
    	
    	// Unlike calculateNextRunTime, this does not allow for a null file list.
    	if (!getFileList().isEmpty()) {
			MonitorVO monitorAction = 
				MonitorAPI.getAction(new SystemSession(), submittedMonitor);
			
	    	Object funcResult = null;
	    	
	        Action action = null;	                    
	        XMLBeanDecoder decoder = new XMLBeanDecoder();
	        decoder.setConfig(BeanConfig.getDefaultConfig());
	        decoder.setAliasMap(MonitorUtilities.DECODE_ALIAS_MAP);
		   	action = (Action) decoder.decode(monitorAction.getActionXml());	        
	    	
	        //-----------------------------------------
	        // Update monitor status
	        //-----------------------------------------
	        
	        MonitorAPI.updateActionFired(new SystemSession(), monitorAction, System.currentTimeMillis());
	        
			//-----------------------------------------
			// Queue the SLA Event and allow processing
			//-----------------------------------------
		    
	        ServiceLevelAgreementEngine.getInstance().
	    		submitServiceLevelAgreementEvents(
	    			submittedMonitor.getId(), 
    		    	submittedMonitor.getDomainId(), 
    		    	submittedMonitor.getName(), 
    		    	ServiceLevelAgreementCategory.MONITOR, 
    		    	ServiceLevelAgreementEventType.FILE_EXISTS
				);		        
		    
	    	//-----------------------------------------
	    	// Execute the action. Any exception from the action is
	    	// handled here
	    	//-----------------------------------------
			
	    	try {
	    		// Errors from the action are recorded and emailed and are not passed to the
	    		// caller.
	    		action.execute(this);
	    	} catch (Exception exp) {
	    		handleException(exp);
	    	}			
    	}
    }
    
    /**
     * Logs the error and, if the monitor definition is loaded, records the
     * exception and sends a failure notification.
     * 
     * @param thrown
     *            The thrown exception.
     */
    protected void handleException(Throwable thrown) {

        String errorMessage = MessageFormat
			.format(MonitorRuntimeMessages.getSystemString("error.monitorException"), submittedMonitor //$NON-NLS-1$
				.getName(), thrown.getMessage());

        /*
         * Log the error.
         */
        LOGGER.error(errorMessage, thrown);

        /*
         * Only record the exception and send email alerts if the monitor
         * actually loaded. If the monitorDefinition is null then it certainly
         * didn't, so we just log it.
         */
        if (null != monitorDefinition) {
            // Only the message is kept; the cause is dropped from the recorded exception.
            exception = new MonitorException(thrown.getMessage());
    		/*
    		 * Send the notification of failure.
    		 */
    		sendFailureNotification();
        }
    }
    
    /**
     * Sends a notification of failure for the specific on failure email list
     * for this monitor.
     */
    protected void sendFailureNotification() {
    	
    	//-----------------------------------------  	  
    	// Set the end time to now
    	//-----------------------------------------    	
    	
        endTime = System.currentTimeMillis();
        
        // Kept on the worker, where FailedMonitorEmail can read it.
        onFailureEmails = monitorDefinition.getOnFailureEmailList();

        if (!StringUtilities.isEmpty(onFailureEmails)) {

            // Any failure in sending is logged and swallowed so a mail problem cannot hide the
            // original monitor error.
            String message;
            try {
                // Send the email.
                FailedMonitorEmail nf = new FailedMonitorEmail(this);
                nf.send();
                message = MessageFormat.format(MonitorRuntimeMessages
                        .getSystemString("info.email.onFailure"), //$NON-NLS-1$
                        submittedMonitor.getName());
                LOGGER.info(message);
            }
            catch (Throwable thrown) {
                message = MessageFormat.format(MonitorRuntimeMessages
                        .getSystemString("error.email.onFailure"), //$NON-NLS-1$
                        submittedMonitor.getName());
                LOGGER.error(message, thrown);
            }
        }
    }    
    
    /**
     * Sends a notification of no files found for the specific no files found
     * email list for this monitor.
     */
    protected void sendNoFilesFoundNotification() {
    	
    	//-----------------------------------------  	  
    	// Set the end time to now
    	//-----------------------------------------    	
    	
        endTime = System.currentTimeMillis();
        
        // Kept on the worker for MonitorNoFilesFoundEmail; an empty list sends nothing.
        noFilesFoundEmails = monitorDefinition.getNoFilesFoundEmailList();

        if (!StringUtilities.isEmpty(noFilesFoundEmails)) {

            String message;
            try {
                // Send the email.
                MonitorNoFilesFoundEmail nf = new MonitorNoFilesFoundEmail(this);
                nf.send();
                
                message = MessageFormat.format(MonitorRuntimeMessages.getSystemString(
                    "info.email.noFilesFound"), //$NON-NLS-1$
                    submittedMonitor.getName());
                
                LOGGER.info(message);
            }
            catch (Throwable thrown) {
                message = MessageFormat.format(MonitorRuntimeMessages.getSystemString(
                    "error.email.noFilesFound"), //$NON-NLS-1$
                    submittedMonitor.getName());
                LOGGER.error(message, thrown);
            }
        }
    }        
    
	/**
	 * Removes the service level agreement event for this monitor.
	 */
    protected void removeServiceLevelAgreementEvent() {
	    // Clears any pending SLA event for this monitor in the MONITOR category.
	    ServiceLevelAgreementEngine.getInstance().
	    	removeServiceLevelAgreementEvent(
	    		submittedMonitor.getId(), 
	    		submittedMonitor.getDomainId(), 
	    		submittedMonitor.getName(), 
	    		ServiceLevelAgreementCategory.MONITOR
    	);
    	
    }	  
}

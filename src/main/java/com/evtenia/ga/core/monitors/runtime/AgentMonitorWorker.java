/*
 * Runs a monitor's action for an agent, using a file list handed in by the caller rather than
 * scanning anything itself. run decodes the stored action XML, records the fire time and executes
 * the action with this worker as its context. Any failure is logged, kept in the exception field
 * and mailed to the definition's failure list. MonitorAPI is told the agent's monitor finished on
 * every outcome.
 */
package com.evtenia.ga.core.monitors.runtime;

import com.evtenia.commons.StringUtilities;
import com.evtenia.commons.file.FileInterface;
import com.evtenia.commons.xmlbeans.BeanConfig;
import com.evtenia.commons.xmlbeans.XMLBeanDecoder;
import com.evtenia.dpa.email.mailers.FailedMonitorEmail;
import com.evtenia.dpa.services.SystemSession;
import com.evtenia.dpa.util.FileList;
import com.evtenia.ga.core.monitors.Action;
import com.evtenia.ga.core.monitors.MonitorAPI;
import com.evtenia.ga.core.monitors.MonitorDefinition;
import com.evtenia.ga.data.db.monitors.MonitorVO;

import java.text.MessageFormat;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class AgentMonitorWorker extends MonitorRunnable {

	private static final Logger LOGGER = LoggerFactory.getLogger(AgentMonitorWorker.class);

	private String agentName = null;
	/**
	 * Fire time given by the caller; recorded through MonitorAPI before the action runs.
	 */
	private long fireTime = 0;
    /**
     * Files handed in by the caller and returned unchanged by getFileList.
     */
    private FileList<? extends FileInterface> outputFileList = null;

	public AgentMonitorWorker(int agentId,
			String agentName, MonitorVO submittedMonitor, long startTime, long fireTime,
			FileList<? extends FileInterface> outputFileList) {
		super(submittedMonitor, agentId);

		this.agentName = agentName;
		// startTime comes from the caller, not from when run begins.
		this.startTime = startTime;
		this.fireTime = fireTime;
		this.outputFileList = outputFileList;
	}

	public void run() {
		Action action;

		XMLBeanDecoder decoder = new XMLBeanDecoder();
		decoder.setConfig(BeanConfig.getDefaultConfig());
		decoder.setAliasMap(MonitorUtilities.DECODE_ALIAS_MAP);

		try {
			action = (Action)decoder.decode(submittedMonitor.getActionXml());
			// Recorded before execute, so the fire is stored even when the action then fails.
			MonitorAPI.updateActionFired(new SystemSession(), submittedMonitor, fireTime);
			action.execute(this);
		}

		catch (Exception e) {

			String s = MessageFormat.format(
					MonitorRuntimeMessages.getSystemString("error.monitorException"),
					new Object[] { submittedMonitor.getName(), e.getMessage() });

			LOGGER.error(s, e);

			this.exception = new MonitorException(e.getMessage());
			this.sendFailureNotification();
		}
		finally {
		    // In finally, so the agent's monitor is reported finished on success and on failure
		    // alike.
		    MonitorAPI.agentMonitorFinished(this.agentId, this.submittedMonitor.getId());
	    }
	}

	/**
	 * The failure list comes from the stored definition XML, since this worker loads no
	 * definition. endTime is set first for the email. No mail goes out when the list is empty, and
	 * any error is only logged so run's finally block still runs.
	 */
	protected void sendFailureNotification() {
		this.endTime = System.currentTimeMillis();

		try {
			XMLBeanDecoder decoder = new XMLBeanDecoder();
			decoder.setConfig(BeanConfig.getDefaultConfig());
			decoder.setAliasMap(MonitorUtilities.DECODE_ALIAS_MAP);

			MonitorDefinition monitorDefinition = (MonitorDefinition)decoder.decode(submittedMonitor.getMonitorDefinitionXml());
			monitorDefinition.deflateXML();

			this.onFailureEmails = monitorDefinition.getOnFailureEmailList();

			if(!StringUtilities.isEmpty(this.onFailureEmails)) {
				FailedMonitorEmail email = new FailedMonitorEmail(this);
				email.send();

				String s = MessageFormat.format(
						MonitorRuntimeMessages.getSystemString("info.email.onFailure"),
						new Object[] { this.submittedMonitor.getName() });

				LOGGER.info(s);
			}
		}

		catch (Throwable t) {

			String s = MessageFormat.format(
					MonitorRuntimeMessages.getSystemString("error.email.onFailure"),
					new Object[] { this.submittedMonitor.getName() });
			LOGGER.error(s, t);
		}
	}

	public FileList<? extends FileInterface> getFileList() {
		return this.outputFileList;
	}
	
	public String getAgentName() {
		return agentName;
	}
}

/*
 * Handles an agent's report that one of its monitors fired. run acknowledges the request straight
 * away, loads the monitor by id and builds a monitor runnable over the files the agent reported.
 * Project-call monitors are submitted to the monitor runtime; other actions are recorded as fired
 * and executed in this thread with that runnable. createMonitorRunnable turns the reported file
 * map into a file list whose entry type depends on the monitor type.
 */
package com.evtenia.ga.agent.worker.control;

import com.evtenia.agent.common.messages.BasicReply;
import com.evtenia.agent.common.messages.FileProperties;
import com.evtenia.agent.common.messages.FireMonitorRequest;
import com.evtenia.commons.file.BaseFile;
import com.evtenia.commons.file.FileSystemException;
import com.evtenia.commons.xmlbeans.BeanConfig;
import com.evtenia.commons.xmlbeans.DecodingException;
import com.evtenia.commons.xmlbeans.XMLBeanDecoder;
import com.evtenia.dpa.services.SystemSession;
import com.evtenia.dpa.util.FileList;
import com.evtenia.ga.agent.worker.AbstractServerRequestWorker;
import com.evtenia.ga.core.filesystem.AgentFile;
import com.evtenia.ga.core.monitors.ActionType;
import com.evtenia.ga.core.monitors.CallAgentProjectAction;
import com.evtenia.ga.core.monitors.MonitorAPI;
import com.evtenia.ga.core.monitors.MonitorDefinition;
import com.evtenia.ga.core.monitors.MonitorType;
import com.evtenia.ga.core.monitors.runtime.AgentMonitorWorker;
import com.evtenia.ga.core.monitors.runtime.MonitorRunnable;
import com.evtenia.ga.core.monitors.runtime.MonitorRuntime;
import com.evtenia.ga.core.monitors.runtime.MonitorUtilities;
import com.evtenia.ga.data.db.monitors.MonitorVO;
import com.evtenia.ga.projects.tasks.ftp.RemoteFile;

import io.netty.channel.Channel;

import java.util.Map;
import java.util.Set;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class FireAgentMonitorWorkerV1 extends AbstractServerRequestWorker {

	private final static Logger LOGGER = LoggerFactory.getLogger(FireAgentMonitorWorkerV1.class);
	
	private FireMonitorRequest request = null;
	
	public FireAgentMonitorWorkerV1(Channel requestChannel, FireMonitorRequest request) {
		super(requestChannel);
		this.request = request;
	}

	@Override
	public void run() {
		LOGGER.debug("Received message to fire monitor '" + this.request.getMonitorId() + "'");
		try {
			// The acknowledgement goes out before any lookup, so the agent receives this success
			// reply even when later steps fail.
			BasicReply reply = new BasicReply(this.request, (byte) 0, 
					"Request Received");
			this.sendMessage(reply);
			MonitorVO monitor = new MonitorVO();
			monitor.setId(this.request.getMonitorId());
			// Only the id is set on the object passed in; the filled monitor comes back from
			// getDetails.
			monitor = MonitorAPI.getDetails(new SystemSession(), monitor);
			MonitorRunnable runnable = this.createMonitorRunnable(monitor);
			// Project calls are handed to the monitor runtime instead of running in this thread
			if (monitor.getActionType().equals(ActionType.CALL_PROJECT))
				MonitorRuntime.getInstance().submitAgentMonitor(runnable);
			else {
				// Only this branch records the action as fired, using the fire time from the
				// request.
				MonitorAPI.updateActionFired(new SystemSession(), monitor, this.request.getFireTime());
				XMLBeanDecoder decoder = new XMLBeanDecoder();
				decoder.setConfig(BeanConfig.getDefaultConfig());
				decoder.setAliasMap(MonitorUtilities.DECODE_ALIAS_MAP);
				// The action XML is decoded with the same config and alias map used for the
				// monitor definition.
				CallAgentProjectAction action = (CallAgentProjectAction)decoder.decode(monitor.getActionXml());
				// The action runs for the agent that fired the monitor
				action.setAgentId(this.agentSession.getAgentId());
				action.execute(runnable);
			}
		} catch (Exception  e) {
			// Any failure in run, including the acknowledgement or the lookup, reports the monitor
			// as finished for this agent and monitor id before logging.
			MonitorAPI.agentMonitorFinished(agentSession.getAgentId(), request.getMonitorId());
			LOGGER.error("Error processing request: " + this.request.toString(), e);
		}
	}
	
	/**
	 * Decodes the monitor definition for its folder and turns each reported file into a list
	 * entry. It returns an AgentMonitorWorker holding the agent id and name, the monitor, the
	 * start and fire times and that list; decoding and file system errors pass up to run.
	 */
	private MonitorRunnable createMonitorRunnable(MonitorVO monitor) throws DecodingException, FileSystemException {
		Map<String, FileProperties> agentFiles = request.getFiles();
		XMLBeanDecoder decoder = new XMLBeanDecoder();
		decoder.setConfig(BeanConfig.getDefaultConfig());
		decoder.setAliasMap(MonitorUtilities.DECODE_ALIAS_MAP);
		MonitorDefinition monitorDef = (MonitorDefinition)decoder.decode(monitor.getMonitorDefinitionXml());
		if  (monitor.getMonitorType().equals(MonitorType.FILE))  {
			String URI = "agent://" + this.agentSession.getAgentName();
			// Resource folders need a leading slash
			if  (monitorDef.getFolder().contains("resource:"))
				URI += "/";
			AgentFile baseDir = new AgentFile(monitor.getDomainId(), URI + monitorDef.getFolder());
			FileList list = new FileList(agentFiles.size());
			for (String key : agentFiles.keySet()) {
				String fileURI = URI + key;
				BaseFile file = new AgentFile(monitor.getDomainId(), 
						fileURI, agentFiles.get(key));
				file.setBaseDir(baseDir);
				list.add(file);
			}	
			return new AgentMonitorWorker(this.agentSession.getAgentId(), this.agentSession.getAgentName(), 
					monitor, this.request.getStartTime(), this.request.getFireTime(), list);						
		} else {
			// Not a file monitor, so the files are represented as RemoteFiles
			FileList fileList = new FileList(agentFiles.size());
			for (String key : agentFiles.keySet()) {
				// Each entry is built from the key plus the size, last-modified time and directory
				// flag in its properties. Each one gets its own base-dir object for the monitor
				// folder.
				RemoteFile file = new RemoteFile(key, 
						agentFiles.get(key).getSize(), agentFiles.get(key).getLastModified(), 
						agentFiles.get(key).isDirectory());
				file.setBaseDir(new RemoteFile(monitorDef.getFolder(), true));
				fileList.add(file);
			}
			return new AgentMonitorWorker(this.agentSession.getAgentId(), this.agentSession.getAgentName(), 
					monitor, this.request.getStartTime(), this.request.getFireTime(), fileList);
		}
	}	
}

/*
 * Appends one line of an agent's upgrade progress to the log file the request names. It does so
 * only when that file lies inside the agent's own folder, agents/upgrades/<agent id>, under the
 * configured logs directory. Any failure, including a rejected path, is only logged, and no reply
 * is sent.
 */
package com.evtenia.ga.agent.worker.upgrade;

import com.evtenia.agent.common.messages.UpgradeMessageRequest;
import com.evtenia.commons.io.IOUtils;
import com.evtenia.dpa.j2ee.forms.admin.LogManagerSettings;
import com.evtenia.ga.agent.worker.AbstractServerRequestWorker;
import com.evtenia.ga.core.filesystem.GAFileUtilities;
import com.evtenia.ga.data.agent.AgentVO;

import io.netty.channel.Channel;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.nio.file.Path;

public class UpgradeMessageRequestWorkerV1 extends AbstractServerRequestWorker {

	private UpgradeMessageRequest request=null;
	
	public UpgradeMessageRequestWorkerV1(Channel channel, UpgradeMessageRequest request) {
		
		super(channel);
		this.request=request;
	}

	@Override
	public void run() {
		
		FileWriter writer=null;
		
		try {
			
			File logFile=GAFileUtilities.resolveFile(request.getLogFile());
			
			AgentVO agent=getAgentByFingerprint();
			File upgradeLogDir=LogManagerSettings.getInstance().getLogsDirectory();
			File agentsDir=new File(upgradeLogDir,"agents/upgrades");
			File dir=new File(agentsDir,Integer.toString(agent.getId()));
			
			if(!isWithinDirectory(logFile,dir)) {
				
				throw new IOException("Invalid agent upgrade log file : "+request.getLogFile());
			}
			
			writer=new FileWriter(logFile,true);
			
			writer.write(request.getMessage());
			writer.write(System.lineSeparator());
			
		}catch(Exception e) {
			
			LOGGER.error("Error logging agent upgrade message : "+request.getMessage(),e);
			
		}finally {
			
			// The writer is opened in append mode, and closing it here covers both the success and
			// the error paths.
			IOUtils.closeQuietly(writer);
		}
	}
	
	/**
	 * Both paths are made canonical first so that ".." segments and symbolic links are resolved
	 * before comparing. Path.startsWith compares whole name elements, so ".../upgrades/12" does
	 * not contain ".../upgrades/123/x.log". The folder itself is refused as a target.
	 */
	private static boolean isWithinDirectory(File file, File dir) throws IOException {
		
		Path filePath=file.getCanonicalFile().toPath();
		Path dirPath=dir.getCanonicalFile().toPath();
		return filePath.startsWith(dirPath) && !filePath.equals(dirPath);
	}
}

/*
 * Creates a fresh, uniquely named log file for an agent's upgrade and replies with its absolute
 * path. The folder used, agents/upgrades/<agent id> under the logs directory, is the same one
 * UpgradeMessageRequestWorkerV1 requires message log paths to lie in. On any error, a BasicReply
 * with status -11 and the exception message is sent instead.
 */
package com.evtenia.ga.agent.worker.upgrade;

import com.evtenia.agent.common.messages.BasicReply;
import com.evtenia.agent.common.messages.UpgradeStartedReply;
import com.evtenia.agent.common.messages.UpgradeStartedRequest;
import com.evtenia.commons.util.Version;
import com.evtenia.dpa.j2ee.forms.admin.LogManagerSettings;
import com.evtenia.ga.agent.worker.AbstractServerRequestWorker;
import com.evtenia.ga.data.agent.AgentVO;

import io.netty.channel.Channel;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;

public class UpgradeStartedRequestWorkerV1 extends AbstractServerRequestWorker {

	private UpgradeStartedRequest request=null;
	
	public UpgradeStartedRequestWorkerV1(Channel channel, UpgradeStartedRequest request
			) {
		
		super(channel);
		this.request=request;
	}

	@Override
	public void run() {
		
		try {
			
			AgentVO agent=getAgentByFingerprint();
			
			//Prepare the folder
			File upgradeLogDir=LogManagerSettings.getInstance().getLogsDirectory();
			File agentsDir=new File(upgradeLogDir,"agents/upgrades");
					
			File dir=new File(agentsDir,Integer.toString(agent.getId()));
			if(!dir.exists()) {
				
				dir.mkdirs();
			}
			
			//Create the file
			SimpleDateFormat df=new SimpleDateFormat("yyyyMMdd");
			Version version=new Version(request.getUpgradeToVersion());
			
			// The name joins the target version without dots and the current date formatted as
			// yyyyMMdd.
			String baseName="upgrade_"+version.getValueNoDots()+"_"+df.format(new Date());
			String fileExtension=".log";
			
			File logFile=new File(dir,baseName+fileExtension);
			
			int i=1;
			
			// Keeps an earlier log for the same version and day from being reused. If base.log
			// exists it tries base_1.log, then base_2.log, and so on until a name is free.
			while(logFile.exists()) {
				
				logFile=new File(dir,baseName+"_"+(i++)+fileExtension);
			}
			
			logFile.createNewFile();
			
			UpgradeStartedReply reply=
					new UpgradeStartedReply(request, (byte) 0, "Log file initiated",
							true,logFile.getAbsolutePath());
			sendMessage(reply);
			
		}catch(Exception e) {
			
			LOGGER.error("Error getting agent upgrade log file",e);
			BasicReply reply=new BasicReply(request,(byte) -11,e.getMessage());
			sendMessage(reply);
		}
	}
}

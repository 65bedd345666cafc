/*
 * Writes security configuration XML from a SaveSecurityXmlMessage to config/security.xml, after
 * copying the existing file into a backups folder next to it. The backup and the write run under
 * the inherited lock. A backup failure returns an error response before anything is written. After
 * a write attempt, successful or not, the global security settings are reloaded from what is on
 * disk. Messages come from SecurityConfigMessages system strings, with no per-user locale.
 */
package com.evtenia.dpa.system.workers;

import com.evtenia.commons.file.FileUtilities;
import com.evtenia.dpa.DPASettings;
import com.evtenia.dpa.Message;
import com.evtenia.dpa.system.messages.SaveSecurityXmlMessage;
import com.evtenia.dpa.system.messages.SystemMessage;
import com.evtenia.dpa.util.SystemInfo;
import com.evtenia.ga.core.filesystem.GAFileUtilities;
import com.evtenia.ga.core.settings.SecurityConfigMessages;
import com.evtenia.security.settings.SecuritySettingsAPI;

import java.io.File;
import java.io.IOException;
import java.text.MessageFormat;
import java.text.SimpleDateFormat;
import java.util.Date;

import org.jgroups.util.RspList;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class SaveSecurityXMLWorker extends AbstractSystemWorker {
	private static Logger LOGGER = LoggerFactory.getLogger(SaveSecurityXMLWorker.class);

	private SaveSecurityXMLWorker() {
        super("Save Security XML");
    }

	private static class SaveSecurityXMLWorkerHolder {
        public static final SaveSecurityXMLWorker INSTANCE = new SaveSecurityXMLWorker();
    }

	public static final SaveSecurityXMLWorker getInstance() {
        return SaveSecurityXMLWorkerHolder.INSTANCE;
    }

	@Override
	public WorkerResponse execute(SystemMessage message) {
		SaveSecurityXmlMessage xmlMessage = (SaveSecurityXmlMessage) message;
		WorkerResponse response = new WorkerResponse();
		File destinationFile = GAFileUtilities.resolveConfigFile("config"+File.separator+"security.xml");
		synchronized (lock) {
			try {
				backupFile(destinationFile);
			} catch (Exception e1) {
				LOGGER.error(e1.getMessage(), e1);
				response.setMessage(new Message(Message.Severity.ERROR, SecurityConfigMessages.getSystemString("error.backupFailed") + " " + e1.getMessage()));
				response.setException(e1);
				return response;
			}

			try {
				FileUtilities.saveFileContents(destinationFile, xmlMessage.getXml(), DPASettings.getCurrentSettings().getCharacterEncoding());
				// The first message is a log-only audit line naming the current user and the
				// sending node; its .clustered variant is picked when clustering is on.
				String msg = "log.save";
				if(SystemInfo.isClusterEnabled())
					msg += ".clustered";
				msg = MessageFormat.format(SecurityConfigMessages.getSystemString(msg), xmlMessage.getCurrentUser(), xmlMessage.getSender());
				LOGGER.info(msg);

				// The second message is the one returned to the caller, filled with this node's
				// name as {0}.
				msg = "info.save";
				if(SystemInfo.isClusterEnabled())
					msg += ".clustered";
				msg = MessageFormat.format(SecurityConfigMessages.getSystemString(msg), SystemInfo.getName());
				LOGGER.info(msg);
				response.setMessage(new Message(Message.Severity.INFO, msg));

			} catch (Exception e) {
				LOGGER.error(e.getMessage(), e);
				// Unlike the gateway and service workers, a failed write here also returns a
				// localized error message, with the exception text as {0}.
				String msg2 = MessageFormat.format(SecurityConfigMessages.getSystemString("error.save"), e.getMessage());
				response.setMessage(new Message(Message.Severity.ERROR, msg2));
				response.setException(e);
			}
			finally {
                // Runs after both success and failure of the write, but not after a failed backup,
                // because that path returns from the earlier try, which lies outside this block.
                SecuritySettingsAPI.refreshGlobalSecuritySettings();
            }
		}
		return response;
	}

	private void backupFile(File destinationFile) throws IOException {
		File configDirectory = destinationFile.getParentFile();
		File backupDirectory = new File(configDirectory, "backups");
		if (!backupDirectory.exists())
			backupDirectory.mkdir();

		// The timestamp goes down to the second: security-, then year-month-day-hour-minute-second
		// joined by dashes, then .xml. autoRename is called only when that exact name already
		// exists.
		SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd-HH-mm-ss");
		String backupFileName = "security-" + formatter.format(new Date()) + ".xml";

		File backupFile = new File(backupDirectory, backupFileName);
		if (backupFile.exists())
			backupFile = FileUtilities.autoRename(backupFile);
		FileUtilities.copy(destinationFile, backupFile);

		String msg = MessageFormat.format(SecurityConfigMessages.getSystemString("info.backup"), backupFile);
		LOGGER.info(msg);
	}

	@Override
	public WorkerResponse processResponse(RspList<Object> responses) {
		return null;
	}
}

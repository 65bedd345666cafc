/*
 * Saves the XML for one configured service, named by the service code in a SaveServiceXmlMessage,
 * over that service's file. It first backs up the current file into a sibling backups folder. The
 * service file is resolved before taking the inherited lock, so a lookup failure returns at once
 * with only the exception set. Inside the lock the backup must succeed before the write is tried,
 * and a failed backup returns an error message with the old file untouched. processResponse
 * collapses the cluster replies into one WorkerResponse.
 */
package com.evtenia.dpa.system.workers;

import com.evtenia.commons.file.FileUtilities;
import com.evtenia.dpa.DPASettings;
import com.evtenia.dpa.Message;
import com.evtenia.dpa.system.SystemUtilities;
import com.evtenia.dpa.system.messages.SaveServiceXmlMessage;
import com.evtenia.dpa.system.messages.SystemMessage;
import com.evtenia.dpa.util.SystemInfo;
import com.evtenia.ga.ui.admin.services.config.ConfigureServerMessages;

import java.io.File;
import java.io.IOException;
import java.text.MessageFormat;
import java.text.SimpleDateFormat;
import java.util.Date;

import org.jgroups.util.RspList;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class SaveServiceXmlWorker extends AbstractSystemWorker {
    private static Logger LOGGER = LoggerFactory.getLogger(SaveServiceXmlWorker.class);

    private SaveServiceXmlWorker() {
        super("Save Service XML");
    }

    private static class SaveServiceXmlWorkerHolder {
        public static final SaveServiceXmlWorker INSTANCE = new SaveServiceXmlWorker();
    }

    public static final SaveServiceXmlWorker getInstance() {
        return SaveServiceXmlWorkerHolder.INSTANCE;
    }

    @Override
    public WorkerResponse execute(SystemMessage message) {
        SaveServiceXmlMessage xmlMessage = (SaveServiceXmlMessage) message;
        WorkerResponse response = new WorkerResponse();
        File destinationFile = null;
        try {
            // Any exception from resolving the service code is caught here and ends the request
            // before a backup or write happens.
            destinationFile = SystemUtilities.getServiceFile(xmlMessage.getServiceCode());
        } catch (Exception e) {
            LOGGER.error(e.getMessage(), e);
            response.setException(e);
            return response;
        }
        synchronized (lock) {
            try {
                backupFile(destinationFile);
            } catch (Exception e1) {
                LOGGER.error(e1.getMessage(), e1);
                // The backup error text is the system string, then a space, then the exception
                // message.
                response.setMessage(new Message(Message.Severity.ERROR, ConfigureServerMessages.getSystemString("error.backupFailed") + " " + e1.getMessage()));
                response.setException(e1);
                return response;
            }

            try {
                FileUtilities.saveFileContents(destinationFile, xmlMessage.getXml(), DPASettings.getCurrentSettings().getCharacterEncoding());
                String msg = "info.updatedSuccessfully";
                if(SystemInfo.isClusterEnabled())
                    msg += ".clustered";
                // The service label fills both {0} and {1} and the node name fills {2}, so the
                // pattern can use the label twice.
                msg = MessageFormat.format(ConfigureServerMessages.getSystemString(msg), xmlMessage.getServiceLabel(), xmlMessage.getServiceLabel(), SystemInfo.getName());
                LOGGER.info(msg);
                response.setMessage(new Message(Message.Severity.INFO, msg));
            } catch (Exception e) {
                LOGGER.error(e.getMessage(), e);
                // A write failure is logged and returned as an exception, with no user-facing
                // message.
                response.setException(e);
            }
        }
        return response;
    }


    private void backupFile(File destinationFile) throws IOException {
        File configDirectory = destinationFile.getParentFile();
        File backupDirectory = new File(configDirectory, "backups");
        if (!backupDirectory.exists())
            backupDirectory.mkdir();

        String fileName = destinationFile.getName();
        // Takes the name up to its first dot, so service.cfg.xml becomes service. A dotless name
        // makes substring throw, and execute reports that as a failed backup.
        String actualFileName = fileName.substring(0, fileName.indexOf('.'));
        SimpleDateFormat formatter = new SimpleDateFormat("yyyyMMdd");
        // A yyyyMMdd stamp repeats within a day; the name is always passed through autoRename
        // before the copy.
        String backupFileName = actualFileName + formatter.format(new Date()) + ".xml";
        File backupFile = new File(backupDirectory, backupFileName);
        backupFile = FileUtilities.autoRename(backupFile);
        FileUtilities.copy(destinationFile, backupFile);
    }


    @Override
    public WorkerResponse processResponse(RspList<Object> responses) {
        return SystemWorkerUtilities.processSingleResponse(responses, getWorkerName());
    }

}

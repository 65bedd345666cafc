/*
 * Saves gateway configuration XML from a SaveGatewayXmlMessage to the gateway config file. Before
 * writing, it copies the current file into a backups folder beside it. execute runs the backup and
 * the write under the inherited lock, so two saves can't interleave. If the backup fails it stops
 * before writing, which leaves the old file intact. The result is a WorkerResponse carrying a
 * localized message and any exception, and processResponse reduces the cluster replies for this
 * worker to one such response.
 */
package com.evtenia.dpa.system.workers;

import com.evtenia.commons.file.FileUtilities;
import com.evtenia.dpa.DPASettings;
import com.evtenia.dpa.Message;
import com.evtenia.dpa.system.messages.SaveGatewayXmlMessage;
import com.evtenia.dpa.system.messages.SystemMessage;
import com.evtenia.dpa.util.SystemInfo;
import com.evtenia.ga.core.gateway.GatewayConfigurationLoader;
import com.evtenia.ga.core.gateway.GatewayMessages;

import java.io.File;
import java.io.IOException;
import java.text.MessageFormat;
import java.text.SimpleDateFormat;
import java.util.Date;

import org.jgroups.util.RspList;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class SaveGatewayXmlWorker extends AbstractSystemWorker {
    private static Logger LOGGER = LoggerFactory.getLogger(SaveGatewayXmlWorker.class);

    private SaveGatewayXmlWorker() {
        super("Save Gateway XML");
    }

    /**
     * Holder idiom: the JVM creates INSTANCE only when getInstance first touches this class, which
     * gives one lazily built, thread-safe worker.
     */
    private static class SaveGatewayXmlWorkerHolder {
        public static final SaveGatewayXmlWorker INSTANCE = new SaveGatewayXmlWorker();
    }

    public static final SaveGatewayXmlWorker getInstance() {
        return SaveGatewayXmlWorkerHolder.INSTANCE;
    }

    @Override
    public WorkerResponse execute(SystemMessage message) {
        SaveGatewayXmlMessage xmlMessage = (SaveGatewayXmlMessage) message;
        WorkerResponse response = new WorkerResponse();
        File destinationFile = GatewayConfigurationLoader.CONFIG_FILE;
        synchronized (lock) {
            try {
                backupFile(destinationFile);
            } catch (Exception e1) {
                LOGGER.error(e1.getMessage(), e1);
                // The backup failure message is localized with the requesting user's session
                // locale and has the exception text appended after a space.
                response.setMessage(new Message(Message.Severity.ERROR, GatewayMessages.getUIString("error.backupFailed", xmlMessage.getUserSession().getLocale()) + " " + e1.getMessage()));
                response.setException(e1);
                return response;
            }

            try {
                FileUtilities.saveFileContents(destinationFile, xmlMessage.getXml(), DPASettings.getCurrentSettings().getCharacterEncoding());
                String msg = null;
                // Key choice: an edit reports updatedSuccessfully and anything else reports
                // updatedSuccessfullyNoRestart. Either gets a .clustered suffix when clustering is
                // on, so four keys are possible.
                if(xmlMessage.isEdit()) {
                    msg = "info.updatedSuccessfully";
                    if(SystemInfo.isClusterEnabled())
                        msg += ".clustered";
                }
                else {
                    msg = "info.updatedSuccessfullyNoRestart";
                    if(SystemInfo.isClusterEnabled())
                        msg += ".clustered";
                }

                // The chosen pattern is filled with this node's name as argument {0}.
                msg = MessageFormat.format(GatewayMessages.getUIString(msg, xmlMessage.getUserSession().getLocale()), SystemInfo.getName());
                LOGGER.info(msg);
                response.setMessage(new Message(Message.Severity.INFO, msg));
            } catch (Exception e) {
                // A failed write sets only the exception and no user message, unlike the backup
                // failure path.
                LOGGER.error(e.getMessage(), e);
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
        // Keeps the text before the first dot, so a name like a.b.xml gives a. A name with no dot
        // makes substring throw, and execute reports that as a backup failure.
        String actualFileName = fileName.substring(0, fileName.indexOf('.'));
        SimpleDateFormat formatter = new SimpleDateFormat("yyyyMMdd");
        // The yyyyMMdd stamp changes once a day, so saves on the same day produce the same name;
        // autoRename is applied to that name before copying.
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

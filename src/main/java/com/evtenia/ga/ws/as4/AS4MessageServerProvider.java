/*
 * Supplies the server-side storage hooks for received AS4 messages, attributing each stored file
 * to the web user and session given at construction. getOutputStream tags the target file with
 * transfer info and opens a monitored, throttled stream through the stream API with the file's
 * encryption settings and AS4 content scanning. Save errors are logged and turned into an AS4
 * error, and log messages are discarded.
 */
package com.evtenia.ga.ws.as4;

import com.evtenia.commons.file.BaseFile;
import com.evtenia.commons.file.FileSystemException;
import com.evtenia.commons.file.OutputStreamOptions;
import com.evtenia.dpa.dao.WebUserVO;
import com.evtenia.dpa.services.WebUserSession;
import com.evtenia.dpa.services.contentscan.GlobalContentScanService;
import com.evtenia.dpa.services.filesystem.ServiceTransferInfo;
import com.evtenia.ga.core.as4.AS4ErrorCode;
import com.evtenia.ga.core.as4.AS4Exception;
import com.evtenia.ga.core.as4.in.AS4InMessage;
import com.evtenia.ga.core.as4.in.AS4MessageProvider;
import com.evtenia.ga.core.encfolders.EncryptedFolderCache;
import com.evtenia.ga.core.filesystem.StreamAPI;
import com.evtenia.ga.projects.tasks.as4.WhenAttachmentExists;

import java.io.IOException;
import java.io.OutputStream;

import javax.xml.soap.SOAPMessage;

import org.apache.commons.fileupload.FileItemIterator;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class AS4MessageServerProvider extends AS4MessageProvider {

    private final static Logger LOGGER = LoggerFactory.getLogger(AS4MessageServerProvider.class);
    /**
     * Owner of stored files; its ID goes into each file's transfer info.
     */
    private WebUserVO webUser =	null;
    /**
     * Session passed to the stream API each time an output stream is opened.
     */
    private WebUserSession session = null;

    public AS4MessageServerProvider(SOAPMessage soapMessage,
                                    AS4InMessage message,
                                    BaseFile tmpFile, FileItemIterator itr,
                                    WebUserVO webUser,WebUserSession session, WhenAttachmentExists condition) {

        super(soapMessage,message,tmpFile,itr,condition);

        this.webUser = webUser;
        this.session = session;
    }



    @Override
    public OutputStream getOutputStream(final BaseFile targetFile) throws FileSystemException,IOException {


        // 256 is the AS4 service code
        targetFile.setTransferInfo(new ServiceTransferInfo(targetFile.getName(), 256, webUser.getId()));

        final OutputStreamOptions options = new OutputStreamOptions();
        options.setMonitored(true);
        options.setThrottled(true);
        // Encryption info is looked up per target file, so a file in an encrypted folder is
        // written with that folder's settings.
        options.setEncryptionInfo(EncryptedFolderCache.getInstance().getEncryptionInfo(targetFile));
        return StreamAPI.getOutputStream(targetFile, session, options, GlobalContentScanService.AS4);
    }


    @Override
    public void handleSaveFileError(Exception e) throws AS4Exception {

        LOGGER.error(e.getMessage(),e);

        // The caller receives only a generic localized message under AS4ErrorCode.OTHER; the
        // exception details stay in the log.
        throw new AS4Exception(AS4ErrorCode.OTHER,AS4Messages.getString("error.savingFile"));
    }


    @Override
    public void logMessage(String message) {

    }
}

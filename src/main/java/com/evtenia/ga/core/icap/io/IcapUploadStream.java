/*
 * Streams written bytes to an ICAP scanner through a pipe that a background daemon thread reads.
 * The first write or close starts the thread, which connects to the server built from the settings
 * and passes the pipe's read end to scanFile, so scanning proceeds while data is still being
 * written. The thread stores the response or an exception in fields that the writer checks around
 * each write and again in close, which joins the thread. Connection and I/O failures also mark the
 * stream unreachable, after which writes throw the stored exception.
 */
package com.evtenia.ga.core.icap.io;

import com.evtenia.commons.StringUtilities;
import com.evtenia.commons.file.BaseFile;
import com.evtenia.commons.io.IOUtils;
import com.evtenia.commons.io.IcapUnreachableException;
import com.evtenia.commons.net.Header;
import com.evtenia.dpa.services.WebUserSession;
import com.evtenia.ga.core.expressions.AntivirusExpressionEvaluator;
import com.evtenia.ga.core.expressions.AntivirusVariableContainer;
import com.evtenia.ga.core.expressions.AntivirusVariablesFactory;
import com.evtenia.ga.core.icap.ICAPConnectionInfo;
import com.evtenia.ga.core.icap.ICAPException;
import com.evtenia.ga.core.icap.ICAPFileScanRequest;
import com.evtenia.ga.core.icap.ICAPOptions;
import com.evtenia.ga.core.icap.ICAPResponse;
import com.evtenia.ga.core.icap.ICAPServerImpl;
import com.evtenia.ga.data.db.icap.IcapHeaderVO;
import com.evtenia.ga.data.db.icap.IcapSettingsVO;
import com.evtenia.ga.service.shared.icap.data.IcapEventContext;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.PipedInputStream;
import java.io.PipedOutputStream;
import java.util.ArrayList;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class IcapUploadStream extends OutputStream {

    private static Logger LOGGER = LoggerFactory.getLogger(IcapUploadStream.class);

    /**
     * Write end of the pipe, created and connected by the Uploader constructor.
     */
    private PipedOutputStream out = null;

    /**
     * Makes sure the upload thread is started once, by whichever of write or close comes first.
     */
    private boolean open = false;

    /**
     * Written by the upload thread and read by the writing thread to report scan failures.
     */
    private IOException exception = null;

    private boolean unreachable = false;

    private ICAPResponse icapResponse = null;

    private Uploader uploader = null;

    private IcapSettingsVO settings = null;

    private BaseFile file = null;

    private WebUserSession session = null;

    public IcapUploadStream(IcapSettingsVO settings, BaseFile file, WebUserSession session) {

        this.settings = settings;
        this.file = file;
        this.session = session;
    }

    /*
     * (non-Javadoc)
     * 
     * @see java.io.OutputStream#write(int)
     */
    @Override
    public void write(int b) throws IOException {

        write(new byte[] { (byte) b }, 0, 1);
    }

    /*
     * (non-Javadoc)
     * 
     * @see java.io.OutputStream#write(byte[])
     */
    @Override
    public void write(byte[] b) throws IOException {

        write(b, 0, b.length);
    }

    /*
     * (non-Javadoc)
     * 
     * @see java.io.OutputStream#write(byte[], int, int)
     */
    @Override
    public void write(byte[] b, int off, int len) throws IOException {

        if (unreachable) {
            if (exception != null)
                throw exception;
            else
                return;
        }

        // The pipe exists only after open, so this must run before any write to out.
        if (!open)
            open();

        // A scan that already failed stops the write before more data is pushed into the pipe.
        if (exception != null)
            throw exception;

        try {
            // The pipe write blocks while the pipe buffer is full until the upload thread reads;
            // if that thread has closed the read end, this fails, and the stored exception is
            // preferred because it carries the scan failure.
            out.write(b, off, len);
        } catch (IOException e) {
            if (exception != null)
                throw exception;
            else
                throw e;
        }

        if (exception != null)
            throw exception;
    }

    /*
     * (non-Javadoc)
     * 
     * @see java.io.OutputStream#close()
     */
    @Override
    public void close() throws IOException {

        // A close with no prior write still starts the scan, so an empty file is sent as zero
        // bytes.
        if (!open)
            open();
        
        // Closing the write end gives the reader end of stream so scanFile can finish; join then
        // waits for the response or exception. An interrupt ends the wait early, and the fields
        // may not yet hold the result.
        out.close();
        try {
            uploader.join();
        } catch (InterruptedException e) {
            //nothing to do
        }

        if (exception != null)
            throw exception;
    }

    /**
     * @return the icapResponse
     */
    public ICAPResponse getIcapResponse() {
        return icapResponse;
    }
    
    public IOException getException() {
        return exception;
    }

    private void open() throws IOException {
        // Creating the Uploader connects the pipe and sets out on the calling thread before start;
        // the daemon flag keeps the thread from holding the JVM open.
        uploader = new Uploader();
        uploader.setName("ICAPUploader-" + file.getName());
        uploader.setDaemon(true);
        uploader.start();
        open = true;
    }

    private class Uploader extends Thread {

        private InputStream in = null;

        private Uploader() throws IOException {

            super();
            out = new PipedOutputStream();
            in = new PipedInputStream();
            out.connect((PipedInputStream) in);
        }

        @Override
        public void run() {

            ICAPServerImpl server = null;

            try {
                ICAPOptions options = new ICAPOptions();
                options.setPreviewEnabled(settings.isPreviewEnabled());
                // Preview follows the settings, with a preview size of zero.
                options.setPreviewSize(0);
                options.setSupportsRespmod(true);

                try {
                    server = new ICAPServerImpl(getConnectionInfo());
                    server.initialize();
                    server.connect();
                    server.setOptions(options);
                } catch (ICAPException e) {
                    // Failures while initializing, connecting or sending options are rethrown as
                    // IcapUnreachableException so they are handled as an unreachable server.
                    throw new IcapUnreachableException(e.getMessage(), e);
                }

                ICAPFileScanRequest requestInfo = server.buildFileScanRequest(file.getName());

                // scanFile reads the pipe until the writer closes its end.
                icapResponse = server.scanFile(requestInfo, in);
            } catch (IcapUnreachableException e) {
                LOGGER.error(e.getMessage(), e);
                unreachable = true;
                exception = e;
            } catch (IOException e) {
                LOGGER.error(e.getMessage(), e);
                unreachable = true;
                exception = new IcapUnreachableException(e.getMessage(), e);
            } catch (Exception e) {
                LOGGER.error(e.getMessage(), e);
                exception = new IOException(e.getMessage(), e);
            } finally {
                // Closing the read end makes later pipe writes fail instead of blocking forever.
                IOUtils.closeQuietly(in);
                if (server != null)
                    server.disconnect();
            }
        }

        private ICAPConnectionInfo getConnectionInfo() {

            // Each non-empty setting is an expression evaluated against variables built from the
            // session and file; empty settings leave the value null.
            AntivirusVariableContainer container = AntivirusVariablesFactory.loadValuedVariables(new IcapEventContext(session, file));

            String icapUrl = settings.getIcapUrl();

            String requestHost = null;
            String clientIp = null;
            String serverIp = null;
            String subscriberId = null;
            String authenticatedUser = null;
            String authenticatedGroups = null;
            String contentType = null;

            if (StringUtilities.isNotEmpty(settings.getRequestHost())) {
                requestHost = AntivirusExpressionEvaluator.evaluate(settings.getRequestHost(), container, false);
            }

            if (StringUtilities.isNotEmpty(settings.getClientIp())) {
                clientIp = AntivirusExpressionEvaluator.evaluate(settings.getClientIp(), container, false);
            }

            if (StringUtilities.isNotEmpty(settings.getServerIp())) {
                serverIp = AntivirusExpressionEvaluator.evaluate(settings.getServerIp(), container, false);
            }

            if (StringUtilities.isNotEmpty(settings.getSubscriberId())) {
                subscriberId = AntivirusExpressionEvaluator.evaluate(settings.getSubscriberId(), container, false);
            }

            if (StringUtilities.isNotEmpty(settings.getAuthenticatedUser())) {
                authenticatedUser = AntivirusExpressionEvaluator.evaluate(settings.getAuthenticatedUser(), container, false);
            }

            if (StringUtilities.isNotEmpty(settings.getAuthenticatedGroups())) {
                authenticatedGroups = AntivirusExpressionEvaluator.evaluate(settings.getAuthenticatedGroups(), container, false);
            }

            if (StringUtilities.isNotEmpty(settings.getContentType())) {
                contentType = AntivirusExpressionEvaluator.evaluate(settings.getContentType(), container, false);
            }

            List<Header> customHeaders = new ArrayList<>();

            String headerName = null;
            String headerValue = null;

            // Header names are used as they are; an empty header value stays "" and is not
            // evaluated.
            for (IcapHeaderVO icapHeader : settings.getCustomHeaders()) {
                headerName = icapHeader.getHeaderName();
                headerValue = "";
                if (StringUtilities.isNotEmpty(icapHeader.getHeaderValue())) {
                    headerValue = AntivirusExpressionEvaluator.evaluate(icapHeader.getHeaderValue(), container, false);
                }
                customHeaders.add(new Header(headerName, headerValue));
            }

            ICAPConnectionInfo connectionInfo = new ICAPConnectionInfo(icapUrl, requestHost, clientIp, serverIp, subscriberId,
                    authenticatedUser, authenticatedGroups, contentType);
            connectionInfo.setCustomHeaders(customHeaders);

            return connectionInfo;
        }
    }

}

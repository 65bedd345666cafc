/*
 * Tracks one open SFTP file handle and builds buffered input or output streams on its service file
 * when asked. Callers set the offset before calling openInputStream or openOutputStream, because
 * each open copies the offset into its stream options at that moment. Each getter returns null
 * until its matching open call has run. The firstAccess flag starts true and is left for callers
 * to clear. close releases both streams.
 */
package com.evtenia.dpa.services.filesystem.sftp;

import com.evtenia.commons.file.FileSystemException;
import com.evtenia.commons.file.InputStreamOptions;
import com.evtenia.commons.file.OutputStreamOptions;
import com.evtenia.commons.io.IOUtils;
import com.evtenia.dpa.services.WebUserSession;
import com.evtenia.dpa.services.contentscan.GlobalContentScanService;
import com.evtenia.dpa.services.filesystem.ServiceFile;
import com.evtenia.dpa.services.filesystem.ServiceTransferInfo;
import com.evtenia.ga.core.encfolders.EncryptedFolderCache;
import com.evtenia.ga.core.filesystem.StreamAPI;
import com.maverick.util.UnsignedInteger32;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class OpenSftpFile implements OpenFile{

    private ServiceFile file = null;

    private SFTPOutputStream outputStream = null;

    private InputStream inputStream = null;

    private UnsignedInteger32 flags = null;

    private String path = null;

    /**
     * Start position passed to the next stream opened; changing it afterwards does not move a
     * stream that is already open.
     */
    private long offset = 0L;

    private boolean firstAccess = false;

    /**
     * Boxed, but always set from an int in the constructor, so the intValue calls below always
     * have a value.
     */
    private Integer bufferSize = null;

    private WebUserSession session = null;

    public OpenSftpFile(ServiceFile file,
                        UnsignedInteger32 flags,
                        String path,
                        int bufferSize,
                        WebUserSession session) {
        this.file = file;
        this.flags = flags;
        this.path = path;
        this.firstAccess = true;
        this.bufferSize = bufferSize;
        this.session = session;
    }

    public ServiceFile getFile() {
        return file;
    }

    public SFTPOutputStream getOutputStream()
            throws IOException {
        return outputStream;
    }

    public void openOutputStream()
            throws IOException {
        OutputStreamOptions options = new OutputStreamOptions();
        options.setOffset(offset);
        options.setMonitored(true);
        options.setThrottled(true);
        try {
            // Encryption details come from the shared cache for this file; a FileSystemException
            // is rethrown as IOException with the same message and cause.
            options.setEncryptionInfo(EncryptedFolderCache.getInstance()
                    .getEncryptionInfo(file));
        } catch (FileSystemException ex) {
            throw new IOException(ex.getMessage(), ex);
        }

        // Transfer info is recorded before the stream is created, keyed by the file name and the
        // owning user's id.
        file.setTransferInfo(new ServiceTransferInfo(file.getName(),
                8,
                file.getServiceFileInfo().getUserId()));
        // The stream comes from StreamAPI with SFTP as the content-scan source, then is buffered
        // with bufferSize and wrapped in SFTPOutputStream.
        OutputStream outputStream = StreamAPI.getOutputStream(file, session, options,
                GlobalContentScanService.SFTP);
        this.outputStream = new SFTPOutputStream(new BufferedOutputStream(outputStream,
                bufferSize.intValue()));
    }

    public InputStream getInputStream()
            throws IOException {
        return inputStream;
    }

    public void openInputStream()
            throws IOException {
        InputStreamOptions options = new InputStreamOptions();
        options.setOffset(offset);
        options.setMonitored(true);
        options.setThrottled(true);
        try {
            options.setEncryptionInfo(EncryptedFolderCache.getInstance()
                    .getEncryptionInfo(file));
        } catch (FileSystemException ex) {
            throw new IOException(ex.getMessage(), ex);
        }
        file.setTransferInfo(new ServiceTransferInfo(file,
                8,
                file.getServiceFileInfo().getUserId()));
        // Unlike output, input is read straight from the file with the same options and is only
        // buffered, with no further wrapper.
        this.inputStream = new BufferedInputStream(file.getInputStream(options),
                bufferSize.intValue());
    }

    public UnsignedInteger32 getFlags() {
        return flags;
    }

    public String getPath() {
        return path;
    }

    public void close() throws IOException{
        // Both streams are closed even when only one was opened; output goes through
        // closeQuietlyExceptICAP rather than closeQuietly.
        IOUtils.closeQuietly(inputStream);
        IOUtils.closeQuietlyExceptICAP(outputStream);
    }

    public void setOffset(long offset) {
        this.offset = offset;
    }

    public void setFirstAccess(boolean firstAccess) {
        this.firstAccess = firstAccess;
    }

    public boolean isFirstAccess() {
        return this.firstAccess;
    }
}

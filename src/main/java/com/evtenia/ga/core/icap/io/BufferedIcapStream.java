package com.evtenia.ga.core.icap.io;

import com.evtenia.commons.file.BaseFile;
import com.evtenia.commons.file.FileSystemException;
import com.evtenia.commons.file.InputStreamOptions;
import com.evtenia.commons.file.OutputStreamOptions;
import com.evtenia.commons.io.IOUtils;
import com.evtenia.ga.data.db.icap.IcapSettingsVO;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * This stream can buffer and flush content only on {@link #close(boolean)}.
 * It also abort any file modification when {@link #close(boolean)} is invoked with <code>abort</code>=<code>true</code>.
 * 
 */
public class BufferedIcapStream extends IcapFileStream{

    private static int BYTES_IN_MB = 1024 * 1024;

    private static final String TEMP_EXTENSION = ".ga-temp";

    private BaseFile file = null;

    private OutputStream finalStream = null;

    private OutputStreamOptions options = null;

    private long currentSize = 0;

    private int bufferSize = 0;

    private boolean bufferEnabled = false;

    private ByteArrayOutputStream buffer = null;

    private byte[] lastChunk = null;

    private int lastOff = 0;

    private int lastLen = 0;

    private BaseFile tmpFile = null;

    private OutputStream tmpStream = null;

    private boolean closed = false;

    private boolean targetExisted = false;

    public BufferedIcapStream(IcapSettingsVO settings, BaseFile file, OutputStreamOptions options) throws IOException {

        this.file = file;
        this.options = options;
        // A buffer size of zero or less turns memory buffering off, so every write goes straight
        // to the temp file.
        bufferEnabled = settings.getFileBufferSize() > 0;

        // The setting is in megabytes; a value of 4 gives 4 * 1024 * 1024 = 4194304 bytes.
        bufferSize = settings.getFileBufferSize() * BYTES_IN_MB;
        // An append adds to a target that may already exist; an abort then keeps that target.
        try {
            targetExisted = options.isAppend() && file.exists();
        } catch (FileSystemException e) {
            throw new IOException(e.getMessage(), e);
        }
        // The target stream is opened here, before any content is written.
        finalStream = file.getOutputStream(options);
        if (bufferEnabled) {
            buffer = new ByteArrayOutputStream(bufferSize);
        } else
            setTempFile(file, options);
    }

    private void setTempFile(BaseFile file, OutputStreamOptions options) throws IOException {
        try {
            // The temp file sits in the same parent folder, named after the target plus the temp
            // extension.
            tmpFile = file.getParentFile().resolve(file.getName() + TEMP_EXTENSION);
            tmpStream = tmpFile.getOutputStream(options);
        } catch (Exception e) {
            throw new IOException(e.getMessage(), e);
        }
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

        // The newest chunk is always held back one write, so tmpStream only ever receives the
        // chunks before it.
        if (tmpStream != null) {
            if (lastChunk != null)
                tmpStream.write(lastChunk, lastOff, lastLen);

            // The whole array is copied because the caller may reuse it once write returns; off
            // and len then still point into the copy.
            lastChunk = new byte[b.length];
            // make a copy
            System.arraycopy(b, 0, lastChunk, 0, b.length);

            lastOff = off;
            lastLen = len;
        } else {
            // Content that fits within bufferSize stays in memory; the first write that would
            // overflow it moves everything to the temp file.
            if (currentSize + len <= bufferSize) {
                buffer.write(b, off, len);
                currentSize += len;
            } else {
                lastChunk = new byte[b.length];
                // make a copy
                System.arraycopy(b, 0, lastChunk, 0, b.length);

                lastOff = off;
                lastLen = len;

                // The overflowing chunk is held in lastChunk, not written, so it must be set
                // before the buffer is spilled and is flushed on the next write or on close.
                setTempFile(file, options);
                buffer.writeTo(tmpStream);
            }
        }
    }

    /*
     * (non-Javadoc)
     * 
     * @see java.io.OutputStream#close()
     */
    @Override
    public void close() throws IOException {
        // nothing to do
    }

    @Override
    public void close(boolean abort) throws IOException {

        // Repeated calls are ignored once a non-aborted close has finished.
        if (closed)
            return;

        try {
            if (abort) {
                handleError();
                return;
            }

            // The held-back last chunk has to be flushed, or the temp file would be missing its
            // final write.
            if (tmpStream != null) {
                if (lastChunk != null)
                    tmpStream.write(lastChunk, lastOff, lastLen);
                // In append mode the temp file holds only the new bytes, so they are added to the
                // target through its append stream, as the memory buffer is.
                if (options.isAppend()) {
                    tmpStream.close();
                    InputStreamOptions tmpOptions = new InputStreamOptions();
                    tmpOptions.setEncryptionInfo(options.getEncryptionInfo());
                    try (InputStream in = tmpFile.getInputStream(tmpOptions)) {
                        in.transferTo(finalStream);
                    }
                }
            } else {
                buffer.writeTo(finalStream);
            }
            // Not reached when the copy throws, so a later close(true) can still clean up.
            closed = true;
        } finally {
            IOUtils.closeQuietly(tmpStream);
            IOUtils.closeQuietly(buffer);
            IOUtils.closeQuietly(finalStream);
        }

        // The temp file takes the place of the target only after every stream is closed; in
        // append mode its content is already in the target, so it is only deleted.
        if (tmpStream != null) {
            try {
                if (options.isAppend()) {
                    tmpFile.delete();
                } else {
                    file.delete();
                    tmpFile.renameTo(file);
                }
            } catch (FileSystemException e) {
                throw new IOException(e.getMessage(), e);
            }
        }
    }

    /**
     * Closes both streams and deletes the temp file and the target, unless an append found the target
     * already there; a failed delete is rethrown as IOException.
     */
    private void handleError() throws IOException {

        IOUtils.closeQuietly(tmpStream);
        IOUtils.closeQuietly(finalStream);

        if (tmpStream != null) {
            try {
                tmpFile.delete();
            } catch (FileSystemException e) {
                throw new IOException(e.getMessage(), e);
            }
        }

        if (finalStream != null && !targetExisted) {
            try {
                file.delete();
            } catch (FileSystemException e) {
                throw new IOException(e.getMessage(), e);
            }
        }
    }
}

/*
 * Opens read and write streams on BaseFile objects. Before the file opens a stream, each stream is
 * given the encryption info that EncryptedFolderCache returns for that file. The shorter overloads
 * build an options object and pass it on: the offset defaults to zero and append defaults to
 * false. Only the two options-taking methods touch the cache or the file. A FileSystemException
 * from either step is rethrown as an IOException with the same message and the original as its
 * cause, so callers deal only with IOException.
 */
package com.evtenia.dpa.services.triggers.action;

import com.evtenia.commons.file.BaseFile;
import com.evtenia.commons.file.FileSystemException;
import com.evtenia.commons.file.InputStreamOptions;
import com.evtenia.commons.file.OutputStreamOptions;
import com.evtenia.commons.io.IOStreamFactory;
import com.evtenia.ga.core.encfolders.EncryptedFolderCache;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class TriggerMailerIOStreamFactory implements IOStreamFactory {
    public InputStream getInputStream(BaseFile file) throws IOException {
        return this.getInputStream(file, 0L);
    }

    public InputStream getInputStream(BaseFile file, long offset) throws IOException {
        InputStreamOptions options = new InputStreamOptions();
        options.setOffset(offset);
        return this.getInputStream(file, options);
    }

    public InputStream getInputStream(BaseFile file, InputStreamOptions options) throws IOException {
        try {
            // This overwrites any encryption info the caller had already set on the options object
            // it passed in.
            options.setEncryptionInfo(EncryptedFolderCache.getInstance().getEncryptionInfo(file));
            return file.getInputStream(options);
        } catch (FileSystemException e) {
            throw new IOException(e.getMessage(), e);
        }
    }

    public OutputStream getOutputStream(BaseFile file, boolean append) throws IOException {
        OutputStreamOptions options = new OutputStreamOptions();
        options.setAppend(append);
        return this.getOutputStream(file, options);
    }

    public OutputStream getOutputStream(BaseFile file, OutputStreamOptions options) throws IOException {
        try {
            // This overwrites encryption info in a caller-supplied options object, the same way
            // the input path does.
            options.setEncryptionInfo(EncryptedFolderCache.getInstance().getEncryptionInfo(file));
            return file.getOutputStream(options);
        } catch (FileSystemException e) {
            throw new IOException(e.getMessage(), e);
        }
    }

    public OutputStream getOutputStream(BaseFile file) throws IOException {
        return this.getOutputStream(file, false);
    }
}

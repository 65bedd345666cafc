/*
 * Holds a directory opened for listing. The children are fetched once, at construction, and a read
 * position lets callers page through that fixed snapshot across several calls.
 */
package com.evtenia.dpa.services.filesystem.sftp;

import com.evtenia.commons.file.FileSystemException;
import com.evtenia.dpa.services.filesystem.ServiceFile;
import com.evtenia.dpa.services.filesystem.ServiceVirtualFile;

public class OpenSftpDirectory implements OpenFile{

    private ServiceFile file = null;

    private ServiceFile[] children = null;

    private int readpos = 0;

    private String path = null;

    public OpenSftpDirectory(String path, ServiceFile file) throws FileSystemException {
        this.path = path;
        this.file = file;
        // A ServiceVirtualFile is listed with listFilesNoConnect, and any other file with
        // listFiles, which may throw FileSystemException out of the constructor.
        if (file instanceof ServiceVirtualFile)
            children = ((ServiceVirtualFile) file).listFilesNoConnect();
        else
            children = file.listFiles();
    }

    public ServiceFile getFile() {
        return file;
    }

    public String getPath() {
        return path;
    }

    public ServiceFile[] getChildren() {
        return children;
    }

    public int getPosition() {
        return readpos;
    }

    public void setPosition(int readpos) {
        this.readpos = readpos;
    }
}

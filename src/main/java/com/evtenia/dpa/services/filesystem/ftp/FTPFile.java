/*
 * Adapts a ServiceFile to the Apache FtpServer FtpFile interface by pairing it with an absolute
 * virtual path and the session's user. Names and paths come from the stored path string. State
 * queries go to the ServiceFile, and a FileSystemException there is logged and turned into false
 * or 0 instead of being thrown. Deleting, creating directories, moving and uploading first ask the
 * user to authorize a WriteRequest for the absolute path, while reads check canRead. Listing and
 * opening streams cast the user to GFTPUser, and opening a stream sets a ServiceTransferInfo on
 * the ServiceFile before the stream is made.
 */
package com.evtenia.dpa.services.filesystem.ftp;

import com.evtenia.commons.file.FileSystemException;
import com.evtenia.commons.file.InputStreamOptions;
import com.evtenia.commons.file.OutputStreamOptions;
import com.evtenia.dpa.gftp.GFTPUser;
import com.evtenia.dpa.services.WebUserSession;
import com.evtenia.dpa.services.contentscan.GlobalContentScanService;
import com.evtenia.dpa.services.filesystem.ServiceFile;
import com.evtenia.dpa.services.filesystem.ServiceFileSystemUtilities;
import com.evtenia.dpa.services.filesystem.ServiceTransferInfo;
import com.evtenia.dpa.services.filesystem.ServiceVirtualFile;
import com.evtenia.ga.core.encfolders.EncryptedFolderCache;
import com.evtenia.ga.core.filesystem.StreamAPI;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import org.apache.ftpserver.ftplet.FtpFile;
import org.apache.ftpserver.ftplet.User;
import org.apache.ftpserver.usermanager.impl.WriteRequest;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * This class represents a file in a file system.
 */
public class FTPFile implements FtpFile {
    /**
     * The logger is per instance and named after this class.
     */
    private final Logger LOGGER = LoggerFactory.getLogger(FTPFile.class);

    /*
     * an absolute path including file name
     */
    private String fileName;
    /**
     * Backing file for every state query and stream; the constructor ensures it is never null.
     */
    private ServiceFile file;
    /**
     * Unlike fileName and file, this is not null-checked by the constructor.
     */
    private User user;

    /**
     * Requires a non-null, non-empty fileName starting with '/' and a non-null file; a trailing
     * '/' is accepted and later stripped by getAbsolutePath and getName.
     */
    public FTPFile(String fileName, ServiceFile file, User user) {
        if (fileName == null) {
            throw new IllegalArgumentException("fileName can not be null");
        }
        if (file == null) {
            throw new IllegalArgumentException("file can not be null");
        }
        // The empty check comes before charAt(0), so that call cannot go out of range.
        if (fileName.length() == 0) {
            throw new IllegalArgumentException("fileName can not be empty");
        }
        if (fileName.charAt(0) != '/') {
            throw new IllegalArgumentException(
                    "fileName must be an absolute path");
        }
        this.fileName = fileName;
        this.file = file;
        this.user = user;
    }

    /**
     * Get full name.
     */
    @Override
    public String getAbsolutePath() {
        // strip the last '/' if necessary
        String fullName = fileName;
        int filelen = fullName.length();
        // Root stays as is, while for example "/docs/" becomes "/docs".
        if ((filelen != 1) && (fullName.charAt(filelen - 1) == '/')) {
            fullName = fullName.substring(0, filelen - 1);
        }
        return fullName;
    }

    /**
     * Get short name.
     */
    @Override
    public String getName() {
        // root - the short name will be '/'
        if (fileName.equals("/")) {
            return "/";
        }

        // strip the last '/'
        String shortName = fileName;
        int filelen = fileName.length();
        // The constructor guarantees length of at least 1, so for example "/a/b/" becomes "/a/b"
        // and then "b".
        if (shortName.charAt(filelen - 1) == '/') {
            shortName = shortName.substring(0, filelen - 1);
        }

        // return from the last '/'
        int slashIndex = shortName.lastIndexOf('/');
        // Because paths start with '/', a slash is always found here, so "/report.txt" yields
        // "report.txt".
        if (slashIndex != -1) {
            shortName = shortName.substring(slashIndex + 1);
        }
        return shortName;
    }

    /**
     * Is hidden.
     */
    @Override
    public boolean isHidden() {
        try {
            return file.isHidden();
        } catch (FileSystemException e) {
            LOGGER.error(e.getMessage(), e);
            return false;
        }
    }

    /**
     * Is it a directory?
     */
    @Override
    public boolean isDirectory() {
        try {
            return file.isDirectory();
        } catch (FileSystemException e) {
            LOGGER.error(e.getMessage(), e);
            return false;
        }
    }

    /**
     * Is it a file?
     */
    @Override
    public boolean isFile() {
        try {
            return file.isFile();
        } catch (FileSystemException e) {
            LOGGER.error(e.getMessage(), e);
            return false;
        }
    }

    /**
     * Does this file exists?
     */
    @Override
    public boolean doesExist() {
        try {
            return file.exists();
        } catch (FileSystemException e) {
            LOGGER.error(e.getMessage(), e);
            return false;
        }
    }

    /**
     * Get file size.
     */
    @Override
    public long getSize() {
        try {
            return file.length();
        } catch (FileSystemException e) {
            LOGGER.error(e.getMessage(), e);
            return 0;
        }
    }

    /**
     * Get file owner.
     */
    @Override
    public String getOwnerName() {
        // The owner and group are fixed strings, whatever the backing file is.
        return "user";
    }

    /**
     * Get group owner.
     */
    @Override
    public String getGroupName() {
        return "group";
    }

    /**
     * Get link count.
     */
    @Override
    public int getLinkCount() {
        // Listings show 3 links for a directory and 1 otherwise, and an isDirectory failure counts
        // as not a directory.
        return isDirectory() ? 3 : 1;
    }

    /**
     * Get last modified.
     */
    @Override
    public long getLastModified() {
        try {
            return file.getLastModifiedMillis();
        } catch (FileSystemException e) {
            LOGGER.error(e.getMessage(), e);
            return 0;
        }
    }

    /**
     * Set last modified.
     */
    @Override
    public boolean setLastModified(long time) {
        try {
            // Unlike the other delegating methods, a failure here is returned as false without
            // logging.
            return file.setLastModified(time);
        } catch (FileSystemException e) {
            return false;
        }
    }

    /**
     * Check read permission.
     */
    @Override
    public boolean isReadable() {
        try {
            return file.canRead();
        } catch (FileSystemException e) {
            LOGGER.error(e.getMessage(), e);
            return false;
        }
    }

    /**
     * Check write permission.
     */
    @Override
    public boolean isWritable() {
        LOGGER.debug("Checking authorization for " + getAbsolutePath());
        // A null result from authorize means the write is refused, and this is checked before
        // touching the file.
        if (user.authorize(new WriteRequest(getAbsolutePath())) == null) {
            LOGGER.debug("Not authorized");
            return false;
        } else {
            LOGGER.debug("Checking if file exists");
            try {
                // An existing file also needs the backing file's write flag, while a path not yet
                // created needs only authorization, which lets mkdir and uploads create new
                // entries.
                if (file.exists()) {
                    LOGGER.debug("Checking can write: " + file.canWrite());
                    return file.canWrite();
                } else {
                    LOGGER.debug("Authorized");
                    return true;
                }
            } catch (FileSystemException e) {
                LOGGER.error(e.getMessage(), e);
                return false;
            }
        }
    }

    /**
     * Check delete permission.
     */
    @Override
    public boolean isRemovable() {
        // root cannot be deleted
        if ("/".equals(fileName)) {
            return false;
        }

        // This is the same authorization as isWritable, but it does not consult the backing file's
        // canWrite.
        String fullName = getAbsolutePath();
        return user.authorize(new WriteRequest(fullName)) != null;

    }

    /**
     * Delete file.
     */
    @Override
    public boolean delete() {
        boolean retVal = false;
        // A refused permission and a FileSystemException both end in false.
        if (isRemovable()) {
            try {
                retVal = file.delete();
            } catch (FileSystemException e) {
                LOGGER.error(e.getMessage(), e);
                retVal = false;
            }
        }
        return retVal;
    }

    /**
     * Move file.
     */
    @Override
    public boolean move(FtpFile dest) throws FileSystemException {
        boolean moved = false;
        // The destination must pass isWritable and the source isReadable, or false is returned
        // without trying the rename.
        if (dest.isWritable() && this.isReadable()) {
            // The cast expects dest to be an FTPFile, and any other FtpFile gives
            // ClassCastException.
            ServiceFile destFile = ((FTPFile) dest).file;
            try {
                moved = ServiceFileSystemUtilities.rename(file, destFile);
            } catch (FileSystemException e) {
                LOGGER.error(e.getMessage(), e);
                // Unlike the other methods, the exception is logged and then rethrown to the
                // caller.
                throw e;
            }
        }
        return moved;
    }

    /**
     * Create directory.
     */
    @Override
    public boolean mkdir() {
        boolean retVal = false;
        // For a directory that does not exist yet, isWritable comes down to the authorization
        // check.
        if (this.isWritable()) {
            try {
                retVal = file.mkdir();
            } catch (FileSystemException e) {
                LOGGER.error(e.getMessage(), e);
                retVal = false;
            }
        }
        return retVal;
    }

    /**
     * Get the physical file object.
     */
    @Override
    public ServiceFile getPhysicalFile() {
        return file;
    }

    /**
     * List the file in the directory.
     */
    @Override
    public List<FtpFile> listFiles() {

        // not a directory - return null
        if (!isDirectory()) {
            // A non-directory, a disallowed listing, a null listing and a listing error all return
            // null, not an empty list.
            return null;
        }

        // Each child gets this same user, and the cast needs it to be a GFTPUser.
        GFTPUser ftpUser = (GFTPUser) user;
        if (!file.getServiceFileInfo().isListFolderAllowed()) {
            return null;
        }

        // get the files
        ServiceFile[] physicalFiles = null;
        try {
            // Virtual files are listed through listFilesNoConnect, and every other file through
            // listFiles.
            if (file instanceof ServiceVirtualFile)
                physicalFiles = ((ServiceVirtualFile) file).listFilesNoConnect();
            else
                physicalFiles = file.listFiles();
            if (physicalFiles == null) {
                return null;
            }
        } catch (FileSystemException e) {
            LOGGER.error(e.getMessage(), e);
            return null;
        }

        // sort by name
        Arrays.sort(physicalFiles, new Comparator<ServiceFile>() {

            @Override
            public int compare(ServiceFile o1, ServiceFile o2) {
                // Uses natural String order, which is case-sensitive, so "B" sorts before "a".
                return o1.getName().compareTo(o2.getName());
            }
        });

        // get the virtual name of the base directory
        String virtualFileStr = getAbsolutePath();
        // Keeps a single separator: "/" stays "/" and "/docs" becomes "/docs/", so the child
        // "a.txt" gives "/docs/a.txt".
        if (virtualFileStr.charAt(virtualFileStr.length() - 1) != '/') {
            virtualFileStr += '/';
        }

        FTPFile[] virtualFiles = new FTPFile[physicalFiles.length];
        for (int i = 0; i < physicalFiles.length; i++) {
            ServiceFile myPhysicalFile = physicalFiles[i];

            // get the virtual name of the file
            StringBuilder fileName = new StringBuilder(virtualFileStr);
            fileName.append(myPhysicalFile.getName());
            String fileNameStr = fileName.toString();

            // create the ftpfile object
            FTPFile myVirtualFile = new FTPFile(fileNameStr, myPhysicalFile,
                    ftpUser);
            virtualFiles[i] = myVirtualFile;
        }
        // The list is read-only, and its order matches the sorted physical files.
        return Collections.unmodifiableList(Arrays.asList(virtualFiles));
    }

    /**
     * Create output stream for writing.
     */
    @Override
    public OutputStream createOutputStream(long seek, WebUserSession wus) throws IOException {

        // permission check
        if (!isWritable()) {
            // The check runs before any options or transfer info are set, so a refused upload
            // leaves the file untouched.
            throw new IOException("No write permission : " + file.getName());
        }

        OutputStream outStream = null;

        // prepare the output stream
        OutputStreamOptions options = new OutputStreamOptions();
        // seek is passed through as the offset where writing starts.
        options.setOffset(seek);
        options.setMonitored(true);
        options.setThrottled(true);
        try {
            // Encryption info for the file comes from the shared cache, and a FileSystemException
            // is wrapped so callers see an IOException.
            options.setEncryptionInfo(EncryptedFolderCache.getInstance().getEncryptionInfo(file));
        } catch (FileSystemException e) {
            throw new IOException(e.getMessage(), e);
        }

        // transfer type: 2 for the FTP module, 4 otherwise
        GlobalContentScanService gcs = null;
        int transferType;
        // The module flag picks both the transfer type number and the GlobalContentScanService
        // constant handed to StreamAPI.
        if (((GFTPUser) user).isFtpModule()) {
            transferType = 2;
            gcs = GlobalContentScanService.FTP;
        } else {
            transferType = 4;
            gcs = GlobalContentScanService.FTPS;
        }
        ServiceTransferInfo sti = new ServiceTransferInfo(file.getName(),
                transferType, file.getServiceFileInfo().getUserId());
        // The transfer info is stored on the backing ServiceFile before the stream opens, and it
        // stays there after this call.
        this.file.setTransferInfo(sti);
        // get the output stream
        outStream = StreamAPI.getOutputStream(file, wus, options, gcs);
        return outStream;
    }

    /**
     * Create input stream for read.
     */
    @Override
    public InputStream createInputStream(long seek) throws IOException {

        // permission check
        if (!isReadable()) {
            throw new IOException("No read permission : " + file.getName());
        }

        // get the input stream
        InputStream inStream = null;
        InputStreamOptions options = new InputStreamOptions();
        options.setOffset(seek);
        options.setMonitored(true);
        options.setThrottled(true);
        try {
            options.setEncryptionInfo(EncryptedFolderCache.getInstance().getEncryptionInfo(file));
        } catch (FileSystemException e) {
            throw new IOException(e.getMessage(), e);
        }
        // transfer type: 2 for the FTP module, 4 otherwise
        int transferType = ((GFTPUser) user).isFtpModule() ? 2 : 4;

        // Download transfer info is built from the file object, while upload builds it from the
        // file name.
        this.file.setTransferInfo(new ServiceTransferInfo(this.file,
                transferType, file.getServiceFileInfo().getUserId()));

        // Offset, monitoring, throttling and encryption all reach the stream through options.
        inStream = file.getInputStream(options);

        return inStream;
    }

    /**
     * Object equality.
     */
    @Override
    public boolean equals(Object obj) {
        if (obj == null) {
            return false;
        }
        if (obj instanceof FTPFile) {
            FTPFile other = (FTPFile) obj;
            String myFullName;
            String otherFullName;
            try {
                // Equality compares the backing files' canonical paths, not the virtual names, so
                // two virtual paths that reach the same file are equal; a lookup failure becomes
                // an unchecked RuntimeException.
                myFullName = file.getCanonicalPath();
                otherFullName = other.file.getCanonicalPath();
            } catch (FileSystemException e) {
                throw new RuntimeException(
                        "Failed to get the canonical path", e);
            }
            return myFullName.equals(otherFullName);
        }
        return false;
    }
}

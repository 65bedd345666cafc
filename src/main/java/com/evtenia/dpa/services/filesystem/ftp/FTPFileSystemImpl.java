package com.evtenia.dpa.services.filesystem.ftp;

import com.evtenia.commons.file.FileSystemException;
import com.evtenia.dpa.dao.WebUserVO;
import com.evtenia.dpa.gftp.GFTPUser;
import com.evtenia.dpa.services.filesystem.ServiceFile;
import com.evtenia.dpa.services.filesystem.ServiceFileSystem;

import org.apache.ftpserver.ftplet.FileSystemView;
import org.apache.ftpserver.ftplet.FtpException;
import org.apache.ftpserver.ftplet.FtpFile;

/**
 * Implementing the FTP specific file system view on top of the web user's
 * service file system.
 */
public class FTPFileSystemImpl implements FileSystemView {

    private ServiceFileSystem fileSystem = null;
    private GFTPUser ftpUser = null;
    private WebUserVO webUser = null;
    /**
     * Constructor - set the user object.
     * 
     * @param user
     *            the FTP user
     * @throws FtpException
     *            if the user's file system can not be obtained
     */
    public FTPFileSystemImpl(GFTPUser user) throws FtpException {

        // check user object
        if (user == null) {
            throw new IllegalArgumentException("user can not be null");
        }
        // A home directory is required even though the view takes its root from the web user's
        // file system, not from this value.
        if (user.getHomeDirectory() == null) {
            throw new IllegalArgumentException(
                    "user home directory can not be null");
        }

        // set instance vars
        this.ftpUser = user;
        this.webUser = this.ftpUser.getWebUserVO();
        try {
			// Obtaining the file system can fail, and that failure is surfaced as an FtpException
			// so the FTP server can report it.
			this.fileSystem = this.webUser.getFileSystem();
		} catch (FileSystemException e) {
			throw new FtpException(e.getMessage(), e);
		}
    }

    /**
     * Get the user home directory.
     */
    @Override
    public FtpFile getHomeDirectory() throws FtpException {
    	// The home directory is always presented as the FTP root "/", whatever its real location.
    	return new FTPFile("/", this.fileSystem.getHomeDirectory(), ftpUser);
    }

    /**
     * Get the current directory.
     */
    @Override
    public FtpFile getWorkingDirectory() throws FtpException {
        ServiceFile workingDir = this.fileSystem.getWorkingDirectory();
        // The working directory's FTP name comes from the file system's current-directory string,
        // which must be absolute or the FTPFile constructor throws.
        return new FTPFile(this.fileSystem.getCurrDir(), workingDir, ftpUser);
    }

    /**
     * Get the file object.
     */
    @Override
    public FtpFile getFile(String file) throws FtpException {

        // get actual file object
        try{
        ServiceFile physicalFile = this.fileSystem.getFile(file);
        // The FTP name is taken from the resolved file's virtual path, not from the requested
        // string, so relative inputs come back absolute.
        String filePath = physicalFile.getServiceFileInfo().getVirtualPath();
        return new FTPFile(filePath,physicalFile, ftpUser);
        }catch (FileSystemException e) {
        	throw new FtpException(e.getMessage(), e);
		}
    }

    /**
     * Change the current directory.
     */
    @Override
    public boolean changeWorkingDirectory(String dir) throws FtpException {
        try{
        	return this.fileSystem.changeWorkingDirectory(dir);
        }catch (FileSystemException e) {
        	throw new FtpException(e.getMessage(), e);
		}
    }

    /**
     * Is this class capable to manage user file?
     * 
     * @return true it is always true.
     */
    @Override
    public boolean isRandomAccessible() {
        // Always true, so the server may pass nonzero offsets, which both stream methods accept.
        return true;
    }

    /**
     * Dispose file system. Nothing to free here.
     */
    @Override
    public void dispose() {
    }
}

/*
 * Builds a new FTPFileSystemImpl view for each user request, casting the user to GFTPUser and
 * building it while synchronized on that user object.
 */
package com.evtenia.dpa.services.filesystem.ftp;

import com.evtenia.dpa.gftp.GFTPUser;

import org.apache.ftpserver.ftplet.FileSystemFactory;
import org.apache.ftpserver.ftplet.FileSystemView;
import org.apache.ftpserver.ftplet.FtpException;
import org.apache.ftpserver.ftplet.User;

public class FTPFileSystemFactory implements FileSystemFactory {

    @Override
    public FileSystemView createFileSystemView(User user) throws FtpException {

        // create the appropriate filesystem and return

    	synchronized (user) {
            return new FTPFileSystemImpl((GFTPUser)user);
        }
    }
}

/*
 * Stand-in replacing ftplet-api 1.1.4's FtpFile interface, changed as the first commit's file class
 * (dpa.services.filesystem.ftp.FTPFile) implements it and no served version has: the output stream
 * of an upload is opened for the web user session of the FTP session (it carries the user and
 * addresses to the content scan and the transfer records), and a failed move reports its
 * FileSystemException. The replacement STOR, STOU and APPE commands call the new form. Written from
 * the library's public API; it shadows the jar's interface on the class path.
 */
package org.apache.ftpserver.ftplet;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.List;

import com.evtenia.commons.file.FileSystemException;
import com.evtenia.dpa.services.WebUserSession;

public interface FtpFile {

	String getAbsolutePath();

	String getName();

	boolean isHidden();

	boolean isDirectory();

	boolean isFile();

	boolean doesExist();

	boolean isReadable();

	boolean isWritable();

	boolean isRemovable();

	String getOwnerName();

	String getGroupName();

	int getLinkCount();

	long getLastModified();

	boolean setLastModified(long time);

	long getSize();

	Object getPhysicalFile();

	boolean mkdir();

	boolean delete();

	/**
	 * @throws FileSystemException when the file system refuses the move
	 */
	boolean move(FtpFile destination) throws FileSystemException;

	List<? extends FtpFile> listFiles();

	/**
	 * @param offset where writing starts (a restarted upload), 0 for the whole file
	 * @param session the web user session of the FTP session that uploads
	 */
	OutputStream createOutputStream(long offset, WebUserSession session) throws IOException;

	InputStream createInputStream(long offset) throws IOException;
}

package com.evtenia.gofast.common.file;

import com.evtenia.gofast.common.GoFastException;

import java.io.InputStream;
import java.io.OutputStream;
import java.util.List;

/**
 * A file or folder that the GoFast server serves, with the checks it applies before each use.
 */
public interface GoFastFile {
	String getName();

	boolean isDirectory();

	boolean isFile();

	long getLastModified();

	long getSize();

	boolean exists();

	boolean mkdir() throws GoFastException;

	boolean mkdirs() throws GoFastException;

	boolean delete() throws GoFastException;

	boolean move(GoFastFile newFile) throws GoFastException;

	List<? extends GoFastFile> listFiles() throws GoFastException;

	/**
	 * @return the object of the hosting application that this file stands for
	 */
	Object getWrappedFile();

	/**
	 * @param append true to write after the current end of the file
	 * @param monitored true to have the transfer monitored and throttled by the application
	 */
	OutputStream getOutputStream(boolean append, boolean monitored) throws GoFastException;

	/**
	 * @param monitored true to have the transfer monitored and throttled by the application
	 */
	InputStream getInputStream(boolean monitored) throws GoFastException;

	void validateBeforeUpload(boolean appending) throws GoFastException;

	void validateBeforeDownload() throws GoFastException;
}

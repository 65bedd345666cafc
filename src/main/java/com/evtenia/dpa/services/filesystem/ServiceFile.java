package com.evtenia.dpa.services.filesystem;

import com.evtenia.commons.file.BaseFile;
import com.evtenia.commons.file.FileSystemException;

/**
 * File view used by the services layer, adding root-aware parents and per-file permission and
 * quota info.
 */
public interface ServiceFile extends BaseFile {
	
	/**
	 * @see BaseFile#getParentFile()
	 * Returns the parent of the current file or null if current file is a root file
	 * 
	 * @return
	 * @throws FileSystemException
	 */
	public ServiceFile getParentFile() throws FileSystemException;
	
	/**
	 * Returns parent BaseFile without considering the concept of root file.
	 * 
	 * @return
	 * @throws FileSystemException
	 */
	public BaseFile getBaseParentFile() throws FileSystemException;
	
	/**
	 * @see BaseFile#resolve(String)
	 * 
	 * @param pathFragment
	 * @return
	 * @throws FileSystemException
	 */
	public ServiceFile resolve(String pathFragment) throws FileSystemException;
	
	/**
	 * @see BaseFile#listFiles()
	 *  
	 * @return
	 * @throws FileSystemException
	 */
	public ServiceFile[] listFiles() throws FileSystemException;
	
	/**
	 * @see BaseFile#listDirs()
	 *  
	 * @return
	 * @throws FileSystemException
	 */
	public ServiceFile[] listDirs() throws FileSystemException;
	
	/**
	 * Returns the extended information container associated with this {@link ServiceFile}
	 * @see ServiceFileInfo
	 * @return
	 */
	public ServiceFileInfo getServiceFileInfo();
}

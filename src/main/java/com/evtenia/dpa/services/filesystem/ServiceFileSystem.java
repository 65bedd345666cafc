package com.evtenia.dpa.services.filesystem;

import com.evtenia.commons.StringUtilities;
import com.evtenia.commons.file.FileSystemException;
import com.evtenia.commons.util.DomainAccessFileSystemException;

import java.io.Serializable;

/**
 * Tracks a fixed root file and a current working directory for path resolution, in the style of an
 * FTP session.
 */
public class ServiceFileSystem implements Serializable {

	private static final long serialVersionUID = 8819620106978264956L;
	private String rootDir;
	private ServiceFile rootFile=null;
	private String currDir;
	private ServiceFile currentFile=null;

	
	public ServiceFileSystem(final ServiceFile rootFile) {
		this.rootFile=rootFile;
		rootDir=rootFile.getPath();
		// Separators are normalized and a trailing slash added, so rootDir always ends in "/".
		rootDir=ServiceFileSystemUtilities.normalizeSeparateChar(rootDir);
		rootDir =ServiceFileSystemUtilities.appendSlash(rootDir);
		this.currentFile=rootFile;
		// The working path starts at the root, expressed relative to it.
		currDir="/";
	}

	/**
	 * Returns the home directory of this {@link ServiceFileSystem}
	 * 
	 * @return
	 */
	public ServiceFile getHomeDirectory() {
		return rootFile;
	}

	
	/**
	 * Returns the current directory or, in other words, the current working directory.
	 * 
	 * @return
	 */
	public ServiceFile getWorkingDirectory() {
		return currentFile;
	}


	/**
	 * Get the file specified by the given pathname.
	 * The pathname can be absolute in which case it is canonicalized and used directly.
	 * If the pathname is relative it is interpreted according to the current root and working directories.
	 * An empty pathname yields the root file.
	 * 
	 * @param fileStr The pathname to be interpreted
	 * @return The File specified by fileStr
	 * @throws FileSystemException
	 */
	public ServiceFile getFile(final String fileStr) throws FileSystemException {
		return getFile(fileStr,true);
	}
	
	/**
	 * Same as {@link #getFile(String)}, but when the pathname resolves to the root
	 * it returns the root file only if returnRootIfEmpty is true, otherwise it throws.
	 * 
	 * @param ftpStr
	 * @param returnRootIfEmpty
	 * @return
	 * @throws FileSystemException
	 */
	public ServiceFile getFile(String ftpStr,boolean returnRootIfEmpty) throws FileSystemException {
		String filename;

		// get actual file object

		if (!ftpStr.startsWith("/")) {
		  if(currDir.endsWith("/"))
			ftpStr =currDir + ftpStr;
		  else
			ftpStr =currDir + "/" + ftpStr;
		}

		filename = canonicalize(ftpStr);
		/*
		 * is the file in the current dir?
		 */
		if(!currentFile.isFTPFile() && !currentFile.isSFTPFile()) {
			String currDir=this.currDir;
			if(!currDir.endsWith("/"))
				currDir+="/";
			// The second test also matches the current directory itself; the substring end is then
			// clamped so the name comes out empty.
			if(filename.startsWith(currDir) ||  ((filename + "/").startsWith(currDir))) {
				int end=currDir.length();
				if(end > filename.length())
					end=filename.length();
				String name=filename.substring(end);
				return currentFile.resolve(name);
			}
		}
		//maybe it starts with '/', we try resolving the entire file name
		if(filename.startsWith("/"))
		  filename=filename.substring(1);
		// Paths that resolve to the root are accepted or rejected depending on the flag.
		if(StringUtilities.isEmpty(filename) || filename == "/")
			 if(returnRootIfEmpty)
				 return rootFile;
			else
				throw new FileSystemException("Invalid path");
		return rootFile.resolve(filename);
	}


	/**
	 * Change the current working directory to the specified one
	 * @param path The directory to be set
	 * @return true if the directory is changed false the directory can't be found or it's a file
	 */
	public boolean changeWorkingDirectory(final String path) throws FileSystemException {
		// The canonical path is stored as currDir, so later relative lookups build on it.
		String canonicalized=canonicalize(path);
		ServiceFile newDir;

		// get actual file object, it must be an existing directory
		try {
		  newDir = this.getFile(canonicalized);
		  if (!newDir.exists() || !newDir.isDirectory()) {
			return false;
		  }
		}catch(DomainAccessFileSystemException err) {
		  return false;
		}
	
		// success : set working directory
		this.currDir = canonicalized;
		currentFile=newDir;
	
		return true;
	}
	/**
	 * Is the current working directory the root directory
	 * 
	 * @return
	 */
	public boolean isAtRootDirectory() {
		// Compares files, not path strings.
		return rootFile.equals(currentFile);
	}
	
	/**
	 * Returns the current directory
	 * 
	 * @return
	 */
	public String getCurrDir() {
		return currDir;
	}

	/**
	 * Get the root directory
	 * @return The root directory
	 */
	public String getRootDir() {
		return rootDir;
	}

	/**
	 * Translate a path into simpler form
	 * @param fileName The path to be translated
	 */
	public String canonicalize(final String fileName) {
		// Resolves the name against both the root and the current directory.
		return ServiceFileSystemUtilities.canonicalize(rootDir,currDir,fileName);
	}
}

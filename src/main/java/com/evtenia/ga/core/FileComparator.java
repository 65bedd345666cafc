/*
 * Orders files with directories before non-directories, then by name ignoring case, so folder "b"
 * precedes file "A.txt". Each comparison queries the file system through isDirectory, so a path
 * that does not exist sorts as a plain file.
 */
package com.evtenia.ga.core;

import java.io.File;
import java.io.Serializable;
import java.util.Comparator;

public class FileComparator implements Comparator<File>,Serializable {

	private static final long serialVersionUID = 8128605010572399701L;

	/**
	 * Folders always listed first
	 */
	@Override
	public int compare(File file1, File file2) {
		boolean isDir1=file1.isDirectory();
		boolean isDir2=file2.isDirectory();
		
		if(isDir1 && ! isDir2)
			return -1;
		else if(!isDir1 && isDir2)
			return 1;
		
		return compareName(file1, file2);
	}
	
	private int compareName(File file1, File file2) {
		
		return file1.getName().compareToIgnoreCase(file2.getName());
	}

}

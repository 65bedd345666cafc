/*
 * Accepts a file name by case-insensitive whole-name match against one fixed name, or rejects
 * exactly that name when exclude is set. The directory argument is ignored.
 */
package com.evtenia.ga.core.filter;

import java.io.File;

public class FilenameFilter implements java.io.FilenameFilter {
	
	private String filename = null;
	private boolean exclude = false;
	
	public FilenameFilter(String filename,boolean exclude) {
		this.filename = filename;
		this.exclude = exclude;
	}

	@Override
	public boolean accept(File dir, String name) {
		if(exclude) {
			if(name.equalsIgnoreCase(filename))
				return false;
			return true;
		}
		else {
			if(name.equalsIgnoreCase(filename))
				return true;
			return false;
		}
	}
	
	

}

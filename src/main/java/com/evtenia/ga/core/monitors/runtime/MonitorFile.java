/*
 * Holds one file entry of a monitor snapshot (path, size and last-modified time) as an XML bean
 * with single-letter tag and attribute names, each value reachable both as a typed property and as
 * a string attribute accessor. Entries order by slash-normalised path, and against a V3 entry the
 * ordering uses that entry's old path, so entries of different versions can be lined up.
 */
package com.evtenia.ga.core.monitors.runtime;

import com.evtenia.commons.xmlbeans.AbstractXMLBean;

import java.util.regex.Pattern;

public class MonitorFile extends AbstractXMLBean implements Comparable<MonitorFile> {
	
	/**
	 * Matches runs of slashes; compareTo replaces each run with one slash, so "a//b///c" compares
	 * equal to "a/b/c".
	 */
	protected static final Pattern pattern = Pattern.compile("/+");	
	
	public static final String TAG_NAME = "f";
	public static final String ATTR_PATH = "p";
	public static final String ATTR_SIZE = "s";
	public static final String ATTR_LAST_MODIFIED = "m";
	protected String pathAttribute = null;
	private long sizeAttribute = 0;
	private long lastModifiedAttribute = 0;
	
	public MonitorFile() {
		super();
		
		this.pathAttribute = null;
		this.sizeAttribute = 0;
		this.lastModifiedAttribute = 0;		
	}

	public String getPAttribute() {
		return this.pathAttribute;
	}
	
	public String getPath() {
		return this.pathAttribute;
	}

	public void setPAttribute(String newPAttribute) {
		this.pathAttribute = newPAttribute;
	}

	public void setPath(String newPAttribute) {
		this.pathAttribute = newPAttribute;
	}	
	
	public long getSize() {
		return this.sizeAttribute;
	}

	public String getSAttribute() {
		return String.valueOf(this.sizeAttribute);
	}

	public void setSize(long newSAttribute) {
		this.sizeAttribute = newSAttribute;
	}

	public void setSAttribute(String newSAttribute) {
		// Long.parseLong throws NumberFormatException on text that is not a whole number, leaving
		// the stored size unchanged; setMAttribute behaves the same way.
		this.sizeAttribute = Long.parseLong(newSAttribute);
	}	
	
	public long getLastModified() {
		return this.lastModifiedAttribute;
	}

	public String getMAttribute() {
		return String.valueOf(this.lastModifiedAttribute);
	}

	public void setLastModified(long newMAttribute) {
		this.lastModifiedAttribute = newMAttribute;
	}

	public void setMAttribute(String newMAttribute) {
		this.lastModifiedAttribute = Long.parseLong(newMAttribute);
	}
	
	public String getTagName() {
		return TAG_NAME;
	}

	@Override
	public int compareTo(MonitorFile f2) {
		// A null path throws NullPointerException here; after normalising, the result is plain
		// String ordering, so "/a/B" sorts before "/a/b".
		String path = MonitorFile.pattern.matcher(this.pathAttribute).replaceAll("/");
		String oldPath = null;
		
		// A V3 entry is matched by its old path rather than its current path, so a plain entry
		// lines up with what a V3 entry held before; a V2 entry is matched by its current path,
		// as it compares itself.
		if (f2 instanceof MonitorFileV3) {
			oldPath = MonitorFile.pattern.matcher(((MonitorFileV3) f2).oldPathAttribute).replaceAll("/");
		} else {
			oldPath = MonitorFile.pattern.matcher(f2.getPath()).replaceAll("/");
		}
		int result = path.compareTo(oldPath);
		
		return result;
	}
		
}

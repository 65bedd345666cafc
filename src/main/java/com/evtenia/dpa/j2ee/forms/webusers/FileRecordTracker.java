package com.evtenia.dpa.j2ee.forms.webusers;

import java.io.File;

/**
 * This class stores boundaries of the record last read from a file. It may be useful reporting to 
 * the user where a file is broken or it contains invalid data and may also be used for data consistency
 * check-up in order to understand where a file contains invalid data.
 */
public class FileRecordTracker implements RecordTracker {
	
	private File file = null;
	private RecordBoundaries recordBoundaries = null;
	
	/**
	 * Constructor for FileRecordTracker
	 */
	public FileRecordTracker() {
		super();
		recordBoundaries = new RecordBoundaries();
	}

	/**
	 * @return the record lines/columns boundaries where the record can be found
	 */
	public RecordBoundaries getRecordBoundaries() {
		return recordBoundaries;
	}
	
	/**
	 * Set the file containing the records.
	 * @param file The file containing the records
	 */
	public void setFile(File file) {
		this.file = file;
	}
	
	/**
	 * @see java.lang.Object#toString()
	 */
	@Override
	public String toString() {
		// The file may be null if the reader was closed or never given a file, and prints as null.
		return "Last know record near boundaries (start line: " + recordBoundaries.startLine + ", start column: "
			+ recordBoundaries.startColumn + ", end line: " + recordBoundaries.endLine + ", end column: "
			+ recordBoundaries.endColumn + ") of file '" + file + "'";
	}
}

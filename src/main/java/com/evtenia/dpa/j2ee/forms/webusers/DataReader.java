package com.evtenia.dpa.j2ee.forms.webusers;

import java.io.File;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * Abstract class for reading an input file of comma separated file.
 */
public abstract class DataReader {
	
	protected File file = null;
	protected List<String> currentRow = null;
	protected String error = null;
	protected FileRecordTracker recordTracker = null;
	
	/**
	 * Constructor for DataReader
	 */
	public DataReader() {
		super();
		currentRow = new ArrayList<String>(10);
		recordTracker = new FileRecordTracker();
	}
	
	/**
	 * @return the file currently parsed
	 */
	public File getFile() {
		return file;
	}
	
	/**
	 * This method reads the next row and must be called before calling the method getNextRow.
	 * @return true if there are more valid rows to be parsed
	 */
	public boolean hasMoreRows() throws ImportWebUserException {
		// Each call advances the reader, so calling it twice skips a row; an empty row signals the
		// end of data.
		readNextRow();
		if (currentRow.size()==0)
			return false;
		return true;
	}
	
	/**
	 * Method getNextRow.
	 * @return List This returns the next entry in List representation.
	 */
	public List<String> getNextRow() {
		// Returns the same list instance each time; it is cleared and refilled by the next read,
		// so callers must copy it to keep it.
		if (error==null)
			return currentRow;
		return null;
	}
	
	/**
	 * @return the object containing info regarding the boundaries of the last read record. This
	 * may be needed when an I/O error is thrown or the consistency of data needs to be verified
	 * and problem located
	 */
	public RecordBoundaries getRecordBoundaries() {
		// Describes the last record read and is overwritten on every read.
		return recordTracker.getRecordBoundaries();
	}
	
	/**
	 * @return the record tracker instance (for subclass implementation)
	 */
	public RecordTracker getRecordTracker() {
		return recordTracker;
	}
	
	/**
	 * Method getError.
	 * @return String Returns the error found
	 */
	public String getError() {
		return error;
	}
	
	/**
	 * Method open.
	 * @param in The input stream containing the data to process
	 * @throws ImportWebUserException
	 */
	public abstract void open(InputStream in) throws ImportWebUserException;
	
	/**
	 * Method readNextRow.
	 * @throws ImportWebUserException
	 */
	protected abstract void readNextRow() throws ImportWebUserException;
	
	/**
	 * Method close.
	 * @throws ImportWebUserException
	 */
	public abstract void close() throws ImportWebUserException;
}

package com.evtenia.dpa.j2ee.forms.webusers;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.PushbackReader;
import java.util.List;

/**
 * The CSV file data reader. It reads a delimited file record by record.
 */
public class CSVDataReader extends DataReader {
	
	private FieldDelimiter fieldDelimiter = null;
	private RecordDelimiter recordDelimiter = null;
	private TextQualifier textQualifier = null;
	private String encoding = null;
	private char fieldDelimiterChar = 0;
	private char textQualifierChar = 0;
	private boolean skipFirstRow = false;
	private PushbackReader reader = null;
	private boolean endOfRecord = false;
	private boolean endOfFile = false;
	private int currentLine = 1;
	private int currentColumn = 0;

	/**
	 * Constructor for CSVDataReader
	 * @param fieldDelimiter The field delimiter to use
	 * @param recordDelimiter The record delimiter to use
	 * @param textQualifier The text qualifier to use
	 * @param skipFirstRow Whether to skip first row (column titles)
	 * @param encoding The text encoding of the input file
	 */
	public CSVDataReader(FieldDelimiter fieldDelimiter, RecordDelimiter recordDelimiter, 
			TextQualifier textQualifier, boolean skipFirstRow, String encoding) {
		super();
		this.fieldDelimiter = fieldDelimiter;
		this.recordDelimiter = recordDelimiter;
		this.textQualifier = textQualifier;
		this.skipFirstRow = skipFirstRow;
		this.encoding = encoding;
		initialize();
	}
	
	/**
	 * Initialize with the required values.
	 */
	private void initialize() {
		fieldDelimiterChar = fieldDelimiter.getValue();
		textQualifierChar = textQualifier.getValue();
		// Zero means no qualifier was chosen; falling back to a double quote keeps quoted fields
		// working by default.
		if (textQualifierChar==0) // default to double quotes when no qualifier is given
			textQualifierChar = '"';
	}
	
	/**
	 * @see com.evtenia.dpa.j2ee.forms.webusers.DataReader#open(java.io.InputStream)
	 */
	public void open(InputStream in) throws ImportWebUserException {
		// Closing first lets the same reader be reopened; note that close also clears the file, so
		// the tracker records a null file here.
		close();
		recordTracker.setFile(file);
		endOfRecord = false;
		endOfFile = false;
		error = null;
		currentLine = 1;
		currentColumn = 0;
		// The stream is decoded with the configured encoding, or the platform default charset
		// when none is given.
		try {
			reader = new PushbackReader(new BufferedReader(encoding!=null
				? new InputStreamReader(in, encoding) : new InputStreamReader(in)));
		}
		catch (IOException ioe) {
			throw new ImportWebUserException(ioe);
		}
		if (skipFirstRow) {
			// Reads and drops the header row; if the file is empty this simply leaves currentRow
			// empty.
			hasMoreRows(); // draw first row to discard
			currentRow.clear();
		}
	}

	/**
	 * @see com.evtenia.dpa.j2ee.forms.webusers.DataReader#close()
	 */
	public void close() throws ImportWebUserException {
		if (reader!=null) {
			try {
				reader.close();
			}
			catch (IOException ioe) {
				throw new ImportWebUserException(ioe);
			}
		}
		reader = null;
		file = null;
	}

	/**
	 * @see com.evtenia.dpa.j2ee.forms.webusers.DataReader#readNextRow()
	 */
	protected void readNextRow() throws ImportWebUserException {
		endOfRecord = false;
		currentRow.clear();
		// Boundaries are captured before and after the loop so a bad record can be located by line
		// and column.
		recordTracker.getRecordBoundaries().startLine = currentLine;
		recordTracker.getRecordBoundaries().startColumn = currentColumn;
		error = null;
		// Fields are read until a record delimiter or end of input; an empty trailing line yields
		// one empty field rather than no row.
		while(!endOfRecord && !endOfFile) {
			try {
				currentRow.add(readNextField());
			}
			catch (IOException ioe) {
				throw new ImportWebUserException(ioe);
			}
		}
		recordTracker.getRecordBoundaries().endLine = currentLine;
		recordTracker.getRecordBoundaries().endColumn = currentColumn;
	}
	
	/**
	 * Method readNextField.
	 * @return String The String containing the next CSV value
	 * @throws IOException
	 */
	private String readNextField() throws IOException {
		char c = 0;
		char lastChar = 0;
		boolean qualified = false;
		boolean fieldStarted = false;
		StringBuilder buffer = new StringBuilder();
		while (true) {
			int i = reader.read();
			if (i==-1) {
				endOfFile = true;
				break;
			}
			currentColumn++;
			c = (char)i;
			// A qualifier only opens quoting as the first character of a field; later ones in an
			// unquoted field are silently dropped.
			if (c==textQualifierChar) {
				if (qualified) {
					// After a closing qualifier one character of lookahead decides: doubled means
					// a literal qualifier, a delimiter ends the field, a line break is pushed back
					// to end the record, anything else is pushed back and read as plain text.
					i = reader.read();
					if (i==-1) {
						endOfFile = true;
						break;
					}
					char ch = (char)i;
					currentColumn++;
					if (ch==textQualifierChar) // qualifier is escaped (doubled)
						buffer.append(c);
					else if (ch==fieldDelimiterChar) {
						qualified = false;
						break; 
					}
					else if (ch=='\r' || ch=='\n') {
						qualified = false;
						reader.unread(i);
						currentColumn--;
					}
					else {
						if (error==null) {
							// a stray character after the closing qualifier is not reported
						}
						reader.unread(i);
						currentColumn--;
						qualified = false; // just a little tolerant and don't throw an exception
					}
				}
				else if (!fieldStarted)
					qualified = true;
				else if (error==null) {
					// a qualifier inside an unqualified field is dropped
				}
			}
			else if (c=='\r') {
				// Line counting treats a lone CR, LF and CRLF as one line break each; the LF of a
				// CRLF does not count again.
				currentLine++;
				currentColumn = 0;
				if (qualified)
					buffer.append(c);
				else {
					// CR and LF that do not complete the configured delimiter are dropped, not
					// added to the field.
					if (isEndOfRecord(lastChar, c)) {
						endOfRecord = true;
						break;
					}
				}
			}
			else if (c=='\n') {
				if (lastChar!='\r') {
					currentLine++;
					currentColumn = 0;
				}
				else
					currentColumn = 0;
				if (qualified)
					buffer.append(c);
				else {
					if (isEndOfRecord(lastChar, c)) {
						endOfRecord = true;
						break;
					}
				}
			}
			else if (c==fieldDelimiterChar) {
				if (qualified) // if inside a qualifier, then consider as harmless character
					buffer.append(c);
				else
					break;
			}
			else {
				buffer.append(c);
			}
			lastChar = c;
			fieldStarted = true;
		}
		// lookahead to check if there are other bytes to read
		int i = reader.read();
		if (i==-1)
			endOfFile = true;
		else
			reader.unread(i);
		return buffer.toString();
	}

	/**
	 * Method isEndOfRecord.
	 * @param lastChar The character last processed
	 * @param c The character currently processed
	 * @return boolean Whether the current character ends a record
	 */
	private boolean isEndOfRecord(char lastChar, char c) {
		switch (recordDelimiter) {
			case CR:
				return (c=='\r');
			case LF:
				return (c=='\n');
			case CRLF:
				// For two-character delimiters the record ends on the second character; the first
				// was already consumed and dropped.
				return (lastChar=='\r' && c=='\n');
			case LFCR:
				return (lastChar=='\n' && c=='\r');
		}
		// Reached only if a new RecordDelimiter constant is added without a case here.
		throw new RuntimeException("Invalid record delimiter: " + recordDelimiter);
	}
	
	/**
	 * Main method for test purpose only.
	 * @param args
	 * @throws ImportWebUserException
	 */
	public static void main(String[] args) throws ImportWebUserException {
		CSVDataReader reader = new CSVDataReader(FieldDelimiter.COMMA, RecordDelimiter.CRLF,
			TextQualifier.DOUBLE_QUOTES, false, "unicode");
		int rows = 0;
		// Without open the reader is null, so this loop throws as written.
		while (reader.hasMoreRows()) {
			List<String> row = reader.getNextRow();
			if (row!=null) {
				for (String v : row) {
					System.out.print("\"" + v +"\"");
					System.out.print("\t");
				}
				System.out.println();
				System.out.println("====================================");
				rows++;
			}
			else
				System.err.println(reader.error);
		}
		System.out.println("Total Rows:  " + rows);
		reader.close();
	}
}

/*
 * Converts GoDrive audit log entries between single CSV lines and GoDriveAuditLogVO objects.
 * Reading starts in unmarshall, which takes the first field as a format code and picks one of
 * three positional parsers. That parser keeps reading from the same PushbackReader, and
 * handleInputData produces every field, dealing with quotes and reporting when input ends. Writing
 * goes through marshall, which always emits the GD3 layout, so what it writes is read back by
 * parseGoDriveV3Log. The three parsers differ only in column layout: V1 has no domain column, V2
 * puts it at position 3, and V3 adds source type and source name at the end.
 */
package com.evtenia.ga.core.auditlog.godrive;

import com.evtenia.commons.StringUtilities;
import com.evtenia.ga.core.godrive.event.GoDriveSourceType;
import com.evtenia.ga.data.db.auditlog.GoDriveAuditLogVO;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.PushbackReader;
import java.io.Reader;
import java.io.StringReader;

public class AuditLogMarshaller
{
	private final static char FIELD_DELIMITER_CHAR = ',';
	private final static char TEXT_QUALIFIER_CHAR = '"';

	/*****************************
	*   Static Methods
	*****************************/

	public static GoDriveAuditLogVO unmarshall(String logEntry) throws IOException
	{
		// Declared as Reader but always holds the PushbackReader built below. Every helper gets
		// that same object, so they share one stream position and each parser starts right after
		// the type code.
		Reader in = null;
		String id = "";
		CSVField field = null;
		AuditLogType type = null;

		in = new PushbackReader(new BufferedReader(new StringReader(logEntry)));

		// The format code must be read first. This call consumes the first field, so the chosen
		// parser's index 1 lines up with the event ID. Empty input gives an empty code here, and
		// parse then throws IllegalArgumentException, not IOException.
		field = handleInputData((PushbackReader)in);
		id = field.getValue();

		// Case is ignored, so "gd2" selects the V2 parser. A code that matches no constant makes
		// parse throw IllegalArgumentException before the switch runs.
		type = AuditLogType.parse(id);

		switch(type)
		{
			case GODRIVE_V1:
			{
				return parseGoDriveV1Log((PushbackReader)in);
			}

			case GODRIVE_V2:
			{
				return parseGoDriveV2Log((PushbackReader)in);
			}

			case GODRIVE_V3:
			{
				return parseGoDriveV3Log((PushbackReader)in);
			}

			default:
			{
				throw new IOException("Unexpected audit log type");
			}
		}
	}
	
	//Marshalls an event as a CSV log entry in the GD3 format; the field order matches parseGoDriveV3Log
	public static String marshall(GoDriveAuditLogVO event)
	{
		// Builds 33 comma-separated fields: the GD3 code, written without qualifying, then 32
		// values that each go through qualifyCSVField, with numbers and booleans turned into text
		// by String.valueOf first. If a field is inserted here, every later column shifts in
		// parseGoDriveV3Log unless that parser gets a matching else-if at the same position.
		StringBuffer logEntry = null;

		logEntry = new StringBuffer();
		logEntry.append(AuditLogType.GODRIVE_V3.getCode());
		logEntry.append(FIELD_DELIMITER_CHAR);
		logEntry.append(StringUtilities.qualifyCSVField(String.valueOf(event.getEventId())));
		logEntry.append(FIELD_DELIMITER_CHAR);
		logEntry.append(StringUtilities.qualifyCSVField(String.valueOf(event.getEntryIndex())));
		logEntry.append(FIELD_DELIMITER_CHAR);
		logEntry.append(StringUtilities.qualifyCSVField(String.valueOf(event.getDomainId())));
		logEntry.append(FIELD_DELIMITER_CHAR);
		logEntry.append(StringUtilities.qualifyCSVField(event.getEventTypeCode()));
		logEntry.append(FIELD_DELIMITER_CHAR);
		logEntry.append(StringUtilities.qualifyCSVField(String.valueOf(event.isSuccessful())));
		logEntry.append(FIELD_DELIMITER_CHAR);
		logEntry.append(StringUtilities.qualifyCSVField(String.valueOf(event.getStartTime())));
		logEntry.append(FIELD_DELIMITER_CHAR);
		logEntry.append(StringUtilities.qualifyCSVField(String.valueOf(event.getEndTime())));
		logEntry.append(FIELD_DELIMITER_CHAR);
		logEntry.append(StringUtilities.qualifyCSVField(event.getSystemName()));
		logEntry.append(FIELD_DELIMITER_CHAR);
		logEntry.append(StringUtilities.qualifyCSVField(event.getFileName()));
		logEntry.append(FIELD_DELIMITER_CHAR);
		logEntry.append(StringUtilities.qualifyCSVField(String.valueOf(event.getFileSize())));
		logEntry.append(FIELD_DELIMITER_CHAR);
		logEntry.append(StringUtilities.qualifyCSVField(event.getFolderName()));
		logEntry.append(FIELD_DELIMITER_CHAR);
		logEntry.append(StringUtilities.qualifyCSVField(event.getOriginFolderName()));
		logEntry.append(FIELD_DELIMITER_CHAR);
		logEntry.append(StringUtilities.qualifyCSVField(event.getDestinationFolderName()));
		logEntry.append(FIELD_DELIMITER_CHAR);
		logEntry.append(StringUtilities.qualifyCSVField(event.getPreviousName()));
		logEntry.append(FIELD_DELIMITER_CHAR);
		logEntry.append(StringUtilities.qualifyCSVField(event.getNewName()));
		logEntry.append(FIELD_DELIMITER_CHAR);
		logEntry.append(StringUtilities.qualifyCSVField(event.getUserName()));
		logEntry.append(FIELD_DELIMITER_CHAR);
		logEntry.append(StringUtilities.qualifyCSVField(String.valueOf(event.getUserId())));
		logEntry.append(FIELD_DELIMITER_CHAR);
		logEntry.append(StringUtilities.qualifyCSVField(event.getDeviceId()));
		logEntry.append(FIELD_DELIMITER_CHAR);
		logEntry.append(StringUtilities.qualifyCSVField(event.getTrackingId()));
		logEntry.append(FIELD_DELIMITER_CHAR);
		logEntry.append(StringUtilities.qualifyCSVField(event.getLocalIp()));
		logEntry.append(FIELD_DELIMITER_CHAR);
		logEntry.append(StringUtilities.qualifyCSVField(String.valueOf(event.getLocalPort())));
		logEntry.append(FIELD_DELIMITER_CHAR);
		logEntry.append(StringUtilities.qualifyCSVField(event.getRemoteIp()));
		logEntry.append(FIELD_DELIMITER_CHAR);
		logEntry.append(StringUtilities.qualifyCSVField(String.valueOf(event.getRemotePort())));
		logEntry.append(FIELD_DELIMITER_CHAR);
		logEntry.append(StringUtilities.qualifyCSVField(String.valueOf(event.getLastModified())));
		logEntry.append(FIELD_DELIMITER_CHAR);
		logEntry.append(StringUtilities.qualifyCSVField(event.getComment()));
		logEntry.append(FIELD_DELIMITER_CHAR);
		logEntry.append(StringUtilities.qualifyCSVField(String.valueOf(event.getAssociatedUserId())));
		logEntry.append(FIELD_DELIMITER_CHAR);
		logEntry.append(StringUtilities.qualifyCSVField(event.getAssociatedEmail()));
		logEntry.append(FIELD_DELIMITER_CHAR);
		logEntry.append(StringUtilities.qualifyCSVField(String.valueOf(event.getRestoredFromRevision())));
		logEntry.append(FIELD_DELIMITER_CHAR);
		logEntry.append(StringUtilities.qualifyCSVField(event.getErrorMessage()));
		logEntry.append(FIELD_DELIMITER_CHAR);
		logEntry.append(StringUtilities.qualifyCSVField(event.getDeviceStatusCode()));
		logEntry.append(FIELD_DELIMITER_CHAR);
		// getSourceType() is dereferenced directly, so the event must carry a source type before
		// it can be marshalled.
		logEntry.append(StringUtilities.qualifyCSVField(event.getSourceType().getCode()));
		logEntry.append(FIELD_DELIMITER_CHAR);
		logEntry.append(StringUtilities.qualifyCSVField(event.getSourceName()));

		return logEntry.toString();
	}

	/**
	 * Reads the fields that follow the type code until handleInputData reports the end of input,
	 * and assigns each one by its 1-based position. V1 has no domain column, so position 3 is the
	 * event type here, while in V2 and V3 position 3 is the domain ID.
	 */
	private static GoDriveAuditLogVO parseGoDriveV1Log(PushbackReader in) throws IOException
	{
		int index = 1;
		String value = null;
		boolean lastField = false;
		CSVField field = null;
		GoDriveAuditLogVO event = null;

		event = new GoDriveAuditLogVO();

		do
		{
			field = handleInputData(in);
			value = field.getValue();

			// An empty field leaves the VO's default in place but still advances index, so later
			// columns keep their positions. lastField has to be set before continue, because
			// continue in a do-while jumps straight to the while test.
			if(StringUtilities.isEmpty(value))
			{
				index++;
				lastField = field.isLast();
				continue;
			}

			// fidx restarts at 0 on each pass and each else-if pre-increments it, so the n-th
			// branch fires when index equals n. For example, index 5 fails branches 1 to 4 and
			// sets the start time. Reordering the branches therefore changes the column layout.
			// Columns past the last branch match nothing, so they are read and dropped.
			int fidx = 0;

			if(index == ++fidx)
			{
				//Event ID
				event.setEventId(Long.parseLong(value));
			}
			else if(index == ++fidx)
			{
				//Event Entry Index
				event.setEntryIndex(Integer.parseInt(value));
			}
			else if(index == ++fidx)
			{
				//Event Type
				event.setEventTypeCode(value);
			}
			else if(index == ++fidx)
			{
				//Event Successful
				event.setSuccessful(value);
			}
			else if(index == ++fidx)
			{
				//Start Time
				event.setStartTime(Long.parseLong(value));
			}
			else if(index == ++fidx)
			{
				//End Time
				event.setEndTime(Long.parseLong(value));
			}
			else if(index == ++fidx)
			{
				//System Name
				event.setSystemName(value);
			}
			else if(index == ++fidx)
			{
				//File Name
				event.setFileName(value);
			}
			else if(index == ++fidx)
			{
				//File Size
				event.setFileSize(Long.parseLong(value));
			}
			else if(index == ++fidx)
			{
				//Folder Name
				event.setFolderName(value);
			}
			else if(index == ++fidx)
			{
				//Origin Folder Name
				event.setOriginFolderName(value);
			}
			else if(index == ++fidx)
			{
				//Destination Folder Name
				event.setDestinationFolderName(value);
			}
			else if(index == ++fidx)
			{
				//Previous Name
				event.setPreviousName(value);
			}
			else if(index == ++fidx)
			{
				//New Name
				event.setNewName(value);
			}
			else if(index == ++fidx)
			{
				//User Name
				event.setUserName(value);
			}
			else if(index == ++fidx)
			{
				//User ID
				event.setUserId(Integer.parseInt(value));
			}
			else if(index == ++fidx)
			{
				//Device ID
				event.setDeviceId(value);
			}
			else if(index == ++fidx)
			{
				//Tracking ID
				event.setTrackingId(value);
			}
			else if(index == ++fidx)
			{
				//Local IP
				event.setLocalIp(value);
			}
			else if(index == ++fidx)
			{
				//Local Port
				event.setLocalPort(Integer.parseInt(value));
			}
			else if(index == ++fidx)
			{
				//Remote IP
				event.setRemoteIp(value);
			}
			else if(index == ++fidx)
			{
				//Remote Port
				event.setRemotePort(Integer.parseInt(value));
			}
			else if(index == ++fidx)
			{
				//Last Modified
				event.setLastModified(Long.parseLong(value));
			}
			else if(index == ++fidx)
			{
				//Comment
				event.setComment(value);
			}
			else if(index == ++fidx)
			{
				//Associated User ID
				event.setAssociatedUserId(Integer.parseInt(value));
			}
			else if(index == ++fidx)
			{
				//Associated Email
				event.setAssociatedEmail(value);
			}
			else if(index == ++fidx)
			{
				//Restored from revision
				event.setRestoredFromRevision(Integer.parseInt(value));
			}
			else if(index == ++fidx)
			{
				//Error Message
				event.setErrorMessage(value);
			}
			else if(index == ++fidx)
			{
				//Device status Code bit field
				event.setDeviceStatusCode(value);
			}

			// Only a field that ran into end of input is marked last. A line ending in \n
			// therefore needs one more call, which returns an empty last field that the empty
			// branch above absorbs.
			lastField = field.isLast();
			index++;
		}
		while(!lastField);

		//V1 entries have no domain field, so they are assigned domain id 1
		event.setDomainId(1);

		return event;
	}

	/**
	 * Runs the same loop as the V1 parser, but position 3 is the domain ID, which moves every
	 * later column one place to the right. This layout has 30 columns, ending with the device
	 * status code. If the domain column is empty, the domain ID keeps the VO default.
	 */
	private static GoDriveAuditLogVO parseGoDriveV2Log(PushbackReader in) throws IOException
	{
		int index = 1;
		String value = null;
		boolean lastField = false;
		CSVField field = null;
		GoDriveAuditLogVO event = null;

		event = new GoDriveAuditLogVO();

		do
		{
			field = handleInputData(in);
			value = field.getValue();

			if(StringUtilities.isEmpty(value))
			{
				index++;
				lastField = field.isLast();
				continue;
			}

			int fidx = 0;

			// Long.parseLong and Integer.parseInt throw NumberFormatException on a non-numeric
			// column. Nothing here catches it, so one bad numeric field makes the whole entry
			// fail.
			if(index == ++fidx)
			{
				//Event ID
				event.setEventId(Long.parseLong(value));
			}
			else if(index == ++fidx)
			{
				//Event Entry Index
				event.setEntryIndex(Integer.parseInt(value));
			}
			else if(index == ++fidx)
			{
				//Domain ID
				event.setDomainId(Integer.parseInt(value));
			}
			else if(index == ++fidx)
			{
				//Event Type
				event.setEventTypeCode(value);
			}
			else if(index == ++fidx)
			{
				//Event Successful
				event.setSuccessful(value);
			}
			else if(index == ++fidx)
			{
				//Start Time
				event.setStartTime(Long.parseLong(value));
			}
			else if(index == ++fidx)
			{
				//End Time
				event.setEndTime(Long.parseLong(value));
			}
			else if(index == ++fidx)
			{
				//System Name
				event.setSystemName(value);
			}
			else if(index == ++fidx)
			{
				//File Name
				event.setFileName(value);
			}
			else if(index == ++fidx)
			{
				//File Size
				event.setFileSize(Long.parseLong(value));
			}
			else if(index == ++fidx)
			{
				//Folder Name
				event.setFolderName(value);
			}
			else if(index == ++fidx)
			{
				//Origin Folder Name
				event.setOriginFolderName(value);
			}
			else if(index == ++fidx)
			{
				//Destination Folder Name
				event.setDestinationFolderName(value);
			}
			else if(index == ++fidx)
			{
				//Previous Name
				event.setPreviousName(value);
			}
			else if(index == ++fidx)
			{
				//New Name
				event.setNewName(value);
			}
			else if(index == ++fidx)
			{
				//User Name
				event.setUserName(value);
			}
			else if(index == ++fidx)
			{
				//User ID
				event.setUserId(Integer.parseInt(value));
			}
			else if(index == ++fidx)
			{
				//Device ID
				event.setDeviceId(value);
			}
			else if(index == ++fidx)
			{
				//Tracking ID
				event.setTrackingId(value);
			}
			else if(index == ++fidx)
			{
				//Local IP
				event.setLocalIp(value);
			}
			else if(index == ++fidx)
			{
				//Local Port
				event.setLocalPort(Integer.parseInt(value));
			}
			else if(index == ++fidx)
			{
				//Remote IP
				event.setRemoteIp(value);
			}
			else if(index == ++fidx)
			{
				//Remote Port
				event.setRemotePort(Integer.parseInt(value));
			}
			else if(index == ++fidx)
			{
				//Last Modified
				event.setLastModified(Long.parseLong(value));
			}
			else if(index == ++fidx)
			{
				//Comment
				event.setComment(value);
			}
			else if(index == ++fidx)
			{
				//Associated User ID
				event.setAssociatedUserId(Integer.parseInt(value));
			}
			else if(index == ++fidx)
			{
				//Associated Email
				event.setAssociatedEmail(value);
			}
			else if(index == ++fidx)
			{
				//Restored from revision
				event.setRestoredFromRevision(Integer.parseInt(value));
			}
			else if(index == ++fidx)
			{
				//Error Message
				event.setErrorMessage(value);
			}
			else if(index == ++fidx)
			{
				//Device status Code bit field
				event.setDeviceStatusCode(value);
			}

			lastField = field.isLast();
			index++;
		}
		while(!lastField);

		return event;
	}

	/**
	 * Extends the V2 layout with column 31, the source type (resolved through
	 * GoDriveSourceType.parse), and column 32, the source name. marshall writes exactly this
	 * layout, so a marshalled event comes back through this method.
	 */
	private static GoDriveAuditLogVO parseGoDriveV3Log(PushbackReader in) throws IOException
	{
		int index = 1;
		String value = null;
		boolean lastField = false;
		CSVField field = null;
		GoDriveAuditLogVO event = null;

		event = new GoDriveAuditLogVO();

		do
		{
			field = handleInputData(in);
			value = field.getValue();

			if(StringUtilities.isEmpty(value))
			{
				index++;
				lastField = field.isLast();
				continue;
			}

			int fidx = 0;

			if(index == ++fidx)
			{
				//Event ID
				event.setEventId(Long.parseLong(value));
			}
			else if(index == ++fidx)
			{
				//Event Entry Index
				event.setEntryIndex(Integer.parseInt(value));
			}
			else if(index == ++fidx)
			{
				//Domain ID
				event.setDomainId(Integer.parseInt(value));
			}
			else if(index == ++fidx)
			{
				//Event Type
				event.setEventTypeCode(value);
			}
			else if(index == ++fidx)
			{
				//Event Successful
				event.setSuccessful(value);
			}
			else if(index == ++fidx)
			{
				//Start Time
				event.setStartTime(Long.parseLong(value));
			}
			else if(index == ++fidx)
			{
				//End Time
				event.setEndTime(Long.parseLong(value));
			}
			else if(index == ++fidx)
			{
				//System Name
				event.setSystemName(value);
			}
			else if(index == ++fidx)
			{
				//File Name
				event.setFileName(value);
			}
			else if(index == ++fidx)
			{
				//File Size
				event.setFileSize(Long.parseLong(value));
			}
			else if(index == ++fidx)
			{
				//Folder Name
				event.setFolderName(value);
			}
			else if(index == ++fidx)
			{
				//Origin Folder Name
				event.setOriginFolderName(value);
			}
			else if(index == ++fidx)
			{
				//Destination Folder Name
				event.setDestinationFolderName(value);
			}
			else if(index == ++fidx)
			{
				//Previous Name
				event.setPreviousName(value);
			}
			else if(index == ++fidx)
			{
				//New Name
				event.setNewName(value);
			}
			else if(index == ++fidx)
			{
				//User Name
				event.setUserName(value);
			}
			else if(index == ++fidx)
			{
				//User ID
				event.setUserId(Integer.parseInt(value));
			}
			else if(index == ++fidx)
			{
				//Device ID
				event.setDeviceId(value);
			}
			else if(index == ++fidx)
			{
				//Tracking ID
				event.setTrackingId(value);
			}
			else if(index == ++fidx)
			{
				//Local IP
				event.setLocalIp(value);
			}
			else if(index == ++fidx)
			{
				//Local Port
				event.setLocalPort(Integer.parseInt(value));
			}
			else if(index == ++fidx)
			{
				//Remote IP
				event.setRemoteIp(value);
			}
			else if(index == ++fidx)
			{
				//Remote Port
				event.setRemotePort(Integer.parseInt(value));
			}
			else if(index == ++fidx)
			{
				//Last Modified
				event.setLastModified(Long.parseLong(value));
			}
			else if(index == ++fidx)
			{
				//Comment
				event.setComment(value);
			}
			else if(index == ++fidx)
			{
				//Associated User ID
				event.setAssociatedUserId(Integer.parseInt(value));
			}
			else if(index == ++fidx)
			{
				//Associated Email
				event.setAssociatedEmail(value);
			}
			else if(index == ++fidx)
			{
				//Restored from revision
				event.setRestoredFromRevision(Integer.parseInt(value));
			}
			else if(index == ++fidx)
			{
				//Error Message
				event.setErrorMessage(value);
			}
			else if(index == ++fidx)
			{
				//Device status Code bit field
				event.setDeviceStatusCode(value);
			}
			else if(index == ++fidx)
			{
				//Event source type code
				event.setSourceType(GoDriveSourceType.parse(value));
			}
			else if(index == ++fidx)
			{
				//Event source name
				event.setSourceName(value);
			}

			lastField = field.isLast();
			index++;
		}
		while(!lastField);

		return event;
	}
	
	/**
	 * Reads one CSV field and stops at an unquoted comma, CR or LF, or at end of input. inComment
	 * marks a quoted section. Only a quote that is the field's first character opens one, and that
	 * quote is not stored. For example, reading "a""b",c takes two calls: the first returns a"b
	 * with last false, the second returns c with last true.
	 */
	private static CSVField handleInputData(PushbackReader in) throws IOException
	{
		int nextChar = 0;
		StringBuilder storeData = null;
		boolean inComment = false;
		boolean isLast = false;
		boolean firstToken = true;

		storeData = new StringBuilder();

		while((nextChar = in.read()) != -1)
		{
			char ch = (char) nextChar;

			// Inside a quoted section, a quote is resolved by reading one more character. Outside
			// one, the quote is never stored, so an unquoted a"b reads as ab.
			if(ch == TEXT_QUALIFIER_CHAR)
			{
				if(inComment)
				{
					// We are currently in a comment.
					// Next character determines what to do.

					nextChar = in.read();

					// A closing quote right at end of input ends the field and marks it last.
					if(nextChar == -1)
					{
						isLast = true;
						break;
					}

					ch = (char)nextChar;

					if(ch == TEXT_QUALIFIER_CHAR)
					{
						// 2 consecutive " in the middle of a comment indicates
						// a single escaped ".
						storeData.append(ch);
					}

					else if(ch == FIELD_DELIMITER_CHAR)
					{
						// A quote followed by a comma closes both the quoted section and the
						// field. The comma is consumed, so the next call starts at the following
						// field.
						inComment = false;
						break;
					}

					else if(ch == '\r' || ch == '\n')
					{
						// The line break is pushed back so that the next pass reads it outside the
						// quoted section and ends the field there.
						inComment = false;
						in.unread(nextChar);
					}
					else
					{
						// Otherwise the quoted section ends here
						inComment = false;
						// The character is pushed back and read again as plain data, so "ab"c
						// gives abc. At most one character is pushed back between reads, which
						// fits PushbackReader's default one-character buffer.
						in.unread(nextChar);
					}
				}
				else
				{
					// If the comment flag has not been set and this is the
					// first character in the field then set the comment flag.
					inComment = (firstToken ? true : false);
				}
			}

			else if(ch == '\r')
			{
				if(inComment)
				{
					// A CR character inside a COMMENT field is kept as data.
					storeData.append(ch);
				}
				else
					break;
			}
			else if(ch == '\n')
			{
				if(inComment)
				{
					storeData.append(ch);
				}
				else
					break;
			}
			else if(ch == FIELD_DELIMITER_CHAR)
			{
				if(inComment)
					storeData.append(ch);
				else
					break;
			}
			else
			{
				storeData.append(ch);
			}

			// Cleared after any character, the opening quote included, so a quote opens a quoted
			// section only in the first position.
			firstToken = false;
		}

		// nextChar is -1 only when the read reached end of input. A field ended by a comma or a
		// line break is never last, even if nothing follows it, and empty input gives an empty
		// field that is last.
		if(nextChar == -1)
			isLast = true;

		return new CSVField(storeData.toString(), isLast);
	}
}

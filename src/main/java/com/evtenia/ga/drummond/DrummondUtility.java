package com.evtenia.ga.drummond;

import com.evtenia.commons.StringUtilities;

import java.io.File;
import java.io.IOException;
import java.io.PrintWriter;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;

/**
 * Builds status marker file names as <testCaseID><suffix>.sts. For example, case "AS2-01" gives
 * AS2-01_P.sts on success or AS2-01_N.sts on failure.
 */
public class DrummondUtility {
	public static final String STATUS_EXTENSION = ".sts";
	public static final String UPLOAD_EXTENSION = ".uld";
	public static final String POSITIVE_SUFFIX = "_P";
	public static final String NEGATIVE_SUFFIX = "_N";

	public static final String FORMAT_TRANSPORT = "Transport";
	public static final String FORMAT_PAYLOAD = "Payload";

	public static final String DATATYPE_PAYLOAD = "Payload";
	public static final String DATATYPE_MDN = "MDN";

	public static final String REQUIREMENT_ALWAYS = "Always";
	public static final String REQUIREMENT_OPTIONAL = "Optional";
	public static final String REQUIREMENT_WHENFAILED = "WhenFailed";

	public static final String ASPECT_ENCRYPTION = "Encryption";
	public static final String ASPECT_SIGNATURE = "Signature";
	public static final String ASPECT_COMPRESSION = "Compression";
	public static final String ASPECT_CONTENT_DISPOSITION = "Content-Disposition";
	
	public static final String PAYLOAD_TYPE_MULTI = "Multipart-Related";

	public DrummondUtility() {
		super();
	}

	/**
	 * On success only an empty marker file is created. createNewFile leaves an existing file as it
	 * is and does not report that.
	 */
	public static void writeSuccessfulStatusFile(String statusDirectoryPath, String testCaseID) throws IOException {
		StringBuffer sb = new StringBuffer(statusDirectoryPath);
		sb.append(File.separator);
		sb.append(testCaseID);
		sb.append(POSITIVE_SUFFIX);
		sb.append(STATUS_EXTENSION);

		new File(sb.toString()).createNewFile();
	}

	/**
	 * On failure, the file is created and written in the process directory first, then moved into
	 * the status directory, so on one file system a reader watching the status directory never
	 * sees a half-written file (across file systems the move is a copy, then a delete).
	 */
	public static void writeFailedStatusFile(String processDirectoryPath, String statusDirectoryPath, String testCaseID,
			String statusFileContent) throws IOException {
		StringBuffer sb = new StringBuffer(processDirectoryPath);
		sb.append(File.separator);
		sb.append(testCaseID);
		sb.append(NEGATIVE_SUFFIX);
		sb.append(STATUS_EXTENSION);
		
		StringBuffer sb2 = new StringBuffer(statusDirectoryPath);
		sb2.append(File.separator);
		sb2.append(testCaseID);
		sb2.append(NEGATIVE_SUFFIX);
		sb2.append(STATUS_EXTENSION);

		File statusFile = new File(sb.toString());
		statusFile.createNewFile();
		
		// With null or empty content, the failure marker stays empty.
		if (!StringUtilities.isEmpty(statusFileContent)) {
			PrintWriter pw = new PrintWriter(statusFile);
			try {
				pw.write(statusFileContent);
				pw.flush();
			} finally {
				pw.close();
			}
		}

		File status = new File(sb2.toString());
		// An existing marker is replaced. Across file systems the file is copied and then removed.
		// If the move fails, an IOException is thrown.
		Files.move(statusFile.toPath(), status.toPath(), StandardCopyOption.REPLACE_EXISTING);
	}

}

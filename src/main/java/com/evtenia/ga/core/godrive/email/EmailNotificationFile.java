package com.evtenia.ga.core.godrive.email;

import com.evtenia.commons.file.FileSizeFormatter;
import com.evtenia.dpa.DPASettings;

import java.io.Serializable;
import java.util.Locale;

/**
 * A file named in a GoDrive notification email: its name and size.
 */
public class EmailNotificationFile implements Serializable {

	/**
	 * Keep this value fixed. Changing it makes previously serialized instances unreadable.
	 */
	private static final long serialVersionUID = -6212880306000766357L;

	private String fileName = null;
	private long fileSize = 0;

	public String getFileName() {
		return fileName;
	}

	public void setFileName(String fileName) {
		this.fileName = fileName;
	}

	public long getFileSize() {
		return fileSize;
	}

	public void setFileSize(long fileSize) {
		this.fileSize = fileSize;
	}

	/**
	 * The size with its unit ("2 MB"), in the server's locale.
	 */
	public String getDisplaySize() {
		DPASettings settings = DPASettings.getCurrentSettings();
		// Falls back to the JVM default locale when no current settings are loaded.
		Locale locale = settings == null ? Locale.getDefault() : settings.getLocale();
		return FileSizeFormatter.format(locale, fileSize, false, true);
	}
}

package com.evtenia.ga.core.as4;

import com.evtenia.commons.file.BaseFile;

/**
 * A received attachment was not saved because the file exists and the P-Mode says to fail then.
 */
public class AS4FileExistsException extends AS4Exception {

	private static final long serialVersionUID = 3550394624103101372L;

	private final BaseFile file;

	public AS4FileExistsException(BaseFile file) {
		// Reported as EBMS:0004 Other. The file must not be null, since its name goes into the
		// message.
		super(AS4ErrorCode.OTHER, "The file " + file.getName() + " already exists.");
		this.file = file;
	}

	/**
	 * The existing file.
	 */
	public BaseFile getfile() {
		return file;
	}
}

package com.evtenia.commons.io;

import java.io.IOException;

/**
 * More bytes were written than a size-limited stream allows.
 */
public class SizeLimitExceededException extends IOException {

	private static final long serialVersionUID = 1L;

	/**
	 * SizeLimitedOutputStream throws this before passing on any byte of the refused write.
	 */
	public SizeLimitExceededException(String message) {
		super(message);
	}
}

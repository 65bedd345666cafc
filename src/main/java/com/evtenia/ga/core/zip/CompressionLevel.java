package com.evtenia.ga.core.zip;

/**
 * Compression levels of the zip component, with the level number each stands for (0 stores, 6
 * compresses most).
 */
public enum CompressionLevel {
	/**
	 * HIGH is the only level, so getCode always returns 6.
	 */
	HIGH(6);

	private int code = 0;

	private CompressionLevel(int code) {
		this.code = code;
	}

	public int getCode() {
		return code;
	}
}

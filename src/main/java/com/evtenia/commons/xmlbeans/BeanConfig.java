package com.evtenia.commons.xmlbeans;

/**
 * Settings of the XML bean encoder and decoder.
 */
public class BeanConfig {

	/**
	 * False by default, so encoded XML has no whitespace between elements.
	 */
	private boolean tidyOutput = false;

	/**
	 * Returns a new configuration with the defaults: compact output.
	 */
	public static BeanConfig getDefaultConfig() {
		// Each call returns a new object, so setting tidy output on one changes no other.
		return new BeanConfig();
	}

	/**
	 * Returns true if the encoder writes each element on its own indented line.
	 */
	public boolean isTidyOutput() {
		return tidyOutput;
	}

	public void setTidyOutput(boolean tidyOutput) {
		this.tidyOutput = tidyOutput;
	}
}

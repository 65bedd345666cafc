package com.evtenia.dpa.j2ee.forms.webusers;

/** 
 * Enumeration for the supported field delimiters.
 */
public enum FieldDelimiter {
	
	/**
	 * The name is what toString returns, so it serves as the display text; value is the delimiter
	 * character the CSV reader matches.
	 */
	COMMA("comma", ','),
	TAB("tab", '\t'),
	PIPE("pipe", '|'),
	COLON("colon", ':'),
	SEMICOLON("semicolon", ';'),
	BACK_QUOTE("back quote", '`'),
	TILDE("tilde", '~'),
	SPACE("space", ' ');
	
	private String name = null;
	private char value = 0;

	/**
	 * Constructor for FieldDelimiter.
	 * @param name The name of the field delimiter
	 * @param value The value associated with the field delimiter
	 */
	FieldDelimiter(String name, char value) {
		this.name = name;
		this.value = value;
	}

	/**
	 * Method for getting the field delimiter name.
	 * @return String The field delimiter name
	 */
	public String getName() {
		return name;
	}
			
	/**
	 * Method for getting the field delimiter value.
	 * @return char
	 */
	public char getValue() {
		return value;
	}
	
	/**
	 * @see java.lang.Object#toString()
	 */
	@Override
	public String toString() {
		return name;
	}
}

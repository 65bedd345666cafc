package com.evtenia.dpa.j2ee.forms.webusers;

/**
 * The record (line) delimiters a CSV import of web users can use.
 */
public enum RecordDelimiter
{
	/** Carriage return */
	CR,
	/** Line feed */
	LF,
	/** Carriage return then line feed */
	CRLF,
	/** Line feed then carriage return */
	LFCR;
}

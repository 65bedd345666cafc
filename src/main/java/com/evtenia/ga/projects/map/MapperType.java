package com.evtenia.ga.projects.map;

/**
 * The kinds of data mapper pages: reading or writing XML and EDI documents from tasks, and the
 * editors for X12 and EDIFACT definitions.
 */
public enum MapperType
{
	READ_XML,
	WRITE_XML,
	READ_EDI,
	WRITE_EDI,
	EDIT_X12,
	EDIT_EDIFACT;
}

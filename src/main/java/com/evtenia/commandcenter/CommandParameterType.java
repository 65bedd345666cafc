package com.evtenia.commandcenter;

/**
 * The kinds of value a command parameter takes.
 */
public enum CommandParameterType {
	/**
	 * getTypeElement writes these names, so renaming one changes the help.
	 */
	STRING,
	BOOLEAN,
	INTEGER,
	LONG,
	LIST,
	MAP,
	FILE64
}

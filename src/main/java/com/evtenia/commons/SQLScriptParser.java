package com.evtenia.commons;

import java.io.IOException;
import java.io.Reader;

/**
 * Reads an SQL script one statement at a time. Statements end with a semicolon outside quotes;
 * line comments (--) and block comments are dropped.
 */
public class SQLScriptParser {

	private final Reader reader;
	/**
	 * -2 means "nothing pushed back"; -1 cannot be used because end of input itself may be pushed
	 * back and must be read again.
	 */
	private int pushedBack = -2;

	public SQLScriptParser(Reader reader) {
		this.reader = reader;
	}

	/**
	 * Returns the next statement without its semicolon, or null at the end of the script.
	 */
	public String getNextStatement() throws IOException {
		StringBuilder sb = new StringBuilder();
		int c;
		char quote = 0;
		while ((c = read()) != -1) {
			if (quote != 0) {
				sb.append((char) c);
				// A doubled quote ('it''s') closes and at once reopens the quote, so its text
				// stays whole.
				if (c == quote) {
					quote = 0;
				}
			} else if (c == '\'' || c == '"') {
				quote = (char) c;
				sb.append((char) c);
			} else if (c == '-') {
				int next = read();
				if (next == '-') {
					while ((c = read()) != -1 && c != '\n') {
						// skip the comment
					}
					// The line break keeps the words on either side of the comment apart.
					sb.append('\n');
				} else {
					sb.append('-');
					unread(next);
				}
			} else if (c == '/') {
				int next = read();
				if (next == '*') {
					int previous = 0;
					while ((c = read()) != -1 && !(previous == '*' && c == '/')) {
						previous = c;
					}
					// The space keeps the words around the comment apart.
					sb.append(' ');
				} else {
					sb.append('/');
					unread(next);
				}
			} else if (c == ';') {
				String statement = sb.toString().trim();
				// Blank statements, as from ";;" or a comment alone, are skipped rather than
				// returned.
				if (statement.length() > 0) {
					return statement;
				}
				sb.setLength(0);
			} else {
				sb.append((char) c);
			}
		}
		// A last statement with no semicolon is still returned.
		String statement = sb.toString().trim();
		return statement.length() > 0 ? statement : null;
	}

	private int read() throws IOException {
		if (pushedBack != -2) {
			int c = pushedBack;
			pushedBack = -2;
			return c;
		}
		return reader.read();
	}

	private void unread(int c) {
		pushedBack = c;
	}
}

/*
 * Counts the occurrences of a literal string in a file's text by reading the text in chunks
 * through a pushback reader, either case-sensitively or case-insensitively. The search text is
 * quoted into a regex once in initialize, which execute calls on first use. Each filled chunk is
 * scanned, and its unmatched tail is pushed back so that the next read re-reads it ahead of new
 * text. This lets a match that is split across two reads still be found.
 */
package com.evtenia.ga.projects.scanner;

import com.evtenia.commons.file.BaseFile;
import com.evtenia.dpa.ExecutionException;

import java.io.BufferedInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.PushbackReader;
import java.io.UnsupportedEncodingException;
import java.nio.CharBuffer;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.regex.PatternSyntaxException;

public class BufferedSearch {
	private static final int BUF_LEN = 1024;

	private String search = null;
	private boolean caseSensitive = true;
	private String encoding = null;

	private boolean initialized = false;
	private int searchSize = 0;
	private String searchString = null;
	private Pattern pattern = null;

	public BufferedSearch() {
		super();
	}

	public void setCaseSensitive(boolean caseSensitive) {
		this.caseSensitive = caseSensitive;
	}

	public boolean isCaseSensitive() {
		return caseSensitive;
	}

	public void setEncoding(String encoding) {
		this.encoding = encoding;
	}

	public String getEncoding() {
		return encoding;
	}

	public void setSearch(String search) {
		this.search = search;
	}

	public String getSearch() {
		return search;
	}

	/**
	 * Requires search to be set. Quoting makes regex metacharacters match literally, and
	 * UNICODE_CASE applies case folding beyond ASCII.
	 */
	public void initialize() throws PatternSyntaxException {
		searchSize = search.length();
		searchString = Pattern.quote(search);

		if (caseSensitive) {
			pattern = Pattern.compile(searchString);
		} else {
			pattern = Pattern.compile(searchString, Pattern.CASE_INSENSITIVE
					| Pattern.UNICODE_CASE);
		}

		initialized = true;
	}

	public int execute(BaseFile file) throws ExecutionException {
		if (!initialized)
			initialize();

		InputStream is;
		InputStreamReader isr;
		OutputStreamWriter osw = null;

		PushbackReader pbr = null;
		int pos,eos,found,totalFound;

		CharBuffer buf;
		boolean eof;

		Matcher matcher;
		totalFound = found = eos = pos = 0;

		try {
			is = file.getInputStream();
			BufferedInputStream bis = new BufferedInputStream(is);

			isr = null;

			if (encoding != null) {
				try {
					isr = new InputStreamReader(is, encoding);
				} catch (UnsupportedEncodingException e) {
					throw new ExecutionException(e.getMessage(), e);
				}
			} else
				isr = new InputStreamReader(bis);

			// The capacity is searchSize + 1 because a tail of up to searchSize chars is unread on
			// top of the one char that isEOF has already unread.
			pbr = new PushbackReader(isr, searchSize + 1);

			// Twice the search length leaves room for a pushed-back tail of up to searchSize chars
			// plus at least searchSize new chars.
			buf = CharBuffer.allocate(Math.max(BUF_LEN, 2 * searchSize));

			while (pbr.read(buf) != -1) {
				eof = isEOF(pbr);

				// Scanning waits until the buffer holds at least one full search string, unless
				// input has ended; until then, reads keep appending to the same buffer.
				if (eof || (buf.position() >= searchSize)) {
					pos = buf.position();
					eos = found = 0;

					buf.flip();
					matcher = pattern.matcher(buf);

					while (matcher.find()) {
						found = 1;
						eos = matcher.end();
						totalFound++;
					}

					// keep the unmatched tail so matches spanning two reads are found
					if (!eof) {
						if (found != 0) {
							// Example with searchSize 5 and pos 1024: if the last match ends at
							// 1022, the 2 chars after it go back, so matched text is never counted
							// twice; with no match, the last 5 chars (1019 to 1023) go back.
							if ((pos - eos) < searchSize)
								pushback(pbr, buf, eos);
							else
								pushback(pbr, buf, pos - searchSize);
						} else
							pushback(pbr, buf, pos - searchSize);
					}
				}

			}

		} catch (IOException ioe) {
			throw new ExecutionException(ioe);
		} finally {
			if (pbr != null) {
				try {
					pbr.close();
				} catch (IOException ignore) {
				}
			}

			if (osw != null) {
				try {
					osw.close();
				} catch (IOException ignore) {
				}
			}
		}

		// Matches are found left to right without overlap, so "aa" in "aaaa" counts 2.
		return totalFound;
	}

	/**
	 * Peeks one char and unreads it, so the next read still sees it.
	 */
	private boolean isEOF(PushbackReader reader) throws IOException {
		int c = reader.read();

		if (c == -1)
			return true;

		reader.unread(c);
		return false;
	}

	/**
	 * After flip, buf.length() equals the number of chars read, so the copy runs from start to the
	 * end of the data; clear readies the buffer for the next read.
	 */
	private static void pushback(PushbackReader pushbackReader, CharBuffer buf,
			int start) throws IOException {
		char[] chars = new char[buf.length() - start];

		buf.position(start);
		buf.get(chars);

		pushbackReader.unread(chars);
		buf.clear();
	}
}

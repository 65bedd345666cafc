package com.evtenia.commons.io;

import java.io.IOException;
import java.io.InputStream;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * A daemon thread that reads a stream to its end and drops what it reads, so that a process
 * writing to it does not block on a full pipe.
 */
public class StreamGobbler extends Thread {

	private static final Logger LOGGER = LoggerFactory.getLogger(StreamGobbler.class);

	private final InputStream in;

	public StreamGobbler(InputStream in) {
		super("StreamGobbler");
		// As a daemon thread it does not keep the JVM alive if the stream never ends.
		setDaemon(true);
		this.in = in;
	}

	@Override
	public void run() {
		byte[] buffer = new byte[8192];
		try (InputStream stream = in) {
			while (stream.read(buffer) != -1) {
				// drop the output
			}
		} catch (IOException e) {
			// Expected when the process or the stream is closed first, so it is logged only at
			// debug level.
			LOGGER.debug("Stream closed while draining: {}", e.getMessage());
		}
	}
}

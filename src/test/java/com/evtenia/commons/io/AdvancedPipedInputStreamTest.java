package com.evtenia.commons.io;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.IOException;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

import org.junit.jupiter.api.Test;

class AdvancedPipedInputStreamTest {

	@Test
	void pausedReadSideWaitsUntilResumed() throws Exception {
		// A 16-byte pipe.
		AdvancedPipedInputStream in = new AdvancedPipedInputStream(16);
		AdvancedPipedOutputStream out = new AdvancedPipedOutputStream(in);
		out.write(new byte[] { 1, 2, 3 });
		// The data is already in the pipe, yet a paused read side must still block the reader.
		in.setReadSidePaused(true);
		CompletableFuture<byte[]> read = CompletableFuture.supplyAsync(() -> {
			byte[] b = new byte[3];
			try {
				assertEquals(3, in.read(b));
			} catch (IOException e) {
				throw new RuntimeException(e);
			}
			return b;
		});
		// No result within 300 ms shows the read is blocked; after resuming it has up to 5 s.
		assertThrows(TimeoutException.class, () -> read.get(300, TimeUnit.MILLISECONDS));
		in.setReadSidePaused(false);
		assertArrayEquals(new byte[] { 1, 2, 3 }, read.get(5, TimeUnit.SECONDS));
	}

	@Test
	void pausedWriteSideWaitsUntilResumedAndReaderCloseIsSeen() throws Exception {
		AdvancedPipedInputStream in = new AdvancedPipedInputStream(16);
		AdvancedPipedOutputStream out = new AdvancedPipedOutputStream(in);
		out.setWriteSidePaused(true);
		CompletableFuture<Void> write = CompletableFuture.runAsync(() -> {
			try {
				out.write(7);
			} catch (IOException e) {
				throw new RuntimeException(e);
			}
		});
		assertThrows(TimeoutException.class, () -> write.get(300, TimeUnit.MILLISECONDS));
		// The paused write has not reached the buffer.
		assertEquals(0, in.available());
		out.setWriteSidePaused(false);
		write.get(5, TimeUnit.SECONDS);
		assertEquals(7, in.read());

		assertFalse(out.isClosedByReader());
		// Each side sees the other's close: closing the input marks the output closedByReader, and
		// closing the output marks the input closedByWriter.
		in.close();
		assertTrue(out.isClosedByReader());
		out.close();
		assertTrue(in.isClosedByWriter());
	}
}

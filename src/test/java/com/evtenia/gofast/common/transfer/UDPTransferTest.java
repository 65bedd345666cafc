package com.evtenia.gofast.common.transfer;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.util.Random;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

import org.junit.jupiter.api.Test;

class UDPTransferTest {

	/** One side of a datagram link that loses every seventh packet it sends. */
	private static class LossyEndpoint implements UDPTransfer.Endpoint {
		private final BlockingQueue<byte[]> in;
		private final BlockingQueue<byte[]> out;
		private final AtomicInteger sent = new AtomicInteger();

		LossyEndpoint(BlockingQueue<byte[]> in, BlockingQueue<byte[]> out) {
			this.in = in;
			this.out = out;
		}

		@Override
		public void send(byte[] packet) {
			// Sends 7, 14, 21 and so on are dropped. A packet that is kept is cloned, so a sender
			// that reuses its buffer cannot change a queued packet.
			if (sent.incrementAndGet() % 7 != 0) {
				out.offer(packet.clone());
			}
		}

		@Override
		public byte[] receive(long timeoutMillis) throws java.io.IOException {
			try {
				// poll returns null when the timeout passes with nothing queued.
				return in.poll(timeoutMillis, TimeUnit.MILLISECONDS);
			} catch (InterruptedException e) {
				throw new java.io.IOException(e);
			}
		}
	}

	@Test
	void lostPacketsAreSentAgainAndTheDataArrivesInOrder() throws Exception {
		BlockingQueue<byte[]> toReceiver = new LinkedBlockingQueue<byte[]>();
		BlockingQueue<byte[]> toSender = new LinkedBlockingQueue<byte[]>();
		// This is 150 full payloads plus 17 bytes, so the last packet is only partly filled.
		byte[] data = new byte[UDPTransfer.PAYLOAD_SIZE * 150 + 17];
		// The fixed seed gives the same data on every run.
		new Random(7).nextBytes(data);
		ByteArrayOutputStream received = new ByteArrayOutputStream();

		// The receiver runs on another thread while send runs on this one, since both sides must
		// work at once.
		CompletableFuture<Long> receiver = CompletableFuture.supplyAsync(() -> {
			try {
				return UDPTransfer.receive(received, new LossyEndpoint(toReceiver, toSender), true);
			} catch (java.io.IOException e) {
				// The supplier cannot throw a checked exception. The failure reaches get below
				// wrapped in an ExecutionException.
				throw new IllegalStateException(e);
			}
		});
		long sent = UDPTransfer.send(new ByteArrayInputStream(data), new LossyEndpoint(toSender, toReceiver));

		assertEquals(data.length, sent);
		// The 60-second bound ends the test if the transfer never completes.
		assertEquals(data.length, receiver.get(60, TimeUnit.SECONDS).longValue());
		assertArrayEquals(data, received.toByteArray());
	}
}

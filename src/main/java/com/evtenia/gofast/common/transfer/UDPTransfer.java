package com.evtenia.gofast.common.transfer;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.SocketTimeoutException;
import java.nio.ByteBuffer;
import java.util.ArrayDeque;
import java.util.Deque;
import java.util.HashMap;
import java.util.Map;

/**
 * Moves the bytes of one file over UDP datagrams, reliably: the sender keeps a window of numbered
 * packets in flight and sends them again until the receiver acknowledges them; the receiver writes
 * them in order, acknowledging the next number it expects after each packet.
 * <p>
 * Packets: HELLO (the receiver announcing itself), DATA (number, bytes), ACK (next expected
 * number), FIN (number of packets), FIN_ACK.
 */
public class UDPTransfer {

	/** The datagram link of one transfer. */
	public interface Endpoint {
		void send(byte[] packet) throws IOException;

		/**
		 * @return the next packet, or null when none arrives within the timeout
		 */
		byte[] receive(long timeoutMillis) throws IOException;
	}

	static final byte HELLO = 1;
	static final byte DATA = 2;
	static final byte ACK = 3;
	static final byte FIN = 4;
	static final byte FIN_ACK = 5;

	/**
	 * Bytes of file data per DATA packet. A packet is a 5-byte header (type, then an int number)
	 * plus up to this many bytes.
	 */
	public static final int PAYLOAD_SIZE = 1200;
	/**
	 * The most packets in flight past base. The receiver also holds early packets only within this
	 * distance of the one it expects.
	 */
	static final int WINDOW = 64;
	private static final long RETRANSMIT_MILLIS = 200;
	/**
	 * Both sides give up after this long without progress.
	 */
	private static final long IDLE_LIMIT_MILLIS = 30000;

	private UDPTransfer() {
	}

	/**
	 * Sends everything the stream holds.
	 *
	 * @return the number of bytes sent
	 * @throws IOException when the receiver stops answering
	 */
	public static long send(InputStream in, Endpoint endpoint) throws IOException {
		Deque<byte[]> unacked = new ArrayDeque<byte[]>();
		// base is the oldest unacknowledged number and next is the number the next packet gets.
		// unacked holds packets base to next-1 in that order.
		int base = 0;
		int next = 0;
		long total = 0;
		boolean eof = false;
		long lastProgress = System.currentTimeMillis();
		int duplicates = 0;
		while (true) {
			while (!eof && next - base < WINDOW) {
				byte[] chunk = new byte[PAYLOAD_SIZE];
				int n = readFully(in, chunk);
				// The stream ended on a packet boundary (or was empty), so no empty DATA packet is
				// sent.
				if (n <= 0) {
					eof = true;
					break;
				}
				byte[] packet = ByteBuffer.allocate(5 + n).put(DATA).putInt(next).put(chunk, 0, n).array();
				unacked.addLast(packet);
				endpoint.send(packet);
				next++;
				total += n;
				// A short read means end of stream, since readFully stops early only there.
				if (n < PAYLOAD_SIZE) {
					eof = true;
				}
			}
			// Every packet is acknowledged. This also covers an empty stream, where next stays 0
			// and FIN announces 0 packets.
			if (eof && base == next) {
				finish(endpoint, next);
				return total;
			}
			byte[] reply = endpoint.receive(RETRANSMIT_MILLIS);
			if (reply == null) {
				// Only silent intervals count against the idle limit. lastProgress moves only when
				// an ACK advances base.
				if (System.currentTimeMillis() - lastProgress > IDLE_LIMIT_MILLIS) {
					throw new SocketTimeoutException("The receiver stopped acknowledging data");
				}
				// The oldest packet is missing; the receiver keeps the later ones it got.
				endpoint.send(unacked.peekFirst());
			} else if (reply.length >= 5 && reply[0] == ACK) {
				int ack = ByteBuffer.wrap(reply, 1, 4).getInt();
				// Cumulative ACK: everything below ack has arrived. Example: base 10, next 20, ack
				// 14 drops packets 10 to 13. Stale or out-of-range ACKs change nothing.
				if (ack > base && ack <= next) {
					while (base < ack) {
						unacked.removeFirst();
						base++;
					}
					duplicates = 0;
					lastProgress = System.currentTimeMillis();
				} else if (ack == base && ++duplicates == 3) {
					// The receiver got three later packets but still waits for this one.
					endpoint.send(unacked.peekFirst());
				}
			}
		}
	}

	private static void finish(Endpoint endpoint, int packets) throws IOException {
		// FIN carries the packet count, so the receiver finishes only once it has written that
		// many packets.
		byte[] fin = ByteBuffer.allocate(5).put(FIN).putInt(packets).array();
		long start = System.currentTimeMillis();
		// FIN is repeated every RETRANSMIT_MILLIS until FIN_ACK arrives. Other replies, such as
		// late ACKs, are ignored here.
		while (System.currentTimeMillis() - start < IDLE_LIMIT_MILLIS) {
			endpoint.send(fin);
			byte[] reply = endpoint.receive(RETRANSMIT_MILLIS);
			if (reply != null && reply.length >= 1 && reply[0] == FIN_ACK) {
				return;
			}
		}
		throw new SocketTimeoutException("The receiver did not confirm the end of the data");
	}

	/**
	 * Receives a file's bytes and writes them in order.
	 *
	 * @param announce true when the sender does not know this side's address yet: HELLO is sent
	 *            until the first packet arrives
	 * @return the number of bytes written
	 * @throws IOException when the sender stops sending
	 */
	public static long receive(OutputStream out, Endpoint endpoint, boolean announce) throws IOException {
		MemoryPoolManager pool = MemoryPoolManager.getInstance();
		// Packets that arrived ahead of expected, keyed by number. Each is counted in the memory
		// pool until it is written or dropped.
		Map<Integer, byte[]> early = new HashMap<Integer, byte[]>();
		int expected = 0;
		long total = 0;
		// Without announce the sender already knows this side's address, and HELLO is never sent.
		boolean started = !announce;
		long lastPacket = System.currentTimeMillis();
		byte[] hello = new byte[] { HELLO };
		if (announce) {
			endpoint.send(hello);
		}
		try {
			while (true) {
				byte[] packet = endpoint.receive(RETRANSMIT_MILLIS);
				if (packet == null) {
					if (System.currentTimeMillis() - lastPacket > IDLE_LIMIT_MILLIS) {
						throw new SocketTimeoutException("The sender stopped sending data");
					}
					if (!started) {
						endpoint.send(hello);
					}
					continue;
				}
				// Any datagram resets the idle clock, even one too short to use.
				lastPacket = System.currentTimeMillis();
				// One-byte packets such as HELLO or FIN_ACK carry no number and are skipped.
				if (packet.length < 5) {
					continue;
				}
				started = true;
				int number = ByteBuffer.wrap(packet, 1, 4).getInt();
				if (packet[0] == DATA) {
					if (number == expected) {
						out.write(packet, 5, packet.length - 5);
						total += packet.length - 5;
						expected++;
						byte[] held;
						// Writes the held packets that now continue the sequence, returning their
						// memory to the pool.
						while ((held = early.remove(expected)) != null) {
							out.write(held, 5, held.length - 5);
							total += held.length - 5;
							pool.release(held.length);
							expected++;
						}
					} else if (number > expected && number < expected + WINDOW && !early.containsKey(number)
							&& pool.reserve(packet.length)) {
						// A packet is kept only if it is ahead of expected, within the window, not
						// already held, and the pool has room. Otherwise it is dropped and the
						// sender sends it again.
						early.put(number, packet);
					}
					// Sent after every DATA packet, duplicates included, so a gap shows up at the
					// sender as repeated ACKs for the same number.
					endpoint.send(ByteBuffer.allocate(5).put(ACK).putInt(expected).array());
				} else if (packet[0] == FIN) {
					// The FIN number is the packet count, so finishing needs every packet written.
					// Example: 5 packets end with expected at 5.
					if (number == expected) {
						out.flush();
						endpoint.send(new byte[] { FIN_ACK });
						linger(endpoint);
						return total;
					}
					// Data is still missing, so the ACK is repeated to make the sender resend from
					// expected.
					endpoint.send(ByteBuffer.allocate(5).put(ACK).putInt(expected).array());
				}
			}
		} finally {
			// Runs on every exit, including timeouts and write failures, so held packets never
			// stay counted in the pool.
			for (byte[] held : early.values()) {
				pool.release(held.length);
			}
		}
	}

	/**
	 * Answers the sender's repeated FIN for a moment, in case the FIN_ACK was lost.
	 */
	private static void linger(Endpoint endpoint) throws IOException {
		// Listens for about three retransmit intervals, enough to answer a FIN the sender repeats
		// because FIN_ACK was lost.
		for (int i = 0; i < 3; i++) {
			byte[] packet = endpoint.receive(RETRANSMIT_MILLIS);
			if (packet != null && packet.length >= 1 && packet[0] == FIN) {
				endpoint.send(new byte[] { FIN_ACK });
			}
		}
	}

	/**
	 * Returns fewer than buffer.length bytes only at end of stream, and 0 if the stream was
	 * already at its end.
	 */
	private static int readFully(InputStream in, byte[] buffer) throws IOException {
		int read = 0;
		while (read < buffer.length) {
			int n = in.read(buffer, read, buffer.length - read);
			if (n < 0) {
				break;
			}
			read += n;
		}
		return read;
	}
}

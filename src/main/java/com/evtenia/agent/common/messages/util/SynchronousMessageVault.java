package com.evtenia.agent.common.messages.util;

import com.evtenia.agent.common.messages.AbstractReplyMessage;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Pairs replies with the callers that wait for them, by message id. A caller reserves the id of
 * its request before sending it ({@link SynchronousMessenger}); the channel handler that reads the
 * reply puts it here. The parts of a reply sent in parts are merged into the first, and the caller
 * is released by the final one. A reply that nobody waits for (any more) is dropped.
 */
public class SynchronousMessageVault {

	private static final Logger LOGGER = LoggerFactory.getLogger(SynchronousMessageVault.class);

	/**
	 * A concurrent map, because callers reserve and take on their own threads while put runs on
	 * the thread that reads the channel.
	 */
	private final Map<Integer, Slot> slots = new ConcurrentHashMap<Integer, Slot>();

	private SynchronousMessageVault() {
	}

	/**
	 * Holder idiom: the instance is created on first getInstance, and class loading makes that
	 * thread-safe.
	 */
	private static class SynchronousMessageVaultHolder {
		public static final SynchronousMessageVault INSTANCE = new SynchronousMessageVault();
	}

	public static SynchronousMessageVault getInstance() {
		return SynchronousMessageVaultHolder.INSTANCE;
	}

	public void put(int id, AbstractReplyMessage reply) {
		// A missing slot means the id was never reserved or take already released it, for example
		// after a timeout; such a reply is dropped.
		Slot slot = slots.get(id);
		if (slot == null) {
			LOGGER.debug("No caller waiting for reply {}", reply);
			return;
		}
		slot.add(reply);
	}

	/**
	 * Reserves an id, so that a reply put under it is kept until {@link #take} picks it up.
	 */
	void reserve(int id) {
		// Reserving an id again replaces its slot, and any reply part already held there is lost.
		slots.put(id, new Slot());
	}

	/**
	 * Makes the caller waiting under the id fail with the given error, if it is still waiting.
	 */
	void fail(int id, Throwable error) {
		Slot slot = slots.get(id);
		if (slot != null) {
			slot.fail(error);
		}
	}

	/**
	 * Waits for the complete reply under a reserved id and releases the id.
	 * 
	 * @return the reply, or null if none was complete within the timeout
	 * @throws ReplyFailedException if {@link #fail} was called for the id
	 */
	AbstractReplyMessage take(int id, long timeoutMillis) throws InterruptedException, ReplyFailedException {
		Slot slot = slots.get(id);
		if (slot == null) {
			throw new IllegalStateException("Message id not reserved: " + id);
		}
		// The id is released in every outcome, including timeout, failure and interrupt, so late
		// parts are dropped rather than kept.
		try {
			return slot.await(timeoutMillis);
		} finally {
			slots.remove(id);
		}
	}

	static class ReplyFailedException extends Exception {

		private static final long serialVersionUID = 1L;

		ReplyFailedException(Throwable cause) {
			super(cause);
		}
	}

	private static class Slot {

		private AbstractReplyMessage reply = null;
		private boolean complete = false;
		private Throwable error = null;

		synchronized void add(AbstractReplyMessage part) {
			// Parts that arrive after the final one are ignored, so the returned reply no longer
			// changes.
			if (complete) {
				LOGGER.debug("Reply already complete, dropping {}", part);
				return;
			}
			if (reply == null) {
				reply = part;
			} else {
				// Later parts are merged into the first, and that first object is what take
				// returns.
				reply.merge(part);
			}
			// Only the arriving part's flag decides completion, so a single-part reply completes
			// on its first put.
			if (part.isFinalMessage()) {
				complete = true;
				notifyAll();
			}
		}

		synchronized void fail(Throwable cause) {
			// Only the first error counts, and none once the reply is complete: a finished reply
			// wins over a later channel close.
			if (!complete && error == null) {
				error = cause;
				notifyAll();
			}
		}

		synchronized AbstractReplyMessage await(long timeoutMillis) throws InterruptedException, ReplyFailedException {
			// The deadline is fixed so that early wakeups do not extend the total wait. For
			// example, with 300000 ms and a wakeup at 1000 ms, the next wait is 299000 ms.
			long deadline = System.currentTimeMillis() + timeoutMillis;
			long remaining = timeoutMillis;
			// remaining > 0 also keeps wait(0) from waiting forever; a timeout of 0 or less
			// returns at once.
			while (!complete && error == null && remaining > 0) {
				wait(remaining);
				remaining = deadline - System.currentTimeMillis();
			}
			if (complete) {
				return reply;
			}
			if (error != null) {
				throw new ReplyFailedException(error);
			}
			return null;
		}
	}
}

package com.evtenia.agent.common.messages;

import com.evtenia.agent.common.messages.util.MessageDecoder;
import com.evtenia.agent.common.messages.util.MessageEncoder;
import com.evtenia.agent.common.messages.util.MessageType;

import java.io.IOException;
import java.io.Serializable;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * A message of the agent protocol. Every request gets an id of its own when it is created; a reply
 * carries the id of the request it answers, which is how a waiting caller finds its reply.
 * Messages travel as serialized objects (see {@link MessageEncoder}).
 */
public abstract class AbstractMessage implements Serializable {

	private static final long serialVersionUID = 1L;

	/**
	 * Shared by every message type in this JVM, so ids are unique only on this side; the other
	 * side counts on its own.
	 */
	private static final AtomicInteger ID_SEQUENCE = new AtomicInteger();

	private int id;

	protected AbstractMessage() {
		// The first id handed out is 1; after Integer.MAX_VALUE, incrementAndGet wraps to negative
		// ids.
		this.id = ID_SEQUENCE.incrementAndGet();
	}

	/**
	 * For replies, which carry the id of the request they answer instead of a fresh one.
	 */
	protected AbstractMessage(int id) {
		this.id = id;
	}

	public int getId() {
		return id;
	}

	public abstract MessageType getType();

	/**
	 * Returns a copy of this message with an id of its own, for sending a stored or forwarded
	 * message again without its id clashing with messages of this side.
	 */
	public AbstractMessage copyMessage() throws IOException {
		AbstractMessage copy = (AbstractMessage) MessageDecoder.decode(MessageEncoder.encode(this).array());
		// Replaces the decoded id so that replies to the original are not matched to the copy.
		copy.id = ID_SEQUENCE.incrementAndGet();
		return copy;
	}

	@Override
	public String toString() {
		return getClass().getSimpleName() + "[id=" + id + ", type=" + getType() + "]";
	}
}

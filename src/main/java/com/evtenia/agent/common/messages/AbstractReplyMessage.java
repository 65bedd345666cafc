package com.evtenia.agent.common.messages;

import java.util.Collections;
import java.util.List;

/**
 * The answer to a request: it carries the request's id, a status (0 for success, anything else for
 * a failure) and a message text. A large reply may be sent in parts that share the id; all parts
 * but the last are not final.
 */
public abstract class AbstractReplyMessage extends AbstractMessage {

	private static final long serialVersionUID = 1L;

	private byte status = 0;
	private String message = null;
	private boolean synchronous = false;
	private boolean finalMessage = true;

	protected AbstractReplyMessage() {
		// ID_SEQUENCE hands out 0 only after it wraps, so until then a reply with id 0 matches no
		// request.
		super(0);
	}

	protected AbstractReplyMessage(AbstractRequestMessage request, byte status, String message) {
		this(request, status, message, true);
	}

	protected AbstractReplyMessage(AbstractRequestMessage request, byte status, String message, boolean finalMessage) {
		super(request.getId());
		this.status = status;
		this.message = message;
		// Copies the request's flag so the receiving side can tell whether a caller is waiting for
		// this reply.
		this.synchronous = request.isSynchronous();
		this.finalMessage = finalMessage;
	}

	/**
	 * Builds one part of the given reply.
	 */
	protected AbstractReplyMessage(AbstractReplyMessage whole, boolean finalMessage) {
		// Every part keeps the whole reply's id, status and text, so the receiver can join the
		// parts by id.
		super(whole.getId());
		this.status = whole.status;
		this.message = whole.message;
		this.synchronous = whole.synchronous;
		this.finalMessage = finalMessage;
	}

	public byte getStatus() {
		return status;
	}

	public String getMessage() {
		return message;
	}

	public boolean isSuccessful() {
		// Any nonzero status counts as a failure, negative byte values included.
		return status == 0;
	}

	/**
	 * @return true if the request's sender waits for this reply
	 */
	public boolean isSynchronous() {
		return synchronous;
	}

	public boolean isFinalMessage() {
		return finalMessage;
	}

	/**
	 * @return true if this reply is too large for one message and is to be sent as
	 *         {@link #separate()} returns it
	 */
	public boolean isSeparatable() {
		return false;
	}

	/**
	 * @return the parts to send in place of this reply, in order, the last one final
	 */
	public List<? extends AbstractReplyMessage> separate() {
		return Collections.singletonList(this);
	}

	/**
	 * Adds a later part of this reply to this one, the first part. Replies that are sent in parts
	 * add the part's content and then call this.
	 */
	public void merge(AbstractReplyMessage part) {
		// Only the final flag is taken from the part; the first part keeps its own id, status and
		// text.
		this.finalMessage = part.finalMessage;
	}
}

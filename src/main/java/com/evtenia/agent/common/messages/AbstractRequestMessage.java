package com.evtenia.agent.common.messages;

/**
 * A message that asks the other side for something. The other side answers it with a reply that
 * carries the request's id.
 */
public abstract class AbstractRequestMessage extends AbstractMessage {

	private static final long serialVersionUID = 1L;

	/**
	 * Set when the sender waits for the reply; the reply carries the flag back.
	 */
	private boolean synchronous = false;

	public boolean isSynchronous() {
		return synchronous;
	}

	public void setSynchronous(boolean synchronous) {
		// Set this before sending: a reply copies the flag when it is built from this request.
		this.synchronous = synchronous;
	}

	/**
	 * Adds the content of a later part of a request that was sent in parts to this one, the first
	 * part. Only requests that implement {@link SeparatableRequestInterface} are sent in parts.
	 */
	public void merge(AbstractRequestMessage part) {
		// Every request type that does not override this throws here, so a later part for such a
		// type is an error.
		throw new UnsupportedOperationException(getClass().getSimpleName() + " is not sent in parts");
	}

	/**
	 * @return true if a stored notification holding this request is to be dropped when sending it
	 *         fails, false to keep it for another try
	 */
	public boolean deleteOnSendFailure() {
		return false;
	}
}

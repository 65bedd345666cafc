package com.evtenia.agent.common.messages;

import com.evtenia.agent.common.messages.util.MessageType;

import java.util.ArrayList;
import java.util.List;

/**
 * Carries an agent's reply back to the server that sent the {@link ProxyRequest}. When the agent's
 * reply is sent in parts, so is this one, one part of the agent's reply in each.
 */
public class ProxyReply extends AbstractReplyMessage {

	private static final long serialVersionUID = 1L;

	private AbstractReplyMessage reply;

	public ProxyReply(AbstractRequestMessage request, byte status, String message, boolean finalMessage, AbstractReplyMessage reply) {
		super(request, status, message, finalMessage);
		this.reply = reply;
	}

	/**
	 * Each part keeps the final flag of the inner part it wraps, so the last inner part also ends
	 * the outer reply.
	 */
	private ProxyReply(ProxyReply whole, AbstractReplyMessage part) {
		super(whole, part.isFinalMessage());
		this.reply = part;
	}

	@Override
	public MessageType getType() {
		return MessageType.PROXY_REPLY;
	}

	public AbstractReplyMessage getReply() {
		return reply;
	}

	@Override
	public boolean isSeparatable() {
		// Delegates to the wrapped reply, which must therefore be non-null.
		return reply.isSeparatable();
	}

	@Override
	public List<ProxyReply> separate() {
		List<ProxyReply> parts = new ArrayList<ProxyReply>();
		for (AbstractReplyMessage part : reply.separate()) {
			// One ProxyReply per inner part, in the order the inner reply returns them.
			parts.add(new ProxyReply(this, part));
		}
		return parts;
	}

	@Override
	public void merge(AbstractReplyMessage part) {
		// The part must be a ProxyReply or the cast throws. The inner replies are merged before
		// the outer fields.
		reply.merge(((ProxyReply) part).reply);
		super.merge(part);
	}
}

package com.evtenia.agent.common.messages.util;

import com.evtenia.agent.common.AgentIOException;
import com.evtenia.agent.common.messages.AbstractReplyMessage;
import com.evtenia.agent.common.messages.AbstractRequestMessage;
import com.evtenia.agent.common.messages.util.SynchronousMessageVault.ReplyFailedException;

import io.netty.channel.Channel;
import io.netty.channel.ChannelFuture;
import io.netty.channel.ChannelFutureListener;

import java.nio.channels.ClosedChannelException;

/**
 * Sends a request on a channel and waits for its reply, which the channel's handler hands to the
 * {@link SynchronousMessageVault}.
 */
public class SynchronousMessenger {

	/**
	 * How long a caller waits for a reply unless it says otherwise: 5 minutes.
	 */
	private static final long DEFAULT_TIMEOUT = 5 * 60 * 1000L;

	private SynchronousMessenger() {
	}

	public static AbstractReplyMessage sendMessage(Channel channel, AbstractRequestMessage message) throws AgentIOException {
		return sendMessage(channel, message, DEFAULT_TIMEOUT);
	}

	/**
	 * @param timeout milliseconds to wait for the reply
	 * @throws AgentIOException if the request cannot be written, the channel closes before the
	 *             reply arrives, the wait times out or is interrupted
	 */
	public static AbstractReplyMessage sendMessage(Channel channel, AbstractRequestMessage message, long timeout) throws AgentIOException {
		final SynchronousMessageVault vault = SynchronousMessageVault.getInstance();
		final int id = message.getId();
		// Set before writeAndFlush, so the flag is part of the serialized request.
		message.setSynchronous(true);
		// Reserved before the write: a reply that arrives before its slot exists is dropped by
		// put.
		vault.reserve(id);
		ChannelFutureListener closeListener = new ChannelFutureListener() {
			@Override
			public void operationComplete(ChannelFuture future) {
				vault.fail(id, new ClosedChannelException());
			}
		};
		// If the channel is already closed, Netty runs the listener at once, so the wait fails
		// immediately instead of timing out.
		channel.closeFuture().addListener(closeListener);
		try {
			channel.writeAndFlush(message).addListener(new ChannelFutureListener() {
				@Override
				public void operationComplete(ChannelFuture future) {
					// A failed write releases the waiter now rather than after the full timeout.
					if (!future.isSuccess()) {
						vault.fail(id, future.cause());
					}
				}
			});
			AbstractReplyMessage reply = vault.take(id, timeout);
			if (reply == null) {
				throw new AgentIOException("No reply from agent within " + timeout + " ms: " + message);
			}
			return reply;
		} catch (InterruptedException e) {
			// Restores the interrupt flag that catching InterruptedException cleared, so the
			// caller can still see it.
			Thread.currentThread().interrupt();
			throw new AgentIOException("Interrupted while waiting for reply: " + message, e);
		} catch (ReplyFailedException e) {
			throw new AgentIOException("Connection to agent failed: " + message, e.getCause());
		} finally {
			// Removed so that a long-lived channel does not gather one close listener per request.
			channel.closeFuture().removeListener(closeListener);
		}
	}
}

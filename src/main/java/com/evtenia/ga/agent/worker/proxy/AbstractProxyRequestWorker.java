/*
 * Base for proxy workers that each handle one request as a Runnable and write their replies back
 * on the Netty channel that request arrived on. Subclasses do their work in run and report through
 * sendMessage.
 */
package com.evtenia.ga.agent.worker.proxy;

import com.evtenia.agent.common.messages.AbstractMessage;
import com.evtenia.agent.common.messages.AbstractReplyMessage;

import io.netty.channel.Channel;

import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public abstract class AbstractProxyRequestWorker implements Runnable
{
	protected static final Logger LOGGER = LoggerFactory.getLogger(AbstractProxyRequestWorker.class);
	protected Channel channel;
	
	public AbstractProxyRequestWorker(Channel channel)
	{
		this.channel = channel;
	}
	
	/**
	 * When the channel is inactive nothing is written and the message is only logged. A
	 * separatable reply is split, and each part is written and flushed in the order separate
	 * returns them.
	 */
	protected void sendMessage(AbstractMessage message)
	{
		if(channel.isActive())
		{
			if(message instanceof AbstractReplyMessage && ((AbstractReplyMessage)message).isSeparatable())
			{
				for(AbstractReplyMessage reply : (List<AbstractReplyMessage>)(List)((AbstractReplyMessage)message).separate())
					channel.writeAndFlush(reply);
			}
			else channel.writeAndFlush(message);
		}else LOGGER.error("Error sending message due to channel closed: " + message);

	}
}

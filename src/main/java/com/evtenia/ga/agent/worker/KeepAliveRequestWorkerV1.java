/*
 * Answers a keep-alive request with a status 0 reply carrying the text "!Alive", sent back over
 * the same channel.
 */
package com.evtenia.ga.agent.worker;

import com.evtenia.agent.common.messages.BasicReply;
import com.evtenia.agent.common.messages.KeepAliveRequest;

import io.netty.channel.Channel;

public class KeepAliveRequestWorkerV1 extends AbstractServerRequestWorker
{
	private KeepAliveRequest request = null;

	public KeepAliveRequestWorkerV1(Channel channel, KeepAliveRequest request)
	{
		super(channel);
		this.request = request;
	}

	@Override
	public void run()
	{
		sendMessage(new BasicReply(this.request, (byte) 0, "!Alive"));
	}
}

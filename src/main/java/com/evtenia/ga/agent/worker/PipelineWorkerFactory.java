/*
 * Maps an incoming agent message to the worker that handles it, choosing by message type and
 * casting the message to that type's request class. Only the pipeline setup worker receives the
 * channel group.
 */
package com.evtenia.ga.agent.worker;

import com.evtenia.agent.common.messages.AbstractMessage;
import com.evtenia.agent.common.messages.KeepAliveRequest;
import com.evtenia.agent.common.messages.PipelineSetupRequest;
import com.evtenia.agent.common.messages.ProtocolNegotiationRequest;
import com.evtenia.agent.common.messages.UpgradePipelineNegotiationRequest;

import io.netty.channel.Channel;
import io.netty.channel.group.ChannelGroup;

public class PipelineWorkerFactory
{
	public static Runnable getRequestWorker(Channel channel, ChannelGroup channelGroup, AbstractMessage message)
	{
		switch (message.getType())
		{
			case KEEP_ALIVE_REQUEST:
			{
				return new KeepAliveRequestWorkerV1(channel, (KeepAliveRequest) message);
			}
			case PROTOCOL_NEGOTIATION_REQUEST:
			{
				return new ProtocolNegotiationRequestWorker(channel, (ProtocolNegotiationRequest) message);
			}
			case UPGRADE_PIPELINE_NEGOTIATION_REQUEST:
			{
				return new UpgradePipelineNegotiationRequestWorker(channel, (UpgradePipelineNegotiationRequest) message);
			}
			case PIPELINE_SETUP_REQUEST:
			{
				return new ServerPipelineSetupRequestWorker(channel, (PipelineSetupRequest) message, channelGroup);
			}
		}
		// Any other message type yields null, so the caller must check for null before running the
		// result.
		return null;
	}
}

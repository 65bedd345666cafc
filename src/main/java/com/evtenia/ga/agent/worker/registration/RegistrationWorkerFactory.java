/*
 * Picks the worker for a registration-channel message. Registration requests get
 * RegistrationRequestWorkerV1, and every other type falls through to PipelineWorkerFactory along
 * with the channel group.
 */
package com.evtenia.ga.agent.worker.registration;

import com.evtenia.agent.common.messages.AbstractMessage;
import com.evtenia.agent.common.messages.RegistrationRequest;
import com.evtenia.ga.agent.worker.PipelineWorkerFactory;

import io.netty.channel.Channel;
import io.netty.channel.group.ChannelGroup;

public class RegistrationWorkerFactory {

	public static Runnable getRequestWorker(Channel channel, ChannelGroup group, AbstractMessage msg, byte messageVersion) {
		
		switch(msg.getType()) {
		case REGISTRATION_REQUEST:
			// The cast relies on a REGISTRATION_REQUEST message being a RegistrationRequest
			// instance.
			return new RegistrationRequestWorkerV1(channel,(RegistrationRequest) msg);
		default:
			return PipelineWorkerFactory.getRequestWorker(channel, group, msg);
			
		}
	}
}

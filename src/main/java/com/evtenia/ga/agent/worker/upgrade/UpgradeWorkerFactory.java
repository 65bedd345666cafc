/*
 * Chooses the worker for upgrade-related messages. Upgrader-ready, upgrade-started,
 * upgrade-message and upgrade-finished requests each get their own V1 worker. Any other type is
 * handed to PipelineWorkerFactory together with the channel group. Each case casts the message to
 * the request class matching its type, so type and class must agree.
 */
package com.evtenia.ga.agent.worker.upgrade;

import com.evtenia.agent.common.messages.AbstractMessage;
import com.evtenia.agent.common.messages.UpgradeFinishedRequest;
import com.evtenia.agent.common.messages.UpgradeMessageRequest;
import com.evtenia.agent.common.messages.UpgradeStartedRequest;
import com.evtenia.agent.common.messages.UpgraderReadyRequest;
import com.evtenia.ga.agent.worker.PipelineWorkerFactory;

import io.netty.channel.Channel;
import io.netty.channel.group.ChannelGroup;

public class UpgradeWorkerFactory {

	public static Runnable getRequestWorker(Channel channel, ChannelGroup group, AbstractMessage msg, byte messageVersion) {
		
		switch(msg.getType()) {
		case UPGRADER_READY_REQUEST:
			return new UpgraderReadyRequestWorkerV1(channel,(UpgraderReadyRequest) msg);
		case UPGRADE_STARTED_REQUEST:
			return new UpgradeStartedRequestWorkerV1(channel,(UpgradeStartedRequest) msg);
		case UPGRADE_MESSAGE_REQUEST:
			return new UpgradeMessageRequestWorkerV1(channel,(UpgradeMessageRequest) msg);
		case UPGRADE_FINISHED_REQUEST:
			return new UpgradeFinishedRequestWorkerV1(channel,(UpgradeFinishedRequest) msg);
		default:
			return PipelineWorkerFactory.getRequestWorker(channel, group, msg);
		}
	}
}

package com.evtenia.agent.common.messages;

import com.evtenia.agent.common.messages.util.MessageType;

/**
 * Tells the agent its feature set.
 */
public class FeatureSetRequest extends AbstractRequestMessage {

	private static final long serialVersionUID = 1L;

	private String featureSet;

	/**
	 * The feature set is sent as given; this side does not parse or check it.
	 */
	public FeatureSetRequest(String featureSet) {
		this.featureSet = featureSet;
	}

	@Override
	public MessageType getType() {
		return MessageType.FEATURE_SET_REQUEST;
	}
}

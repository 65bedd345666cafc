package com.evtenia.agent.common.messages;

import com.evtenia.agent.common.messages.util.MessageType;

/**
 * Turns a new connection into a pipeline of the given type (1 registration, 2 control, 3 data, 4
 * proxy, 5 upgrade) and version.
 */
public class PipelineSetupRequest extends AbstractRequestMessage {

	private static final long serialVersionUID = 1L;

	/**
	 * Type codes are 1 to 5 as listed above. Any other byte is not one of the listed pipelines.
	 */
	private byte pipelineType;
	private byte pipelineVersion;

	public PipelineSetupRequest(byte pipelineType, byte pipelineVersion) {
		this.pipelineType = pipelineType;
		this.pipelineVersion = pipelineVersion;
	}

	@Override
	public MessageType getType() {
		return MessageType.PIPELINE_SETUP_REQUEST;
	}

	/**
	 * Boxed from a primitive field, so this getter and getPipelineVersion never return null.
	 */
	public Byte getPipelineType() {
		return pipelineType;
	}

	public Byte getPipelineVersion() {
		return pipelineVersion;
	}
}

package com.evtenia.agent.common.messages;

import com.evtenia.agent.common.messages.util.MessageType;

import java.util.Map;

/**
 * Tells that a monitor of the agent fired, with the files it found by path. A request with many
 * files may come in parts.
 */
public class FireMonitorRequest extends AbstractRequestMessage implements SeparatableRequestInterface {

	private static final long serialVersionUID = 1L;

	/**
	 * FIRE_MONITOR_REQUEST or FIRE_MONITOR_REQUEST_V2
	 */
	private MessageType type;
	private int monitorId;
	private long startTime;
	private long fireTime;
	private Map<String, FileProperties> files;
	private boolean finalMessage;

	@Override
	public MessageType getType() {
		return type;
	}

	public int getMonitorId() {
		return monitorId;
	}

	public long getStartTime() {
		return startTime;
	}

	public long getFireTime() {
		return fireTime;
	}

	public Map<String, FileProperties> getFiles() {
		return files;
	}

	@Override
	public boolean isFinalMessage() {
		return finalMessage;
	}

	@Override
	public void merge(AbstractRequestMessage part) {
		// A part of any other type fails here with a ClassCastException.
		FireMonitorRequest request = (FireMonitorRequest) part;
		// Adds this part's files to the first part's map; when a path appears again, the later
		// part's entry wins.
		files.putAll(request.files);
		// Takes the part's flag, so the merged request counts as complete once the final part has
		// been merged.
		finalMessage = request.finalMessage;
	}
}

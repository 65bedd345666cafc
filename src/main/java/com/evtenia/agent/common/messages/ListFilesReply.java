package com.evtenia.agent.common.messages;

import com.evtenia.agent.common.messages.util.MessageType;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * The files and folders of a folder, by path. A long listing is sent in parts of at most
 * {@link #MAX_FILES_PER_MESSAGE} entries.
 */
public class ListFilesReply extends AbstractReplyMessage {

	private static final long serialVersionUID = 1L;

	static final int MAX_FILES_PER_MESSAGE = 1000;

	private Map<String, FileProperties> filePropertiesMap;

	ListFilesReply(ListFilesReply whole, Map<String, FileProperties> filePropertiesMap, boolean finalMessage) {
		super(whole, finalMessage);
		this.filePropertiesMap = filePropertiesMap;
	}

	@Override
	public MessageType getType() {
		return MessageType.LIST_FILES_REPLY;
	}

	public Map<String, FileProperties> getFilePropertiesMap() {
		return filePropertiesMap;
	}

	@Override
	public boolean isSeparatable() {
		// A null map, or one with at most 1000 entries, goes as a single message; 2500 entries go
		// as parts of 1000, 1000 and 500.
		return filePropertiesMap != null && filePropertiesMap.size() > MAX_FILES_PER_MESSAGE;
	}

	@Override
	public List<ListFilesReply> separate() {
		List<ListFilesReply> parts = new ArrayList<ListFilesReply>();
		Map<String, FileProperties> part = new LinkedHashMap<String, FileProperties>();
		// Counts the entries still to place, so the last part is known without adding an empty
		// trailing part.
		int left = filePropertiesMap.size();
		for (Map.Entry<String, FileProperties> entry : filePropertiesMap.entrySet()) {
			part.put(entry.getKey(), entry.getValue());
			left--;
			// Closes a part when it is full or holds the last entry; only the part with the last
			// entry is final.
			if (part.size() == MAX_FILES_PER_MESSAGE || left == 0) {
				parts.add(new ListFilesReply(this, part, left == 0));
				part = new LinkedHashMap<String, FileProperties>();
			}
		}
		return parts;
	}

	@Override
	public void merge(AbstractReplyMessage part) {
		// Adds the entries before the base merge takes the final flag; this reply's map must
		// accept additions.
		filePropertiesMap.putAll(((ListFilesReply) part).filePropertiesMap);
		super.merge(part);
	}
}

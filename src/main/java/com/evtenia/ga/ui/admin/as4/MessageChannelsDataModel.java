/*
 * Lists message channels for a selectable table. Each channel's integer id is its row key, and a
 * row is found again by a linear search of the wrapped list.
 */
package com.evtenia.ga.ui.admin.as4;

import java.util.List;

import javax.faces.model.ListDataModel;

import org.primefaces.model.SelectableDataModel;

public class MessageChannelsDataModel extends ListDataModel<MessageChannelUI> implements SelectableDataModel<MessageChannelUI> {

	
	public MessageChannelsDataModel(List<MessageChannelUI> list) {
		super(list);
	}

	@Override
	public MessageChannelUI getRowData(final String key) {
		@SuppressWarnings("unchecked")
		final List<MessageChannelUI> messageChannels = (List<MessageChannelUI>) getWrappedData();
		// The key is the id as text, for example "12"; a non-numeric key throws
		// NumberFormatException, and an unknown id returns null.
		final int id = Integer.parseInt(key);

		for (final MessageChannelUI messageChannel : messageChannels) {
			if (messageChannel.getId() == id) {
				return messageChannel;
			}
		}

		return null;
	}

	@Override
	public Object getRowKey(MessageChannelUI o) {
		return o.getId();
	}

}

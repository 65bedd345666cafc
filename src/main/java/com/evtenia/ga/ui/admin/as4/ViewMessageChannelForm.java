/*
 * Holds one message channel for the channel view page, wrapping the value object in a
 * MessageChannelUI when constructed so the page reads formatted fields.
 */
package com.evtenia.ga.ui.admin.as4;

import com.evtenia.ga.data.db.as4.messagechannel.MessageChannelVO;

public class ViewMessageChannelForm {

	public static final String NAVIGATION_ID = "viewMessageChannel";
	public static final String FORM_ID = "viewMessageChannelForm";

	private MessageChannelUI messageChannel = null;

	public ViewMessageChannelForm(final MessageChannelVO messageChannel) {
		// Wrapping happens once here; setMessageChannel can replace the wrapper later.
		setMessageChannel(new MessageChannelUI(messageChannel));
	}

	public MessageChannelUI getMessageChannel() {
		return messageChannel;
	}

	public void setMessageChannel(MessageChannelUI messageChannel) {
		this.messageChannel = messageChannel;
	}

}

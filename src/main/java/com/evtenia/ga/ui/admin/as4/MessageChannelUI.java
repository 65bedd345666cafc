/*
 * Adapts a MessageChannelVO for display by exposing its fields as bean properties. Each getter
 * reads through to the wrapped value object at call time. Creation and modification timestamps are
 * returned as text formatted with the shared DPAPreferences date-time format.
 */
package com.evtenia.ga.ui.admin.as4;

import com.evtenia.dpa.DPAPreferences;
import com.evtenia.ga.data.db.as4.messagechannel.MessageChannelVO;
import com.evtenia.ga.ui.admin.AdminClientUIUtilities;
import com.evtenia.ga.ui.core.wrapper.UIWrapperVO;

public class MessageChannelUI extends UIWrapperVO {

	private static final long serialVersionUID = 8446388967500534245L;

	private MessageChannelVO messageChannel = null;

	public MessageChannelUI(final MessageChannelVO messageChannel) {
		// The current language is read once here and passed to the wrapper base.
		super(AdminClientUIUtilities.getCurrentLanguage());
		this.messageChannel = messageChannel;
	}

	public MessageChannelVO getMessageChannelVO() {
		return this.messageChannel;
	}

	public String getName() {
		return messageChannel.getName();
	}

	public String getDescription() {
		return messageChannel.getDescription();
	}

	public String getDomain() {
		// Returns only the domain's name, so the channel must have a domain set.
		return messageChannel.getDomain().getName();
	}

	public boolean isHasSubchannels() {
		return messageChannel.isHasSubchannels();
	}

	/**
	 * This id is also the row key in MessageChannelsDataModel.
	 */
	public int getId() {
		return messageChannel.getId();
	}
	
	public String getModifiedBy() {
		return messageChannel.getModifiedBy();
	}

	public String getModifiedOn() {
		// Formatted on each call rather than cached, so changes to the wrapped object show up.
		return DPAPreferences.DATE_TIME_FORMAT.format(messageChannel.getModifiedOn());
	}

	public String getCreatedBy() {
		return messageChannel.getCreatedBy();
	}

	public String getCreatedOn() {
		return DPAPreferences.DATE_TIME_FORMAT.format(messageChannel.getCreatedOn());
	}
	
	public int getMessageCount() {
		return messageChannel.getMessageCount();
	}
}

/*
 * Compares two message channel records on name, description and subchannel flag, adding each
 * difference to the inherited compareResults, with labels from this class's bundle in the system
 * log locale.
 */
package com.evtenia.ga.core.comparator;

import com.evtenia.commons.util.DifferenceResult;
import com.evtenia.dpa.DPASettings;
import com.evtenia.ga.data.db.as4.messagechannel.MessageChannelVO;

import java.util.List;
import java.util.ResourceBundle;

public class MessageChannelComparator extends GenericComparator {
	private MessageChannelVO oldUserResource = null;
	private MessageChannelVO newUserResource = null;
	
	/**
	 * Arguments come new first, then old, and every checkField call below passes the new value
	 * first as well.
	 */
	public MessageChannelComparator(MessageChannelVO newUserResource, MessageChannelVO oldUserResource) {
		this.newUserResource = newUserResource;
		this.oldUserResource = oldUserResource;
	}
	
	@Override
	public List<DifferenceResult> compare() {
		checkField("label.name",this.newUserResource.getName(),this.oldUserResource.getName());
		checkField("label.description",this.newUserResource.getDescription(),this.oldUserResource.getDescription());
		checkField("label.subchannels",this.newUserResource.isHasSubchannels(),this.oldUserResource.isHasSubchannels());
		
		return this.compareResults;
	}
	
	@Override
	public String getBundleString(String key) {
		// The locale comes from the current settings on each call, not from the constructor.
		return ResourceBundle.getBundle("com.evtenia.ga.core.comparator.MessageChannelComparator",DPASettings.getCurrentSettings().getSystemLogLocale()).getString(key);
	}
}

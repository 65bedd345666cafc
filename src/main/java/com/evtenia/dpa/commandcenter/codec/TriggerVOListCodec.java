/*
 * Collects TriggerVOCodec elements under the triggers tag. add passes a codec to addChild and to
 * the list, while createTriggerElement records an empty codec only in the list that
 * getWrappedObject returns.
 */
package com.evtenia.dpa.commandcenter.codec;

import com.evtenia.commons.xmlbeans.AbstractXMLBean;

import java.util.ArrayList;
import java.util.List;

/**
 * Publishes a list of TriggerVOs
 * 
 * 
 */

public class TriggerVOListCodec extends AbstractXMLBean {

	private static final String TAG_NAME = "triggers";

	private List<TriggerVOCodec> triggers = new ArrayList<TriggerVOCodec>();

	public String getTagName() {

		return(TAG_NAME);
	}

	public TriggerVOCodec createTriggerElement() {

		TriggerVOCodec trigger = new TriggerVOCodec();
		triggers.add(trigger);
		return(trigger);
	}

	public void add(TriggerVOCodec trigger) {

		addChild(trigger);
		triggers.add(trigger);
	}

	public List<TriggerVOCodec> getWrappedObject() {

		return(triggers);
	}
}

/*
 * Adapts a TriggerVO to the trigger tag. The wrapping constructor adds its action and conditions
 * as ActionVOCodec and ConditionVOListCodec children and copies the domain name into a codec
 * field. After the no-argument constructor, createActionElement and createConditionsElement attach
 * new wrapped objects to the empty VO. Status, stop flag, event type and service are read as
 * strings but set from char, boolean and int values.
 */
package com.evtenia.dpa.commandcenter.codec;

import com.evtenia.commons.xmlbeans.AbstractXMLBean;
import com.evtenia.dpa.dao.ActionVO;
import com.evtenia.dpa.dao.TriggerVO;

import java.util.List;

public class TriggerVOCodec extends AbstractXMLBean {

	private static final String TAG_NAME = "trigger";

	private TriggerVO trigger = null;

	private String domain = null;

	public TriggerVOCodec() {

		trigger = new TriggerVO();
	}

	public TriggerVOCodec(TriggerVO trigger) {

		this.trigger = trigger;

		ActionVO action = trigger.getAction();

		List conditions = trigger.getConditions();

		children.add(new ActionVOCodec(action));
		children.add(new ConditionVOListCodec(conditions));

		// Requires trigger.getDomain() to be non-null.
		this.domain = trigger.getDomain().getName();
	}

	public String getTagName() {

		return(TAG_NAME);
	}

	public String getNameElement() {

		return(trigger.getName());
	}

	public void setNameElement(String name) {

		trigger.setName(name);
	}

	public String getDescriptionElement() {

		return(trigger.getDescription());
	}

	public void setDescriptionElement(String description) {

		trigger.setDescription(description);
	}

	public String getStatusElement() {

		return(String.valueOf(trigger.getStatus()));
	}

	public void setStatusElement(String status) {

		// Only the first character is stored: "AB" becomes 'A', and an empty string throws
		// StringIndexOutOfBoundsException.
		trigger.setStatus(status.charAt(0));
	}

	public String getStopProcessingElement() {

		// Yields "true" or "false", matching the boolean the setter takes.
		return(String.valueOf(trigger.isStopProcessing()));
	}

	public void setStopProcessingElement(boolean stopProcessing) {

		trigger.setStopProcessing(stopProcessing);
	}

	public String getEventTypeIDElement() {

		return(String.valueOf(trigger.getEventTypeID()));
	}

	public void setEventTypeIDElement(int eventTypeID) {

		trigger.setEventTypeID(eventTypeID);
	}

	public String getServiceElement() {

		return(String.valueOf(trigger.getService()));
	}

	public void setServiceElement(int service) {

		trigger.setService(service);
	}

	public String getDomainElement() {

		return(domain);
	}

	public void setDomainElement(String domain) {

		this.domain = domain;
	}

	public ActionVOCodec createActionElement() {

		ActionVOCodec action = new ActionVOCodec();
		trigger.setAction(action.getWrappedObject());
		return(action);
	}

	public ConditionVOListCodec createConditionsElement() {

		ConditionVOListCodec conditions = new ConditionVOListCodec();
		// The trigger is given the list from the new codec's getWrappedObject, replacing any
		// conditions it held; the codec is not added to children.
		trigger.setConditions(conditions.getWrappedObject());
		return(conditions);
	}

	public TriggerVO getWrappedObject() {
		return(trigger);
	}
}

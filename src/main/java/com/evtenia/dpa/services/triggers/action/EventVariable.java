/*
 * Exposes one named attribute of an event as a variable, returned raw for the OBJECT data type and
 * as a string otherwise.
 */
package com.evtenia.dpa.services.triggers.action;

import com.evtenia.dpa.VariableNotFoundException;
import com.evtenia.dpa.services.DataType;
import com.evtenia.dpa.services.events.BaseEvent;
import com.evtenia.ga.core.PopupVariable;

public class EventVariable implements PopupVariable {
	private String name = null;
	private String description = null;
	private DataType dataType = null;

	public EventVariable(String name, String description) {
		this.name = name;
		this.description = description;
		// The two-argument form defaults to STRING, so getValue stringifies the attribute.
		dataType = DataType.STRING;
	}

	public EventVariable(String name, String description, DataType dt) {
		this.name = name;
		this.description = description;
		this.dataType = dt;
	}

	/**
	 * A missing attribute becomes an empty string, and any Throwable from the lookup is wrapped in
	 * VariableNotFoundException.
	 */
	private Object expandEventVariable(BaseEvent event)
			throws VariableNotFoundException {
		try {
			Object o = event.getAttributeValue(name);
			if (o != null)
				return o;
			return "";
		} catch (Throwable t) {
			throw new VariableNotFoundException(t);
		}
	}

	public String getName() {
		return name;
	}

	public String getDescription() {
		return description;
	}

	public DataType getDataType() {
		return dataType;
	}

	/**
	 * For example, an attribute holding the integer 5 comes back as "5" unless the data type is
	 * OBJECT.
	 */
	public Object getValue(BaseEvent input) {
		Object res = expandEventVariable(input);
		if (dataType == DataType.OBJECT)
			return res;
		else
			return String.valueOf(res);
	}

}

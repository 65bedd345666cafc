package com.evtenia.ga.ui.core.datamap;

import com.evtenia.dpa.Message;

import java.util.ArrayList;
import java.util.List;

/**
 * The outcome of saving an EDI definition: the errors met, none when it was saved.
 */
public class SaveEdiDefMapActionResponse {
	/**
	 * Never null, so an empty list means the definition was saved.
	 */
	private List<Message> errors = new ArrayList<Message>();

	public List<Message> getErrors() {
		return errors;
	}

	public void addError(Message error) {
		errors.add(error);
	}
}

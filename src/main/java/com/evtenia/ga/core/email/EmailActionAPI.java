package com.evtenia.ga.core.email;

public class EmailActionAPI {

	/**
	 * Handler for the {@link EmailActionRequest}
	 */
	public static EmailActionResponse handleEmailAction(EmailActionRequest request) {
		// Entry point for email actions; all work and error capture happen in the controller.
		return EmailActionController.handleEmailAction(request);
	}
}

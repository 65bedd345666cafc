/*
 * Checked exception for a dashboard that is refused another gadget;
 * DashboardController.insertGadget throws it when the stored gadget count is exactly 20.
 */
package com.evtenia.ga.core.dashboard;

public class GadgetCountExceededException extends Exception {

	private static final long serialVersionUID = 8920217756666591566L;

	public GadgetCountExceededException() {
		super();
	}

	public GadgetCountExceededException(String message, Throwable cause) {
		super(message, cause);
	}

	public GadgetCountExceededException(String message) {
		super(message);
	}

	public GadgetCountExceededException(Throwable cause) {
		super(cause);
	}

}

package com.evtenia.ga.core.as;

/**
 * A failure while receiving an AS message; it carries the disposition that the MDN reports back
 * to the sender, and the notes written into the MDN.
 */
public class ASException extends Exception {

	private static final long serialVersionUID = 4312087621984230457L;

	private DispositionType dispositionType = null;
	private DispositionModifier dispositionModifier = null;
	private DispositionErrorType errorType = null;
	private String mdnNotes = null;

	public ASException(DispositionType dispositionType, DispositionModifier dispositionModifier,
			DispositionErrorType errorType, String message) {
		// No separate MDN notes and no cause, so the message becomes the MDN notes.
		this(dispositionType, dispositionModifier, errorType, null, message, null);
	}

	/**
	 * @param mdnNotes the notes for the MDN; when null the message is used
	 */
	public ASException(DispositionType dispositionType, DispositionModifier dispositionModifier,
			DispositionErrorType errorType, String mdnNotes, String message, Throwable cause) {
		super(message, cause);
		this.dispositionType = dispositionType;
		this.dispositionModifier = dispositionModifier;
		this.errorType = errorType;
		// So getMdnNotes is null only when both the notes and the message are null.
		this.mdnNotes = (mdnNotes == null) ? message : mdnNotes;
	}

	public DispositionType getDispositionType() {
		return dispositionType;
	}

	public DispositionErrorType getErrorType() {
		return errorType;
	}

	public String getMdnNotes() {
		return mdnNotes;
	}
}

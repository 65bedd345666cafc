package com.evtenia.gfaces.component.fileupload;

import javax.faces.component.UIComponent;
import javax.faces.event.FacesEvent;
import javax.faces.event.FacesListener;

/**
 * Queued by an upload component for each file it received; the component hands it to the
 * listener method its view names.
 */
public class FileUploadEvent extends FacesEvent {
	private static final long serialVersionUID = 1L;

	private final DefaultUploadedFile uploadedFile;
	private final long startTime;
	private final Exception exception;

	/**
	 * @param startTime when the upload request began (milliseconds)
	 * @param exception why the file was refused or not written, or null
	 */
	public FileUploadEvent(UIComponent component, DefaultUploadedFile uploadedFile, long startTime, Exception exception) {
		super(component);
		this.uploadedFile = uploadedFile;
		this.startTime = startTime;
		this.exception = exception;
	}

	public DefaultUploadedFile getUploadedFile() {
		return uploadedFile;
	}

	public long getStartTime() {
		return startTime;
	}

	public boolean isSuccessful() {
		return exception == null;
	}

	public Exception getException() {
		return exception;
	}

	/**
	 * Listeners are method expressions of the component, not FacesListener objects.
	 */
	@Override
	public boolean isAppropriateListener(FacesListener listener) {
		return false;
	}

	@Override
	public void processListener(FacesListener listener) {
		throw new IllegalStateException("Upload events go to the component's listener method");
	}
}

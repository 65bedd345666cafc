package com.evtenia.gfaces.component.embedupload;

import com.evtenia.gfaces.component.fileupload.DefaultUploadedFile;
import com.evtenia.gfaces.component.fileupload.FileUpload;

import javax.faces.event.FacesEvent;

import org.apache.commons.fileupload.FileUploadException;

/**
 * The upload field embedded in a page's own form (attachments of Secure Mail and Secure Forms): it
 * renders as FileUpload does, and on the postback queues an EmbeddedFileUploadEvent for each file
 * of its field, named by its "uploaderName" attribute (else the component's id), to the method
 * its "fileUploadListener" attribute names.
 */
public class EmbeddedFileUpload extends FileUpload {

	public static final String COMPONENT_TYPE = "com.evtenia.gfaces.EmbeddedFileUpload";

	@Override
	protected FacesEvent createEvent(DefaultUploadedFile file, long startTime, FileUploadException error) {
		// Without an uploaderName attribute, the component's own id names the event, not its
		// client id.
		Object uploaderName = getAttributes().get("uploaderName");
		return new EmbeddedFileUploadEvent(this, uploaderName == null ? getId() : uploaderName.toString(), file, startTime, error);
	}

	@Override
	protected Class<? extends FacesEvent> getEventType() {
		return EmbeddedFileUploadEvent.class;
	}
}

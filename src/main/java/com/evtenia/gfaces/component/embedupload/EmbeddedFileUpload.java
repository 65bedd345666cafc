package com.evtenia.gfaces.component.embedupload;

import com.evtenia.gfaces.component.fileupload.DefaultUploadedFile;
import com.evtenia.gfaces.component.fileupload.FileUpload;
import com.evtenia.gfaces.component.fileupload.MultipartRequest;

import java.util.Map;

import javax.el.MethodExpression;
import javax.el.ValueExpression;
import javax.faces.context.FacesContext;
import javax.faces.event.AbortProcessingException;
import javax.faces.event.FacesEvent;
import javax.servlet.ServletRequest;

import org.apache.commons.fileupload.FileItem;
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
	public void decode(FacesContext context) {
		MultipartRequest request = getMultipartRequest((ServletRequest) context.getExternalContext().getRequest());
		if (request == null) {
			return;
		}
		String clientId = getClientId(context);
		Object uploaderName = getAttributes().get("uploaderName");
		for (Map.Entry<FileItem, FileUploadException> file : request.getFileItems().entrySet()) {
			if (clientId.equals(file.getKey().getFieldName())) {
				queueEvent(new EmbeddedFileUploadEvent(this, uploaderName == null ? getId() : uploaderName.toString(), new DefaultUploadedFile(file.getKey(), file.getKey().getName()),
						request.getStartTime(), file.getValue()));
			}
		}
	}

	@Override
	public void broadcast(FacesEvent event) throws AbortProcessingException {
		super.broadcast(event);
		ValueExpression listener = getValueExpression("fileUploadListener");
		if (event instanceof EmbeddedFileUploadEvent && listener != null) {
			FacesContext context = getFacesContext();
			MethodExpression method = context.getApplication().getExpressionFactory().createMethodExpression(
					context.getELContext(), listener.getExpressionString(), Void.class, new Class<?>[] { EmbeddedFileUploadEvent.class });
			method.invoke(context.getELContext(), new Object[] { event });
		}
	}
}

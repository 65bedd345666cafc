package com.evtenia.gfaces.component.fileupload;

import com.evtenia.dpa.j2ee.SessionAttributes;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.util.Map;

import javax.el.MethodExpression;
import javax.el.ValueExpression;
import javax.faces.component.UIComponentBase;
import javax.faces.component.UIForm;
import javax.faces.context.FacesContext;
import javax.faces.context.ResponseWriter;
import javax.faces.event.AbortProcessingException;
import javax.faces.event.FacesEvent;
import javax.servlet.ServletRequest;
import javax.servlet.ServletRequestWrapper;
import javax.servlet.http.HttpSession;

import org.apache.commons.fileupload.FileItem;
import org.apache.commons.fileupload.FileUploadException;
import org.apache.commons.fileupload.disk.DiskFileItemFactory;
import org.primefaces.util.ComponentTraversalUtils;

/**
 * The upload field of a multipart form: it renders the session's request id and the uploader type
 * that the upload filter checks before the file parts (UploadRequestProcessorFactory), and the
 * file input.
 * The filter writes the files; on the postback this component queues a FileUploadEvent for each
 * file of its field and hands it to the method its "fileUploadListener" attribute names; a "value"
 * binding receives the file itself (the admin forms' upload fields).
 */
public class FileUpload extends UIComponentBase {

	public static final String COMPONENT_TYPE = "com.evtenia.gfaces.FileUpload";

	public static final String COMPONENT_FAMILY = "com.evtenia.gfaces";

	@Override
	public String getFamily() {
		return COMPONENT_FAMILY;
	}

	@Override
	public void decode(FacesContext context) {
		// If no MultipartRequest is found, nothing is decoded and the value binding is left
		// untouched.
		MultipartRequest request = getMultipartRequest((ServletRequest) context.getExternalContext().getRequest());
		if (request == null) {
			return;
		}
		String clientId = getClientId(context);
		ValueExpression value = getValueExpression("value");
		DefaultUploadedFile chosen = null;
		for (Map.Entry<FileItem, FileUploadException> file : request.getFileItems().entrySet()) {
			// Only parts named with this component's client id belong to it; encodeEnd uses that
			// id as the file input's name.
			if (clientId.equals(file.getKey().getFieldName())) {
				DefaultUploadedFile uploadedFile = new DefaultUploadedFile(file.getKey(), file.getKey().getName());
				// The last file written without error becomes the value; failed files still get
				// their events.
				if (file.getValue() == null) {
					chosen = uploadedFile;
				}
				// Every file of the field is queued, failed ones with their exception, so the
				// listener sees refusals too.
				queueEvent(createEvent(uploadedFile, request.getStartTime(), file.getValue()));
			}
		}
		if (value != null) {
			// with nothing chosen, the value is an empty file, which the forms refuse as no input
			value.setValue(context.getELContext(), chosen != null ? chosen : new DefaultUploadedFile(emptyItem(clientId), ""));
		}
	}

	private static FileItem emptyItem(String fieldName) {
		// Closing the output stream at once leaves a zero-length item, so its size is 0 and its
		// content can still be read.
		FileItem item = new DiskFileItemFactory().createItem(fieldName, null, false, "");
		try {
			item.getOutputStream().close();
		} catch (IOException e) {
			throw new UncheckedIOException(e);
		}
		return item;
	}

	/**
	 * The event queued for one uploaded file of this field.
	 */
	protected FacesEvent createEvent(DefaultUploadedFile file, long startTime, FileUploadException error) {
		return new FileUploadEvent(this, file, startTime, error);
	}

	/**
	 * The type of the events createEvent makes, the parameter of the listener method.
	 */
	protected Class<? extends FacesEvent> getEventType() {
		return FileUploadEvent.class;
	}

	@Override
	public void broadcast(FacesEvent event) throws AbortProcessingException {
		// The registered FacesListeners come first; upload events accept none of them.
		super.broadcast(event);
		ValueExpression listener = getValueExpression("fileUploadListener");
		// The attribute's expression text, not its value, is turned into a method expression.
		if (getEventType().isInstance(event) && listener != null) {
			FacesContext context = getFacesContext();
			MethodExpression method = context.getApplication().getExpressionFactory().createMethodExpression(
					context.getELContext(), listener.getExpressionString(), Void.class, new Class<?>[] { getEventType() });
			method.invoke(context.getELContext(), new Object[] { event });
		}
	}

	@Override
	public void encodeEnd(FacesContext context) throws IOException {
		// GHTTPSSessionListener gives every session its token
		HttpSession session = (HttpSession) context.getExternalContext().getSession(true);
		String token = (String) session.getAttribute(SessionAttributes.CSRF_SESSION_TOKEN.getAttributeKey());
		Object uploaderType = getAttributes().get("uploaderType");
		ResponseWriter writer = context.getResponseWriter();
		// the form's submit marker and view state also come before the files: a file over the size
		// limit ends the reading of the request, and the postback must still reach the form's listener
		UIForm form = ComponentTraversalUtils.closestForm(context, this);
		if (form != null) {
			// The "_SUBMIT" marker is what marks the form as submitted on the postback.
			writeInput(writer, "hidden", form.getClientId(context) + "_SUBMIT", "1");
		}
		context.getApplication().getViewHandler().writeState(context);
		// The token and uploader type come before the file input, so the filter reads them before
		// any file part.
		writeInput(writer, "hidden", "reqId", token);
		// Without an uploaderType attribute, "webclient" is sent.
		writeInput(writer, "hidden", "uploaderType", uploaderType == null ? "webclient" : uploaderType.toString());
		writer.startElement("input", this);
		writer.writeAttribute("id", getClientId(context), null);
		writer.writeAttribute("type", "file", null);
		writer.writeAttribute("name", getClientId(context), null);
		// With "multiple", several files arrive under the same name, and decode handles each of
		// them.
		writer.writeAttribute("multiple", "multiple", null);
		writer.endElement("input");
	}

	private void writeInput(ResponseWriter writer, String type, String name, String value) throws IOException {
		writer.startElement("input", this);
		writer.writeAttribute("type", type, null);
		writer.writeAttribute("name", name, null);
		writer.writeAttribute("value", value, null);
		writer.endElement("input");
	}

	private static MultipartRequest getMultipartRequest(ServletRequest request) {
		// Other filters may wrap the multipart request, so wrappers are peeled off until it is
		// found or the chain ends.
		while (request != null) {
			if (request instanceof MultipartRequest) {
				return (MultipartRequest) request;
			}
			request = request instanceof ServletRequestWrapper ? ((ServletRequestWrapper) request).getRequest() : null;
		}
		return null;
	}
}

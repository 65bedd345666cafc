package com.evtenia.ga.ws.rest.sf.handler;

import com.evtenia.dpa.dao.WebUserVO;
import com.evtenia.ga.data.db.secureform.ComponentVO;
import com.evtenia.ga.data.db.secureform.SecureFormVO;
import com.evtenia.ga.ws.rest.HTTPMethod;
import com.evtenia.ga.ws.rest.RestPath;
import com.evtenia.ga.ws.rest.SupportedMethods;

import java.util.HashMap;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * Uploads attachments to a form with a single file upload component, whose id the path does not
 * name: the files go to that component, the same way as through
 * {@link UploadUniqueAttachmentHandler}. On a form with several file upload components no
 * component is chosen and the upload is refused as an invalid request.
 */
@RestPath("/v1/:formId/payload/:payloadId/file")
@SupportedMethods(methods = { HTTPMethod.POST })
public class UploadAttachmentHandler extends UploadUniqueAttachmentHandler {

	@Override
	public void uploadAttachment(HttpServletRequest request, HttpServletResponse response,
			Map<String, String> pathParameters, Map<String, Object> context) throws Throwable {
		// This is a copy, so adding componentId leaves the caller's path parameters untouched.
		Map<String, String> parameters = new HashMap<String, String>(pathParameters);
		SecureFormVO secureForm = getSecureForm(pathParameters.get("formId"));
		// A missing form is reported by the upload itself.
		if (secureForm != null) {
			// Only the form's file upload components are read from the full form here.
			Map<String, ComponentVO> components = getFullSecureForm(secureForm, new WebUserVO()).getFileUploadComponents();
			// With zero components or several, parameters reaches the parent upload without a
			// componentId.
			if (components != null && components.size() == 1) {
				parameters.put("componentId", components.keySet().iterator().next());
			}
		}
		super.uploadAttachment(request, response, parameters, context);
	}
}

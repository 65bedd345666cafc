/*
 * Holds the outcome of a submitted secure form for the response page: the form, whether it was
 * public, the payload and its output files. getTemplate and isDoneButtonRendered choose the page
 * layout and the Done button from the public flag and the form settings. done navigates back to
 * the list for logged-in users, or sends public users to the form's success URL. Downloads take
 * two steps: selectFile stores the clicked table row, then downloadFile puts a download request
 * for that file in the session and redirects to the file download URL.
 */
package com.evtenia.ga.ui.wc.secureform;

import com.evtenia.dpa.j2ee.SecureFormDownloadRequest;
import com.evtenia.dpa.j2ee.SessionAttributes;
import com.evtenia.dpa.jsf.TableUtilities;
import com.evtenia.dpa.services.filesystem.ServiceFile;
import com.evtenia.ga.core.secureform.SecureFormAPI;
import com.evtenia.ga.data.db.secureform.PayloadFileVO;
import com.evtenia.ga.data.db.secureform.PayloadVO;
import com.evtenia.ga.data.db.secureform.SecureFormVO;
import com.evtenia.ga.ui.core.UIUtilities;
import com.evtenia.ga.ui.wc.WebClientUIUtilities;

import java.io.IOException;
import java.text.MessageFormat;
import java.util.List;
import java.util.ResourceBundle;

import javax.faces.context.FacesContext;
import javax.faces.event.ActionEvent;
import javax.servlet.http.HttpServletResponse;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class SecureFormResponseForm {
	private	static final Logger LOGGER = LoggerFactory.getLogger(SecureFormResponseForm.class);
	
	private	SecureFormVO secureForm = null;
	private	boolean publicForm = false;
	private List<PayloadFileVO> outputFiles = null;
	private PayloadVO payload = null;
	private PayloadFileVO selectedFile = null;

	public SecureFormResponseForm(SecureFormVO secureForm,
													boolean publicForm,
													List<PayloadFileVO> outputFiles,
													PayloadVO payload) {
		this.secureForm = secureForm;
		this.publicForm = publicForm;
		this.outputFiles = outputFiles;
		this.payload = payload;
	}
	
	public String getTemplate() {
		// A private form gets the authenticated template and a public form the non-authenticated
		// one. A public form with branding turned off gets the no-branding template, while a null
		// form with publicForm set keeps the non-authenticated one.
		String	result = "/WEB-INF/templates/AuthenticatedTemplate.xhtml"; 
		//Check for public form
		if (publicForm) {
			result = "/WEB-INF/templates/NonAuthenticatedTemplate.xhtml"; 
			//If not including branding, then use the simplest template
			if (secureForm != null && !this.secureForm.isIncludeBranding())
				result = "/WEB-INF/templates/NoBrandingTemplate.xhtml"; 			
		}	
		return	result;	
	}

	public String done() {

		try {
			// Private users return to the list by navigation outcome. Public users leave through
			// an external redirect, so null is returned to stop JSF navigation.
			if (!this.publicForm)
				// back to the list
				return "secureFormList";
			else
				FacesContext.getCurrentInstance().getExternalContext().redirect(secureForm.getRedirectOnSuccessURL());
			return null;

		} catch (IOException exc) {
			LOGGER.error(exc.getMessage(), exc);
			UIUtilities.addError(exc.getMessage());
			return null;
		}
	}

	public SecureFormVO getSecureForm() {
		return secureForm;
	}
	public void setSecureForm(SecureFormVO secureForm) {
		this.secureForm = secureForm;
	}

	public boolean isPublicResponse() {
		return publicForm;
	}
	
	public List<PayloadFileVO> getOutputFiles() {
		return this.outputFiles;
	}
	
	public void downloadFile() {
		// The current time in milliseconds serves as the id of this download request.
		long id = System.currentTimeMillis();
		// selectFile must have run first, since selectedFile starts null. The path is resolved
		// against the payload directory, under its output folder.
		String path = "/output/" + this.selectedFile.getFileName();
		try {
			ServiceFile file = SecureFormAPI.getPayloadDirectory(payload).resolve(path);
			SecureFormDownloadRequest request = new SecureFormDownloadRequest(file, 
																															payload.getEncryptionInfo(),
																															payload,
																															id);
			UIUtilities.getSession().setAttribute(SessionAttributes.WEB_CLIENT_DOWNLOAD_REQUEST.getAttributeKey(),
																	request);
			//jump to the Download Form Response page
			FacesContext facesContext = FacesContext.getCurrentInstance();
			// Tells JSF to skip rendering its own response, because this method sends a redirect
			// instead.
			facesContext.responseComplete();
			HttpServletResponse httpServletResponse = (HttpServletResponse) facesContext.getExternalContext().getResponse();
			String	context = UIUtilities.getRequest().getContextPath();
			// Prefixing the context path keeps the redirect valid when the application is deployed
			// under a non-root path.
			httpServletResponse.sendRedirect(context + "/webclient/formFileDownload");
		} catch (Exception exc) {
			LOGGER.error(exc.getMessage(), exc);
			// The message comes from the browser-locale bundle, with the file name as its format
			// argument.
			UIUtilities.addError(MessageFormat.format(getBundleString("error.download"),	this.selectedFile.getFileName()));
		}
	}
	
	public void selectFile(ActionEvent event) {
		this.selectedFile = (PayloadFileVO)TableUtilities.getSelectedRowObject(event);
	}
	
	public boolean isDoneButtonRendered() {
		// Public forms show Done only when the form redirects on success, which is the case done
		// handles for them; private forms always show it.
		return !this.publicForm || this.secureForm.isRedirectOnSuccess();
	}

	
	private static String getBundleString(String key) {
		return ResourceBundle.getBundle("com.evtenia.ga.webclient.SecureFormResponse",
															WebClientUIUtilities.getBrowserLocale()).getString(key);
	}

}

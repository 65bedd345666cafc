/*
 * Backs the secure form list page for the current web user. On construction it records this page
 * as the last visited feature, captures the user and loads the forms that user may see, filtered
 * to the request's language. preRender shows a one-time error when the session carries the
 * unavailable flag. formSelected checks access, loads the full form details and hands a renderer
 * bean to the next view through a request attribute before navigating there.
 */
package com.evtenia.ga.ui.wc.secureform;

import com.evtenia.commons.StringUtilities;
import com.evtenia.dpa.dao.DAOException;
import com.evtenia.dpa.dao.WebUserVO;
import com.evtenia.dpa.j2ee.SessionAttributes;
import com.evtenia.dpa.security.UnexpectedLoginException;
import com.evtenia.dpa.security.WebUserLoginUtilities;
import com.evtenia.ga.core.secureform.SecureFormAPI;
import com.evtenia.ga.core.secureform.SecureFormContext;
import com.evtenia.ga.data.db.secureform.SecureFormVO;
import com.evtenia.ga.ui.core.UIUtilities;
import com.evtenia.ga.ui.wc.WebClientUIUtilities;
import com.evtenia.ga.ui.wc.basicinterface.WebClientMessages;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class SecureFormListForm implements Serializable {
	
	private	static	final	long	serialVersionUID = 3137574368201427407L;

	private static final Logger LOGGER = LoggerFactory.getLogger(SecureFormListForm.class);

	private	SecureFormDataModel formDataModel = null;
	private	WebUserVO webUserVO = null;
	
	public SecureFormListForm() {
		WebClientUIUtilities.getPreferences().setLastVisitedFeature("/webclient/secureform/SecureFormList.xhtml");
		this.webUserVO = WebClientUIUtilities.getCurrentUser();
		// The load uses webUserVO's id and groups, so the user must be captured before this call.
		loadFormDataModel();
	}

	public void preRender() {
		String value = (String)UIUtilities.getSession().getAttribute(SessionAttributes.SECURE_FORM_UNAVAILABLE.getAttributeKey());
		// The flag is stored as the string "true"; a missing, empty or any other value shows
		// nothing.
		if (!StringUtilities.isEmpty(value) && Boolean.parseBoolean(value)) {
			UIUtilities.addError(WebClientMessages.getLocalizedFacesString("error.form.unavailable"));
			// Removing the attribute makes the message appear once, so later renders of the page
			// do not repeat it.
			UIUtilities.getSession().removeAttribute(SessionAttributes.SECURE_FORM_UNAVAILABLE.getAttributeKey());
		}
	}

	public SecureFormDataModel getFormDataModel() {
		// formDataModel stays null after a DAOException during loading, so each call here retries
		// the load.
		if (formDataModel == null)
			loadFormDataModel();
		return formDataModel;
	}

	public void setFormDataModel(SecureFormDataModel formDataModel) {
		this.formDataModel = formDataModel;
	}
	
	private void loadFormDataModel() {
		try {
			List<SecureFormVO> formList = SecureFormAPI.getSortedSecureForms(this.webUserVO.getId(), this.webUserVO.getGroups(),false);
			// Only the language part of the request locale is compared, so a request in en-US is
			// matched as "en".
			final String	lang = UIUtilities.getRequest().getLocale().getLanguage();
			//drop forms limited to other languages than the request's
			formList.removeIf(vo -> !vo.getLanguages().isEmpty()
												&&	vo.getLanguages().stream().noneMatch(sfm->sfm.getLanguageCode().equals(lang)));
			// After the filter, a form with no language entries stays for every user, while a form
			// listing only "fr" is gone for an "en" request.
			this.formDataModel = new SecureFormDataModel(formList);
		} catch (DAOException exc) {
			// On failure the model keeps its previous value, which is null on the first load, so
			// isNoForms then reports true.
			LOGGER.error(exc.getMessage(), exc);
		}
	}
	
	public boolean isNoForms() {
		if (this.formDataModel == null || this.formDataModel.getRowCount() == 0)
			return true;
		return false;
	}
	
	public String formSelected(int formId) {
		// The list goes into the SecureFormContext; anything in it after getDetails is logged and
		// reported as an unknown error.
		List<Exception> exceptions = new ArrayList<>();
		try {
			//the user must be allowed to use this form
			if (!this.webUserVO.isSecureFormAllowed()
					|| !WebUserLoginUtilities.hasFormAccess(this.webUserVO, formId)) {
				UIUtilities.addError(WebClientMessages.getLocalizedFacesString("error.form.unavailable"));
				return null;
			}
			//get the full details
			SecureFormVO secureFormVO = SecureFormAPI.getDetails(new SecureFormContext(
					formId,
					true,
					true,
					true,
					exceptions,
					this.webUserVO,
					null,
					WebClientUIUtilities.getBrowserLocale()));
			// The form still renders after these errors, with the error message shown alongside
			// it.
			if (exceptions.size() > 0) {
				for (Exception exc : exceptions)
					LOGGER.error(secureFormVO.getName() + ":", exc);
				UIUtilities.addError(WebClientMessages.getLocalizedFacesString("error.unknown"));
			}
			// The renderer bean lives only for this request, so only the view reached by the
			// outcome below can see it.
			SecureFormRendererForm form = new SecureFormRendererForm(secureFormVO, null);
			UIUtilities.getRequest().setAttribute("secureFormRendererForm", form);
			//we want to render the form now
			return "secureFormRenderer";

		} catch (UnexpectedLoginException exc) {
			LOGGER.error(exc.getMessage(), exc);
			UIUtilities.addError(WebClientMessages.getLocalizedFacesString("error.unknown"));
			// A null outcome keeps the user on the list page with the error shown.
			return null;
		} catch (DAOException exc) {
			UIUtilities.addError(exc);
			LOGGER.error(exc.getMessage(), exc);
			return null;
		}
	}
}

/*
 * Presents one secure form on an admin view page, wrapping its SecureFormVO in a SecureFormUI with
 * the SecureForms message bundle. Preview addresses for the browser form, the SOAP WSDL and the
 * REST help are each built by joining the form domain's site URL, a fixed path and the form's
 * public URL. The language list and the embedding label are rendered in the admin's current UI
 * language.
 */
package com.evtenia.ga.ui.admin.secureform;

import com.evtenia.commons.StringUtilities;
import com.evtenia.ga.data.db.secureform.SecureFormVO;
import com.evtenia.ga.ui.admin.AdminClientUIUtilities;
import com.evtenia.ga.ui.admin.common.CommonAdminMessages;
import com.evtenia.ga.ui.admin.common.DisplayLanguage;
import com.evtenia.ga.ui.core.secureform.SecureFormUI;

import java.util.ResourceBundle;

public class ViewSecureForm
{
	private SecureFormUI form = null;
	
	public ViewSecureForm(SecureFormVO form)
	{
		this.form = new SecureFormUI(form, "com.evtenia.ga.ui.admin.secureform.SecureForms");
	}
	
	public SecureFormUI getForm()
	{
		return form;
	}

	public String getUrlPreview()
	{
		return form.getDomain().getSiteUrl()+"/form/" + form.getPublicURL();
	}

	public String getWsdlPreview()
	{
		return form.getDomain().getSiteUrl()+"/soap/forms/" + form.getPublicURL() + "?wsdl";
	}
	
	public String getRestHelpPreview()
	{
		return form.getDomain().getSiteUrl()+"/rest/forms/v1/" + form.getPublicURL() + "/payload?help=true";
	}
	
	public String getSupportedLanguages()
	{
		String languagesString = "";
		for (DisplayLanguage lang : form.getLanguages())
		{
			// Each code is looked up as "lang." plus the code, so two languages build "X, Y, "
			// before the trailing separator is stripped.
			languagesString += CommonAdminMessages.getUIString("lang." + lang.getLanguageCode(), (AdminClientUIUtilities.getCurrentLanguage())) + ", ";
		}
		languagesString = languagesString.replaceAll(", " + "$", "");
		if (StringUtilities.isEmpty(languagesString))
		{
			// An empty list of languages is shown with the text.allSupported bundle string.
			languagesString = getBundleString("text.allSupported");
		}
		return languagesString;
	}
	
	public String getEmbeddingPermissionLabel()
	{
		return this.form.getAllowEmbedding().getLabel(AdminClientUIUtilities.getCurrentLanguage());
	}
	
	/**
	 * Gets a value from the ViewSecureForm.properties resource bundle for the current UI language.
	 * 
	 * @param key The key
	 * @return The value
	 */
	private static String getBundleString(String key)
	{
		ResourceBundle bundle = ResourceBundle.getBundle("com.evtenia.ga.ui.admin.secureform.ViewSecureForm", AdminClientUIUtilities.getCurrentLanguage());
		return bundle.getString(key);
	}

}

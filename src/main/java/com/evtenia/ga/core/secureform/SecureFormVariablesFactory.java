package com.evtenia.ga.core.secureform;

import com.evtenia.commons.StringUtilities;
import com.evtenia.dpa.dao.WebUserVO;
import com.evtenia.ga.data.db.secureform.SecureFormVO;
import com.evtenia.ga.data.db.secureform.SecureFormVariableContainer;
import com.evtenia.ga.projects.Variable;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.ResourceBundle;

/**
 * Builds the form and web user variables that a form exposes, writing them into the variable
 * container of the form it was given.
 */
public class SecureFormVariablesFactory
{
	private SecureFormVO form = null;

	public static final String FORM_PREFIX = "form.";

	public static final String WEBUSER_PREFIX = "webUser.";

	public static final String FORM_PUBLICACC = FORM_PREFIX + "publicAccess";

	public static final String WEBUSER_NAME = WEBUSER_PREFIX + "username";

	public static final String WEBUSER_FNAME = WEBUSER_PREFIX + "firstName";

	public static final String WEBUSER_LNAME = WEBUSER_PREFIX + "lastName";

	public static final String WEBUSER_ORG = WEBUSER_PREFIX + "organization";

	public static final String WEBUSER_PHONE = WEBUSER_PREFIX + "phoneNumber";

	public static final String WEBUSER_EMAIL = WEBUSER_PREFIX + "email";

	/**
	 * Gets the form variables.
	 * 
	 * @return the form variables
	 */
	private static String[] getFormVariables()
	{
		// Fixes the set of names used by both getEmptyVariables and getFormVariables; a new name
		// added here also needs a ".description" key in the bundle, or getString throws.
		return new String[] { FORM_PUBLICACC, WEBUSER_EMAIL, WEBUSER_FNAME, WEBUSER_LNAME,
				WEBUSER_NAME, WEBUSER_ORG, WEBUSER_PHONE };
	}

	/**
	 * Instantiates a new secure form variables factory.
	 * 
	 * @param form_p
	 *            the form_p
	 */
	public SecureFormVariablesFactory(SecureFormVO form_p)
	{
		this.form = form_p;
	}

	/**
	 * Adds the form variables, valued from the web user of the context, to the
	 * form's variable container.
	 * 
	 * @param sfctx_p
	 *            the secure form context
	 */
	public void getValuedVariables(SecureFormContext sfctx_p)
	{
		SecureFormVariableContainer container = this.form.getVariableContainer();
		WebUserVO webUser = sfctx_p.getWebUser();

		// A web user with a null or empty name counts as public access, so every webUser value
		// becomes an empty string rather than partial data.
		if (webUser != null && !StringUtilities.isEmpty(webUser.getName()))
		{
			container.addVariable(FORM_PUBLICACC, false);
			container.addVariable(WEBUSER_NAME, webUser.getName());
			// Null fields from the web user are stored as empty strings, so variable values on
			// this path are never null.
			container.addVariable(WEBUSER_FNAME, getNullAsEmptyString(webUser.getFirstName()));
			container.addVariable(WEBUSER_LNAME, getNullAsEmptyString(webUser.getLastName()));
			container.addVariable(WEBUSER_ORG, getNullAsEmptyString(webUser.getOrganization()));
			container.addVariable(WEBUSER_PHONE, getNullAsEmptyString(webUser.getPhone()));
			container.addVariable(WEBUSER_EMAIL, getNullAsEmptyString(webUser.getEmail()));
		}
		else
		{
			container.addVariable(FORM_PUBLICACC, true);
			container.addVariable(WEBUSER_NAME, "");
			container.addVariable(WEBUSER_FNAME, "");
			container.addVariable(WEBUSER_LNAME, "");
			container.addVariable(WEBUSER_ORG, "");
			container.addVariable(WEBUSER_PHONE, "");
			container.addVariable(WEBUSER_EMAIL, "");
		}
	}
	
	private String getNullAsEmptyString(String str)
	{
		if(str == null)
			return "";
		else
			return str;
	}

	/**
	 * Adds the form variables with null values to the form's variable
	 * container.
	 */
	public void getEmptyVariables()
	{
		SecureFormVariableContainer container = this.form.getVariableContainer();
		String[] vars = getFormVariables();
		for (String vt : vars)
		{
			// Unlike getValuedVariables, this stores null values, including for publicAccess.
			container.addVariable(vt, null);
		}
	}

	/**
	 * Gets the form variables.
	 * 
	 * @param locale_p
	 *            the locale_p
	 * 
	 * @return the form variables
	 */
	public List<Variable> getFormVariables(Locale locale_p)
	{
		// The bundle is looked up by the caller's locale, so descriptions come back translated; a
		// missing bundle throws MissingResourceException.
		ResourceBundle bnd = ResourceBundle.getBundle(
			"com.evtenia.ga.ui.admin.secureform.SecureFormsVariables", locale_p);
		List<Variable> vars = new ArrayList<Variable>();
		for (String vt : getFormVariables())
		{
			vars.add(createVar(vt, getVariableDescription(vt, bnd)));
		}
		return vars;
	}

	/**
	 * Creates the var.
	 * 
	 * @param name_p
	 *            the name_p
	 * @param description_p
	 *            the description_p
	 * 
	 * @return the variable
	 */
	private static Variable createVar(String name_p, String description_p)
	{
		Variable v = new Variable(null);
		v.setNameAttribute(name_p);
		v.setDescriptionAttribute(description_p);
		return v;
	}

	/**
	 * Gets the variable description.
	 * 
	 * @param name_p
	 *            the name_p
	 * @param bnd_p
	 *            the resource bundle
	 * 
	 * @return the variable description
	 */
	private String getVariableDescription(String name_p, ResourceBundle bnd_p)
	{
		return bnd_p.getString(name_p + ".description");
	}
}

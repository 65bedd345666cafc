/*
 * Defines the sixteen variable names that antivirus expressions can refer to and supplies them in
 * three forms. The first is a list of Variable objects with descriptions from the IcapSettings
 * bundle. The second is a container filled from an IcapEventContext, and the third is a container
 * holding the same names with null values. The private name array fixes both the set of names and
 * the order used by the instance methods.
 */
package com.evtenia.ga.core.expressions;

import com.evtenia.ga.projects.Variable;
import com.evtenia.ga.service.shared.icap.data.IcapEventContext;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.ResourceBundle;

public class AntivirusVariablesFactory 
{
	/**
	 * The prefixes group names by source: USERNAME becomes "event.userName" and CURRENT_TIME
	 * becomes "system.currentTime".
	 */
	public static final String EVENT_PREFIX = "event.";
	public static final String SYSTEM_PREFIX = "system.";

	public static final String USERNAME = EVENT_PREFIX + "userName";
	public static final String USER_FIRST_NAME = EVENT_PREFIX + "user.firstName";
	public static final String USER_LAST_NAME = EVENT_PREFIX + "user.lastName";		
	public static final String USER_EMAIL = EVENT_PREFIX + "user.email";
	public static final String USER_PHONE = EVENT_PREFIX + "user.phone";
	public static final String USER_DESCRIPTION = EVENT_PREFIX + "user.description";
	public static final String USER_ORGANIZATION = EVENT_PREFIX + "user.organization";
	public static final String FILE_NAME = EVENT_PREFIX + "fileName";
	public static final String FILE_EXTENSION = EVENT_PREFIX + "fileExtension";
	public static final String REMOTE_ADDRESS = EVENT_PREFIX + "remoteAddress";
	public static final String REMOTE_PORT = EVENT_PREFIX + "remotePort";
	public static final String LOCAL_ADDRESS = EVENT_PREFIX + "localAddress";
	public static final String LOCAL_PORT = EVENT_PREFIX + "localPort";
	public static final String SYSTEM_NAME = EVENT_PREFIX + "systemName";

	public static final String CURRENT_TIME = SYSTEM_PREFIX + "currentTime";
	public static final String EMPTY_STRING = SYSTEM_PREFIX + "emptyString";
	
	/**
	 * A name added here also needs a description key in the bundle and, to receive a value, a line
	 * in loadValuedVariables, which lists the same sixteen names separately.
	 */
	private String[] getVariables() 
	{
		return new String[]{
				USERNAME, USER_FIRST_NAME, USER_LAST_NAME, USER_EMAIL, USER_PHONE, USER_ORGANIZATION, USER_DESCRIPTION, FILE_NAME, FILE_EXTENSION,
				LOCAL_ADDRESS, LOCAL_PORT, REMOTE_ADDRESS, REMOTE_PORT, SYSTEM_NAME,
				CURRENT_TIME, EMPTY_STRING
		};
	}

	public List<Variable> getVariables(Locale locale) 
	{
		// Each name is used directly as the bundle key, so a bundle without a key such as
		// "event.userName" makes getString throw MissingResourceException.
		ResourceBundle bundle = ResourceBundle.getBundle("com.evtenia.ga.ui.admin.IcapSettings", locale);
		List<Variable> vars = new ArrayList<Variable>();
		for (String name : getVariables()) 
		{
			vars.add(createVar(name, getVariableDescription(name, bundle)));
		}
		return vars;
	}
	
	/**
	 * String values that are null become "", so expressions see empty text instead of null; the
	 * ports and currentTime are stored as the context returns them. EMPTY_STRING is always ""
	 * here.
	 */
	public static AntivirusVariableContainer loadValuedVariables(IcapEventContext ec)
	{
		AntivirusVariableContainer vc = new AntivirusVariableContainer();
		vc.addVariable(USERNAME, getNullAsEmptyString(ec.getUserName()));
		vc.addVariable(USER_FIRST_NAME, getNullAsEmptyString(ec.getUserFirstName()));
		vc.addVariable(USER_LAST_NAME, getNullAsEmptyString(ec.getUserLastName()));
		vc.addVariable(USER_EMAIL, getNullAsEmptyString(ec.getUserEmail()));
		vc.addVariable(USER_PHONE, getNullAsEmptyString(ec.getUserPhone()));
		vc.addVariable(USER_ORGANIZATION, getNullAsEmptyString(ec.getUserOrganization()));
		vc.addVariable(USER_DESCRIPTION, getNullAsEmptyString(ec.getUserDescription()));
		vc.addVariable(FILE_NAME, getNullAsEmptyString(ec.getFileName()));
		vc.addVariable(FILE_EXTENSION, getNullAsEmptyString(ec.getFileExtension()));
		vc.addVariable(LOCAL_ADDRESS, getNullAsEmptyString(ec.getLocalAddress()));
		vc.addVariable(LOCAL_PORT, ec.getLocalPort());
		vc.addVariable(REMOTE_ADDRESS, getNullAsEmptyString(ec.getRemoteAddress()));
		vc.addVariable(REMOTE_PORT, ec.getRemotePort());
		vc.addVariable(SYSTEM_NAME, getNullAsEmptyString(ec.getSystemName()));
		vc.addVariable(CURRENT_TIME, ec.getCurrentTime());
		vc.addVariable(EMPTY_STRING, getNullAsEmptyString(null));
		return vc;
	}
	
	/**
	 * Every name is present but holds null, so evaluating against this container finds each
	 * variable without a VariableNotFoundException.
	 */
	public AntivirusVariableContainer getEmptyVariables() 
	{
		AntivirusVariableContainer vc = new AntivirusVariableContainer();
		for (String name : getVariables()) 
		{
			vc.addVariable(name, null);
		}
		return vc;
	}
	
	private static String getNullAsEmptyString(String value) 
	{
		if (value == null) 
			return "";
		else
			return value;
	}
	
	private Variable createVar(String name, String description) 
	{
		Variable v = new Variable(null);
		v.setNameAttribute(name);
		v.setDescriptionAttribute(description);
		return v;
	}

	/**
	 * Throws MissingResourceException when the key is absent; no fallback text is used.
	 */
	private String getVariableDescription(String name, ResourceBundle rs) 
	{
		return rs.getString(name);
	}
}

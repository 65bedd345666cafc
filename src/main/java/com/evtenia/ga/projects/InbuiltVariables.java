package com.evtenia.ga.projects;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.MissingResourceException;
import java.util.ResourceBundle;

/**
 * The variables a job defines on its own (the system.* variables that
 * ProjectUtilities.setInbuiltProperties sets) and the ones of the project's folder, as the
 * designer lists them.
 */
public class InbuiltVariables
{
	private static final String BUNDLE = "com.evtenia.ga.projects.InbuiltVariables";

	/**
	 * This order is the order in which getSystemVariables lists them.
	 */
	private static final String[] SYSTEM_VARIABLES = { "system.java.vendor", "system.java.version", "system.job.id",
			"system.job.name", "system.job.log", "system.job.workspace", "system.os.arch", "system.os.name",
			"system.os.version", "system.project.location", "system.project.name", "system.version", "system.emptyString",
			"system.tab", "system.lineFeed", "system.carriageReturn", "system.user.name", "system.user.email",
			"system.user.password", "system.user.home", "system.installDir", "system.docroot", "system.caller.project",
			"system.caller.id", "system.systemName", "system.instanceName", "system.environment", "system.domain" };

	private InbuiltVariables()
	{
	}

	/**
	 * The system variables and then the folder variables; the list may be added to.
	 */
	public static List<Variable> getInbuiltVariables(Project project)
	{
		// Both parts are fresh lists, so adding to the result changes neither source.
		List<Variable> list = getSystemVariables(project);
		list.addAll(getFolderVariables(project));
		return list;
	}

	public static List<Variable> getSystemVariables(Project project)
	{
		// With no project, descriptions come in the JVM's default locale.
		Locale locale = project == null ? Locale.getDefault() : project.getLocale();
		List<Variable> list = new ArrayList<Variable>(SYSTEM_VARIABLES.length);
		for (String name : SYSTEM_VARIABLES)
		{
			// Each call builds new Variable objects carrying only a name and a description, with
			// no value.
			Variable v = new Variable(project);
			v.setNameAttribute(name);
			v.setDescriptionAttribute(getVariableDescription(name, locale));
			list.add(v);
		}
		return list;
	}

	/**
	 * The variables of the project's folder; none for projects without a folder (add-ons).
	 */
	public static List<Variable> getFolderVariables(Project project)
	{
		// Only a ProjectV1 with a domain has folder variables. The copy keeps callers from
		// changing the project's own list.
		if (project instanceof ProjectV1 && ((ProjectV1) project).getDomain() != null)
			return new ArrayList<Variable>(((ProjectV1) project).getFolderVariables());
		return new ArrayList<Variable>(0);
	}

	public static String getVariableDescription(String variableName)
	{
		return getVariableDescription(variableName, Locale.getDefault());
	}

	private static String getVariableDescription(String variableName, Locale locale)
	{
		try
		{
			// Both a missing bundle and a missing key throw MissingResourceException, so either
			// case gives a null description.
			return ResourceBundle.getBundle(BUNDLE, locale).getString(variableName);
		}
		catch (MissingResourceException e)
		{
			return null;
		}
	}
}

package com.evtenia.ga.projects.resources;

import com.evtenia.projects.context.ProjectContext;

import java.util.ResourceBundle;

/**
 * The display names of the resource types ("label.resourceType.&lt;type&gt;",
 * "label.resource.short.&lt;type&gt;"), in the system log locale.
 */
public class ResourceTypeMessages
{
	private static final String BUNDLE = "com.evtenia.ga.projects.resources.ResourceTypeMessages";

	public static String getMessage(String key)
	{
		// The locale is read on every call, so a change takes effect on the next lookup. A missing
		// key throws MissingResourceException.
		return ResourceBundle.getBundle(BUNDLE, ProjectContext.getInstance().getSystemLogLocale()).getString(key);
	}
}

/*
 * Describes one entry in the report catalogue: a name, a thumbnail file, a definition class name
 * and two flags that the factory uses to sort reports into its interactive and project lists.
 * Display text is not stored here; the constructor derives resource keys from the name, and
 * getTitle and getDescription resolve those keys for a given locale.
 */
package com.evtenia.ga.report.list;

import java.util.Locale;
import java.util.ResourceBundle;

public class Report
{
	private String name=null;
	private String title=null;
	private String description=null;
	private String thumbnail=null;
	private String className=null;
	private boolean interactive=false;
	private boolean batch;

	public Report(String name, String thumbnail, String className, boolean interactive, boolean batch)
	{
		this.name=name;
		// The keys are fixed here, so a later setName does not change them; the name
		// "dbStatsReport" gives "report.label.dbStatsReport".
		this.title="report.label." + name; //$NON-NLS-1$
		this.description="report.description." + name; //$NON-NLS-1$
		this.thumbnail=thumbnail;
		this.className=className;
		this.interactive=interactive;
		this.batch=batch;
	}
	
	public String getName()
	{
		return name;
	}

	public void setName(String name)
	{
		this.name = name;
	}

	public String getTitle(Locale locale)
	{
		return getBundleString(title, locale);
	}

	public String getDescription(Locale locale)
	{
		return getBundleString(description, locale);
	}

	public String getThumbnail()
	{
		return thumbnail;
	}

	public void setThumbnail(String thumbnail)
	{
		this.thumbnail = thumbnail;
	}

	public String getClassName()
	{
		return className;
	}

	public void setClassName(String className)
	{
		this.className = className;
	}

	public boolean isInteractive()
	{
		return interactive;
	}

	public void setInteractive(boolean interactive)
	{
		this.interactive = interactive;
	}

	public boolean isBatch()
	{
		return batch;
	}

	public void setBatch(boolean batch)
	{
		this.batch = batch;
	}
	
	private static String getBundleString(String key, Locale locale)
	{
		ResourceBundle bundle=ResourceBundle.getBundle("com.evtenia.ga.ui.admin.reports.Reports", locale); //$NON-NLS-1$
		
		// Throws MissingResourceException if the bundle or the key cannot be found.
		return bundle.getString(key);
	}
}

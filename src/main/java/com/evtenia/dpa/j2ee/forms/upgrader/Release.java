package com.evtenia.dpa.j2ee.forms.upgrader;

import com.evtenia.commons.util.Version;
import java.io.Serializable;
import java.util.Date;

/**
 * One release offered by the update service: its version, release date, download URL and file,\nthe oldest version that can upgrade to it directly, and its release notes and upgrade\ninstructions.
 */
public class Release implements Serializable
{
	/**
	 * Kept fixed so serialized releases still read after fields change.
	 */
	private static final long serialVersionUID = 1L;

	private Version version = null;
	/**
	 * The getter hands out this very Date, and Date is mutable, so changing the returned object
	 * changes this release.
	 */
	private Date date = null;
	private String url = null;
	private String file = null;
	/**
	 * The oldest version that can move to this release in one step; null until set, like every
	 * field here.
	 */
	private Version minimumVersion = null;
	private String releaseNotesUrl = null;
	private String upgradeInstructionsUrl = null;

	public Version getVersion()
	{
		return version;
	}

	public void setVersion(Version version)
	{
		this.version = version;
	}

	public Date getDate()
	{
		return date;
	}

	public void setDate(Date date)
	{
		this.date = date;
	}

	public String getUrl()
	{
		return url;
	}

	public void setUrl(String url)
	{
		this.url = url;
	}

	public String getFile()
	{
		return file;
	}

	public void setFile(String file)
	{
		this.file = file;
	}

	public Version getMinimumVersion()
	{
		return minimumVersion;
	}

	public void setMinimumVersion(Version minimumVersion)
	{
		this.minimumVersion = minimumVersion;
	}

	public String getReleaseNotesUrl()
	{
		return releaseNotesUrl;
	}

	public void setReleaseNotesUrl(String releaseNotesUrl)
	{
		this.releaseNotesUrl = releaseNotesUrl;
	}

	public String getUpgradeInstructionsUrl()
	{
		return upgradeInstructionsUrl;
	}

	public void setUpgradeInstructionsUrl(String upgradeInstructionsUrl)
	{
		this.upgradeInstructionsUrl = upgradeInstructionsUrl;
	}
}

package com.evtenia.dpa.j2ee.forms.upgrader;

import com.evtenia.dpa.ProductInformation;

import java.io.Serializable;
import java.util.List;

/**
 * This class encapsulates the platform upgrader information.
 */
public class UpgradeInfo implements Serializable {
	
	private static final long serialVersionUID = -2888452553173159429L;
	
	private List<Release>	releases				= null;
	private Release			upgradeToRelease		= null;
	private String			upgraderVersion			= null;
	private String			upgraderUrl				= null;
	private boolean			latestUpgradeRelease	= false;

	/**
	 * Constructor for UpgradeInfo.
	 */
	public UpgradeInfo(){
		super();
		// The flag starts true and is only cleared by getUpgradeToRelease when the chosen release
		// is not the first one listed.
		latestUpgradeRelease = true;
	}
	
	/**
	 * @return the number of available platform releases
	 */
	public int getReleasesCount() {
		// Throws if setReleases has not been called, since releases starts null.
		return releases.size();
	}
	
	/**
	 * @return the available platform releases
	 */
	public List<Release> getReleases() {
		return releases;
	}

	/**
	 * Set the available platform releases.
	 * @param releases The List of releases
	 */
	public void setReleases(List<Release> releases) {
		this.releases = releases;
	}

	/**
	 * @return the latest platform release.
	 */
	public Release getLatestRelease() {
		// Assumes the list is ordered newest first and non-empty; an empty list makes this throw.
		return releases.get(0);
	}

	/**
	 * Method isLatestUpgradeRelease.
	 * @return boolean Whether the target release is the latest against the one currently running
	 */
	public boolean isLatestUpgradeRelease() {
		return latestUpgradeRelease;
	}
	
	/**
	 * @return the first listed release whose minimum version allows upgrading the running version
	 */
	public Release getUpgradeToRelease() {
		// The result is cached after the first successful search, so later changes to the releases
		// list are not seen. A null result (no release qualifies) is not cached and the search
		// repeats on every call.
		if (upgradeToRelease == null) {
			Release release = null;
			for (int i=0;i<releases.size();i++) {
				release = releases.get(i);
				// A release qualifies when its minimum version is at or below the running product
				// version, compared as strings through compareTo.
				if (release.getMinimumVersion().compareTo(ProductInformation.PRODUCT_VERSION)<=0) {
					// Any match past index 0 means a newer release exists that this version cannot
					// reach directly.
					if (i>0)
						latestUpgradeRelease = false;
					upgradeToRelease = release;
					break;
				}
			}
		}
		return upgradeToRelease;
	}

	/**
	 * @return the upgrader URL
	 */
	public String getUpgraderUrl() {
		return upgraderUrl;
	}
	
	/**
	 * Set the upgrader URL.
	 * @param upgraderUrl The upgrader URL to set
	 */
	public void setUpgraderUrl(String upgraderUrl) {
		this.upgraderUrl = upgraderUrl;
	}

	/**
	 * @return the upgrader version
	 */
	public String getUpgraderVersion() {
		return upgraderVersion;
	}

	/**
	 * Set the upgrader version.
	 * @param upgraderVersion The upgrader version to set
	 */
	public void setUpgraderVersion(String upgraderVersion) {
		this.upgraderVersion = upgraderVersion;
	}
}

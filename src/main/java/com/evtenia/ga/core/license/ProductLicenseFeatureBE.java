/*
 * One licensed feature as listed in ProductLicenseBE, with name, description and expiry. The Date
 * is kept and returned as the caller's own reference, with no setters.
 */
package com.evtenia.ga.core.license;

import java.util.Date;

public class ProductLicenseFeatureBE {
	private String name;
	private String description;
	private Date expiresOn;

	public ProductLicenseFeatureBE(String name, String description, Date expiresOn) {
		this.name = name;
		this.description = description;
		this.expiresOn = expiresOn;
	}

	public String getName() {
		return name;
	}

	public String getDescription() {
		return description;
	}

	public Date getExpiresOn() {
		return expiresOn;
	}

}

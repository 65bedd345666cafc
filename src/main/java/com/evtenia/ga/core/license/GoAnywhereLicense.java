/*
 * Keeps the process-wide license in a lazily created singleton. setLicense stores the license and
 * its bundle text, recomputes the licensed flag and marks the license loaded, all under one lock,
 * so getLicense and isLicensed see a consistent state. The licensed flag is recomputed only inside
 * setLicense, so it reflects the expiry state at the time the license was last set.
 */
package com.evtenia.ga.core.license;

import com.evtenia.license.gen2.License;
import com.evtenia.license.gen2.LicenseType;

import java.text.ParseException;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class GoAnywhereLicense {
	private static final Logger LOGGER = LoggerFactory.getLogger(GoAnywhereLicense.class);

	private License license = null;
	private String licenseBundle = null;
	private boolean licensed = false;
	private boolean licenseLoaded = false;
	private boolean autoActivationAttempted = false;
	private Object lock = null;

	private GoAnywhereLicense() {
		lock = new Object();
	}

	/**
	 * The holder class is initialised on the first getInstance call, so the instance is built
	 * once, and JVM class initialisation gives every concurrent first caller that same instance.
	 */
	private static class GoAnywhereLicenseHolder {

		public static final GoAnywhereLicense INSTANCE = new GoAnywhereLicense();
	}

	public static GoAnywhereLicense getInstance() {
		return GoAnywhereLicenseHolder.INSTANCE;
	}

	protected License getLicense() {
		synchronized (lock) {
			return license;
		}
	}

	protected String getLicenseBundle() {
		return licenseBundle;
	}

	protected void setLicense(License license, String licenseBundle) {
		synchronized (lock) {
			this.license = license;
			this.licenseBundle = licenseBundle;
			validateProductLicensed();
			this.licenseLoaded = true;
		}
	}

	/**
	 * Caller must hold lock. The flag starts at false, so a null license, or a ParseException
	 * while checking expiry, leaves the product unlicensed. Any type other than LIMITED_FREE_TRIAL
	 * counts as licensed with no expiry check.
	 */
	private void validateProductLicensed() {
		this.licensed = false;

		if (license != null) {
			if (license.getLicenseType() != LicenseType.LIMITED_FREE_TRIAL) {
				licensed = true;
			} else {
				try {
					this.licensed = !license.isExpired();
				} catch (ParseException e) {
					LOGGER.error(e.getMessage(), e);
				}
			}
		}
	}

	protected boolean isLicensed() {
		synchronized (lock) {
			return licensed;
		}
	}

	public boolean isLicenseLoaded() {
		synchronized (lock) {
			return licenseLoaded;
		}
	}

	public void setLicenseLoaded(boolean licenseLoaded) {
		this.licenseLoaded = licenseLoaded;
	}

	public boolean isAutoActivationAttempted() {
		return autoActivationAttempted;
	}

	public void setAutoActivationAttempted(boolean autoActivationAttempted) {
		this.autoActivationAttempted = autoActivationAttempted;
	}

}

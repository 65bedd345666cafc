/*
 * Backs a read-only view of a certificate and, when several CertificateInfo entries are given,
 * lets the user page through them as a chain. A single index selects the current entry. The next
 * and previous methods move that index, and the render checks decide which buttons may show. Every
 * detail getter reads through getCertificateInfo at that index, and labels come from the
 * Certificates bundle in the admin user's current language.
 */
package com.evtenia.ga.ui.admin.kms.cert;

import com.evtenia.commons.CollectionsUtilities;
import com.evtenia.dpa.DPASettings;
import com.evtenia.ga.ui.admin.AdminClientUIUtilities;
import com.evtenia.ga.ui.core.util.UIFormatter;
import com.evtenia.security.crypto.x509.CertificateInfo;

import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.ResourceBundle;

public class ViewCertificateForm {

	private CertificateKeyUI certificate = null;
	private CertificateInfo[] certificateInfos = null;
	/**
	 * Zero-based position in certificateInfos; getCertificateInfo stays in range only while it is
	 * between 0 and length - 1.
	 */
	private int currentCertificateIndex = 0;
	
	public ViewCertificateForm(CertificateKeyUI cert, CertificateInfo[] certInfos) {
		certificate = cert;
		certificateInfos = certInfos;		
	}

	public CertificateKeyUI getCertificate() {
		return certificate;
	}

	public CertificateInfo getCertificateInfo() {
		return certificateInfos[currentCertificateIndex];
	}

	public boolean isRenderNextButton() {
		return currentCertificateIndex < certificateInfos.length - 1;
	}
	
	public boolean isRenderPreviousButton() {
		return currentCertificateIndex > 0;
	}
	
	/**
	 * Call only while isRenderNextButton is true; stepping past the last entry leaves
	 * getCertificateInfo out of range.
	 */
	public void nextCert() {
		currentCertificateIndex++;
	}
	
	public void previousCert() {
		currentCertificateIndex--;
	}
	
	public boolean isChained() {
		return certificateInfos.length > 1;
	}
	
	public String getCertChainStatus() {
		// Positions are shown one-based: index 0 in a chain of 3 formats the message with 1 and 3.
		return MessageFormat.format(getBundleString("text.chainCount"), currentCertificateIndex + 1, certificateInfos.length);
	}
	
	/**
	 * Returns an empty string when the certificate has no start date, otherwise the timestamp
	 * formatted for the settings locale.
	 */
	public String getValidFrom() {
		if (getCertificateInfo().getValidFrom() != null) {
			return UIFormatter.formatTimestamp(DPASettings.getCurrentSettings().getLocale(), getCertificateInfo().getValidFrom());
		} 
		return "";
	}
	
	public boolean renderSubjectAltNames() {
		// Only X.509 version 3 certificates get the subject alternative names section.
		if (getCertificateInfo() != null && getCertificateInfo().getVersion() == 3) {
			return true;
		} else {
			return false;
		}
	}	
	
	private static String getBundleString(String key) {
        return ResourceBundle.getBundle("com.evtenia.ga.ui.admin.kms.Certificates", AdminClientUIUtilities.getCurrentLanguage()).getString(key);
    }

	public String getExtendedUsage() {
		List<String> list = new ArrayList<>();
		
		if (getCertificateInfo().isServerAuthentication()) {
			list.add(getBundleString("label.extendedKey.1"));
		}
		
		if (getCertificateInfo().isClientAuthentication()) {
			list.add(getBundleString("label.extendedKey.2"));
		}
		
		if (getCertificateInfo().isEmailProtection()) {
			list.add(getBundleString("label.extendedKey.4"));
		}
				
		return CollectionsUtilities.listToCSV(list, true);
	}
}

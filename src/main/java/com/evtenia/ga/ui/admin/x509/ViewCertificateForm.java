/*
 * Shows the certificates stored under one key store alias, one at a time. The constructor opens
 * the key store through KeyStoreManager, reads the alias's chain and wraps each certificate in a
 * CertificateInfo. A zero-based index selects the current entry, and every per-certificate getter
 * reads through it. next() and previous() move the index, and done() hands a KeyStoreManagerForm
 * for the same key store back to the manager view.
 */
package com.evtenia.ga.ui.admin.x509;

import com.evtenia.commons.CollectionsUtilities;
import com.evtenia.commons.crypto.CryptoException;
import com.evtenia.commons.crypto.KeyStoreInfo;
import com.evtenia.dpa.crypto.x509.KeyStoreManager;
import com.evtenia.ga.ui.admin.AdminClientUIUtilities;
import com.evtenia.ga.ui.admin.format.Formatter;
import com.evtenia.ga.ui.core.UIUtilities;
import com.evtenia.security.crypto.x509.CertificateInfo;

import java.io.IOException;
import java.io.Serializable;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.NoSuchProviderException;
import java.security.cert.Certificate;
import java.security.cert.CertificateException;
import java.util.ArrayList;
import java.util.List;
import java.util.ResourceBundle;

public class ViewCertificateForm implements Serializable
{
	private static final long serialVersionUID = -8_517_767_871_453_348_528L;
	
	private KeyStoreInfo keyStoreInfo = null;
	private String alias = null;
	/**
	 * One entry per certificate, in the order getCertificateChain() returned them.
	 */
	private CertificateInfo certificateInfos[] = null;
	/**
	 * Zero-based and kept within 0 to certificateInfos.length - 1 by next() and previous().
	 */
	private int currentCertificateIndex = 0;
	private Formatter timestampFormater = new Formatter();
	
	public ViewCertificateForm() {}
	
	public ViewCertificateForm(KeyStoreInfo ksi, String alias)
		throws KeyStoreException, NoSuchAlgorithmException, CertificateException, IOException, NoSuchProviderException,
		CryptoException
	{
		this.keyStoreInfo = ksi;
		this.alias = alias;
		
		// Loaded eagerly, so any key store or certificate error reaches the caller and no form is
		// created.
		loadCertificate();
	}
	
	public KeyStoreInfo getKeyStoreInfo()
	{
		return this.keyStoreInfo;
	}
	
	public String getAlias()
	{
		return this.alias;
	}
	
	public int getCertificateCount()
	{
		return this.certificateInfos.length;
	}
	
	public int getCurrentCertificateIndex()
	{
		// Reported one-based for display: with the first certificate selected, this returns 1.
		return this.currentCertificateIndex + 1;
	}
	
	public CertificateInfo getCertificateInfo()
	{
		return this.certificateInfos[this.currentCertificateIndex];
	}
	
	private void loadCertificate()
		throws KeyStoreException, NoSuchAlgorithmException, CertificateException, IOException, NoSuchProviderException,
		CryptoException
	{
		KeyStoreManager ksm = new KeyStoreManager(keyStoreInfo);
		Certificate certificates[] = ksm.getCertificateChain(alias);
		// A certificate-only entry has no chain; its one certificate is shown.
		if (certificates == null)
			certificates = new Certificate[] { ksm.getCertificate(alias) };
		
		// Array positions match the chain order, so the index moves along the chain.
		this.certificateInfos = new CertificateInfo[certificates.length];
		
		for (int i = 0; i < certificates.length; i++) {
			this.certificateInfos[i] = new CertificateInfo(certificates[i]);
		}
	}
	
	public boolean isRenderNextButton()
	{
		// For a chain of three, the next button shows at indexes 0 and 1 but not at 2. For a
		// single certificate it never shows.
		return this.currentCertificateIndex < (this.certificateInfos.length - 1);
	}
	
	public boolean isRenderPreviousButton()
	{
		return this.currentCertificateIndex > 0;
	}
	
	public boolean isNotYetValid()
	{
		// Compares the current time in milliseconds with the validity start. When this and
		// isExpired() are both false, the certificate is within its validity period.
		return System.currentTimeMillis() < this.certificateInfos[this.currentCertificateIndex].getValidFrom().getTime();
	}
	
	public boolean isExpired()
	{
		return System.currentTimeMillis() > this.certificateInfos[this.currentCertificateIndex].getValidUntil().getTime();
	}
	
	public String next()
	{
		// Repeats the render check, so a request arriving at the last index adds an error and
		// returns null, staying on the page instead of moving past the end.
		if (this.currentCertificateIndex < (this.certificateInfos.length - 1)) {
			this.currentCertificateIndex++;
			return "viewX509Certificate";
		}
		
		UIUtilities.addError("Already viewing the last certificate in the certificate chain");
		return null;
	}
	
	public String previous()
	{
		if (this.currentCertificateIndex > 0) {
			this.currentCertificateIndex--;
			return "viewX509Certificate";
		}
		
		UIUtilities.addError("Already viewing the first certificate in the certificate chain");
		return null;
	}
	
	public String getValidFrom()
	{
		String validFrom = null;
		
		// A missing date yields null rather than formatted text.
		if (this.certificateInfos[this.currentCertificateIndex].getValidFrom() != null)
			validFrom = this.timestampFormater.formatDate(this.certificateInfos[this.currentCertificateIndex].getValidFrom());
		
		return validFrom;
	}
	
	public String getValidUntil()
	{
		String validUntil = null;
		
		if (this.certificateInfos[this.currentCertificateIndex].getValidUntil() != null)
			validUntil = this.timestampFormater.formatDate(this.certificateInfos[this.currentCertificateIndex].getValidUntil());
		
		return validUntil;
	}
	
	public String done()
	{
		// Builds a new manager form for the same key store and puts it in the request for the next
		// view.
		KeyStoreManagerForm ksmf = new KeyStoreManagerForm(this.keyStoreInfo);
		
		UIUtilities.getRequest().setAttribute("keyStoreManagerForm", ksmf);
		
		return "manageX509Certificates";
	}
	
	public String getExtendedUsage()
	{
		List<String> ls = new ArrayList<String>();
		
		// Only server authentication, client authentication and email protection are checked.
		// Their labels are joined in that order.
		if (this.getCertificateInfo().isServerAuthentication()) ls.add(this.getBundleString("label.extendedKey.1"));
		
		if (this.getCertificateInfo().isClientAuthentication()) ls.add(this.getBundleString("label.extendedKey.2"));
		
		if (this.getCertificateInfo().isEmailProtection()) ls.add(this.getBundleString("label.extendedKey.4"));
		
		return CollectionsUtilities.listToCSV(ls, true);
	}
	
	public boolean renderSubjectAltNames()
	{
		// Subject alternative names are shown only for version 3 certificates.
		if ((this.getCertificateInfo() != null) && (this.getCertificateInfo().getVersion() == 3)) return true;
		
		return false;
	}
	
	private String getBundleString(String key)
	{
		// The bundle is looked up on each call, in the administrator's current language.
		ResourceBundle b = ResourceBundle.getBundle("com.evtenia.ga.ui.admin.keyman.x509.ViewCertificate", AdminClientUIUtilities.getCurrentLanguage());
		
		return b.getString(key);
	}
}

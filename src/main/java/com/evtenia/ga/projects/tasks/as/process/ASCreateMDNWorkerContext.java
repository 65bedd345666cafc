package com.evtenia.ga.projects.tasks.as.process;

import java.security.PrivateKey;
import java.security.cert.X509Certificate;

/**
 * What finishing an MDN needs besides the MDN itself: the protocol and its header names, and the
 * certificate chain and private key that sign the MDN when the partner asked for a signed receipt.
 * Without a key the MDN is sent unsigned.
 */
public class ASCreateMDNWorkerContext
{
	/**
	 * These are the AS2 defaults. ASMdnWorker names the version, from and to headers after these
	 * fields, so another protocol only changes them here.
	 */
	private String asProtocol = "AS2";
	private String asVersion = "1.2";
	private String asVersionHeader = "AS2-Version";
	private String asFromHeader = "AS2-From";
	private String asToHeader = "AS2-To";
	private X509Certificate[] signatureCertificateChain = null;
	private PrivateKey signatureKey = null;

	public String getAsProtocol()
	{
		return asProtocol;
	}

	public void setAsProtocol(String asProtocol)
	{
		this.asProtocol = asProtocol;
	}

	public String getAsVersion()
	{
		return asVersion;
	}

	public void setAsVersion(String asVersion)
	{
		this.asVersion = asVersion;
	}

	public String getAsVersionHeader()
	{
		return asVersionHeader;
	}

	public void setAsVersionHeader(String asVersionHeader)
	{
		this.asVersionHeader = asVersionHeader;
	}

	public String getAsFromHeader()
	{
		return asFromHeader;
	}

	public void setAsFromHeader(String asFromHeader)
	{
		this.asFromHeader = asFromHeader;
	}

	public String getAsToHeader()
	{
		return asToHeader;
	}

	public void setAsToHeader(String asToHeader)
	{
		this.asToHeader = asToHeader;
	}

	/**
	 * The signing certificate first, then its issuers; null when the MDN is not signed.
	 */
	public X509Certificate[] getSignatureCertificateChain()
	{
		return signatureCertificateChain;
	}

	public void setSignatureCertificateChain(X509Certificate[] signatureCertificateChain)
	{
		this.signatureCertificateChain = signatureCertificateChain;
	}

	public X509Certificate getSignatureCertificate()
	{
		// A null or empty chain gives no certificate, which makes canSign false.
		return signatureCertificateChain == null || signatureCertificateChain.length == 0 ? null : signatureCertificateChain[0];
	}

	public PrivateKey getSignatureKey()
	{
		return signatureKey;
	}

	public void setSignatureKey(PrivateKey signatureKey)
	{
		this.signatureKey = signatureKey;
	}

	public boolean canSign()
	{
		// Both the key and the first chain certificate are needed. If either is missing,
		// ASMdnWorker sends the MDN unsigned with a warning.
		return signatureKey != null && getSignatureCertificate() != null;
	}
}

/*
 * Mutable result object built up through setters, where each key context is stored separately by
 * its role in the exchange.
 */
package com.evtenia.ga.core.as4;

import com.evtenia.dpa.dao.WebUserVO;
import com.evtenia.ga.data.db.as4.messagechannel.PushProcessingModeVO;
import com.evtenia.projects.context.SSLPrivateKeyContext;
import com.evtenia.projects.context.SSLPublicKeyContext;

/**
 * Container for the results of a push PMode lookup: the PMode, the web user
 * and the related key contexts.
 * 
 *
 */
public class PushPModeLookupResponse
{
	/**
	 * All five fields start as null in the constructor, so a partly filled response returns null
	 * for any role that was never set.
	 */
	private PushProcessingModeVO pmode;
	private WebUserVO webUser;
	private SSLPrivateKeyContext userMessageDecryptionKey;
	/**
	 * This field holds a public-key context, unlike the two private-key contexts beside it.
	 */
	private SSLPublicKeyContext userMessageSignatureKey;
	/**
	 * This is a private-key context, separate from the user message decryption key even though the
	 * two share a type.
	 */
	private SSLPrivateKeyContext receiptSignatureKey;
	
	public PushPModeLookupResponse()
	{
		this.pmode = null;
		this.webUser = null;
		this.userMessageDecryptionKey = null;
		this.userMessageSignatureKey = null;
		this.receiptSignatureKey = null;
	}

	public PushProcessingModeVO getPmode() {
		return pmode;
	}

	public void setPmode(PushProcessingModeVO pmode) {
		this.pmode = pmode;
	}

	public WebUserVO getWebUser() {
		return webUser;
	}

	public void setWebUser(WebUserVO webUser) {
		this.webUser = webUser;
	}

	public SSLPrivateKeyContext getUserMessageDecryptionKey() {
		return userMessageDecryptionKey;
	}

	/**
	 * Stores the reference as given, with no copying or checks, and the same holds for every other
	 * setter here.
	 */
	public void setUserMessageDecryptionKey(
			SSLPrivateKeyContext userMessageDecryptionKey) {
		this.userMessageDecryptionKey = userMessageDecryptionKey;
	}

	public SSLPublicKeyContext getUserMessageSignatureKey() {
		return userMessageSignatureKey;
	}

	public void setUserMessageSignatureKey(SSLPublicKeyContext userMessageSignatureKey) {
		this.userMessageSignatureKey = userMessageSignatureKey;
	}

	public SSLPrivateKeyContext getReceiptSignatureKey() {
		return receiptSignatureKey;
	}

	public void setReceiptSignatureKey(SSLPrivateKeyContext receiptSignatureKey) {
		this.receiptSignatureKey = receiptSignatureKey;
	}
}

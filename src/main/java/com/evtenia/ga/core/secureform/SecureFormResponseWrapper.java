/*
 * Mutable holder for the outcome of a secure form step: a message, a status, a redirect choice, a
 * next form name, a redirect URL and a list of output payload files. Every field starts as null,
 * and each setter stores its argument unchanged with no validation, so callers must expect null
 * for anything that was never set.
 */
package com.evtenia.ga.core.secureform;

import com.evtenia.ga.data.db.secureform.PayloadFileVO;
import com.evtenia.ga.projects.tasks.secureform.SecureFormRedirectEnum;
import com.evtenia.ga.projects.tasks.secureform.SecureFormStatusEnum;

import java.util.List;

public class SecureFormResponseWrapper
{
	private String secureFormMessage = null;

	private SecureFormStatusEnum secureFormStatus = null;

	private SecureFormRedirectEnum redirect = null;

	private String nextForm = null;

	private String redirectUrl = null;

	/**
	 * Held by reference: setOutputFiles keeps the caller's list and getOutputFiles returns that
	 * same list, so a change made through either side is seen by the other.
	 */
	private List<PayloadFileVO> outputFiles = null;

	/**
	 * @return the secureFormMessage
	 */
	public String getSecureFormMessage()
	{
		return secureFormMessage;
	}

	/**
	 * @param secureFormMessage_p
	 *            the secureFormMessage to set
	 */
	public void setSecureFormMessage(String secureFormMessage_p)
	{
		this.secureFormMessage = secureFormMessage_p;
	}

	/**
	 * @return the secureFormStatus
	 */
	public SecureFormStatusEnum getSecureFormStatus()
	{
		return secureFormStatus;
	}

	/**
	 * @param secureFormStatus_p
	 *            the secureFormStatus to set
	 */
	public void setSecureFormStatus(SecureFormStatusEnum secureFormStatus_p)
	{
		this.secureFormStatus = secureFormStatus_p;
	}

	/**
	 * @return the outputFiles
	 */
	public List<PayloadFileVO> getOutputFiles()
	{
		return outputFiles;
	}

	/**
	 * @param outputFiles_p
	 *            the outputFiles to set
	 */
	public void setOutputFiles(List<PayloadFileVO> outputFiles_p)
	{
		this.outputFiles = outputFiles_p;
	}

	/**
	 * @return the redirect
	 */
	public SecureFormRedirectEnum getRedirect()
	{
		return redirect;
	}

	/**
	 * @param redirect_p
	 *            the redirect to set
	 */
	public void setRedirect(SecureFormRedirectEnum redirect_p)
	{
		this.redirect = redirect_p;
	}

	public String getNextForm()
	{
		return this.nextForm;
	}

	public void setNextForm(String nextForm_p)
	{
		this.nextForm = nextForm_p;
	}

	public String getRedirectUrl() {
		return redirectUrl;
	}

	public void setRedirectUrl(String redirectUrl_p) {
		this.redirectUrl = redirectUrl_p;
	}
}

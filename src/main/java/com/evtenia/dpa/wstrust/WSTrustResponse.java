package com.evtenia.dpa.wstrust;

/**
 * What a security token service answered: the issued token (the XML of the token element, e.g. a
 * SAML assertion) with its type and the message ID it relates to, or the reason of a fault.
 */
public class WSTrustResponse
{
	/**
	 * Stays false until the parser sets it.
	 */
	private boolean successful = false;
	/**
	 * The parser fills this only for a fault.
	 */
	private String errorReason = null;
	/**
	 * The parser fills this only for a successful response.
	 */
	private String token = null;
	private String tokenType = null;
	/**
	 * This is compared with the request's message ID, which is the ID without the "urn:uuid:"
	 * prefix.
	 */
	private String relatesToMessageId = null;

	public boolean isSuccessful()
	{
		return successful;
	}

	public void setSuccessful(boolean successful)
	{
		this.successful = successful;
	}

	/**
	 * @return the fault reason of an unsuccessful response
	 */
	public String getErrorReason()
	{
		return errorReason;
	}

	public void setErrorReason(String errorReason)
	{
		this.errorReason = errorReason;
	}

	/**
	 * @return the XML of the issued token
	 */
	public String getToken()
	{
		return token;
	}

	public void setToken(String token)
	{
		this.token = token;
	}

	/**
	 * @return the token type the service states, null when it states none
	 */
	public String getTokenType()
	{
		return tokenType;
	}

	public void setTokenType(String tokenType)
	{
		this.tokenType = tokenType;
	}

	/**
	 * @return the message ID of the request this answers (without the "urn:uuid:" prefix), null
	 *         when the response has no RelatesTo header
	 */
	public String getRelatesToMessageId()
	{
		return relatesToMessageId;
	}

	public void setRelatesToMessageId(String relatesToMessageId)
	{
		this.relatesToMessageId = relatesToMessageId;
	}
}

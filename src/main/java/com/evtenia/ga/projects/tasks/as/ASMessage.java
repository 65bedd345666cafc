package com.evtenia.ga.projects.tasks.as;

import java.util.ArrayList;
import java.util.List;

/**
 * An outgoing AS message as an AS task builds it before sending: the AS ids of sender and
 * receiver, what protection is applied (compression, signature, encryption), the receipt asked
 * for and where it goes, and the payload files.
 */
public class ASMessage
{
	private String fromId = null;
	private String toId = null;
	private String subject = null;
	private String messageId = null;
	/**
	 * All protection is off and no receipt is requested until the setters turn them on; signing
	 * then uses SHA-256 unless changed.
	 */
	private boolean compress = false;
	private boolean encrypt = false;
	private boolean sign = false;
	private SignatureAlgorithm signatureAlgorithm = SignatureAlgorithm.SHA256;
	private String encryptionAlgorithm = null;
	private RequestReceipt requestReceipt = RequestReceipt.NONE;
	private ReceiptDestination receiptDestination = null;
	private String receiptURL = null;
	private ContentTransferEncoding contentTransferEncoding = ContentTransferEncoding.BINARY;
	private String contentType = "application/octet-stream";
	private List<String> files = new ArrayList<String>();

	public String getFromId()
	{
		return fromId;
	}

	public void setFromId(String fromId)
	{
		this.fromId = fromId;
	}

	public String getToId()
	{
		return toId;
	}

	public void setToId(String toId)
	{
		this.toId = toId;
	}

	public String getSubject()
	{
		return subject;
	}

	public void setSubject(String subject)
	{
		this.subject = subject;
	}

	public String getMessageId()
	{
		return messageId;
	}

	public void setMessageId(String messageId)
	{
		this.messageId = messageId;
	}

	public boolean getCompress()
	{
		return compress;
	}

	public void setCompress(boolean compress)
	{
		this.compress = compress;
	}

	public boolean getEncrypt()
	{
		return encrypt;
	}

	public void setEncrypt(boolean encrypt)
	{
		this.encrypt = encrypt;
	}

	public boolean getSign()
	{
		return sign;
	}

	public void setSign(boolean sign)
	{
		this.sign = sign;
	}

	public SignatureAlgorithm getSignatureAlgorithm()
	{
		return signatureAlgorithm;
	}

	public void setSignatureAlgorithm(SignatureAlgorithm signatureAlgorithm)
	{
		this.signatureAlgorithm = signatureAlgorithm;
	}

	/**
	 * The content encryption algorithm name (for example "AES-256"); null for the default.
	 */
	public String getEncryptionAlgorithm()
	{
		return encryptionAlgorithm;
	}

	public void setEncryptionAlgorithm(String encryptionAlgorithm)
	{
		this.encryptionAlgorithm = encryptionAlgorithm;
	}

	public RequestReceipt getRequestReceipt()
	{
		return requestReceipt;
	}

	public void setRequestReceipt(RequestReceipt requestReceipt)
	{
		// Null is stored as NONE, so getRequestReceipt never returns null.
		this.requestReceipt = requestReceipt == null ? RequestReceipt.NONE : requestReceipt;
	}

	/**
	 * Where a requested receipt goes; null when no receipt is requested.
	 */
	public ReceiptDestination getReceiptDestination()
	{
		// A destination is kept while no receipt is requested and shows again once a kind is set,
		// so the two setters can run in either order.
		return requestReceipt == RequestReceipt.NONE ? null : receiptDestination;
	}

	public void setReceiptDestination(ReceiptDestination receiptDestination)
	{
		this.receiptDestination = receiptDestination;
	}

	/**
	 * The URL the partner sends an asynchronous receipt to.
	 */
	public String getReceiptURL()
	{
		return receiptURL;
	}

	public void setReceiptURL(String receiptURL)
	{
		this.receiptURL = receiptURL;
	}

	public ContentTransferEncoding getContentTransferEncoding()
	{
		return contentTransferEncoding;
	}

	public void setContentTransferEncoding(ContentTransferEncoding contentTransferEncoding)
	{
		this.contentTransferEncoding = contentTransferEncoding;
	}

	public String getContentType()
	{
		return contentType;
	}

	public void setContentType(String contentType)
	{
		this.contentType = contentType;
	}

	/**
	 * The paths of the payload files, in sending order; the list is live.
	 */
	public List<String> getFiles()
	{
		return files;
	}

	public void addFile(String path)
	{
		// Duplicates and nulls are added as given; files go out in the order they were added.
		files.add(path);
	}
}

package com.evtenia.ga.projects.tasks.as.process;

import com.evtenia.dpa.ghttps.as.MdnType;

import org.bouncycastle.cert.X509CertificateHolder;
import org.bouncycastle.cms.SignerInformation;
import org.bouncycastle.cms.jcajce.JcaSimpleSignerInfoVerifierBuilder;
import org.bouncycastle.jce.provider.BouncyCastleProvider;
import org.bouncycastle.mail.smime.SMIMESigned;
import org.bouncycastle.util.Store;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.security.Provider;
import java.util.Collection;

import javax.mail.MessagingException;
import javax.mail.Part;
import javax.mail.internet.ContentType;
import javax.mail.internet.InternetHeaders;
import javax.mail.internet.MimeBodyPart;
import javax.mail.internet.MimeMultipart;
import javax.mail.util.ByteArrayDataSource;

/**
 * A receipt (MDN) received from a partner for a message sent earlier. parseMDN reads the
 * transport headers and the body: an optional S/MIME signature (checked against the certificate
 * the signature carries; a mismatch fails the reading), the human-readable text and the
 * disposition fields (original message id, received MIC, disposition type and modifier).
 */
public class ASReceivedMDN
{
	private static final Provider BC = new BouncyCastleProvider();

	private MdnType type = null;
	private InternetHeaders headers = null;
	private byte[] mdnBytes = null;
	private boolean signed = false;
	private String signatureAlgorithm = null;
	private String subject = null;
	private String fromId = null;
	private String toId = null;
	private String receiptText = null;
	private String originalMessageId = null;
	private String receivedMic = null;
	private String receivedMicAlgorithm = null;
	private String disposition = null;
	private String dispositionType = "";
	private String dispositionTypeModifier = "";

	public ASReceivedMDN(MdnType type)
	{
		this.type = type;
	}

	/**
	 * Reads the MDN.
	 *
	 * @param headers the transport (HTTP) headers; Content-Type, Subject and the AS ids are taken
	 *            from them.
	 * @param data the body as written by a MIME part: an optional header block, an empty line,
	 *            then the content.
	 */
	public void parseMDN(InternetHeaders headers, byte[] data) throws MessagingException, IOException
	{
		this.headers = headers;
		this.mdnBytes = data;
		if (headers != null)
		{
			subject = headers.getHeader("Subject", null);
			fromId = getHeader(headers, "AS2-From", "AS3-From");
			toId = getHeader(headers, "AS2-To", "AS3-To");
		}

		MimeBodyPart part = new MimeBodyPart(new ByteArrayInputStream(data));
		if (part.getHeader("Content-Type") == null && headers != null && headers.getHeader("Content-Type", null) != null)
		{
			part.setHeader("Content-Type", headers.getHeader("Content-Type", null));
		}
		readPart(part);
		if (receiptText == null)
		{
			receiptText = disposition;
		}
	}

	private static String getHeader(InternetHeaders headers, String... names)
	{
		for (String name : names)
		{
			String value = headers.getHeader(name, null);
			if (value != null)
			{
				return value;
			}
		}
		return null;
	}

	private void readPart(Part part) throws MessagingException, IOException
	{
		ContentType contentType = new ContentType(part.getContentType() == null ? "text/plain" : part.getContentType());
		String baseType = contentType.getBaseType();
		if (baseType.equalsIgnoreCase("multipart/signed"))
		{
			signed = true;
			signatureAlgorithm = contentType.getParameter("micalg");
			MimeMultipart multipart = new MimeMultipart(new ByteArrayDataSource(getRawBytes(part), contentType.toString()));
			verifySignature(multipart);
			if (multipart.getCount() > 0)
			{
				readPart(multipart.getBodyPart(0));
			}
		}
		else if (baseType.equalsIgnoreCase("multipart/report") || baseType.startsWith("multipart/"))
		{
			MimeMultipart multipart = new MimeMultipart(new ByteArrayDataSource(getRawBytes(part), contentType.toString()));
			for (int i = 0; i < multipart.getCount(); i++)
			{
				readReportPart(multipart.getBodyPart(i));
			}
		}
		else
		{
			readReportPart(part);
		}
	}

	private void readReportPart(Part part) throws MessagingException, IOException
	{
		ContentType contentType = new ContentType(part.getContentType() == null ? "text/plain" : part.getContentType());
		String baseType = contentType.getBaseType();
		if (baseType.equalsIgnoreCase("message/disposition-notification"))
		{
			readDisposition(readAll(part.getInputStream()));
		}
		else if (baseType.toLowerCase().startsWith("text/") && receiptText == null)
		{
			String charset = contentType.getParameter("charset");
			byte[] bytes = readAll(part.getInputStream());
			try
			{
				receiptText = new String(bytes, charset == null ? "US-ASCII" : javax.mail.internet.MimeUtility.javaCharset(charset)).trim();
			}
			catch (java.io.UnsupportedEncodingException e)
			{
				receiptText = new String(bytes, StandardCharsets.ISO_8859_1).trim();
			}
		}
		else if (baseType.toLowerCase().startsWith("multipart/"))
		{
			readPart(part);
		}
	}

	private void readDisposition(byte[] content) throws MessagingException
	{
		InternetHeaders fields = new InternetHeaders(new ByteArrayInputStream(content));
		originalMessageId = trim(fields.getHeader("Original-Message-ID", null));
		String mic = fields.getHeader("Received-Content-MIC", null);
		if (mic != null)
		{
			int comma = mic.lastIndexOf(',');
			if (comma >= 0)
			{
				receivedMic = mic.substring(0, comma).trim();
				receivedMicAlgorithm = mic.substring(comma + 1).trim();
			}
			else
			{
				receivedMic = mic.trim();
			}
		}
		disposition = trim(fields.getHeader("Disposition", null));
		if (disposition != null)
		{
			// "automatic-action/MDN-sent-automatically; processed/error: decryption-failed"
			int semicolon = disposition.indexOf(';');
			String status = semicolon >= 0 ? disposition.substring(semicolon + 1).trim() : disposition;
			int colon = status.indexOf(':');
			if (colon >= 0)
			{
				status = status.substring(0, colon).trim();
			}
			int slash = status.indexOf('/');
			if (slash >= 0)
			{
				dispositionType = status.substring(0, slash).trim();
				dispositionTypeModifier = status.substring(slash + 1).trim();
			}
			else
			{
				dispositionType = status.trim();
				dispositionTypeModifier = "";
			}
		}
	}

	private static String trim(String value)
	{
		return value == null ? null : value.replaceAll("\\s+", " ").trim();
	}

	@SuppressWarnings({ "unchecked", "rawtypes" })
	private void verifySignature(MimeMultipart multipart) throws MessagingException
	{
		try
		{
			SMIMESigned smime = new SMIMESigned(multipart);
			Store certificates = smime.getCertificates();
			boolean valid = !smime.getSignerInfos().getSigners().isEmpty();
			for (SignerInformation signer : smime.getSignerInfos().getSigners())
			{
				Collection<X509CertificateHolder> matches = certificates.getMatches(signer.getSID());
				if (matches.isEmpty())
				{
					valid = false;
					continue;
				}
				X509CertificateHolder certificate = matches.iterator().next();
				if (!signer.verify(new JcaSimpleSignerInfoVerifierBuilder().setProvider(BC).build(certificate)))
				{
					valid = false;
				}
			}
			if (!valid)
			{
				throw new MessagingException("The signature of the MDN does not match the certificate it carries.");
			}
		}
		catch (MessagingException e)
		{
			throw e;
		}
		catch (Exception e)
		{
			throw new MessagingException("The signature of a received MDN could not be verified: " + e.getMessage(), e);
		}
	}

	private static byte[] getRawBytes(Part part) throws MessagingException, IOException
	{
		if (part instanceof MimeBodyPart)
		{
			return readAll(((MimeBodyPart) part).getRawInputStream());
		}
		return readAll(part.getInputStream());
	}

	private static byte[] readAll(InputStream in) throws IOException
	{
		try (in)
		{
			return in.readAllBytes();
		}
	}

	public MdnType getType()
	{
		return type;
	}

	/**
	 * The transport headers the MDN came with.
	 */
	public InternetHeaders getHeaders()
	{
		return headers;
	}

	public byte[] getMdnBytes()
	{
		return mdnBytes;
	}

	public boolean isSigned()
	{
		return signed;
	}

	/**
	 * The micalg of a signed MDN (for example "sha-256"); null when unsigned.
	 */
	public String getSignatureAlgorithm()
	{
		return signatureAlgorithm;
	}

	public String getSubject()
	{
		return subject;
	}

	public String getFromId()
	{
		return fromId;
	}

	public String getToId()
	{
		return toId;
	}

	/**
	 * The human-readable text of the MDN, or the disposition when it has none.
	 */
	public String getReceiptText()
	{
		return receiptText;
	}

	public String getOriginalMessageId()
	{
		return originalMessageId;
	}

	public String getReceivedMic()
	{
		return receivedMic;
	}

	public String getReceivedMicAlgorithm()
	{
		return receivedMicAlgorithm;
	}

	/**
	 * For example "processed" or "failed"; empty when the MDN has no disposition.
	 */
	public String getDispositionType()
	{
		return dispositionType;
	}

	/**
	 * "error", "warning" or empty.
	 */
	public String getDispositionTypeModifier()
	{
		return dispositionTypeModifier;
	}
}

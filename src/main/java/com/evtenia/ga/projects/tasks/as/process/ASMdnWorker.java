package com.evtenia.ga.projects.tasks.as.process;

import com.evtenia.dpa.Message;
import com.evtenia.dpa.ProductInformation;
import com.evtenia.ga.core.as.ASMessageMdn;
import com.evtenia.ga.projects.tasks.as.SignatureAlgorithm;
import com.evtenia.ga.projects.tasks.as.SignatureAlgorithmFormat;
import com.evtenia.ga.projects.tasks.as2.AS2Utilities;

import org.bouncycastle.cert.jcajce.JcaCertStore;
import org.bouncycastle.cms.jcajce.JcaSimpleSignerInfoGeneratorBuilder;
import org.bouncycastle.jce.provider.BouncyCastleProvider;
import org.bouncycastle.mail.smime.SMIMESignedGenerator;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;
import java.security.PrivateKey;
import java.security.Provider;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Date;
import java.util.Locale;
import java.util.Properties;
import java.util.UUID;

import javax.activation.DataHandler;
import javax.mail.MessagingException;
import javax.mail.Session;
import javax.mail.internet.MimeBodyPart;
import javax.mail.internet.MimeMessage;
import javax.mail.internet.MimeMultipart;
import javax.mail.util.ByteArrayDataSource;

/**
 * Builds the receipt (MDN, RFC 3798 / RFC 4130) for a received AS message. createMdn writes the
 * multipart/report with the human-readable notes and the machine-readable disposition; one of the
 * signMDNCreateHeaders methods then signs it when the partner asked for a signed receipt and adds
 * the transport headers. The finished MIME message is stored in the MDN (ASMessageMdn.getData).
 */
public class ASMdnWorker
{
	private static final Logger LOGGER = LoggerFactory.getLogger(ASMdnWorker.class);

	/**
	 * One provider instance, handed straight to the signer builder rather than looked up by name.
	 */
	private static final Provider BC = new BouncyCastleProvider();

	/**
	 * State kept from createMdn for the signing call, so each worker builds one MDN and createMdn
	 * must run first.
	 */
	private ASMessageMdn mdn = null;
	private MimeMultipart report = null;
	private String messageId = null;

	public ASMdnWorker()
	{
	}

	/**
	 * Writes the report of the MDN and gives it a new Message-ID; the MIME message is stored in the
	 * MDN unsigned and without transport headers until signMDNCreateHeaders runs.
	 */
	public void createMdn(ASMessageMdn mdn) throws MessagingException
	{
		this.mdn = mdn;
		// The form is "<uuid@host>", with the host part from getHostId.
		this.messageId = "<" + UUID.randomUUID().toString() + "@" + getHostId(mdn) + ">";
		mdn.setMessageId(messageId);
		this.report = buildReport(mdn);
		// The subclass keeps this Message-ID when saveChanges later updates the headers.
		MdnMimeMessage message = new MdnMimeMessage(messageId);
		message.setContent(report);
		mdn.setData(message);
	}

	private static String getHostId(ASMessageMdn mdn)
	{
		String id = AS2Utilities.deenvelopHeader(mdn.getFromId());
		// No from id gives "localhost".
		if (id == null || id.isEmpty())
		{
			return "localhost";
		}
		// Example: "Partner A" gives "Partner_A". Every character other than letters, digits, '.',
		// '-' and '_' becomes '_'.
		return id.replaceAll("[^A-Za-z0-9.\\-_]", "_");
	}

	private static MimeMultipart buildReport(ASMessageMdn mdn) throws MessagingException
	{
		MimeMultipart report = new MimeMultipart("report; report-type=disposition-notification");

		MimeBodyPart text = new MimeBodyPart();
		// Null notes give an empty text part; otherwise the notes end with CRLF.
		text.setText(mdn.getMdnNotes() == null ? "" : mdn.getMdnNotes() + "\r\n", "us-ascii");
		text.setHeader("Content-Transfer-Encoding", "7bit");
		report.addBodyPart(text);

		String product = "Managed File Transfer " + ProductInformation.PRODUCT_VERSION;
		StringBuilder dn = new StringBuilder();
		dn.append("Reporting-UA: ").append(product).append("\r\n");
		// The MDN comes from the receiver of the original message, so its from id names both
		// recipients. No id leaves the value empty after "rfc822; ".
		String recipient = AS2Utilities.deenvelopHeader(mdn.getFromId());
		dn.append("Original-Recipient: rfc822; ").append(recipient == null ? "" : recipient).append("\r\n");
		dn.append("Final-Recipient: rfc822; ").append(recipient == null ? "" : recipient).append("\r\n");
		if (mdn.getOrigMessageId() != null)
		{
			dn.append("Original-Message-ID: ").append(mdn.getOrigMessageId()).append("\r\n");
		}
		// This gives a line such as "Received-Content-MIC: <base64>, sha256"; the algorithm is
		// appended only when known.
		if (mdn.getMic() != null)
		{
			dn.append("Received-Content-MIC: ").append(mdn.getMic());
			if (mdn.getMicAlgorithm() != null)
			{
				dn.append(", ").append(getMicAlgorithmName(mdn));
			}
			dn.append("\r\n");
		}
		// The defaults give "Disposition: automatic-action/MDN-sent-automatically; processed".
		String actionMode = mdn.getActionMode() == null ? "automatic-action/MDN-sent-automatically" : mdn.getActionMode();
		String status = mdn.getStatus() == null ? "processed" : mdn.getStatus();
		dn.append("Disposition: ").append(actionMode).append("; ").append(status).append("\r\n");

		MimeBodyPart disposition = new MimeBodyPart();
		// US-ASCII encoding turns any other character into '?', which keeps the part within the
		// 7bit transfer encoding set below.
		disposition.setDataHandler(new DataHandler(new ByteArrayDataSource(dn.toString().getBytes(StandardCharsets.US_ASCII),
			"message/disposition-notification")));
		disposition.setHeader("Content-Type", "message/disposition-notification");
		disposition.setHeader("Content-Transfer-Encoding", "7bit");
		report.addBodyPart(disposition);
		return report;
	}

	/**
	 * The MIC algorithm name in the format the partner uses; the requested name when it is not a
	 * known digest.
	 */
	private static String getMicAlgorithmName(ASMessageMdn mdn)
	{
		try
		{
			SignatureAlgorithm algorithm = SignatureAlgorithm.parse(mdn.getMicAlgorithm());
			SignatureAlgorithmFormat format = mdn.getSignatureAlgorithmFormat();
			return algorithm == null ? mdn.getMicAlgorithm() : algorithm.getMicAlgorithm(format);
		}
		catch (IllegalArgumentException e)
		{
			return mdn.getMicAlgorithm();
		}
	}

	/**
	 * Signs the MDN when a signature was requested and the context holds a signing key, then adds
	 * the transport headers.
	 */
	public void signMDNCreateHeaders(ASCreateMDNWorkerContext context) throws Exception
	{
		checkCreated();
		MimeMessage message = mdn.getData();
		boolean signed = false;
		// Signs only when a signature was asked for and the context has both key and certificate;
		// otherwise a requested signature falls to the warning branch.
		if (mdn.isSignatureRequested() && context != null && context.canSign())
		{
			MimeMultipart signedContent = sign(context);
			message.setContent(signedContent);
			signed = true;
		}
		else if (mdn.isSignatureRequested())
		{
			LOGGER.warn("A signed MDN was requested but no signing key is available; the MDN for message {} is sent unsigned.", mdn.getOrigMessageId());
			mdn.setLogSeverity(Message.Severity.WARN);
		}
		// Headers come after setContent, because saveChanges inside createHeaders takes the
		// Content-Type from the signed content now set.
		createHeaders(context, message, signed);
	}

	/**
	 * Finishes the MDN after the signing context could not be built: the MDN is sent unsigned, the
	 * problem is logged and the MDN is logged as a warning.
	 */
	public void signMDNCreateHeaders(ASCreateMDNWorkerContext context, Exception error) throws Exception
	{
		checkCreated();
		if (error != null)
		{
			LOGGER.warn("The MDN for message " + mdn.getOrigMessageId() + " is sent unsigned: " + error.getMessage(), error);
		}
		// Always WARN here, even when no error is passed, because this path never signs.
		mdn.setLogSeverity(Message.Severity.WARN);
		createHeaders(context, mdn.getData(), false);
	}

	private void checkCreated()
	{
		if (mdn == null || mdn.getData() == null)
		{
			throw new IllegalStateException("createMdn must run before the MDN is signed");
		}
	}

	private MimeMultipart sign(ASCreateMDNWorkerContext context) throws Exception
	{
		// The digest follows the MIC algorithm of the received message; an unknown or missing name
		// falls back to SHA-256.
		SignatureAlgorithm digest = null;
		try
		{
			digest = SignatureAlgorithm.parse(mdn.getMicAlgorithm());
		}
		catch (IllegalArgumentException e)
		{
			digest = null;
		}
		if (digest == null)
		{
			digest = SignatureAlgorithm.SHA256;
		}
		PrivateKey key = context.getSignatureKey();
		// Example: SHA-256 with an EC key gives "SHA256withECDSA", and with an RSA key
		// "SHA256withRSA".
		String signatureAlgorithm = digest.getDigestName().replace("-", "") + "with" + getKeyAlgorithm(key);

		// The micalg parameter of multipart/signed is written in the partner's format; a null
		// format uses RFC 3851 names.
		SMIMESignedGenerator generator = new SMIMESignedGenerator(
			mdn.getSignatureAlgorithmFormat() == SignatureAlgorithmFormat.rfc5751 ? SMIMESignedGenerator.RFC5751_MICALGS : SMIMESignedGenerator.RFC3851_MICALGS);
		generator.addSignerInfoGenerator(new JcaSimpleSignerInfoGeneratorBuilder().setProvider(BC).build(signatureAlgorithm, key,
			context.getSignatureCertificate()));
		// The whole chain goes into the signature; canSign already ensures it is not null.
		generator.addCertificates(new JcaCertStore(Arrays.asList(context.getSignatureCertificateChain())));

		MimeBodyPart content = new MimeBodyPart();
		// Signs the report kept from createMdn, not the message's current content.
		content.setContent(report);
		// The header carries the report type and its boundary into the signed part.
		content.setHeader("Content-Type", report.getContentType());
		return generator.generate(content);
	}

	private static String getKeyAlgorithm(PrivateKey key)
	{
		String algorithm = key.getAlgorithm();
		if ("EC".equalsIgnoreCase(algorithm) || "ECDSA".equalsIgnoreCase(algorithm))
		{
			return "ECDSA";
		}
		if ("DSA".equalsIgnoreCase(algorithm))
		{
			return "DSA";
		}
		// Any other key algorithm name is treated as RSA.
		return "RSA";
	}

	private void createHeaders(ASCreateMDNWorkerContext context, MimeMessage message, boolean signed) throws MessagingException
	{
		// Without a context, the AS2 header names and version apply.
		ASCreateMDNWorkerContext ctx = context == null ? new ASCreateMDNWorkerContext() : context;
		message.setHeader("Message-ID", messageId);
		message.setHeader("Mime-Version", "1.0");
		message.setHeader(ctx.getAsVersionHeader(), ctx.getAsVersion());
		message.setHeader(ctx.getAsFromHeader(), AS2Utilities.envelopHeader(AS2Utilities.deenvelopHeader(mdn.getFromId())));
		message.setHeader(ctx.getAsToHeader(), AS2Utilities.envelopHeader(AS2Utilities.deenvelopHeader(mdn.getToId())));
		message.setHeader("Subject", mdn.getSubject() == null ? "Message Disposition Notification" : mdn.getSubject());
		// A new formatter per call, since SimpleDateFormat is not thread-safe. Locale.US keeps day
		// and month names in English, as mail dates need.
		SimpleDateFormat date = new SimpleDateFormat("EEE, dd MMM yyyy HH:mm:ss Z", Locale.US);
		message.setHeader("Date", date.format(new Date()));
		message.setHeader("EDIINT-Features", "multiple-attachments, CEM");
		message.setHeader("Server", "Managed File Transfer " + ProductInformation.PRODUCT_VERSION);
		// Updates the MIME headers from the content; the Message-ID stays because of
		// MdnMimeMessage.
		message.saveChanges();
		if (LOGGER.isDebugEnabled())
		{
			// Writing the message only measures its size for the debug line; a failure here is
			// logged and the MDN is kept.
			ByteArrayOutputStream bos = new ByteArrayOutputStream();
			try
			{
				message.writeTo(bos);
				LOGGER.debug("{} MDN {} created ({} bytes, {})", ctx.getAsProtocol(), messageId, bos.size(), signed ? "signed" : "unsigned");
			}
			catch (Exception e)
			{
				LOGGER.debug(e.getMessage(), e);
			}
		}
	}

	/**
	 * A MIME message that keeps the Message-ID given to the MDN when its headers are updated.
	 */
	private static class MdnMimeMessage extends MimeMessage
	{
		/**
		 * MimeMessage.updateMessageID would otherwise set a newly generated Message-ID on every
		 * saveChanges.
		 */
		private final String id;

		MdnMimeMessage(String id)
		{
			super(Session.getInstance(new Properties()));
			this.id = id;
		}

		@Override
		protected void updateMessageID() throws MessagingException
		{
			setHeader("Message-ID", id);
		}
	}
}

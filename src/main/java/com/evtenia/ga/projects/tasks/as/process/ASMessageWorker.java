package com.evtenia.ga.projects.tasks.as.process;

import com.evtenia.commons.crypto.KeyLocation;
import com.evtenia.dpa.crypto.x509.KeyStoreManager;
import com.evtenia.dpa.ghttps.as.DigestAlgorithm;
import com.evtenia.dpa.ghttps.as.EncryptionAlgorithm;
import com.evtenia.ga.core.as.ASException;
import com.evtenia.ga.core.as.ASMessage;
import com.evtenia.ga.core.as.ASProcessMessageWorkerContext;
import com.evtenia.ga.core.as.DispositionErrorType;
import com.evtenia.ga.core.as.DispositionModifier;
import com.evtenia.ga.core.as.DispositionType;
import com.evtenia.ga.core.as.NoAS2RecipientFoundException;
import com.evtenia.ga.core.domain.DomainAPI;
import com.evtenia.ga.core.kms.KeyVaultAPI;
import com.evtenia.ga.core.kms.key.cert.CertificateKeyAPI;
import com.evtenia.ga.core.kms.key.cert.CertificateKeyUtilities;
import com.evtenia.ga.data.db.kms.KeyVaultKeyType;
import com.evtenia.ga.data.db.kms.KeyVaultVO;
import com.evtenia.ga.data.db.kms.cert.CertificateKeyVO;
import com.evtenia.ga.projects.tasks.as.SignatureAlgorithm;

import org.bouncycastle.cert.X509CertificateHolder;
import org.bouncycastle.cms.RecipientInformation;
import org.bouncycastle.cms.SignerInformation;
import org.bouncycastle.cms.jcajce.JceKeyTransEnvelopedRecipient;
import org.bouncycastle.cms.jcajce.JceKeyTransRecipientId;
import org.bouncycastle.cms.jcajce.JcaSimpleSignerInfoVerifierBuilder;
import org.bouncycastle.cms.jcajce.ZlibExpanderProvider;
import org.bouncycastle.jce.provider.BouncyCastleProvider;
import org.bouncycastle.mail.smime.SMIMECompressed;
import org.bouncycastle.mail.smime.SMIMEEnveloped;
import org.bouncycastle.mail.smime.SMIMESigned;
import org.bouncycastle.util.Store;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.security.MessageDigest;
import java.security.Provider;
import java.security.cert.Certificate;
import java.security.cert.X509Certificate;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;

import javax.activation.DataHandler;
import javax.activation.DataSource;
import javax.mail.MessagingException;
import javax.mail.internet.ContentType;
import javax.mail.internet.MimeBodyPart;
import javax.mail.internet.MimeMultipart;
import javax.mail.util.SharedFileInputStream;

/**
 * Unpacks a received AS message: the payload is decrypted (S/MIME enveloped-data), its signature
 * checked (multipart/signed) and decompressed (S/MIME compressed-data), in whatever nesting the
 * sender used. Each step stores its result in the message (decrypted, signed and decompressed
 * part) and the message is told which part holds the files. The MIC for the receipt is computed
 * over the signed content, or over the unsigned content when the message was not signed.
 * <p>
 * The body is copied to a temporary file first, so it can be read more than once; cleanUp removes
 * the temporary files.
 */
public class ASMessageWorker
{
	private static final Logger LOGGER = LoggerFactory.getLogger(ASMessageWorker.class);

	private static final Provider BC = new BouncyCastleProvider();

	private ASProcessMessageWorkerContext context = null;
	private ASMessage message = null;
	/**
	 * Every part stored in the message reads from these files and streams, so cleanUp must wait
	 * until nothing reads the parts any more.
	 */
	private List<File> tempFiles = new ArrayList<File>();
	private List<InputStream> openStreams = new ArrayList<InputStream>();

	public ASMessageWorker(ASProcessMessageWorkerContext context)
	{
		this.context = context;
	}

	public void setMessage(ASMessage message)
	{
		this.message = message;
	}

	public ASMessage getMessage()
	{
		return message;
	}

	/**
	 * Unpacks the message.
	 *
	 * @throws ASException with the disposition to report in the receipt when the message cannot be
	 *             decrypted, its signature is invalid, it lacks the protection the partner requires,
	 *             or it cannot be read.
	 * @throws NoAS2RecipientFoundException part of the contract the receiving servlet catches (it then
	 *             logs the failure without a receipt); the recipient itself is looked up when the
	 *             context is built, so this worker does not throw it.
	 */
	public void processMessage() throws ASException, NoAS2RecipientFoundException
	{
		if (message == null)
		{
			// A missing message is reported as a processing-error disposition rather than a
			// NullPointerException.
			throw processingError("No message to process", null);
		}
		try
		{
			// This also replaces the original part in the message by the file-backed copy.
			MimeBodyPart current = copyOriginalPart();
			// Names the last part unwrapped; "original" when the body had no protection.
			String partWithFiles = "original";
			boolean encrypted = false;
			boolean signed = false;
			byte[] signedContentBytes = null;

			// Each pass peels one layer, so any nesting works. For example, encrypted, then
			// signed, then compressed takes three passes and stops at the payload part.
			while (true)
			{
				ContentType contentType = new ContentType(current.getContentType());
				String baseType = contentType.getBaseType();
				String smimeType = contentType.getParameter("smime-type");
				// pkcs7-mime without an smime-type counts as enveloped unless its file name ends
				// in ".p7z". The compressed check keeps compressed-data out of this branch.
				if (isPkcs7Mime(baseType) && (smimeType == null || smimeType.equalsIgnoreCase("enveloped-data")) && !isCompressed(current, smimeType))
				{
					current = decrypt(current);
					message.setDecryptedPart(current);
					partWithFiles = "decrypted";
					encrypted = true;
				}
				else if (baseType.equalsIgnoreCase("multipart/signed"))
				{
					MimeMultipart multipart = new MimeMultipart(current.getDataHandler().getDataSource());
					// In multipart/signed the first part is the signed content and the second is
					// the signature.
					MimeBodyPart content = (MimeBodyPart) multipart.getBodyPart(0);
					// Verified before the content is used; a bad signature ends processing with
					// its own disposition.
					verify(multipart);
					// Taken with its headers, as writeTo writes them; with nested signatures the
					// innermost signed content wins.
					signedContentBytes = toBytes(content);
					String micalg = contentType.getParameter("micalg");
					// Records the digest the sender named in micalg.
					setSignatureAlgorithm(micalg);
					current = content;
					message.setSignedPart(current);
					partWithFiles = "signed";
					signed = true;
				}
				else if (isPkcs7Mime(baseType) && isCompressed(current, smimeType))
				{
					current = decompress(current);
					message.setDecompressedPart(current);
					message.setCompressed(true);
					partWithFiles = "decompressed";
				}
				else
				{
					break;
				}
			}

			// Protection counts at any depth of the nesting; a missing one gives an
			// insufficient-security disposition.
			if (context != null && context.isRequiredEncryption() && !encrypted)
			{
				throw new ASException(DispositionType.PROCESSED, DispositionModifier.ERROR, DispositionErrorType.INSUFFICIENT_SECURITY_ERROR,
					"The message is not encrypted, but the trading partner requires encrypted messages.");
			}
			if (context != null && context.isRequiredSignature() && !signed)
			{
				throw new ASException(DispositionType.PROCESSED, DispositionModifier.ERROR, DispositionErrorType.INSUFFICIENT_SECURITY_ERROR,
					"The message is not signed, but the trading partner requires signed messages.");
			}

			// Unsigned messages get the MIC of the innermost part, after decryption and
			// decompression.
			computeMic(signed ? signedContentBytes : toBytes(current));
			// Set only after everything succeeded; on any failure it is left unchanged.
			message.setPartWithFiles(partWithFiles);
		}
		catch (ASException e)
		{
			// Passed on unchanged so its own disposition reaches the receipt; any other failure
			// becomes a processing error.
			throw e;
		}
		catch (Exception e)
		{
			LOGGER.error(e.getMessage(), e);
			throw processingError(e.getMessage(), e);
		}
	}

	private static boolean isPkcs7Mime(String baseType)
	{
		// The "x-" variant is accepted as well.
		return baseType.equalsIgnoreCase("application/pkcs7-mime") || baseType.equalsIgnoreCase("application/x-pkcs7-mime");
	}

	/**
	 * Compressed-data is recognised by its smime-type; some senders leave the parameter out, so a
	 * "smime.p7z" file name counts too.
	 */
	private static boolean isCompressed(MimeBodyPart part, String smimeType) throws MessagingException
	{
		// A given smime-type decides alone, and the file name is consulted only when the parameter
		// is missing. For example, smime-type "enveloped-data" with the name "smime.p7z" is not
		// compressed.
		if (smimeType != null)
		{
			return smimeType.equalsIgnoreCase("compressed-data");
		}
		String name = part.getFileName();
		return name != null && name.toLowerCase().endsWith(".p7z");
	}

	private static ASException processingError(String message, Throwable cause)
	{
		return new ASException(DispositionType.PROCESSED, DispositionModifier.ERROR, DispositionErrorType.PROCESSING_ERROR, null,
			message, cause);
	}

	/**
	 * Copies the body to a temporary file and replaces the original part by one reading that file,
	 * so later steps (and storing the files) can read it again.
	 */
	private MimeBodyPart copyOriginalPart() throws IOException, MessagingException
	{
		MimeBodyPart original = message.getOriginalPart();
		// The message's content type, when set, is used instead of the part's own.
		String contentType = message.getContentType() != null ? message.getContentType().toString() : original.getContentType();
		File file = createTempFile();
		// Both streams close even on failure, and the file is already listed for cleanUp.
		try (InputStream in = original.getDataHandler().getInputStream(); OutputStream out = new FileOutputStream(file))
		{
			in.transferTo(out);
		}
		MimeBodyPart copy = new MimeBodyPart();
		copy.setDataHandler(new DataHandler(new TempFileDataSource(file, contentType)));
		// Set so the copy reports the same type the loop parses.
		copy.setHeader("Content-Type", contentType);
		message.setOriginalPart(copy);
		return copy;
	}

	private File createTempFile() throws IOException
	{
		File file = File.createTempFile("asmsg", ".tmp");
		// The file is also removed at JVM exit if cleanUp does not delete it first.
		file.deleteOnExit();
		// Listed before anything is written, so a failed write still leaves the file to cleanUp.
		tempFiles.add(file);
		return file;
	}

	/**
	 * Parses MIME content stored in a new temporary file.
	 */
	private MimeBodyPart toTempPart(byte[] content) throws IOException, MessagingException
	{
		File file = createTempFile();
		try (OutputStream out = new FileOutputStream(file))
		{
			out.write(content);
		}
		// The stream stays open because a part parsed from a SharedFileInputStream reads its
		// content from the file on demand instead of copying it; cleanUp closes it.
		SharedFileInputStream in = new SharedFileInputStream(file);
		openStreams.add(in);
		return new MimeBodyPart(in);
	}

	private MimeBodyPart decrypt(MimeBodyPart part) throws ASException
	{
		// The certificate selects the recipient entry and the key decrypts it, so both are needed.
		if (context == null || context.getDecryptionKey() == null || context.getDecryptionCertificate() == null)
		{
			throw new ASException(DispositionType.PROCESSED, DispositionModifier.ERROR, DispositionErrorType.DECRYPTION_ERROR,
				"The message is encrypted, but no decryption key is configured.");
		}
		try
		{
			SMIMEEnveloped enveloped = new SMIMEEnveloped(part);
			try
			{
				// An unknown content encryption OID only leaves the algorithm unset; decryption
				// goes on.
				message.setEncryptionAlgorithm(EncryptionAlgorithm.parse(enveloped.getEncryptionAlgOID()));
			}
			catch (IllegalArgumentException e)
			{
				LOGGER.debug("Unknown content encryption algorithm {}", enveloped.getEncryptionAlgOID());
			}
			// Matched against the configured decryption certificate.
			RecipientInformation recipient = enveloped.getRecipientInfos().get(new JceKeyTransRecipientId(context.getDecryptionCertificate()));
			if (recipient == null)
			{
				Collection<RecipientInformation> all = enveloped.getRecipientInfos().getRecipients();
				// With no match, a single recipient entry is tried anyway; with several, none is
				// picked and the message fails.
				if (all.size() == 1)
				{
					recipient = all.iterator().next();
				}
			}
			if (recipient == null)
			{
				throw new ASException(DispositionType.PROCESSED, DispositionModifier.ERROR, DispositionErrorType.DECRYPTION_ERROR,
					"The message is not encrypted for the configured decryption certificate.");
			}
			// The whole decrypted content is held in memory before it goes to a temporary file.
			byte[] content = recipient.getContent(new JceKeyTransEnvelopedRecipient(context.getDecryptionKey()).setProvider(BC));
			return toTempPart(content);
		}
		catch (ASException e)
		{
			throw e;
		}
		catch (Exception e)
		{
			LOGGER.error(e.getMessage(), e);
			throw new ASException(DispositionType.PROCESSED, DispositionModifier.ERROR, DispositionErrorType.DECRYPTION_ERROR, null,
				"The message could not be decrypted: " + e.getMessage(), e);
		}
	}

	private MimeBodyPart decompress(MimeBodyPart part) throws ASException
	{
		try
		{
			SMIMECompressed compressed = new SMIMECompressed(part);
			// zlib is the compression used by S/MIME compressed-data (RFC 3274).
			byte[] content = compressed.getContent(new ZlibExpanderProvider());
			return toTempPart(content);
		}
		catch (Exception e)
		{
			LOGGER.error(e.getMessage(), e);
			throw new ASException(DispositionType.PROCESSED, DispositionModifier.ERROR, DispositionErrorType.DECOMPRESSION_ERROR, null,
				"The message could not be decompressed: " + e.getMessage(), e);
		}
	}

	/**
	 * Checks every signature against the partner's certificate; without a configured certificate
	 * (possible only when the partner does not require signatures) against the certificate the
	 * signature carries.
	 */
	@SuppressWarnings({ "unchecked", "rawtypes" })
	private void verify(MimeMultipart multipart) throws ASException
	{
		// Loaded before parsing, so a configured certificate that is missing or unreadable fails
		// with an authentication error first.
		X509Certificate partnerCertificate = loadSignatureCertificate();
		try
		{
			SMIMESigned smime = new SMIMESigned(multipart);
			Collection<SignerInformation> signers = smime.getSignerInfos().getSigners();
			// An empty signer set is an integrity error, not a pass.
			if (signers.isEmpty())
			{
				throw new ASException(DispositionType.PROCESSED, DispositionModifier.ERROR, DispositionErrorType.INTEGRITY_CHECK_ERROR,
					"The signed message contains no signature.");
			}
			Store certificates = smime.getCertificates();
			// Every signer must verify; one invalid signature fails the message.
			for (SignerInformation signer : signers)
			{
				boolean valid;
				if (partnerCertificate != null)
				{
					// With a partner certificate, the certificates carried in the message are not
					// consulted.
					valid = signer.verify(new JcaSimpleSignerInfoVerifierBuilder().setProvider(BC).build(partnerCertificate));
				}
				else
				{
					// Falls back to the first carried certificate matching the signer id, and
					// warns for each such signer.
					Collection<X509CertificateHolder> matches = certificates.getMatches(signer.getSID());
					if (matches.isEmpty())
					{
						throw new ASException(DispositionType.PROCESSED, DispositionModifier.ERROR, DispositionErrorType.AUTHENTICATION_ERROR,
							"No certificate is configured to verify the signature of the trading partner.");
					}
					valid = signer.verify(new JcaSimpleSignerInfoVerifierBuilder().setProvider(BC).build(matches.iterator().next()));
					LOGGER.warn("The signature of message {} was checked against the certificate it carries; no partner certificate is configured.",
						message.getMessageId());
				}
				if (!valid)
				{
					throw new ASException(DispositionType.PROCESSED, DispositionModifier.ERROR, DispositionErrorType.INTEGRITY_CHECK_ERROR,
						"The signature of the message is not valid.");
				}
			}
		}
		catch (ASException e)
		{
			throw e;
		}
		catch (Exception e)
		{
			LOGGER.error(e.getMessage(), e);
			throw new ASException(DispositionType.PROCESSED, DispositionModifier.ERROR, DispositionErrorType.INTEGRITY_CHECK_ERROR, null,
				"The signature of the message could not be verified: " + e.getMessage(), e);
		}
	}

	/**
	 * Loads the partner's signature certificate from the certificate store (file) or from a key
	 * vault; null when none is configured.
	 */
	private X509Certificate loadSignatureCertificate() throws ASException
	{
		if (context == null || context.getSignatureKeyLocation() == null)
		{
			return null;
		}
		try
		{
			// FILE looks up the alias in the key store, then in the trust store. A blank alias
			// means no certificate is configured.
			if (context.getSignatureKeyLocation() == KeyLocation.FILE)
			{
				if (context.getSignatureAlias() == null || context.getSignatureAlias().trim().isEmpty())
				{
					return null;
				}
				Certificate certificate = KeyStoreManager.getDefaultKeyStoreManager().getCertificate(context.getSignatureAlias());
				if (certificate == null)
				{
					certificate = KeyStoreManager.getDefaultTrustStoreManager().getCertificate(context.getSignatureAlias());
				}
				if (certificate == null)
				{
					throw new ASException(DispositionType.PROCESSED, DispositionModifier.ERROR, DispositionErrorType.AUTHENTICATION_ERROR,
						"The signature certificate '" + context.getSignatureAlias() + "' was not found.");
				}
				return (X509Certificate) certificate;
			}
			// A blank key name also means no certificate is configured.
			if (context.getSignatureKeyName() == null || context.getSignatureKeyName().trim().isEmpty())
			{
				return null;
			}
			// without a vault name the partner's certificate is in its domain's default key vault, as
			// for its decryption and MDN keys
			KeyVaultVO vault = context.getSignatureKeyVaultName() == null
				? KeyVaultAPI.getKeyVault(DomainAPI.getDomain(context.getDomainId()).getDefaultKeyVault())
				: KeyVaultAPI.findKeyVault(context.getDomainId(), context.getSignatureKeyVaultName());
			// The partner's certificate can sit in either a plain certificate entry or a key pair
			// entry.
			CertificateKeyVO key = CertificateKeyAPI.find(vault.getId(), context.getSignatureKeyName(), KeyVaultKeyType.CERTIFICATE,
				KeyVaultKeyType.KEY_PAIR);
			Certificate[] chain = CertificateKeyUtilities.getCertificateChain(key);
			if (chain == null || chain.length == 0)
			{
				throw new ASException(DispositionType.PROCESSED, DispositionModifier.ERROR, DispositionErrorType.AUTHENTICATION_ERROR,
					"The signature certificate '" + context.getSignatureKeyName() + "' has no certificate.");
			}
			// The first chain entry is the certificate the signature is checked against.
			return (X509Certificate) chain[0];
		}
		catch (ASException e)
		{
			throw e;
		}
		catch (Exception e)
		{
			LOGGER.error(e.getMessage(), e);
			throw new ASException(DispositionType.PROCESSED, DispositionModifier.ERROR, DispositionErrorType.AUTHENTICATION_ERROR, null,
				"The signature certificate could not be loaded: " + e.getMessage(), e);
		}
	}

	private void setSignatureAlgorithm(String micalg)
	{
		if (micalg == null)
		{
			return;
		}
		try
		{
			// If DigestAlgorithm rejects the name, it is mapped through SignatureAlgorithm and its
			// AS2 code is tried, so "SHA-256" becomes "sha256".
			message.setSignatureAlgorithm(DigestAlgorithm.parse(micalg));
		}
		catch (IllegalArgumentException e)
		{
			try
			{
				SignatureAlgorithm algorithm = SignatureAlgorithm.parse(micalg);
				if (algorithm != null)
				{
					message.setSignatureAlgorithm(DigestAlgorithm.parse(algorithm.getCode()));
				}
			}
			catch (IllegalArgumentException e2)
			{
				LOGGER.debug("Unknown signature algorithm {}", micalg);
			}
		}
		// A MIC algorithm already on the message takes precedence; the raw micalg only fills an
		// empty one.
		if (message.getMicAlgorithm() == null)
		{
			message.setMicAlgorithm(micalg);
		}
	}

	/**
	 * Computes the MIC (base64 digest) with the algorithm the sender asked for in its receipt
	 * options, SHA-1 when it asked for none.
	 */
	private void computeMic(byte[] content) throws Exception
	{
		String requested = message.getMicAlgorithm();
		SignatureAlgorithm algorithm = null;
		try
		{
			algorithm = SignatureAlgorithm.parse(requested);
		}
		catch (IllegalArgumentException e)
		{
			algorithm = null;
		}
		// A missing or unknown algorithm gives SHA-1, and "sha1" is written back so the MDN names
		// the algorithm actually used.
		if (algorithm == null)
		{
			algorithm = SignatureAlgorithm.SHA1;
			message.setMicAlgorithm(algorithm.getCode());
		}
		MessageDigest digest = MessageDigest.getInstance(algorithm.getDigestName());
		// The MIC is base64 of the raw digest; SHA-256 gives 32 bytes, which encode to 44
		// characters.
		message.setMic(Base64.getEncoder().encodeToString(digest.digest(content)));
	}

	private static byte[] toBytes(MimeBodyPart part) throws IOException, MessagingException
	{
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		part.writeTo(out);
		return out.toByteArray();
	}

	/**
	 * Closes and deletes the temporary files of the message.
	 */
	public void cleanUp()
	{
		// Streams close before deletion, since an open file cannot be deleted on some systems.
		for (InputStream in : openStreams)
		{
			try
			{
				in.close();
			}
			catch (IOException e)
			{
				LOGGER.debug(e.getMessage(), e);
			}
		}
		openStreams.clear();
		Iterator<File> it = tempFiles.iterator();
		while (it.hasNext())
		{
			File file = it.next();
			// A file already gone counts as done; one that cannot be deleted is logged and dropped
			// from the list anyway.
			if (file.exists() && !file.delete())
			{
				LOGGER.warn("Temporary file {} could not be deleted", file.getAbsolutePath());
			}
			it.remove();
		}
	}

	/**
	 * A data source reading a temporary file with a given content type.
	 */
	private static class TempFileDataSource implements DataSource
	{
		/**
		 * A read-only source that opens a new stream on each call, so the body can be read
		 * repeatedly; callers close the streams.
		 */
		private final File file;
		private final String contentType;

		TempFileDataSource(File file, String contentType)
		{
			this.file = file;
			this.contentType = contentType;
		}

		@Override
		public InputStream getInputStream() throws IOException
		{
			return new FileInputStream(file);
		}

		@Override
		public OutputStream getOutputStream() throws IOException
		{
			throw new IOException("read only");
		}

		@Override
		public String getContentType()
		{
			return contentType;
		}

		@Override
		public String getName()
		{
			return file.getName();
		}
	}
}

/*
 * Builds the service provider's outgoing SAML pieces from one SingleSignOnSettings: metadata, an
 * XML-signed authentication request, and a redirect URL whose query string is signed separately;
 * it also hands IdP metadata files to SAMLMetadataWorker. Signing material is looked up afresh on
 * each call, in the same order everywhere: the HS1 client service when isHS1() is set, otherwise
 * the default key store for KeyLocation.FILE, or the key vault for KeyLocation.KEY_VAULT.
 * buildAssertionRequestURL relies on getSignatureAlgorithmURI and generateSignature resolving the
 * same certificate, so the SigAlg it advertises matches the key that signs.
 */
package com.evtenia.ga.core.saml;

import com.evtenia.commons.StringUtilities;
import com.evtenia.commons.crypto.KeyLocation;
import com.evtenia.dpa.crypto.x509.KeyStoreManager;
import com.evtenia.ga.core.kms.key.cert.CertificateKeyAPI;
import com.evtenia.ga.core.kms.key.cert.CertificateKeyUtilities;
import com.evtenia.ga.core.saml.exception.InvalidMetadataFileException;
import com.evtenia.ga.data.db.kms.KeyVaultKeyType;
import com.evtenia.ga.data.db.kms.cert.CertificateKeyVO;
import com.evtenia.ga.service.shared.SharedServiceFactory;
import com.evtenia.ga.service.shared.hs1.client.HS1Info;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.URLEncoder;
import java.security.PrivateKey;
import java.security.cert.Certificate;
import java.security.cert.X509Certificate;
import java.text.MessageFormat;
import java.util.Locale;
import java.util.zip.Deflater;
import java.util.zip.DeflaterOutputStream;

import org.opensaml.xml.util.Base64;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class SAMLController {

	private static final Logger LOGGER = LoggerFactory.getLogger(SAMLController.class);

	private SingleSignOnSettings settings = null;

	public SAMLController(SingleSignOnSettings settings) {
		this.settings = settings;
	}

	public IdentityProviderMetadata getIdentityProviderMetatdata(InputStream fileStream, Locale locale)
			throws InvalidMetadataFileException {

		SAMLMetadataWorker worker = null;
		worker = new SAMLMetadataWorker();

		return worker.parseIdentityProviderMetadata(fileStream, locale);
	}

	/**
	 * Metadata needs only the certificate. If no branch matches, for example a key location other
	 * than FILE or KEY_VAULT without HS1, cert stays null and is passed to the worker as is.
	 */
	public String buildServiceProviderMetadata() throws Exception {

		SAMLMetadataWorker worker = null;
		X509Certificate cert = null;
		HS1Info info = null;
		String metadata = null;

		worker = new SAMLMetadataWorker();

		cert = null;
		if (settings.isHS1()) {
			info = SharedServiceFactory.getHS1ClientService().getInfo();
			cert = info.getCertificate();
		} else if (settings.getPrivateKeyLocation() == KeyLocation.FILE) {
			cert = (X509Certificate) KeyStoreManager.getDefaultKeyStoreManager()
					.getCertificate(settings.getServiceProviderPrivateStoreCertAlias());
		} else if (settings.getPrivateKeyLocation() == KeyLocation.KEY_VAULT) {
			cert = (X509Certificate) CertificateKeyUtilities
					.getCertificateChain(CertificateKeyAPI.find("7ad62dc6-56e4-57bb-218f-349ed1097ad9", settings.getPrivateKeyName()))[0];
		}

		metadata = worker.buildSPMetadata(settings.getServiceProviderID(),
				cert,
				settings.getNameIDFormat().getFormat(), settings.getSupportedBinding().getFormat(),
				settings.isAssertionEncryptionRequired(), true, settings.isAssertionSignatureRequired(),
				settings.getSingleSignOnURL());

		// The guard skips the message lookup and formatting when debug is off; when debug is on,
		// the whole metadata document is written to the log.
		if (LOGGER.isDebugEnabled()) {
			String msg = SAMLSystemMessages.getString("debug.saml.metadata");
			LOGGER.debug(MessageFormat.format(msg, metadata));
		}

		return metadata;
	}

	/**
	 * The request is signed inside its XML and then Base64-encoded with DONT_BREAK_LINES, so the
	 * result is one unbroken line.
	 */
	public String buildAssertionRequest() throws Exception {

		String request = null;

		request = buildAssertionRequest(true);

		request = Base64.encodeBytes(request.getBytes("UTF-8"), Base64.DONT_BREAK_LINES);

		return request;
	}

	/**
	 * Follows the SAML HTTP-Redirect binding. The unsigned request XML is raw-deflated,
	 * Base64-encoded and URL-encoded. SAMLRequest, RelayState, SigAlg and Signature are then
	 * appended in that order, and the signature covers the first three exactly as they appear in
	 * the URL.
	 */
	public String buildAssertionRequestURL(String relayState, Locale locale) throws Exception {

		String request = null, signature = null, sigAlg = null;
		ByteArrayOutputStream out = null;
		DeflaterOutputStream defl = null;
		Deflater def = null;
		byte[] sig = null;
		String encRequest = null, encRelayState = null;
		StringBuffer url = null;
		String u = null;

		// The request is built unsigned, because in this binding the signature travels in the
		// query string rather than inside the XML.
		request = buildAssertionRequest(false);
		out = new ByteArrayOutputStream();

		// nowrap=true gives raw DEFLATE data with no zlib header or checksum, which is the form
		// the redirect binding expects; level 8 only trades speed for size.
		def = new Deflater(8, true);
		defl = new DeflaterOutputStream(out, def);
		defl.write(request.getBytes("UTF-8"));
		// finish() must run before toByteArray, or the last compressed block is still held in the
		// deflater and the payload is cut short.
		defl.finish();
		out.close();

		encRequest = URLEncoder
				.encode(Base64.encodeBytes(out.toByteArray(), Base64.DONT_BREAK_LINES), "UTF-8");
		encRelayState = URLEncoder.encode(relayState, "UTF-8");
		
		url = new StringBuffer(settings.getIdentityProviderRedirectURL());

		// Keeps any query string already in the configured URL: a URL ending in "?x=1" gets "&"
		// before SAMLRequest, and one with no "?" gets "?".
		if (settings.getIdentityProviderRedirectURL().contains("?")) {
			url.append("&");
		} else {
			url.append("?");
		}

		url.append("SAMLRequest");
		url.append("=");
		url.append(encRequest);
		
		url.append("&");
		url.append("RelayState");
		url.append("=");
		url.append(encRelayState);
		
		// The already URL-encoded values are what get signed, so the signed text matches the query
		// text byte for byte; signing the raw values would not verify against the query as sent.
		sigAlg = getSignatureAlgorithmURI();
		u = URLEncoder.encode(sigAlg, "UTF-8");
		sig = generateSignature(encRequest, encRelayState, u, locale);
		signature = URLEncoder.encode(Base64.encodeBytes(sig, Base64.DONT_BREAK_LINES), "UTF-8");

		url.append("&");
		url.append("SigAlg");
		url.append("=");
		url.append(u);
		
		url.append("&");
		url.append("Signature");
		url.append("=");
		url.append(signature);

		u = url.toString();
		if (LOGGER.isDebugEnabled()) {
			String msg = SAMLSystemMessages.getString("debug.saml.assertion.request.url");
			LOGGER.debug(MessageFormat.format(msg, u));
		}

		return u;
	}

	/**
	 * The binding picks the destination: the POST URL for HTTP_POST and the redirect URL for
	 * HTTP_REDIRECT. Any other binding leaves url null.
	 */
	private String buildAssertionRequest(boolean signed) throws Exception {

		SAMLRequestWorker worker = null;
		String request = null;
		Certificate cert = null;
		HS1Info info = null;
		PrivateKey key = null;
		String url = null;

		worker = new SAMLRequestWorker();
		if (settings.getSupportedBinding() == SingleSignOnSettings.FlowBinding.HTTP_POST) {
			url = settings.getIdentityProviderPostURL();
		}

		if (settings.getSupportedBinding() == SingleSignOnSettings.FlowBinding.HTTP_REDIRECT) {
			url = settings.getIdentityProviderRedirectURL();
		}

		cert = null;
		key = null;
		// A key-vault entry whose password is not stored is opened with the password held in the
		// settings; the first certificate of its chain is the one passed to the worker.
		if (signed) {

			if (settings.isHS1()) {
				info = SharedServiceFactory.getHS1ClientService().getInfo();
				key = info.getPrivateKey();
				cert = info.getCertificate();
			} else if (settings.getPrivateKeyLocation() == KeyLocation.FILE) {
				KeyStoreManager ksm = KeyStoreManager.getDefaultKeyStoreManager();
				cert = ksm.getCertificate(settings.getServiceProviderPrivateStoreCertAlias());
				key = ksm.getPrivateKey(settings.getServiceProviderPrivateStoreCertAlias());
			} else if (settings.getPrivateKeyLocation() == KeyLocation.KEY_VAULT) {
				CertificateKeyVO key2 = CertificateKeyAPI
						.find("7ad62dc6-56e4-57bb-218f-349ed1097ad9", settings.getPrivateKeyName(),
								KeyVaultKeyType.KEY_PAIR);

				cert = CertificateKeyUtilities.getCertificateChain(key2)[0];

				if (key2.isPasswordStored()) {
					key = CertificateKeyUtilities.getPrivateKey(key2);
				} else {
					key = CertificateKeyUtilities.getPrivateKey(key2,
							settings.getUnencryptedPrivateKeyPassword());
				}
			}

			request = worker.buildRequest(url, settings.getServiceProviderID(),
					settings.getServiceProviderNameQualifier(),
					settings.getSingleSignOnURL(), (X509Certificate) cert, key,
					settings.getNameIDFormat().getFormat(),
					settings.isForceAuthentication(), settings.getAuthenticationComparisonType(),
					settings.getAuthenticationContextType());

		} else {
			request = worker.buildRequest(url, settings.getServiceProviderID(),
					settings.getServiceProviderNameQualifier(),
					settings.getSingleSignOnURL(),
					settings.getNameIDFormat().getFormat(),
					settings.isForceAuthentication(), settings.getAuthenticationComparisonType(),
					settings.getAuthenticationContextType());
		}

		if (LOGGER.isDebugEnabled()) {
			String msg = SAMLSystemMessages.getString("debug.saml.assertion.request");
			LOGGER.debug(MessageFormat.format(msg, request));
		}

		return request;
	}

	/**
	 * Rebuilds the exact string the redirect binding signs, SAMLRequest=…&RelayState=…&SigAlg=…,
	 * from the encoded values the caller passed. It then resolves the signing key and returns raw
	 * signature bytes, which the caller Base64- and URL-encodes.
	 */
	private byte[] generateSignature(String request, String relayState, String sigAlg, Locale locale)
			throws Exception {

		StringBuffer buf = null;
		Certificate cert = null;
		HS1Info info = null;
		PrivateKey key = null;

		buf = new StringBuffer();
		buf.append("SAMLRequest");
		buf.append("=");
		buf.append(request);
		buf.append("&");
		buf.append("RelayState");
		buf.append("=");
		buf.append(relayState);
		buf.append("&");
		buf.append("SigAlg");
		buf.append("=");
		buf.append(sigAlg);

		cert = null;
		key = null;
		// The lookup order is the same as in the other methods. If no branch applies, cert and key
		// stay null and go to the worker unchanged.
		if (settings.isHS1()) {
			info = SharedServiceFactory.getHS1ClientService().getInfo();
			key = info.getPrivateKey();
			cert = info.getCertificate();
		} else if (settings.getPrivateKeyLocation() == KeyLocation.FILE) {
			KeyStoreManager ksm = KeyStoreManager.getDefaultKeyStoreManager();
			cert = ksm.getCertificate(settings.getServiceProviderPrivateStoreCertAlias());
			key = ksm.getPrivateKey(settings.getServiceProviderPrivateStoreCertAlias());
		} else if (settings.getPrivateKeyLocation() == KeyLocation.KEY_VAULT) {
			CertificateKeyVO key2 = CertificateKeyAPI.find("7ad62dc6-56e4-57bb-218f-349ed1097ad9",
					settings.getPrivateKeyName(), KeyVaultKeyType.KEY_PAIR);

			cert = CertificateKeyUtilities.getCertificateChain(key2)[0];
			if (key2.isPasswordStored()) {
				key = CertificateKeyUtilities.getPrivateKey(key2);
			} else {
				// A key-vault key without a stored password needs the password held in the
				// settings. An empty password, or one that isPasswordValid rejects for this key's
				// id, stops here with an IllegalArgumentException in the caller's locale before
				// any decryption is tried.
				if (StringUtilities.isEmpty(settings.getUnencryptedPrivateKeyPassword())) {
					throw new IllegalArgumentException(SAMLMessage.getString(locale, "error.saml.keyPasswordRequired"));
				}
				if (!CertificateKeyAPI.isPasswordValid(key2.getId(), settings.getUnencryptedPrivateKeyPassword())) {
					throw new IllegalArgumentException(SAMLMessage.getString(locale, "error.saml.keyPasswordInvalid"));
				}
				key = CertificateKeyUtilities.getPrivateKey(key2, settings.getUnencryptedPrivateKeyPassword());
			}
		}

		// The worker chooses the signing algorithm from the key's type.
		return SAMLRequestWorker.generateSignature((X509Certificate) cert, key, buf.toString());
	}

	/**
	 * <p>
	 * Get the signature algorithm URI, according to the certificate in use.
	 * </p>
	 * 
	 * @return the signature algorithm URI
	 * @throws Exception
	 */
	private String getSignatureAlgorithmURI() throws Exception {

		HS1Info info = null;
		X509Certificate cert = null;

		cert = null;
		if (settings.isHS1()) {
			info = SharedServiceFactory.getHS1ClientService().getInfo();
			cert = info.getCertificate();
		} else if (settings.getPrivateKeyLocation() == KeyLocation.FILE) {
			cert = (X509Certificate) KeyStoreManager.getDefaultKeyStoreManager()
					.getCertificate(settings.getServiceProviderPrivateStoreCertAlias());
		} else if (settings.getPrivateKeyLocation() == KeyLocation.KEY_VAULT) {
			cert = (X509Certificate) CertificateKeyUtilities
					.getCertificateChain(CertificateKeyAPI.find("7ad62dc6-56e4-57bb-218f-349ed1097ad9",
							settings.getPrivateKeyName(), KeyVaultKeyType.KEY_PAIR))[0];
		}

		// The algorithm URI follows the certificate's key type, as the signature does; a null
		// certificate here throws NullPointerException.
		return new SAMLRequestWorker().getSignatureAlgorithmURI(SAMLRequestWorker.keySignatureAlgorithm(cert.getPublicKey()));
	}
}

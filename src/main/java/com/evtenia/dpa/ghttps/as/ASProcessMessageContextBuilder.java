/*
 * Builds the processing context for one incoming AS message from the worker context that holds the
 * partner and recipient settings. The constructor copies header names, signature settings and the
 * domain id. build() then validates the message and, for S/MIME enveloped-data, resolves the
 * decryption certificate and private key. validate() replaces the message's content type with one
 * parsed from its Content-Type header, and getMessageContentType() reads that value, so validation
 * must come first. Validation and key failures are raised as ASException with a processed/error
 * disposition, and are reported to the event monitor and logged before being rethrown.
 */
package com.evtenia.dpa.ghttps.as;

import com.evtenia.commons.StringUtilities;
import com.evtenia.commons.crypto.KeyLocation;
import com.evtenia.commons.util.NoDataFoundException;
import com.evtenia.dpa.DPASettings;
import com.evtenia.dpa.crypto.x509.KeyStoreManager;
import com.evtenia.ga.core.as.ASException;
import com.evtenia.ga.core.as.ASMessage;
import com.evtenia.ga.core.as.ASProcessMessageWorkerContext;
import com.evtenia.ga.core.as.DispositionErrorType;
import com.evtenia.ga.core.as.DispositionModifier;
import com.evtenia.ga.core.as.DispositionType;
import com.evtenia.ga.core.as.NoAS2RecipientFoundException;
import com.evtenia.ga.core.kms.KeyVaultAPI;
import com.evtenia.ga.core.kms.key.cert.CertificateKeyAPI;
import com.evtenia.ga.core.kms.key.cert.CertificateKeyUtilities;
import com.evtenia.ga.data.db.kms.KeyVaultKeyType;
import com.evtenia.ga.data.db.kms.KeyVaultVO;
import com.evtenia.ga.data.db.kms.cert.CertificateKeyVO;
import com.evtenia.ga.drummond.DrummondEventMonitor;

import java.security.cert.X509Certificate;
import java.text.MessageFormat;
import java.util.ResourceBundle;

import javax.mail.MessagingException;
import javax.mail.internet.ContentType;
import javax.mail.internet.ParseException;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Each instance serves one message; the context it fills is handed out by reference through
 * getAsProcessMessageWorkerContext().
 */
public class ASProcessMessageContextBuilder {

	private static Logger LOGGER = LoggerFactory.getLogger(ASProcessMessageContextBuilder.class);

	private ASMessageWorkerContext asMessageWorkerContext = null;

	private ASMessage message = null;

	/**
	 * Created in the constructor, so it is never null; build() later adds the required-signature
	 * and required-encryption flags and any decryption material.
	 */
	private ASProcessMessageWorkerContext asProcessMessageWorkerContext = null;

	public ASProcessMessageContextBuilder(final ASMessageWorkerContext asMessageWorkerContext, final ASMessage message) {
		super();
		this.asMessageWorkerContext = asMessageWorkerContext;
		this.message = message;
		// The required-signature and required-encryption flags are not copied here; validate()
		// sets them only after the recipient and sender checks pass.
		this.asProcessMessageWorkerContext = new ASProcessMessageWorkerContext();
		this.asProcessMessageWorkerContext.setAsFromHeader(this.asMessageWorkerContext.getASFromHeader());
		this.asProcessMessageWorkerContext.setAsToHeader(this.asMessageWorkerContext.getASToHeader());
		this.asProcessMessageWorkerContext.setSignatureKeyLocation(this.asMessageWorkerContext.getSignatureKeyLocation());
		this.asProcessMessageWorkerContext.setSignatureAlias(this.asMessageWorkerContext.getSignatureAlias());
		this.asProcessMessageWorkerContext.setSignatureKeyVaultName(this.asMessageWorkerContext.getSignatureKeyVaultName());
		this.asProcessMessageWorkerContext.setSignatureKeyName(this.asMessageWorkerContext.getSignatureKeyName());
		this.asProcessMessageWorkerContext.setDomainId(this.asMessageWorkerContext.getDomainId());
	}

	/**
	 * A multipart/mixed wrapper is looked through: the type of the part from getOriginalPart() is
	 * used instead. For example, a wrapper holding an application/pkcs7-mime;
	 * smime-type=enveloped-data part yields that inner type, so build() still selects decryption.
	 */
	private ContentType getMessageContentType() throws ParseException, MessagingException {
		ContentType contentType = this.message.getContentType();
		if (contentType.getBaseType().equalsIgnoreCase("multipart/mixed")) {
			contentType = new ContentType(this.message.getOriginalPart().getContentType());
		}
		return contentType;
	}

	/**
	 * validate() must run first because it sets the content type that getMessageContentType()
	 * reads; any exception stops the build before key lookup.
	 */
	public void build() throws Exception {
		try {
			this.validate();
			ContentType contentType = this.getMessageContentType();
			// Only S/MIME enveloped-data needs a decryption context; signed or plain messages
			// leave the decryption certificate and key unset. If the content type has no
			// smime-type parameter, the message is treated as enveloped-data, as ASMessageWorker
			// decrypts it.
			String smimeType = contentType.getParameter("smime-type");
			if (contentType.getBaseType().equalsIgnoreCase("application/pkcs7-mime") && (smimeType == null || smimeType.equalsIgnoreCase("enveloped-data"))) {
				this.buildDecryptionContext();
			}
		} catch (Exception e) {
			// Only ASException is reported to the event monitor and logged here; other exceptions
			// propagate without either.
			if (e instanceof ASException) {
				DrummondEventMonitor.getInstance().setMessageReceivedError(e.getMessage());
				LOGGER.error(e.getMessage(), e);
			}
			throw e;
		}
	}

	/**
	 * Checks the From header, the To header and Content-Type in that order, and the first missing
	 * one raises error.headerRequired formatted with that header's name. If the configured From
	 * header name is absent from the message, for instance, the error names that header.
	 */
	private void validate() throws ASException, NoAS2RecipientFoundException {
		String header = this.message.getHeader(this.asMessageWorkerContext.getASFromHeader());
		if (StringUtilities.isEmpty(header)) {
			String bundleString = MessageFormat.format(ASProcessMessageContextBuilder.getBundleString("error.headerRequired"), this.asMessageWorkerContext.getASFromHeader());
			throw new ASException(DispositionType.PROCESSED, DispositionModifier.ERROR, DispositionErrorType.PROCESSING_ERROR, bundleString);
		}
		String header2 = this.message.getHeader(this.asMessageWorkerContext.getASToHeader());
		if (StringUtilities.isEmpty(header2)) {
			String bundleString = MessageFormat.format(ASProcessMessageContextBuilder.getBundleString("error.headerRequired"), this.asMessageWorkerContext.getASToHeader());
			throw new ASException(DispositionType.PROCESSED, DispositionModifier.ERROR, DispositionErrorType.PROCESSING_ERROR, bundleString);
		}
		String header3 = this.message.getHeader("Content-Type");
		try {
			// The ASException thrown for an empty value is not caught below, since the catch
			// handles only ParseException.
			if (StringUtilities.isEmpty(header3)) {
				String bundleString = MessageFormat.format(ASProcessMessageContextBuilder.getBundleString("error.headerRequired"), "Content-Type");
				throw new ASException(DispositionType.PROCESSED, DispositionModifier.ERROR, DispositionErrorType.PROCESSING_ERROR, bundleString);
			}
			this.message.setContentType(new ContentType(header3));
		} catch (ParseException exception) {
			// An unparsable Content-Type yields error.contentTypeNotSupported, formatted with the
			// header name and its raw value.
			String bundleString = MessageFormat.format(ASProcessMessageContextBuilder.getBundleString("error.contentTypeNotSupported"), "Content-Type", header3);
			throw new ASException(DispositionType.PROCESSED, DispositionModifier.ERROR, DispositionErrorType.PROCESSING_ERROR, bundleString);
		}
		// The recipient is checked against the To value before the sender against the From value;
		// the throws clause lets NoAS2RecipientFoundException pass up from these checks.
		this.asMessageWorkerContext.validateRecipient(header2);
		this.asMessageWorkerContext.validateFromId(header);
		this.asProcessMessageWorkerContext.setRequiredSignature(this.asMessageWorkerContext.isRequiredSignature());
		this.asProcessMessageWorkerContext.setRequiredEncryption(this.asMessageWorkerContext.isRequiredEncryption());
	}

	/**
	 * Tries four key sources in a fixed order: the partner's vault key, the partner's keystore
	 * alias, the recipient's keystore alias, then the recipient's vault key. If none applies, no
	 * branch runs and the method returns normally, leaving the decryption certificate and key
	 * unset.
	 */
	private void buildDecryptionContext() throws Exception{
        try {
        	if(this.asMessageWorkerContext.isDecryptionKeyLocationVault()) {
				KeyVaultVO keyVault;
				try {
					// A null vault name falls back to the default key vault; an empty but non-null
					// name is still passed to findKeyVault.
					if(this.asMessageWorkerContext.getDecryptionKeyVaultName()==null) {
				        keyVault     = KeyVaultAPI.getKeyVault(asMessageWorkerContext.getDefaultKeyVault());
					} else {
				        keyVault     = KeyVaultAPI.findKeyVault(this.asMessageWorkerContext.getDomainId(), this.asMessageWorkerContext.getDecryptionKeyVaultName());
					}
				} catch(NoDataFoundException e) {
			       	throw new ASException(DispositionType.PROCESSED, DispositionModifier.ERROR, 
			    			DispositionErrorType.DECRYPTION_ERROR,
			    			this.asMessageWorkerContext.getDecryptionKeyVaultError());
				}
				// The key name is checked after the vault lookup, so a missing vault is reported
				// before a missing key name.
				if(StringUtilities.isEmpty(this.asMessageWorkerContext.getDecryptionKeyName())) {
	               	throw new ASException(DispositionType.PROCESSED, DispositionModifier.ERROR, 
	        			DispositionErrorType.DECRYPTION_ERROR,
	        			this.asMessageWorkerContext.getDecryptionKeyError());
				}
				CertificateKeyVO key;
				try {
					key = CertificateKeyAPI.find(keyVault.getId(), this.asMessageWorkerContext.getDecryptionKeyName(), KeyVaultKeyType.KEY_PAIR);
				} catch(NoDataFoundException e) {
			       	throw new ASException(DispositionType.PROCESSED, DispositionModifier.ERROR, 
			    			DispositionErrorType.DECRYPTION_ERROR,
			    			this.asMessageWorkerContext.getNoDecryptionKeyError());
				}
				// The first element of the stored certificate chain becomes the decryption
				// certificate.
				this.asProcessMessageWorkerContext.setDecryptionCertificate((X509Certificate)CertificateKeyUtilities.getCertificateChain(key)[0]);
				// A stored password takes precedence; otherwise the configured decrypted password
				// is used, and with neither the build fails. When a password is stored, the
				// configured one is ignored.
				if(key.isPasswordStored()) {
				    this.asProcessMessageWorkerContext.setDecryptionKey(CertificateKeyUtilities.getPrivateKey(key));
				} else if(!StringUtilities.isEmpty(this.asMessageWorkerContext.getDecryptedDecryptionKeyPassword())) {
				    this.asProcessMessageWorkerContext.setDecryptionKey(CertificateKeyUtilities.getPrivateKey(key, this.asMessageWorkerContext.getDecryptedDecryptionKeyPassword()));
				} else {
		           	throw new ASException(DispositionType.PROCESSED, DispositionModifier.ERROR, 
		        			DispositionErrorType.DECRYPTION_ERROR,
		        			this.asMessageWorkerContext.getNoDecryptionKeyPasswordError());
				}
        	} else if(this.asMessageWorkerContext.isDecryptionKeyLocationFile()) {
	        	// Both the certificate and the key are set on the context before the null check,
	        	// so after a failure the context can still hold whichever of the two was found.
	        	KeyStoreManager ksManager   = KeyStoreManager.getDefaultKeyStoreManager();
	        	String alias                = this.asMessageWorkerContext.getDecryptionCertificateAlias();
	        	this.asProcessMessageWorkerContext.setDecryptionCertificate(( X509Certificate ) ksManager.getCertificate(alias));
	        	this.asProcessMessageWorkerContext.setDecryptionKey(ksManager.getPrivateKey(alias));
	        	
	        	if((this.asProcessMessageWorkerContext.getDecryptionCertificate()==null)||(this.asProcessMessageWorkerContext.getDecryptionKey()==null)) {
		           	throw new ASException(DispositionType.PROCESSED, DispositionModifier.ERROR, 
		        			DispositionErrorType.DECRYPTION_ERROR,
		        			this.asMessageWorkerContext.getDecryptionKeyError());
	        	}       		
	        } else if(this.asMessageWorkerContext.getRecipientDecryptionKeyLocation() == KeyLocation.FILE) {
	        	// Same keystore lookup as the branch above, but by the recipient's alias and with
	        	// the generic error message rather than the partner-specific one.
	        	KeyStoreManager ksManager   = KeyStoreManager.getDefaultKeyStoreManager();
	        	String alias                = this.asMessageWorkerContext.getRecipientDecryptionAlias();
	        	this.asProcessMessageWorkerContext.setDecryptionCertificate(( X509Certificate ) ksManager.getCertificate(alias));
	        	this.asProcessMessageWorkerContext.setDecryptionKey(ksManager.getPrivateKey(alias));
	        	
	        	if((this.asProcessMessageWorkerContext.getDecryptionCertificate()==null)||(this.asProcessMessageWorkerContext.getDecryptionKey()==null)) {
		           	throw new ASException(DispositionType.PROCESSED, DispositionModifier.ERROR, 
		        			DispositionErrorType.DECRYPTION_ERROR,
		        			this.asMessageWorkerContext.getGenericNoDecryptionKeyError());
	        	}       		
	        } else if(this.asMessageWorkerContext.getRecipientDecryptionKeyLocation() == KeyLocation.KEY_VAULT) {
	        	// An empty recipient key name fails before any vault lookup is attempted.
	        	if(StringUtilities.isEmpty(this.asMessageWorkerContext.getRecipientDecryptionKeyName())) {
	               	throw new ASException(DispositionType.PROCESSED, DispositionModifier.ERROR, 
	        			DispositionErrorType.DECRYPTION_ERROR,
	        			this.asMessageWorkerContext.getGenericNoDecryptionKeyError());
	        	}
				CertificateKeyVO key;
				try {
					// recipient keys are looked up in a fixed key vault
					key = CertificateKeyAPI.find("7ad62dc6-56e4-57bb-218f-349ed1097ad9", this.asMessageWorkerContext.getRecipientDecryptionKeyName(), KeyVaultKeyType.KEY_PAIR);
				} catch(NoDataFoundException e) {
			       	throw new ASException(DispositionType.PROCESSED, DispositionModifier.ERROR, 
			    			DispositionErrorType.DECRYPTION_ERROR,
			    			this.asMessageWorkerContext.getGenericNoDecryptionKeyError());
				}
				this.asProcessMessageWorkerContext.setDecryptionCertificate((X509Certificate)CertificateKeyUtilities.getCertificateChain(key)[0]);
				// The same precedence as the partner vault branch, but using the recipient's
				// unencrypted key password and generic error messages.
				if(key.isPasswordStored()) {
				    this.asProcessMessageWorkerContext.setDecryptionKey(CertificateKeyUtilities.getPrivateKey(key));
				} else if(!StringUtilities.isEmpty(this.asMessageWorkerContext.getRecipientUnencryptedDecryptionKeyPassword())) {
				    this.asProcessMessageWorkerContext.setDecryptionKey(CertificateKeyUtilities.getPrivateKey(key, this.asMessageWorkerContext.getRecipientUnencryptedDecryptionKeyPassword()));
				} else {
		           	throw new ASException(DispositionType.PROCESSED, DispositionModifier.ERROR, 
		        			DispositionErrorType.DECRYPTION_ERROR,
		        			this.asMessageWorkerContext.getGenericNoDecryptionKeyPasswordError());
				}
	        }
        } catch (Exception e) {
            // Every exception marks the message as not decrypted and records its text; only an
            // ASException is also recorded as a receive error and logged. Because build() catches
            // it again, such an exception is reported and logged once here and once there.
            DrummondEventMonitor.getInstance().setMessageDecrypted(false);
            DrummondEventMonitor.getInstance().setMessageDecryptionError(e.getMessage());
            if ( e instanceof ASException) {
				DrummondEventMonitor.getInstance().setMessageReceivedError(e.getMessage());
				LOGGER.error(e.getMessage(), e);			
            }
        	throw e;
        }
	}
	
	/**
	 * The same instance as created in the constructor; it is complete only after build() has
	 * returned without an exception.
	 */
	public ASProcessMessageWorkerContext getAsProcessMessageWorkerContext() {
		return asProcessMessageWorkerContext;
	}

	/**
	 * The bundle is looked up on each call using the system log locale, so error texts follow that
	 * locale. A missing key raises MissingResourceException from ResourceBundle.
	 */
	private static String getBundleString(String key) {
		return ResourceBundle.getBundle("com.evtenia.dpa.ghttps.AS2Messages", DPASettings.getCurrentSettings().getSystemLogLocale()).getString(key);
	}

}

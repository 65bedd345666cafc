/*
 * Shared base for the SAML login controllers. It builds a SAMLResponseWorker around the service
 * provider's key pair, checks the worker's response or WS-Trust assertion against a trust store,
 * and then reads the username and an optional alias from it. The key pair and trust store come
 * from HS1 info, the default key and trust store managers, or the key vault, as the
 * SingleSignOnSettings in the protected field select. A subclass constructs a worker, validates
 * it, then reads identity from it. When ID caching is enabled, both validation methods reject an
 * assertion ID already in the web-user cache and record new ones.
 */
package com.evtenia.ga.core.auth;

import com.evtenia.commons.crypto.KeyLocation;
import com.evtenia.dpa.crypto.x509.KeyStoreManager;
import com.evtenia.dpa.system.SystemWorkerDispatcher;
import com.evtenia.ga.core.APIException;
import com.evtenia.ga.core.kms.key.cert.CertificateKeyAPI;
import com.evtenia.ga.core.kms.key.cert.CertificateKeyUtilities;
import com.evtenia.ga.core.saml.SAMLAssertionCache;
import com.evtenia.ga.core.saml.SAMLMessage;
import com.evtenia.ga.core.saml.SAMLResponseWorker;
import com.evtenia.ga.core.saml.SingleSignOnSettings;
import com.evtenia.ga.core.system.SystemProperty;
import com.evtenia.ga.data.db.kms.KeyVaultKeyType;
import com.evtenia.ga.data.db.kms.cert.CertificateKeyVO;
import com.evtenia.ga.service.shared.SharedServiceFactory;
import com.evtenia.ga.service.shared.hs1.client.HS1Info;

import java.security.KeyStore;
import java.security.PrivateKey;
import java.security.cert.X509Certificate;
import java.text.MessageFormat;
import java.util.HashMap;
import java.util.UUID;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public abstract class AbstractUserAuthenticationController 
{
	private static final Logger LOGGER = LoggerFactory.getLogger(AbstractUserAuthenticationController.class);

	/**
	 * Every method here reads this field; the constructor accepts null, and any later call then
	 * fails on first use.
	 */
	protected SingleSignOnSettings settings = null;
	
	public AbstractUserAuthenticationController(SingleSignOnSettings settings)
	{
		super();
		this.settings = settings;
	}

	/**
	 * Picks the key source in priority order: HS1 first, whatever key location is configured, then
	 * the FILE alias, then the key vault entry. When no branch matches, key and certificate stay
	 * null and reach the worker as null. The last constructor argument hands the
	 * assertion-encryption setting to the worker.
	 */
	protected SAMLResponseWorker constructResponseWorker(String response) throws Exception
	{
		X509Certificate serviceProviderCert = null;
		PrivateKey serviceProviderKey = null;

		if (settings.isHS1())
		{
			HS1Info hs1Info = SharedServiceFactory.getHS1ClientService().getInfo();
			serviceProviderKey = hs1Info.getPrivateKey();
			serviceProviderCert = hs1Info.getCertificate();
		}
		else if (settings.getPrivateKeyLocation() == KeyLocation.FILE)
		{
			// One alias names both the private key entry and its certificate in the default key
			// store.
			KeyStoreManager userKSM = KeyStoreManager.getDefaultKeyStoreManager();
			serviceProviderKey = userKSM.getPrivateKey(settings.getServiceProviderPrivateStoreCertAlias());
			serviceProviderCert = (X509Certificate) userKSM.getCertificate(settings.getServiceProviderPrivateStoreCertAlias());
		}
		else if (settings.getPrivateKeyLocation() == KeyLocation.KEY_VAULT)
		{
			// Looks up the key pair by the configured key name under a fixed identifier. Element 0
			// of the chain is taken as the service provider certificate, so an empty chain raises
			// ArrayIndexOutOfBoundsException.
			CertificateKeyVO certData = CertificateKeyAPI.find("7ad62dc6-56e4-57bb-218f-349ed1097ad9", 
					settings.getPrivateKeyName(), KeyVaultKeyType.KEY_PAIR);
			serviceProviderCert = (X509Certificate) CertificateKeyUtilities.getCertificateChain(certData)[0];
			// A key whose password is stored is opened without one; otherwise the unencrypted
			// password from the settings is supplied.
			if (certData.isPasswordStored())
				serviceProviderKey = CertificateKeyUtilities.getPrivateKey(certData);
			else
				serviceProviderKey = CertificateKeyUtilities.getPrivateKey(certData, 
						settings.getUnencryptedPrivateKeyPassword());
		}

		return new SAMLResponseWorker(serviceProviderKey, 
			serviceProviderCert, 
			response, 
			settings.isAssertionEncryptionRequired());
	}
	
	/**
	 * Like constructResponseWorker but with no HS1 branch. When the SAML certificate is reused,
	 * the SAML key location, alias and key name apply. Otherwise the separate WS-Trust location,
	 * alias and key name do. The worker's flag comes from the encrypted WS-Trust response setting
	 * instead of the assertion-encryption one.
	 */
	protected SAMLResponseWorker constructResponseWorkerForWsTrust(String response) throws Exception
	{
		X509Certificate serviceProviderCert = null;
		PrivateKey serviceProviderKey = null;

		if (settings.isUseSAMLCert())
		{
			if (settings.getPrivateKeyLocation() == KeyLocation.FILE)
			{
				KeyStoreManager userKSM = KeyStoreManager.getDefaultKeyStoreManager();
				serviceProviderKey = userKSM.getPrivateKey(settings.getServiceProviderPrivateStoreCertAlias());
				serviceProviderCert = (X509Certificate) userKSM.getCertificate(settings.getServiceProviderPrivateStoreCertAlias());
			}
			else if (settings.getPrivateKeyLocation() == KeyLocation.KEY_VAULT)
			{
				CertificateKeyVO certData = CertificateKeyAPI.find("7ad62dc6-56e4-57bb-218f-349ed1097ad9", 
						settings.getPrivateKeyName(), KeyVaultKeyType.KEY_PAIR);
				serviceProviderCert = (X509Certificate) CertificateKeyUtilities.getCertificateChain(certData)[0];
				if (certData.isPasswordStored())
					serviceProviderKey = CertificateKeyUtilities.getPrivateKey(certData);
				else
					serviceProviderKey = CertificateKeyUtilities.getPrivateKey(certData, 
							settings.getUnencryptedPrivateKeyPassword());
			}
		}
		else 
		{
			if (settings.getWsTrustPrivateKeyLocation() == KeyLocation.FILE)
			{
				KeyStoreManager userKSM = KeyStoreManager.getDefaultKeyStoreManager();
				serviceProviderKey = userKSM.getPrivateKey(settings.getWsTrustPrivateStoreCertAlias());
				serviceProviderCert = (X509Certificate) userKSM.getCertificate(settings.getWsTrustPrivateStoreCertAlias());
			}
			else if (settings.getWsTrustPrivateKeyLocation() == KeyLocation.KEY_VAULT)
			{
				CertificateKeyVO certData = CertificateKeyAPI.find("7ad62dc6-56e4-57bb-218f-349ed1097ad9", 
						settings.getWsTrustPrivateKeyName(), KeyVaultKeyType.KEY_PAIR);
				serviceProviderCert = (X509Certificate) CertificateKeyUtilities.getCertificateChain(certData)[0];
				if (certData.isPasswordStored())
					serviceProviderKey = CertificateKeyUtilities.getPrivateKey(certData);
				else
					serviceProviderKey = CertificateKeyUtilities.getPrivateKey(certData, 
							settings.getUnencryptedPrivateKeyPassword());
			}
		}

		return new SAMLResponseWorker(serviceProviderKey, 
			serviceProviderCert, 
			response, 
			settings.isRequireEncryptedWSTrustResponse());
	}
	
	/**
	 * Takes the NameID or the configured unique attribute as the login ID, logs it, and may then
	 * narrow it with the configured regex.
	 */
	protected String retrieveUsername(SAMLResponseWorker worker) throws Exception
	{
		String loginId = null;
		if (settings.getUsernameLocation() == SingleSignOnSettings.UsernameLocation.NAMEID)
			loginId = worker.retrieveNameID();
		else
		{
			// get the username from the configured unique attribute
			loginId = worker.retrieveUniqueAttribute(settings.getUsernameLocationAttribute());
		}
		
		if (LOGGER.isDebugEnabled())
			LOGGER.debug(MessageFormat.format(AuthenticationSystemMessages.getSystemString("debug.auth.saml.assertion.username"), loginId));		
		if (settings.isUsernameParsed())
		{
			// The pattern is compiled on each call. Only capture group 1 is kept, and only when
			// find succeeds; with no match the full value is returned unchanged. For example,
			// pattern ^(\w+)- on jdoe-01 yields jdoe. A pattern with no group throws
			// IndexOutOfBoundsException on a match, and a null login ID makes matcher throw
			// NullPointerException.
			Pattern p = Pattern.compile(settings.getUsernameParsePattern());
			Matcher matcher = p.matcher(loginId);
			if (matcher.find())
				loginId = matcher.group(1);	
			if (LOGGER.isDebugEnabled())
				LOGGER.debug(MessageFormat.format(AuthenticationSystemMessages.getSystemString("debug.auth.saml.assertion.username.parsed"), loginId));		
		}		
		return loginId;
	}
	
	/**
	 * Returns null without reading the worker when alias saving is off. The location is compared
	 * by calling equals on the constant, so a null alias location selects the attribute branch.
	 */
	protected String retrieveAlias(SAMLResponseWorker worker) throws Exception
	{
		if (!settings.isSaveAlias())
			return null;
		
		String alias = null;
		if (SingleSignOnSettings.UsernameLocation.NAMEID.equals(settings.getAliasLocation()))
			alias = worker.retrieveNameID();
		else
			alias = worker.retrieveUserAttribute(settings.getAliasLocationAttribute(), true);
		
		if (LOGGER.isDebugEnabled())
			LOGGER.debug(MessageFormat.format(AuthenticationSystemMessages.getSystemString("debug.auth.saml.assertion.alias"), alias));
		return alias;
	}
	
	/**
	 * Trust store selection follows the same order as key selection: HS1 wins, then FILE, then
	 * KEY_VAULT. If none matches, validate receives a null store.
	 */
	protected void validateResponse(SAMLResponseWorker worker) throws Exception
	{
		// retrieve the trusted KS
		HashMap idColl = new HashMap<>();
		KeyStore ks = null;
		if (settings.isHS1())
			ks = SharedServiceFactory.getHS1ClientService().getInfo().getTrustedKeyStore();
		else if (settings.getTrustedCertificateKeyLocation() == KeyLocation.FILE)
			ks = KeyStoreManager.getDefaultTrustStoreManager().getKeyStore();
		else if (settings.getTrustedCertificateKeyLocation() == KeyLocation.KEY_VAULT)
			ks = CertificateKeyAPI.getTrustStore("7ad62dc6-56e4-57bb-218f-349ed1097ad9", 
					UUID.randomUUID().toString(), true);
		
		// Any exception thrown here ends the method before the assertion ID is checked or
		// recorded, so a rejected response adds nothing to the cache.
		worker.validate(settings.getIdentityProviderID(), 
			settings.getServiceProviderID(), 
			settings.isResponseSignatureRequired(), 
			settings.isAssertionSignatureRequired(),
			settings.getServerTimeOffset(), 
			ks, 
			idColl);
		
		// Replay guard: an assertion ID already in the web-user cache raises duplicateId;
		// otherwise the ID is passed to the dispatcher along with its expiration. Setting the
		// system property skips both the check and the recording.
		if (!SystemProperty.DISABLE_WEB_CLIENT_SAML_ID_CACHING.isTrue())
		{
			if (SAMLAssertionCache.getWebUserInstance().contains(worker.getAssertionID()))
			{
				SAMLMessage message = new SAMLMessage("error.saml.duplicateId", worker.getAssertionID());
				throw new APIException(message);
			}	
			SystemWorkerDispatcher.cacheAssertionID(worker.getAssertionID(), worker.getAssertionExpiration(), false);
		}
	}
	
	/**
	 * Validates the WS-Trust assertion taken from the response XML, using the WS-Trust entity ID
	 * as the audience. The trusted certificate alias depends on the source. It is the identity
	 * provider ID when the SAML certificate is reused. Otherwise it is the WS-Trust alias for FILE
	 * or the WS-Trust key name for KEY_VAULT. With no matching location, both store and alias stay
	 * null.
	 */
	protected void validateWSTrustAssertion(SAMLResponseWorker worker) throws Exception
	{
		// retrieve the trusted KS
		KeyStore ks = null;
		HashMap idColl = new HashMap<>();
		String trustedCertAlias = null;
		
		if (settings.isUseSAMLCert())
		{
			trustedCertAlias = settings.getIdentityProviderID();
			if (settings.getTrustedCertificateKeyLocation() == KeyLocation.FILE)
				ks = KeyStoreManager.getDefaultTrustStoreManager().getKeyStore();
			else if (settings.getTrustedCertificateKeyLocation() == KeyLocation.KEY_VAULT)
				ks = CertificateKeyAPI.getTrustStore("7ad62dc6-56e4-57bb-218f-349ed1097ad9", 
						UUID.randomUUID().toString(), true);
		}
		else
		{
			if (settings.getWsTrustCertificateKeyLocation() == KeyLocation.FILE)
			{
				ks = KeyStoreManager.getDefaultTrustStoreManager().getKeyStore();
				trustedCertAlias = settings.getWsTrustPublicCertificateAlias();
			}
			else if (settings.getWsTrustCertificateKeyLocation() == KeyLocation.KEY_VAULT)
			{
				ks = CertificateKeyAPI.getTrustStore("7ad62dc6-56e4-57bb-218f-349ed1097ad9", 
						UUID.randomUUID().toString(), true);
				trustedCertAlias = settings.getWsTrustPublicKeyName();
			}
		}
		worker.validateAssertion(worker.getWSTrustAssertionFromXML(), 
			settings.getIdentityProviderID(), 
			settings.getWsTrustEntityId(), 
			settings.isAssertionSignatureRequired(),
			settings.getServerTimeOffset(), 
			ks, 
			idColl, 
			trustedCertAlias);
		
		// Same replay guard as validateResponse, checking the same web-user cache, so an ID seen
		// through either path is rejected here as well.
		if (!SystemProperty.DISABLE_WEB_CLIENT_SAML_ID_CACHING.isTrue())
		{
			if (SAMLAssertionCache.getWebUserInstance().contains(worker.getAssertionID()))
			{
				SAMLMessage message = new SAMLMessage("error.saml.duplicateId", worker.getAssertionID());
				throw new APIException(message);
			}	
			SystemWorkerDispatcher.cacheAssertionID(worker.getAssertionID(), worker.getAssertionExpiration(), false);
		}
	}
}

/*
 * Parses a SAML 2.0 response XML, checks it against an expected identity provider and service
 * provider, and then exposes the name ID and attributes of its single assertion. The parsed
 * response and the assertion are cached in fields on first use, so later getters reuse them
 * instead of parsing or decrypting again. validate checks the response (status, issuer, signature)
 * before the assertion (issuer, signature, version, time window, audience). Each stage collects
 * messages and throws one APIException holding all of them. Encrypted assertions are decrypted
 * with the private key and certificate given to the constructor.
 */
package com.evtenia.ga.core.saml;

import com.evtenia.commons.StringUtilities;
import com.evtenia.ga.core.APIException;
import com.evtenia.ga.core.IMessage;

import java.security.KeyStore;
import java.security.PrivateKey;
import java.security.cert.X509Certificate;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import javax.crypto.SecretKey;

import org.joda.time.DateTime;
import org.opensaml.common.SAMLVersion;
import org.opensaml.common.xml.SAMLConstants;
import org.opensaml.saml2.core.Assertion;
import org.opensaml.saml2.core.Attribute;
import org.opensaml.saml2.core.AttributeStatement;
import org.opensaml.saml2.core.Conditions;
import org.opensaml.saml2.core.EncryptedAssertion;
import org.opensaml.saml2.core.NameID;
import org.opensaml.saml2.core.Response;
import org.opensaml.saml2.core.StatusCode;
import org.opensaml.saml2.encryption.Decrypter;
import org.opensaml.saml2.metadata.IDPSSODescriptor;
import org.opensaml.security.MetadataCriteria;
import org.opensaml.security.SAMLSignatureProfileValidator;
import org.opensaml.xml.XMLObject;
import org.opensaml.xml.encryption.EncryptedKey;
import org.opensaml.xml.encryption.InlineEncryptedKeyResolver;
import org.opensaml.xml.security.CriteriaSet;
import org.opensaml.xml.security.SecurityHelper;
import org.opensaml.xml.security.credential.BasicCredential;
import org.opensaml.xml.security.credential.KeyStoreCredentialResolver;
import org.opensaml.xml.security.credential.UsageType;
import org.opensaml.xml.security.criteria.EntityIDCriteria;
import org.opensaml.xml.security.criteria.UsageCriteria;
import org.opensaml.xml.security.keyinfo.KeyInfoCredentialResolver;
import org.opensaml.xml.security.keyinfo.StaticKeyInfoCredentialResolver;
import org.opensaml.xml.security.x509.BasicX509Credential;
import org.opensaml.xml.signature.impl.ExplicitKeySignatureTrustEngine;

public class SAMLResponseWorker extends AbstractSAMLWorker
{
	/**
	 * Raw XML from the constructor; getResponse parses it as a whole Response, while
	 * getWSTrustAssertionFromXML parses it as a bare assertion.
	 */
	private String assertionResponseXML=null;
	private Response response=null;
	/**
	 * Filled by whichever of getAssertion, getBasicAssertion, getEncryptedAssertion or
	 * getWSTrustAssertionFromXML runs first; later getAssertion calls return it unchanged.
	 */
	private Assertion assertion=null;
	/**
	 * When true, getAssertion looks only at encrypted assertions and never tries plain ones.
	 */
	private boolean assertionEncryptedRequired=false;
	private PrivateKey decryptionKey=null;
	private X509Certificate decryptionCertificate=null;
	/**
	 * Set only by validateAssertion; it stays null until that runs.
	 */
	private String assertionID=null;
	/**
	 * Epoch millis of the skew-adjusted NotOnOrAfter; it stays 0 when the assertion has no such
	 * condition or validateAssertion has not run.
	 */
	private long assertionExpiration=0;
	
	/**
	 * Only stores the inputs; nothing is parsed until a getter or validator runs, so malformed XML
	 * surfaces from the first such call.
	 */
	public SAMLResponseWorker(PrivateKey key,X509Certificate cert,String responseXML,boolean assertEncrReq)
	{
		assertionResponseXML=responseXML;
		decryptionKey=key;
		decryptionCertificate=cert;
		assertionEncryptedRequired=assertEncrReq;
	}
	
	/**
	 * Forces parsing and assertion extraction (decrypting if needed) without checking issuers,
	 * signatures or times; count and parse errors are thrown here.
	 */
	public void validateXML() throws Exception
	{
		getResponse();
		getAssertion();
	}
	
	public void validate(String idpEntityId,String spEntityId,boolean checkIssuerSignature,boolean checkAssertionSignature,int maximumClockSkewInSeconds,KeyStore idpKeyStore,Map<String,String> keyPasswordMapping) throws Exception
	{
		// Response errors, including a non-success status, are thrown before the assertion is even
		// looked up.
		validateResponse(idpEntityId,checkIssuerSignature,idpKeyStore,keyPasswordMapping);
		Assertion assert1=getAssertion();
		// The assertion's own issuer is passed as idpName, so signing keys are looked up by that
		// entity ID rather than by idpEntityId.
		validateAssertion(assert1,idpEntityId,spEntityId,checkAssertionSignature,maximumClockSkewInSeconds,idpKeyStore,keyPasswordMapping,assert1.getIssuer().getValue());
		
	}
	
	public void validateAssertion(Assertion assertion,String idpEntityId,String spEntityId,boolean checkSignature,int maximumClockSkewInSeconds,KeyStore idpKeyStore,Map<String,String> keyPasswordMapping,String idpName) throws Exception
	{
		List<IMessage> messages=new ArrayList<IMessage>();
		SAMLSignatureProfileValidator validator=new SAMLSignatureProfileValidator();
		ExplicitKeySignatureTrustEngine trustEngine=null;
		CriteriaSet criteriaSet=null;
		
		// Recorded before any check, so getAssertionID returns this ID even when validation then
		// throws.
		assertionID=assertion.getID();
		//check issuer
		String issuerValue=assertion.getIssuer().getValue();
		if(!issuerValue.equalsIgnoreCase(idpEntityId))
			messages.add(new SAMLMessage("error.saml.assertionInvalidIssuer",issuerValue,idpEntityId));
		
		//check signature
		if(checkSignature || assertion.isSigned())
		{
			// A signature that is present is always verified, even when checkSignature is false;
			// checkSignature only decides whether a missing signature is an error.
			if(assertion.isSigned())
			{
				// The profile validator checks the signature's structure and throws on failure
				// instead of adding a message.
				validator.validate(assertion.getSignature());
				// The engine takes candidate signing keys from idpKeyStore, narrowed by entity ID,
				// signing usage and the IdP SSO role criteria below.
				trustEngine=getTrustEngine(idpKeyStore,keyPasswordMapping);
				criteriaSet=new CriteriaSet();
				criteriaSet.add(new EntityIDCriteria(idpName));
				criteriaSet.add(new UsageCriteria(UsageType.SIGNING));
				criteriaSet.add(new MetadataCriteria(IDPSSODescriptor.DEFAULT_ELEMENT_NAME,SAMLConstants.SAML20P_NS));
				// A failed check adds a message and the remaining checks still run, so every
				// problem is reported together.
				if(!trustEngine.validate(assertion.getSignature(),criteriaSet))
					messages.add(new SAMLMessage("error.saml.assertionInvalidSignature"));
			}
			else
			{
				//missing signature
				messages.add(new SAMLMessage("error.saml.assertionMissingSignature"));
			}
		}
		
		//protocol version
		if(!assertion.getVersion().equals(SAMLVersion.VERSION_20))
			messages.add(new SAMLMessage("error.saml.protocolInvalid",assertion.getVersion().toString(),SAMLVersion.VERSION_20.toString()));
		
		//check answers expiration
		Conditions conditions=assertion.getConditions();
		// Without Conditions, or without one of its bounds, that side of the time window is not
		// checked.
		DateTime notBefore=conditions!=null ? conditions.getNotBefore() : null;
		DateTime notOnOrAfter=conditions!=null ? conditions.getNotOnOrAfter() : null;
		// plusSeconds takes a negative skew too
		if(notBefore!=null)
			notBefore=notBefore.plusSeconds(maximumClockSkewInSeconds);
		if(notOnOrAfter!=null)
			notOnOrAfter=notOnOrAfter.plusSeconds(maximumClockSkewInSeconds);
		DateTime now=new DateTime();
		// Worked example: with a skew of 60 and NotOnOrAfter at T, the bound becomes T+60s; now at
		// T+30s passes, while now at exactly T+60s counts as expired because equality is rejected.
		if((notBefore!=null && now.isBefore(notBefore.getMillis())) || (notOnOrAfter!=null && (now.isAfter(notOnOrAfter.getMillis()) || now.isEqual(notOnOrAfter.getMillis()))))
			messages.add(new SAMLMessage("error.saml.assertionExpired",String.valueOf(notBefore),String.valueOf(notOnOrAfter),now.toString()));
		// Stored even when the window check above has just added an expiry message.
		if(notOnOrAfter!=null)
			this.assertionExpiration=notOnOrAfter.getMillis();
		
		//audience
		if(conditions!=null && conditions.getAudienceRestrictions().size()>0)
		{
			// Only the first audience of the first AudienceRestriction is compared,
			// case-insensitively; a restriction with no audiences makes get(0) throw
			// IndexOutOfBoundsException.
			String audience=conditions.getAudienceRestrictions().get(0).getAudiences().get(0).getAudienceURI();
			if(!audience.equalsIgnoreCase(spEntityId))
				messages.add(new SAMLMessage("error.saml.assertionInvalidAudience",audience,spEntityId));
		}
		
		if(messages.size()>0)
			throw new APIException(messages);
	}
	
	private void validateResponse(String idpEntityID,boolean checkSignature,KeyStore idpKeyStore,Map<String,String> keyPasswordMapping) throws Exception
	{
		List<IMessage> messages=new ArrayList<IMessage>();
		SAMLSignatureProfileValidator profileValidator=null;

		Response response=getResponse();
		//status
		String status=response.getStatus().getStatusCode().getValue();
		// A non-success status throws at once with only this message, so the issuer and signature
		// of a failed response are not checked.
		if(!status.equalsIgnoreCase(StatusCode.SUCCESS_URI))
		{
			messages.add(new SAMLMessage("error.saml.responseStatusInvalid",status));
			throw new APIException(messages);
		}

		//issuer
		String issuerValue=response.getIssuer().getValue();
		if(!issuerValue.equalsIgnoreCase(idpEntityID))
			messages.add(new SAMLMessage("error.saml.responseInvalidIssuer",issuerValue,idpEntityID));

		//check signature
		profileValidator=new SAMLSignatureProfileValidator();
		if(checkSignature || response.isSigned())
		{
			// As with assertions, a signature that is present is verified regardless of
			// checkSignature.
			if(response.isSigned())
			{
				profileValidator.validate(response.getSignature());
				ExplicitKeySignatureTrustEngine trustEngine=getTrustEngine(idpKeyStore,keyPasswordMapping);
				CriteriaSet criteriaSet=new CriteriaSet();
				// Keys are looked up by the response's own issuer value, not by idpEntityID.
				criteriaSet.add(new EntityIDCriteria(response.getIssuer().getValue()));
				criteriaSet.add(new UsageCriteria(UsageType.SIGNING));
				criteriaSet.add(new MetadataCriteria(IDPSSODescriptor.DEFAULT_ELEMENT_NAME,SAMLConstants.SAML20P_NS));
				if(!trustEngine.validate(response.getSignature(),criteriaSet))
					messages.add(new SAMLMessage("error.saml.responseInvalidSignature"));
			}
			else
			{
				//missing signature
				messages.add(new SAMLMessage("error.saml.responseMissingSignature"));
			}
		}
		if(messages.size()>0)
			throw new APIException(messages);
	}
	
	/**
	 * Requires the assertion to have a Subject; a Subject without a NameID throws an APIException.
	 */
	public String retrieveNameID() throws Exception 
	{
		//retrieves name id
		NameID nameID=getAssertion().getSubject().getNameID();
		if(nameID==null)
		{
			SAMLMessage message=new SAMLMessage("error.saml.nameID.missing");
			throw new APIException(message);
		}
		return nameID.getValue();
	}

	/**
	 * Returns one string per attribute value, taken from each value's DOM text content. An
	 * attribute with no values yields an empty list, while a missing attribute throws from
	 * getAttribute.
	 */
	public List<String> retrieveFilterAttributes(String filterRule) throws Exception
	{
		List<String> lst=new ArrayList<String>();
		for(XMLObject xmlObj:getAttribute(filterRule).getAttributeValues())
			lst.add(xmlObj.getDOM().getTextContent());
		return lst;
	}
	
	/**
	 * Never throws: an empty name, a missing attribute, several values or any other failure gives
	 * null when nullIfMissing is true and "" otherwise.
	 */
	public String retrieveUserAttribute(String name,boolean nullIfMissing)
	{
		if(StringUtilities.isEmpty(name))
			return nullIfMissing ? null : "";
		try
		{
			return retrieveUniqueAttribute(name);
		}
		catch(Exception ex)
		{
		}
		return nullIfMissing ? null : "";
	}
	
	public String retrieveUniqueAttribute(String name) throws Exception
	{
		List<XMLObject> xmlObjs=getAttribute(name).getAttributeValues();
		// Multi-valued attributes are rejected; an attribute with zero values makes get(0) throw
		// IndexOutOfBoundsException instead.
		if(xmlObjs.size()>1)
		{
			SAMLMessage message=new SAMLMessage("error.saml.assertionTooManyAttributes",name);
			throw new APIException(message);
		}
		XMLObject xmlObject=xmlObjs.get(0);
		return xmlObject.getDOM().getTextContent();
	}
	
	/**
	 * Matches names case-insensitively and returns the first match, scanning statements and their
	 * attributes in document order; the found flag ends the outer loop once the inner loop has
	 * broken.
	 */
	private Attribute getAttribute(String name) throws Exception
	{
		boolean found=false;
		Attribute attr=null;
		for(AttributeStatement statement:getAssertion().getAttributeStatements())
		{
			if(found)
				break;
			for(Attribute attribute:statement.getAttributes())
			{
				if(attribute.getName().equalsIgnoreCase(name))
				{
					found=true;
					attr=attribute;
					break;
				}
					
			}
		}
		if(!found)
		{
			SAMLMessage message=new SAMLMessage("error.saml.assertionAttributeNotFound",name);
			throw new APIException(message);
		}
		return attr;
	}

	/**
	 * Treats the raw XML as a standalone Assertion or EncryptedAssertion rather than a Response,
	 * and overwrites the cached assertion with the result; nothing is validated here.
	 */
	public Assertion getWSTrustAssertionFromXML() throws Exception 
	{
		XMLObject xmlObject=convertToXMLOBject(assertionResponseXML);
		boolean isXMLEncrypted=xmlObject instanceof EncryptedAssertion;

		if(assertionEncryptedRequired && !isXMLEncrypted)
		{
			//raise an exception
			SAMLMessage message=new SAMLMessage("error.saml.responseNoEncryptedAssertionsFound");
			throw new APIException(message);
		}

		if(isXMLEncrypted)
			assertion=decryptAssertion((EncryptedAssertion)xmlObject);
		else
			assertion=(Assertion)xmlObject;
		return assertion;
	}

	public Assertion getAssertion() throws Exception
	{
		if(assertion==null)
		{
			if(assertionEncryptedRequired)
				assertion=getEncryptedAssertion();
			else
			{
				try
				{
					// If the plain lookup fails with an APIException (none or too many), the
					// encrypted list is tried. If that also fails, the first error is rethrown, so
					// its message concerns plain assertions. Other exception types propagate at
					// once.
					assertion=getBasicAssertion();
				}
				catch(APIException ex1)
				{
					//try encrypted assertion
					try
					{
						assertion=getEncryptedAssertion();
					}
					catch(APIException ex2)
					{
						//raise original exception
						throw ex1;
					}
				}
			}
		}
		return assertion;
	}

	private Assertion getEncryptedAssertion() throws Exception 
	{
		Response response=getResponse();

		// Exactly one encrypted assertion is accepted; zero and more than one each raise their own
		// message.
		if(response.getEncryptedAssertions().size()>1)
		{
			SAMLMessage message=new SAMLMessage("error.saml.responseTooManyAssertions");
			throw new APIException(message);
		}
		if(response.getEncryptedAssertions().size()==0)
		{
			SAMLMessage message=new SAMLMessage("error.saml.responseNoEncryptedAssertionsFound");
			throw new APIException(message);
		}

		assertion=decryptAssertion(response.getEncryptedAssertions().get(0));
		return assertion;
	}	

	private Assertion decryptAssertion(EncryptedAssertion encryptedAssertion) throws Exception
	{
		Decrypter decrypter=null;
		// Pairs the certificate's public key with the private key, so both constructor arguments
		// must be non-null for any encrypted assertion.
		BasicCredential credential=SecurityHelper.getSimpleCredential(decryptionCertificate.getPublicKey(),decryptionKey);
		StaticKeyInfoCredentialResolver keyResolver=new StaticKeyInfoCredentialResolver(credential);

		// Handles two layouts: an EncryptedKey carried in the EncryptedAssertion itself, or a key
		// found inline under the EncryptedData through InlineEncryptedKeyResolver.
		if(encryptedAssertion.getEncryptedKeys()!=null && encryptedAssertion.getEncryptedKeys().size()>0)
		{
			EncryptedKey encryptedKey=encryptedAssertion.getEncryptedKeys().get(0);
			Decrypter firstLevelDecrypter=new Decrypter(null,keyResolver,null);
			// The private key unwraps the first EncryptedKey; the data's EncryptionMethod
			// algorithm tells decryptKey which kind of symmetric key to build.
			SecretKey secretKey=(SecretKey)firstLevelDecrypter.decryptKey(encryptedKey,encryptedAssertion.getEncryptedData().getEncryptionMethod().getAlgorithm());
			
			BasicCredential symmetricCredential=SecurityHelper.getSimpleCredential(secretKey);
			// The second decrypter uses only the unwrapped symmetric key to decrypt the data.
			decrypter=new Decrypter(new StaticKeyInfoCredentialResolver(symmetricCredential),null,null);
		}
		else
		{
			BasicX509Credential x509Credential=new BasicX509Credential();
			x509Credential.setPrivateKey(decryptionKey);
			decrypter=new Decrypter(null,new StaticKeyInfoCredentialResolver(x509Credential),new InlineEncryptedKeyResolver());
		}
		// The decrypted element is turned into a string and parsed again with convertToXMLOBject
		// before the cast to Assertion.
		return (Assertion)convertToXMLOBject(convertToString(decrypter.decrypt(encryptedAssertion)));		
	}	

	private Assertion getBasicAssertion() throws Exception 
	{
		Response response=getResponse();
		// Exactly one plain assertion is accepted; zero and more than one each raise their own
		// message.
		if(response.getAssertions().size()>1)
		{
			SAMLMessage message=new SAMLMessage("error.saml.responseTooManyAssertions");
			throw new APIException(message);
		}
		if(response.getAssertions().size()==0)
		{
			SAMLMessage message=new SAMLMessage("error.saml.responseNoAssertionsFound");
			throw new APIException(message);
		}

		assertion=response.getAssertions().get(0);
		return assertion;
	}

	private Response getResponse() throws Exception
	{
		// Parsed once per instance; a root element that is not a Response fails the cast with
		// ClassCastException.
		if(response==null)
			response=(Response)convertToXMLOBject(assertionResponseXML);
		return response;
	}

	/**
	 * Builds a new engine on each call. KeyStoreCredentialResolver uses keyPasswordMapping to map
	 * keystore aliases to entry passwords, and the inline resolver reads key info carried inside
	 * the signature.
	 */
	private ExplicitKeySignatureTrustEngine getTrustEngine(KeyStore idpKeyStore,Map<String,String> keyPasswordMapping)
	{
		KeyStoreCredentialResolver resolverCred=new KeyStoreCredentialResolver(idpKeyStore,keyPasswordMapping);
		KeyInfoCredentialResolver resolverKeyInfo=SecurityHelper.buildBasicInlineKeyInfoResolver();
		ExplicitKeySignatureTrustEngine trustEngine=new ExplicitKeySignatureTrustEngine(resolverCred,resolverKeyInfo);
		return trustEngine;
	}

	public String getAssertionID() {
		return assertionID;
	}

	public long getAssertionExpiration() {
		return assertionExpiration;
	}
	
}

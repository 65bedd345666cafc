/*
 * Builds SAML 2.0 AuthnRequest messages as XML strings, either unsigned or signed with an X.509
 * credential, and also signs a plain string. Both buildRequest overloads start from
 * generateAuthnRequest, which fills in the issuer, the NameID policy and the requested
 * authentication context. The signed overload then attaches an enveloped XML signature, marshals
 * and signs before serialising. keySignatureAlgorithm is shared by the XML signature and
 * generateSignature, so both pick the same algorithm for a given key.
 */
package com.evtenia.ga.core.saml;

import com.evtenia.commons.StringUtilities;
import com.evtenia.ga.core.signature.SigningUtil;

import java.security.Key;
import java.security.PrivateKey;
import java.security.cert.X509Certificate;
import java.util.UUID;

import org.joda.time.DateTime;
import org.opensaml.Configuration;
import org.opensaml.common.SAMLObjectBuilder;
import org.opensaml.saml2.core.AuthnContextClassRef;
import org.opensaml.saml2.core.AuthnRequest;
import org.opensaml.saml2.core.Issuer;
import org.opensaml.saml2.core.NameIDPolicy;
import org.opensaml.saml2.core.RequestedAuthnContext;
import org.opensaml.xml.XMLObjectBuilderFactory;
import org.opensaml.xml.io.Marshaller;
import org.opensaml.xml.security.keyinfo.KeyInfoGenerator;
import org.opensaml.xml.security.x509.BasicX509Credential;
import org.opensaml.xml.security.x509.X509KeyInfoGeneratorFactory;
import org.opensaml.xml.signature.Signature;
import org.opensaml.xml.signature.Signer;

public class SAMLRequestWorker extends AbstractSAMLWorker {

  /**
   * Signs the UTF-8 bytes of str; for an RSA key the algorithm is SHA256withRSA.
   */
  public static byte[] generateSignature(X509Certificate cert,
      PrivateKey privateKey, String str) throws Exception {
    // The signature algorithm follows the private key's own type, as the XML signature does.
    return SigningUtil.getSignature(str.getBytes("UTF-8"), privateKey,keySignatureAlgorithm(privateKey));
  }	

  public String buildRequest(String destination,
      String issuerValue,
      String SPNameQualifier,
      String authnRequestURL,
      String nameIDFormat,
      boolean forceAuthn,
      AuthenticationComparisonTypes comparison,
      AuthenticationContextTypes context) throws Exception {
    String ret=null;				
    AuthnRequest request=generateAuthnRequest(destination,issuerValue,
        SPNameQualifier,
        authnRequestURL,
        nameIDFormat,
        forceAuthn,
        comparison,
        context);
    ret=convertToString(request);			
    return(ret);		
  }	

  /**
   * cert is placed in the signature's KeyInfo and privateKey computes the value; the algorithm is
   * chosen from privateKey alone.
   */
  public String buildRequest(String destination,
      String issuerValue,
      String SPNameQualifier,
      String authnRequestURL,
      X509Certificate cert,
      PrivateKey privateKey,
      String nameIDFormat,
      boolean forceAuthn,
      AuthenticationComparisonTypes comparison,
      AuthenticationContextTypes context) throws Exception {
    AuthnRequest request=generateAuthnRequest(destination,
        issuerValue,
        SPNameQualifier,
        authnRequestURL,
        nameIDFormat,
        forceAuthn,
        comparison,
        context);

    BasicX509Credential signingCredential = new BasicX509Credential();
    signingCredential.setEntityCertificate(cert);
    signingCredential.setPrivateKey(privateKey);

    XMLObjectBuilderFactory builderFactory = Configuration.getBuilderFactory();			
    Signature signature=(Signature) builderFactory.getBuilder(Signature.DEFAULT_ELEMENT_NAME).buildObject(Signature.DEFAULT_ELEMENT_NAME);

    X509KeyInfoGeneratorFactory kiFactory=new X509KeyInfoGeneratorFactory();
    kiFactory.setEmitEntityCertificate(true);
    KeyInfoGenerator infoGenerator=kiFactory.newInstance();
    signature.setSigningCredential(signingCredential);						
    signature.setKeyInfo(infoGenerator.generate(signingCredential));
    // The XML signature method follows the private key's own type, with SHA-256 as the digest
    // (SHA-1 for DSA).
    signature.setSignatureAlgorithm(getSignatureAlgorithmURI(keySignatureAlgorithm(privateKey)));
    // Exclusive XML Canonicalization 1.0, without comments.
    signature.setCanonicalizationAlgorithm("http://www.w3.org/2001/10/xml-exc-c14n#");
    request.setSignature(signature);

    // the request must be marshalled before the signature can be computed
    Marshaller marshaller=Configuration.getMarshallerFactory().getMarshaller(request);
    marshaller.marshall(request);

    // Computes the signature value over the marshalled DOM, so it must follow both setSignature
    // and marshall.
    Signer.signObject(signature);

    String ret=convertToString(request);			
    return(ret);				
  }	

  /**
   * Builds a JCA signature name from Key.getAlgorithm(): RSA gives SHA256withRSA, EC gives
   * SHA256withECDSA, and DSA gives SHA1withDSA.
   */
  static String keySignatureAlgorithm(Key key) {
    String alg = key.getAlgorithm();
    // DSA is supported with SHA-1 only.
    if ("DSA".equals(alg))
      return "SHA1withDSA";
    return "SHA256with" + ("EC".equals(alg) ? "ECDSA" : alg);
  }

  private AuthnRequest generateAuthnRequest(String destination,
      String issuerValue,
      String SPNameQualifier,
      String authnRequestURL,
      String nameIDFormat,
      boolean forceAuthn,
      AuthenticationComparisonTypes comparison,
      AuthenticationContextTypes context) throws Exception {
    XMLObjectBuilderFactory builderFactory = Configuration.getBuilderFactory();
    SAMLObjectBuilder<AuthnRequest> builder = (SAMLObjectBuilder<AuthnRequest>) builderFactory
        .getBuilder(AuthnRequest.DEFAULT_ELEMENT_NAME);						
    AuthnRequest request=builder.buildObject();			
    request.setForceAuthn(forceAuthn);
    // IsPassive false lets the IdP interact with the user, for example to show a login page.
    request.setIsPassive(false);
    request.setIssueInstant(new DateTime());				
    request.setDestination(destination);
    // Asks for the response to be sent over HTTP-POST to authnRequestURL.
    request.setProtocolBinding("urn:oasis:names:tc:SAML:2.0:bindings:HTTP-POST");
    request.setAssertionConsumerServiceURL(authnRequestURL);
    // The underscore prefix keeps the ID a valid XML ID, which may not start with a digit as a
    // UUID can.
    request.setID("_"+ UUID.randomUUID().toString());

    SAMLObjectBuilder<Issuer> issuerBuilder=(SAMLObjectBuilder<Issuer>)builderFactory
        .getBuilder(Issuer.DEFAULT_ELEMENT_NAME);
    Issuer issuer=issuerBuilder.buildObject();
    issuer.setValue(issuerValue);				
    request.setIssuer(issuer);

    NameIDPolicy policy=((SAMLObjectBuilder<NameIDPolicy>)builderFactory
        .getBuilder(NameIDPolicy.DEFAULT_ELEMENT_NAME)).buildObject();				
    // SPNameQualifier is set only when StringUtilities.isNotEmpty accepts it; otherwise the
    // attribute is omitted.
    if (StringUtilities.isNotEmpty(SPNameQualifier)) {
      policy.setSPNameQualifier(SPNameQualifier);
    }
    // AllowCreate lets the IdP create a new identifier for the user in the requested format.
    policy.setAllowCreate(true);			
    policy.setFormat(nameIDFormat);
    request.setNameIDPolicy(policy);				

    RequestedAuthnContext authnContext=((SAMLObjectBuilder<RequestedAuthnContext>)builderFactory
        .getBuilder(RequestedAuthnContext.DEFAULT_ELEMENT_NAME)).buildObject();
    // One class reference is sent with the chosen comparison; for example, minimum lets the IdP
    // use that context or a stronger one.
    authnContext.setComparison(comparison.getComparisonType());
    AuthnContextClassRef contextRef=((SAMLObjectBuilder<AuthnContextClassRef>)builderFactory
        .getBuilder(AuthnContextClassRef.DEFAULT_ELEMENT_NAME)).buildObject();
    contextRef.setAuthnContextClassRef(context.getContext());
    authnContext.getAuthnContextClassRefs().add(contextRef);
    request.setRequestedAuthnContext(authnContext);

    return(request);			
  }		
}

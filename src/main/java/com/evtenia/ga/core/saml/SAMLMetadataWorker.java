/*
 * Reads an identity provider's SAML 2.0 metadata into an IdentityProviderMetadata, and writes
 * service provider metadata as an XML string. Parsing turns the stream into an EntityDescriptor.
 * Each private helper then looks up the IDP SSO role again through getDefaultIdentityProvider and
 * reads one fact from it: the SAML 2.0 protocol support, the POST and Redirect single sign-on
 * bindings with their locations, or a signing certificate. Building goes the other way.
 * buildBaseSPMetadata makes the SP SSO role with one NameID format and one POST assertion consumer
 * service, and buildSPMetadata adds key descriptors for the given certificate and wraps the role
 * in an EntityDescriptor. Both directions use OpenSAML's global Configuration builder factory and
 * the serialisation helpers of AbstractSAMLWorker.
 */
package com.evtenia.ga.core.saml;

import com.evtenia.dpa.crypto.x509.KeyStoreManager;
import com.evtenia.ga.core.saml.exception.InvalidMetadataFileException;

import java.io.InputStream;
import java.security.cert.X509Certificate;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;

import org.opensaml.Configuration;
import org.opensaml.common.SAMLObjectBuilder;
import org.opensaml.saml2.metadata.AssertionConsumerService;
import org.opensaml.saml2.metadata.EntityDescriptor;
import org.opensaml.saml2.metadata.IDPSSODescriptor;
import org.opensaml.saml2.metadata.KeyDescriptor;
import org.opensaml.saml2.metadata.NameIDFormat;
import org.opensaml.saml2.metadata.RoleDescriptor;
import org.opensaml.saml2.metadata.SPSSODescriptor;
import org.opensaml.saml2.metadata.SingleSignOnService;
import org.opensaml.xml.XMLObjectBuilderFactory;
import org.opensaml.xml.security.credential.UsageType;
import org.opensaml.xml.security.keyinfo.KeyInfoGenerator;
import org.opensaml.xml.security.x509.BasicX509Credential;
import org.opensaml.xml.security.x509.X509KeyInfoGeneratorFactory;
import org.opensaml.xml.signature.KeyInfo;
import org.opensaml.xml.signature.X509Data;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class SAMLMetadataWorker extends AbstractSAMLWorker {
  private static final Logger LOGGER=LoggerFactory.getLogger(SAMLMetadataWorker.class);  
  
  /**
   * Throws InvalidMetadataFileException, with text localised for locale, when the stream is not an
   * EntityDescriptor or has no IDP SSO role; a missing or unreadable certificate only logs a
   * warning.
   */
  public IdentityProviderMetadata parseIdentityProviderMetadata(InputStream isStream,
      Locale locale) throws InvalidMetadataFileException {		
    IdentityProviderMetadata metadata=new IdentityProviderMetadata();
    EntityDescriptor entityDescriptor = null;

    try {
      // Any failure is reported as the same localised error, including a ClassCastException when
      // the root element is some other SAML object, and the cause is not kept.
      entityDescriptor=(EntityDescriptor)convertToXMLOBject(isStream);
    }catch(Exception e) {
      throw new InvalidMetadataFileException(
        SAMLMessage.getString(locale, "error.saml.invalid.metadata"));		
    }

    metadata.setId(getEntityID(entityDescriptor));
    // This check must come before the binding lookups: it throws when no IDPSSODescriptor exists,
    // while the later helpers use the descriptor without a null check.
    metadata.setProtocolVersionSupported(isVersionSupported(entityDescriptor,
        "urn:oasis:names:tc:SAML:2.0:protocol",locale));
    metadata.setHttpPostSupported(isHTTPPostBindingSupported(entityDescriptor));
    metadata.setHttpPostURL(getHTTPPostURL(entityDescriptor));
    metadata.setHttpRedirectSupported(isHTTPRedirectBindingSupported(entityDescriptor));
    metadata.setHttpRedirectURL(getHTTPRedirectURL(entityDescriptor));
    // The certificate is optional: any exception here is logged and the certificate is left unset,
    // and when no certificate parses the setter receives null.
    try {
      metadata.setCertificate(getCertificate(entityDescriptor));
    } catch (Exception e) {
      String msg=SAMLSystemMessages.getString("warn.saml.metadata.certificate.notfound");
      LOGGER.warn(msg,e);		
    }
    
    return(metadata);		
  }	
  
  private String getEntityID(EntityDescriptor entityDescriptor) {
    return entityDescriptor.getEntityID();
  }	
  
  /**
   * Delegates to OpenSAML's protocolSupportEnumeration check on the IDP role; the caller passes
   * the SAML 2.0 protocol URI.
   */
  private boolean isVersionSupported(EntityDescriptor entityDescriptor,String protocolURI,Locale locale) throws InvalidMetadataFileException {
    boolean ret=false;
    IDPSSODescriptor idpDescriptor=getDefaultIdentityProvider(entityDescriptor);
    if (idpDescriptor==null) {
      throw new InvalidMetadataFileException(
          SAMLMessage.getString(locale,"error.saml.invalid.metadata.noidp"));				
    }
    
    ret=idpDescriptor.isSupportedProtocol(protocolURI);
    return(ret);		
  }	
  
  /**
   * Scans the single sign-on services in document order and stops at the first whose binding
   * equals the Redirect format; an empty list gives false.
   */
  private boolean isHTTPRedirectBindingSupported(EntityDescriptor entityDescriptor) {
    boolean ret=false;
    IDPSSODescriptor idpDescriptor=getDefaultIdentityProvider(entityDescriptor);
    List<SingleSignOnService> listSingleSignOnService=idpDescriptor.getSingleSignOnServices();
    Iterator<SingleSignOnService> iterator=listSingleSignOnService.iterator();
    String binding=SingleSignOnSettings.FlowBinding.HTTP_REDIRECT.getFormat();
    while(iterator.hasNext()) {
      SingleSignOnService service=iterator.next();
      if (service.getBinding().equals(binding)) {
        ret=true;
        break;				
      }			
    }
    return(ret);		
  }
  
  /**
   * Same scan as the Redirect check, but against the POST binding format.
   */
  private boolean isHTTPPostBindingSupported(EntityDescriptor entityDescriptor) {
    boolean ret=false;
    IDPSSODescriptor defaultIdentityProviderDescriptor=getDefaultIdentityProvider(entityDescriptor);
    List<SingleSignOnService> listSingleSignOnService=defaultIdentityProviderDescriptor.getSingleSignOnServices();
    Iterator<SingleSignOnService> iterator=listSingleSignOnService.iterator();
    String binding=SingleSignOnSettings.FlowBinding.HTTP_POST.getFormat();
    while(iterator.hasNext()) {
      SingleSignOnService service=iterator.next();
      if (service.getBinding().equals(binding)) {
        ret=true;
        break;				
      }			
    }
    return(ret);		
  }	
  
  /**
   * Returns the location of the first Redirect service, or an empty string rather than null when
   * there is none, so callers must test for emptiness.
   */
  private String getHTTPRedirectURL(EntityDescriptor entityDescriptor) {
    String ret="";
    IDPSSODescriptor defaultIdentityProviderDescriptor=getDefaultIdentityProvider(entityDescriptor);
    List<SingleSignOnService> listSingleSignOnService=defaultIdentityProviderDescriptor.getSingleSignOnServices();
    Iterator<SingleSignOnService> iterator=listSingleSignOnService.iterator();
    String binding=SingleSignOnSettings.FlowBinding.HTTP_REDIRECT.getFormat();
    while(iterator.hasNext()) {
      SingleSignOnService service=iterator.next();
      if (service.getBinding().equals(binding)) {
        ret=service.getLocation();
        break;				
      }			
    }
    return(ret);		
  }		
  
  /**
   * POST counterpart of getHTTPRedirectURL, with the same empty-string default.
   */
  private String getHTTPPostURL(EntityDescriptor entityDescriptor) {
    String ret="";
    IDPSSODescriptor defaultIdentityProviderDescriptor=getDefaultIdentityProvider(entityDescriptor);
    List<SingleSignOnService> listSingleSignOnService=defaultIdentityProviderDescriptor.getSingleSignOnServices();
    Iterator<SingleSignOnService> iterator=listSingleSignOnService.iterator();
    String binding=SingleSignOnSettings.FlowBinding.HTTP_POST.getFormat();
    while(iterator.hasNext()) {
      SingleSignOnService service=iterator.next();
      if (service.getBinding().equals(binding)) {
        ret=service.getLocation();
        break;				
      }			
    }
    return(ret);		
  }	
  
  /**
   * Walks every KeyDescriptor of the IDP role whatever its use, then every X509Data and
   * certificate element inside it, and parses each base64 value as PEM. The break leaves only the
   * innermost loop, so within one X509Data the first element that yields a certificate is taken,
   * but a later X509Data that also yields one replaces it; null means nothing parsed.
   */
  private X509Certificate getCertificate(EntityDescriptor entityDescriptor) throws Exception {
    IDPSSODescriptor defaultIdentityProviderDescriptor=getDefaultIdentityProvider(entityDescriptor);
    X509Certificate ret=null;
    List<KeyDescriptor> listKey=defaultIdentityProviderDescriptor.getKeyDescriptors();
    Iterator<KeyDescriptor> iterator=listKey.iterator();
    while(iterator.hasNext()) {
      KeyDescriptor descriptor=iterator.next();
      KeyInfo keyInfo=descriptor.getKeyInfo();
      List<X509Data> listX509Data=keyInfo.getX509Datas();
      Iterator<X509Data> iteratorX509Data=listX509Data.iterator();
      while(iteratorX509Data.hasNext()) {
        X509Data x50data=iteratorX509Data.next();
        List<org.opensaml.xml.signature.X509Certificate> listX509Certificate=x50data.getX509Certificates();
        Iterator<org.opensaml.xml.signature.X509Certificate> iteratorXCertificate=listX509Certificate.iterator();
        while(iteratorXCertificate.hasNext()) {
          org.opensaml.xml.signature.X509Certificate x509Certificate=iteratorXCertificate.next();
          String content=x509Certificate.getValue();
          // wrap the base64 certificate value in PEM armor so it can be parsed
          StringBuffer buffer=new StringBuffer();
          buffer
          .append("-----BEGIN CERTIFICATE-----\n")
          .append(content)
          .append("\n-----END CERTIFICATE-----");
          // Only one PEM block is built, so only the first certificate of the returned list is
          // used; an empty list moves on to the next element.
          List<X509Certificate> listCertificate= KeyStoreManager.getX509CertificatesFromPEM(buffer.toString());
          if (listCertificate.size()>0) {
            ret=listCertificate.get(0);
            break;						
          }										
        }				
      }
    }
    return(ret);
  }	
  
  
  /**
   * There is no break, so when an entity has several IDP SSO roles the last one in the list is
   * returned; the result is null when there is none, as for an SP-only entity.
   */
  private IDPSSODescriptor getDefaultIdentityProvider(EntityDescriptor entityDescriptor) {
    IDPSSODescriptor ret=null;
    List<RoleDescriptor> listRoleDescriptor=entityDescriptor.getRoleDescriptors();		
    Iterator<RoleDescriptor> iterator=listRoleDescriptor.iterator();
    while(iterator.hasNext()) {
      RoleDescriptor roleDescriptor=iterator.next();
      if (roleDescriptor instanceof IDPSSODescriptor) {
        ret=(IDPSSODescriptor)roleDescriptor;				
      }
    }
    return(ret);
  }		
  
  /**
   * publicKey goes into KeyInfo as an X509Certificate element. encryption adds a key descriptor
   * with use encryption; ssl marks AuthnRequestsSigned and adds a signing key descriptor with the
   * same certificate. With both true the role lists two descriptors, encryption first; with both
   * false it has none.
   */
  public String buildSPMetadata(String entityID,X509Certificate publicKey,
      String nameIDFormat,
      String organization,
      boolean encryption,
      boolean ssl,
      boolean signed,
      String signURL) throws Exception {
    String ret=null;
    XMLObjectBuilderFactory builderFactory = Configuration.getBuilderFactory();
    EntityDescriptor ed = ((SAMLObjectBuilder<EntityDescriptor>) builderFactory
        .getBuilder(EntityDescriptor.DEFAULT_ELEMENT_NAME)).buildObject();
    ed.setEntityID(entityID);			
    SPSSODescriptor spDescriptor=buildBaseSPMetadata(entityID,nameIDFormat,organization,signURL,signed);
    BasicX509Credential credCertEncrypt=new BasicX509Credential();
    credCertEncrypt.setEntityCertificate(publicKey);
    X509KeyInfoGeneratorFactory kiFactory=new X509KeyInfoGeneratorFactory();
    // X509KeyInfoGeneratorFactory leaves this off by default, and then the generator would not put
    // the certificate itself into KeyInfo.
    kiFactory.setEmitEntityCertificate(true);
    KeyInfoGenerator infoGenerator=kiFactory.newInstance();
    SAMLObjectBuilder<KeyDescriptor> keyDescriptorBuilder = (SAMLObjectBuilder<KeyDescriptor>) builderFactory
        .getBuilder(KeyDescriptor.DEFAULT_ELEMENT_NAME);			
    if (encryption) {				
      KeyDescriptor keyDescriptor = keyDescriptorBuilder.buildObject();
      keyDescriptor.setUse(UsageType.ENCRYPTION);
      // Each descriptor gets its own KeyInfo from a separate generate call, since an OpenSAML XML
      // object can belong to only one parent.
      keyDescriptor.setKeyInfo(infoGenerator.generate(credCertEncrypt));
      spDescriptor.getKeyDescriptors().add(keyDescriptor);
    }
    if (ssl) {
      spDescriptor.setAuthnRequestsSigned(true);				
      KeyDescriptor keyDescriptor = keyDescriptorBuilder.buildObject();
      keyDescriptor.setUse(UsageType.SIGNING);
      keyDescriptor.setKeyInfo(infoGenerator.generate(credCertEncrypt));
      spDescriptor.getKeyDescriptors().add(keyDescriptor);			
    }
    ed.getRoleDescriptors().add(spDescriptor);
    // The entity descriptor carries only the SP role, and the result is its serialised XML.
    ret=convertToString(ed);
    return(ret);			
  }
  
  /**
   * Builds the SP role: signed sets WantAssertionsSigned, nameIDFormat becomes the only
   * NameIDFormat, and signURL becomes the location of the only assertion consumer service.
   */
  private SPSSODescriptor buildBaseSPMetadata(String entityID,
      String nameIDFormat,
      String organization,
      String signURL,
      boolean signed) throws Exception {
    XMLObjectBuilderFactory builderFactory = Configuration.getBuilderFactory();
    SPSSODescriptor spDescriptor=((SAMLObjectBuilder<SPSSODescriptor>) builderFactory
        .getBuilder(SPSSODescriptor.DEFAULT_ELEMENT_NAME)).buildObject();
    spDescriptor.setWantAssertionsSigned(signed);
    NameIDFormat nameid=((SAMLObjectBuilder<NameIDFormat>)builderFactory
        .getBuilder(NameIDFormat.DEFAULT_ELEMENT_NAME)).buildObject();
    nameid.setFormat(nameIDFormat);
    spDescriptor.getNameIDFormats().add(nameid);
    AssertionConsumerService service=((SAMLObjectBuilder<AssertionConsumerService>)builderFactory
        .getBuilder(AssertionConsumerService.DEFAULT_ELEMENT_NAME)).buildObject();
    // Index 0 with POST binding: this is the endpoint the IdP posts its responses to.
    service.setIndex(0);
    service.setBinding(SingleSignOnSettings.FlowBinding.HTTP_POST.getFormat());
    service.setLocation(signURL);
    spDescriptor.getAssertionConsumerServices().add(service);
    // Without this entry, the role's protocolSupportEnumeration would not name SAML 2.0.
    spDescriptor.addSupportedProtocol("urn:oasis:names:tc:SAML:2.0:protocol");
    return(spDescriptor);
  }	
}

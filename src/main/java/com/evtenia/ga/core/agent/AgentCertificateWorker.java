/*
 * Builds and signs the X.509 certificates used between the agent server and its agents, using
 * Bouncy Castle builders together with X509Utilities. Each certificate is made in two steps.
 * First, createCertificate produces a template from a CertificateInfo and a key pair. Then
 * applyCertificateAuthorityReply issues the real certificate signed with the CA private key,
 * taking the subject from the template and the public key from its CSR. getAgentServerCertificates
 * loads the stored CA and server material, which supplies the CA key for agent certificates.
 */
package com.evtenia.ga.core.agent;

import com.evtenia.commons.CollectionsUtilities;
import com.evtenia.commons.crypto.AsymmetricKeyType;
import com.evtenia.commons.crypto.CryptoException;
import com.evtenia.dpa.crypto.AsymmetricKeyPairGenerator;
import com.evtenia.dpa.dao.DAOException;
import com.evtenia.dpa.util.SystemInfo;
import com.evtenia.ga.data.db.setting.SettingDAO;
import com.evtenia.ga.data.db.setting.SettingObjectDAO;
import com.evtenia.ga.data.db.setting.SettingObjectVO;
import com.evtenia.security.crypto.x509.CertificateInfo;
import com.evtenia.security.crypto.x509.ExtendedKeyUsageTypes;
import com.evtenia.security.crypto.x509.SignatureAlgorithm;
import com.evtenia.security.crypto.x509.X509Utilities;

import java.io.IOException;
import java.math.BigInteger;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.KeyFactory;
import java.security.KeyPair;
import java.security.NoSuchAlgorithmException;
import java.security.NoSuchProviderException;
import java.security.PrivateKey;
import java.security.PublicKey;
import java.security.SignatureException;
import java.security.cert.CertificateEncodingException;
import java.security.cert.CertificateException;
import java.security.cert.CertificateParsingException;
import java.security.cert.X509Certificate;
import java.security.spec.InvalidKeySpecException;
import java.security.spec.X509EncodedKeySpec;
import java.sql.Connection;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import org.bouncycastle.asn1.x509.AuthorityKeyIdentifier;
import org.bouncycastle.asn1.x509.Extension;
import org.bouncycastle.asn1.x509.SubjectKeyIdentifier;
import org.bouncycastle.cert.X509CertificateHolder;
import org.bouncycastle.cert.X509v3CertificateBuilder;
import org.bouncycastle.cert.jcajce.JcaX509CertificateConverter;
import org.bouncycastle.cert.jcajce.JcaX509ExtensionUtils;
import org.bouncycastle.cert.jcajce.JcaX509v3CertificateBuilder;
import org.bouncycastle.operator.ContentSigner;
import org.bouncycastle.operator.OperatorCreationException;
import org.bouncycastle.operator.jcajce.JcaContentSignerBuilder;
import org.bouncycastle.pkcs.PKCS10CertificationRequest;

public class AgentCertificateWorker {

    /**
     * Reads, on the caller's connection, every setting object under agent.certs. and the managed
     * flag. Boolean.parseBoolean yields false when the flag is missing or is anything other than
     * "true", ignoring case.
     */
    protected static AgentServerCertificates getAgentServerCertificates(Connection c) throws DAOException,
                                                                                             CertificateException,
                                                                                             InvalidKeySpecException,
                                                                                             NoSuchAlgorithmException {

        List<SettingObjectVO> objs = SettingObjectDAO.getSettingObjects(c, "agent.certs.%");
        boolean isManaged = Boolean.parseBoolean(SettingDAO.getSetting(c, "agent.certs.managed"));
        return new AgentServerCertificates(objs, isManaged);
    }

    /**
     * Creates a new identity for one agent: a fresh 4096-bit RSA key pair and a certificate signed
     * by the stored CA for 50 years. Only the private key and the signed certificate are returned;
     * the public key travels inside the certificate.
     */
    protected static RegistrationKeys createAgentRegistrationKeys(AgentServerCertificates certs,
                                                                  String agentInternalName) throws CryptoException,
                                                                                                   NoSuchAlgorithmException,
                                                                                                   InvalidAlgorithmParameterException,
                                                                                                   NoSuchProviderException,
                                                                                                   InvalidKeyException,
                                                                                                   SignatureException,
                                                                                                   CertificateParsingException,
                                                                                                   IOException,
                                                                                                   OperatorCreationException,
                                                                                                   CertificateEncodingException {

        RegistrationKeys keys = new RegistrationKeys();

        //Agent keys
        KeyPair keyPair = AsymmetricKeyPairGenerator.generate(AsymmetricKeyType.RSA, 4096);

        //Create the agent certificate
        X509Certificate agentCert = createAgentCertificate(keyPair, agentInternalName);

        PKCS10CertificationRequest csr = X509Utilities.generateCSR(agentCert, keyPair.getPrivate(),
                                                                   SystemInfo.getProviderName());

        //Sign the agent certificate with the root CA certificate
        X509Certificate signedAgentCert = AgentCertificateWorker.applyCertificateAuthorityReply(certs.getCertificateAuthorityPrivateKey(),
                                                                                                certs.getCertificateAuthorityCertificate(),
                                                                                                agentCert, csr, 50);

        keys.setPrivateKey(keyPair.getPrivate());
        keys.setCertificate(signedAgentCert);
        return keys;
    }

    /**
     * Template for an agent certificate. The common name embeds the given internal name. The
     * client extended key usage is set here so applyCertificateAuthorityReply copies it into the
     * issued certificate.
     */
    protected static X509Certificate createAgentCertificate(KeyPair agentKeys,
                                                            String agentInternalName) throws CryptoException {

        //Agent certificate properties
        CertificateInfo info = null;
        info = new CertificateInfo();
        info.getSubjectDN().setCountry("US");
        info.getSubjectDN().setCommonName("GoAnywhere MFT Agent - " + agentInternalName);
        info.getSubjectDN().setEmail("");
        info.getSubjectDN().setLocality("");
        info.getSubjectDN().setOrganization("GoAnywhere.com");
        info.getSubjectDN().setOrganizationUnit("GoAnywhere Agent");
        info.getSubjectDN().setState("");
        Calendar end = Calendar.getInstance();
        end.add(Calendar.YEAR, 50);
        info.setValidUntil(end.getTime());
        info.setSignatureAlgorithm(SignatureAlgorithm.SHA512_WITH_RSA);
        info.setExtendedKeyUsages(Arrays.asList(ExtendedKeyUsageTypes.CLIENT));

        //Create agent certificate
        X509Certificate agentCert = AgentCertificateWorker.createCertificate(info, agentKeys,
                                                                             X509Utilities.generateSerialNumber(),
                                                                             false);
        return agentCert;
    }

    /**
     * Sets the start date on the passed CertificateInfo to now, so the caller's object is changed,
     * then generates a version 3 certificate with the system provider. ca is passed straight to
     * generateV3Certificate; only the root CA path passes true. Any Throwable, errors included, is
     * wrapped in CryptoException with its message.
     */
    public static X509Certificate createCertificate(CertificateInfo info, KeyPair certKeys, BigInteger certSerialNumber,
                                                    boolean ca) throws CryptoException {

        try {
            info.setValidFrom(new Date());

            X509Certificate cert = X509Utilities.generateV3Certificate(certKeys, info, certSerialNumber,
                                                                       SystemInfo.getProviderName(), ca);
            return cert;
        } catch (Throwable e) {
            throw new CryptoException(e.getMessage(), e);
        }
    }

    /**
     * Issues a certificate signed by caKey, with the issuer name from caCert, the subject name
     * from csrCert and the public key from the CSR. It is valid from now for validity whole years;
     * for example, validity 3 gives an end date three calendar years after the current date.
     */
    public static X509Certificate applyCertificateAuthorityReply(PrivateKey caKey, X509Certificate caCert,
                                                                 X509Certificate csrCert,
                                                                 PKCS10CertificationRequest csr,
                                                                 int validity) throws CryptoException,
                                                                                      OperatorCreationException {

        X509CertificateHolder x509CertificateHolder = null;

        try {
            Calendar start = Calendar.getInstance();
            Calendar end = Calendar.getInstance();
            end.add(Calendar.YEAR, validity);

            BigInteger serial = BigInteger.valueOf(System.currentTimeMillis());

            // The key is rebuilt through an RSA KeyFactory, so a CSR holding a non-RSA key fails
            // with InvalidKeySpecException, which is wrapped in CryptoException below.
            KeyFactory keyFac = KeyFactory.getInstance("RSA");
            X509EncodedKeySpec pubKeySpec = new X509EncodedKeySpec(csr.getSubjectPublicKeyInfo().getEncoded());
            PublicKey pKey = keyFac.generatePublic(pubKeySpec);

            // Names come from the DER encodings, so the issuer name matches the CA certificate's
            // subject exactly.
            X509CertificateHolder issuerHolder = new X509CertificateHolder(caCert.getEncoded());
            X509CertificateHolder subjectHolder = new X509CertificateHolder(csrCert.getEncoded());
            X509v3CertificateBuilder certBuilder = new JcaX509v3CertificateBuilder(issuerHolder.getSubject(), serial,
                                                                                   start.getTime(), end.getTime(),
                                                                                   subjectHolder.getSubject(), pKey);

            // These identifiers are derived from the CA certificate and the requested public key.
            JcaX509ExtensionUtils extUtils = new JcaX509ExtensionUtils();
            // Both identifier extensions are added as non-critical and let a verifier match this
            // certificate to the CA key and to its own key.
            AuthorityKeyIdentifier authorityKeyId = extUtils.createAuthorityKeyIdentifier(caCert);
            SubjectKeyIdentifier subjectKeyId = extUtils.createSubjectKeyIdentifier(pKey);
            certBuilder.addExtension(Extension.authorityKeyIdentifier, false, authorityKeyId);
            certBuilder.addExtension(Extension.subjectKeyIdentifier, false, subjectKeyId);
            // Alternative names and extended key usages are copied only when the template has any;
            // agent templates carry the client usage, so it comes through. A parsing failure here
            // is a CertificateException and ends up wrapped.
            if (CollectionsUtilities.isNotEmpty(csrCert.getSubjectAlternativeNames())) {
                certBuilder.addExtension(Extension.subjectAlternativeName, false,
                                         X509Utilities.getSubjectAlternativeNames(csrCert.getSubjectAlternativeNames()));
            }

            if (CollectionsUtilities.isNotEmpty(csrCert.getExtendedKeyUsage())) {
                certBuilder.addExtension(Extension.extendedKeyUsage, false,
                                         X509Utilities.getExtendedKeyUsage(csrCert.getExtendedKeyUsage()));
            }

            // The signature is always SHA-512 with RSA, whatever the template used, so caKey must
            // be an RSA private key.
            JcaContentSignerBuilder sigGen = new JcaContentSignerBuilder(SignatureAlgorithm.SHA512_WITH_RSA.getValue());
            sigGen.setProvider(SystemInfo.getProviderName());
            ContentSigner contentSigner = sigGen.build(caKey);

            x509CertificateHolder = certBuilder.build(contentSigner);
            JcaX509CertificateConverter x509Converter = new JcaX509CertificateConverter();
            x509Converter.setProvider(SystemInfo.getProviderName());
            // Converts the Bouncy Castle holder into a standard X509Certificate through the system
            // provider.
            return x509Converter.getCertificate(x509CertificateHolder);
        } catch (IllegalStateException | NoSuchAlgorithmException | CertificateException | IOException
                                       | InvalidKeySpecException e) {
            // OperatorCreationException from building the signer is not in this list, so it
            // reaches the caller directly, as declared.
            throw new CryptoException(e.getMessage(), e);
        }
    }
}

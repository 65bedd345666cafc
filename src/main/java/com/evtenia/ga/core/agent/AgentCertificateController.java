/*
 * Maintains the agent server's certificate set and stores it as setting objects under the
 * agent.certs. prefix. The set holds a root CA key pair and certificate, plus a server key pair
 * and a server certificate signed by that CA. verifyAgentServerCertificates creates the whole set
 * when none is stored. When the set is flagged as managed, it re-signs the server certificate once
 * that certificate would expire within a year. saveAgentServerCertificate replaces the server keys
 * and certificate with an imported pair, re-signs it with the stored CA, and clears the managed
 * flag. AgentCertificateWorker does the certificate building and signing.
 */
package com.evtenia.ga.core.agent;

import com.evtenia.commons.crypto.AsymmetricKeyType;
import com.evtenia.commons.crypto.CryptoException;
import com.evtenia.dpa.crypto.AsymmetricKeyPairGenerator;
import com.evtenia.dpa.dao.DAOException;
import com.evtenia.dpa.dao.SettingVO;
import com.evtenia.dpa.dao.rdbms.RDBMSDataSource;
import com.evtenia.dpa.system.SystemWorkerDispatcher;
import com.evtenia.dpa.util.SystemInfo;
import com.evtenia.ga.core.kms.key.cert.CertificateKeyUtilities;
import com.evtenia.ga.data.db.kms.cert.CertificateKeyVO;
import com.evtenia.ga.data.db.setting.SettingDAO;
import com.evtenia.ga.data.db.setting.SettingObjectDAO;
import com.evtenia.ga.data.db.setting.SettingObjectVO;
import com.evtenia.security.crypto.x509.CertificateInfo;
import com.evtenia.security.crypto.x509.SignatureAlgorithm;
import com.evtenia.security.crypto.x509.X509Utilities;

import java.io.IOException;
import java.math.BigInteger;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.KeyPair;
import java.security.NoSuchAlgorithmException;
import java.security.NoSuchProviderException;
import java.security.PrivateKey;
import java.security.PublicKey;
import java.security.SignatureException;
import java.security.cert.CertificateEncodingException;
import java.security.cert.CertificateException;
import java.security.cert.CertificateExpiredException;
import java.security.cert.CertificateParsingException;
import java.security.cert.X509Certificate;
import java.security.spec.InvalidKeySpecException;
import java.sql.Connection;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;

import org.bouncycastle.operator.OperatorCreationException;
import org.bouncycastle.pkcs.PKCS10CertificationRequest;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Stateless: every member is static, and each method that touches the database either receives the
 * caller's connection or opens and closes its own.
 */
public class AgentCertificateController {

    private static final Logger LOGGER = LoggerFactory.getLogger(AgentCertificateController.class);

    /**
     * The caller owns the connection; nothing is opened, committed or closed here.
     */
    protected static AgentServerCertificates getAgentServerCertificates(Connection c) throws DAOException,
                                                                                             CertificateException,
                                                                                             InvalidKeySpecException,
                                                                                             NoSuchAlgorithmException {

        return AgentCertificateWorker.getAgentServerCertificates(c);
    }

    /**
     * Opens its own connection for the lookup and closes it in the finally block, whether the load
     * succeeds or throws.
     */
    protected static AgentServerCertificates getAgentServerCertificates() throws DAOException, CertificateException,
                                                                                 InvalidKeySpecException,
                                                                                 NoSuchAlgorithmException {

        Connection c = null;
        try {
            c = RDBMSDataSource.getConnection();
            return getAgentServerCertificates(c);
        } finally {
            RDBMSDataSource.closeConnection(c);
        }
    }

    /**
     * Ensures a usable certificate set exists, with three cases. If no objects are stored, a full
     * new set is generated and saved. If objects are stored and managed, the server certificate is
     * checked one year ahead and rotated if needed. If objects are stored but not managed, nothing
     * is changed.
     */
    protected static void verifyAgentServerCertificates() throws DAOException, CertificateEncodingException,
                                                                 InvalidKeyException, InvalidKeySpecException,
                                                                 CertificateException, NoSuchAlgorithmException,
                                                                 InvalidAlgorithmParameterException,
                                                                 NoSuchProviderException, SignatureException,
                                                                 CryptoException, CertificateParsingException,
                                                                 IOException, OperatorCreationException {

        Connection c = null;
        try {
            c = RDBMSDataSource.getConnection(false);
            // The pattern selects every stored certificate object, so any one of them being
            // present counts as an existing set.
            List<SettingObjectVO> objs = SettingObjectDAO.getSettingObjects(c, "agent.certs.%");

            //Check if the agent certificates are being managed or they have been provided
            boolean isManaged = Boolean.parseBoolean(SettingDAO.getSetting(c, "agent.certs.managed"));

            // The managed flag is not consulted in this branch: when nothing is stored, a
            // brand-new set is always generated.
            if (objs.size() < 1) {
                //No agent certificates found, create the root CA and server certificates
                SettingObjectDAO.save(c, buildServerCertificates().getSettingObjects());
            } else {
                if (isManaged) {
                    AgentServerCertificates cert = new AgentServerCertificates(objs, isManaged);
                    // checkValidity against a date one year ahead throws
                    // CertificateExpiredException if the certificate ends before that date. For
                    // example, a server certificate signed for 3 years is rotated on the first
                    // check made after roughly its second year.
                    Calendar c1 = Calendar.getInstance();
                    c1.add(Calendar.YEAR, 1);
                    // CertificateNotYetValidException is a CertificateException, so that outcome
                    // goes to the outer handler, which rolls back instead of rotating.
                    try {
                        //Check to see if server certificate is about to expire in the next year
                        cert.getServerCertificate().checkValidity(c1.getTime());
                    } catch (CertificateExpiredException e) {
                        //Certificate is about to expire, create a new server certificate
                        List<SettingObjectVO> objsToSave = rotateServerCertificate(cert);
                        // Only the server certificate entry is saved, so the stored CA material
                        // and the server keys stay as they were.
                        SettingObjectDAO.save(c, objsToSave);
                    }
                }
            }
            // The commit comes only after generation or rotation has succeeded, so the new objects
            // are committed together.
            RDBMSDataSource.commit(c);
        } catch (DAOException | CertificateException | InvalidKeySpecException e) {
            // The rollback covers DAO, certificate and key-spec failures; the same exception is
            // then rethrown unchanged.
            RDBMSDataSource.rollback(c);
            throw e;
        } finally {
            RDBMSDataSource.closeConnection(c);
        }
    }

    /**
     * Renews only the server certificate. It reuses the existing server key pair, builds a fresh
     * template from it, and has the stored CA sign it for 3 years. The passed object is updated in
     * place. The returned list holds just the encoded certificate, which overwrites the stored
     * entry.
     */
    private static List<SettingObjectVO> rotateServerCertificate(AgentServerCertificates agentCerts) throws OperatorCreationException,
                                                                                                            CryptoException,
                                                                                                            InvalidKeyException,
                                                                                                            CertificateParsingException,
                                                                                                            CertificateEncodingException,
                                                                                                            NoSuchAlgorithmException,
                                                                                                            NoSuchProviderException,
                                                                                                            SignatureException,
                                                                                                            IOException {

        LOGGER.info(AgentMessages.getSystemString("info.rotateAgentCertificate"));

        //Prepare data to create the agent server certificate using existing keys
        KeyPair pair = new KeyPair(agentCerts.getServerPublicKey(), agentCerts.getServerPrivateKey());

        //Create the agent server certificate
        X509Certificate serverCert = createServerCertificate(pair);

        // The CSR carries the existing server public key, which becomes the key of the signed
        // certificate; the subject name comes from the template.
        PKCS10CertificationRequest csr = X509Utilities.generateCSR(serverCert, agentCerts.getServerPrivateKey(),
                                                                   SystemInfo.getProviderName());

        //Sign the agent server certificate with the root CA certificate
        X509Certificate signedServerCert = AgentCertificateWorker.applyCertificateAuthorityReply(agentCerts.getCertificateAuthorityPrivateKey(),
                                                                                                 agentCerts.getCertificateAuthorityCertificate(),
                                                                                                 serverCert, csr, 3);
        // Keeps the in-memory set consistent with the entry about to be saved.
        agentCerts.setServerCertificate(signedServerCert);

        // Capacity 1 because exactly one entry is returned.
        List<SettingObjectVO> settingObjects = new ArrayList<>(1);
        settingObjects.add(new SettingObjectVO("agent.certs.servercertificate",
                                               signedServerCert.getEncoded()));
        return settingObjects;
    }

    /**
     * Generates a complete set from scratch: two independent 4096-bit RSA key pairs, a CA
     * certificate valid for 50 years, and a server certificate signed by that CA for 3 years.
     * Nothing is saved here; the caller persists getSettingObjects().
     */
    private static AgentServerCertificates buildServerCertificates() throws CryptoException, NoSuchAlgorithmException,
                                                                            InvalidAlgorithmParameterException,
                                                                            NoSuchProviderException,
                                                                            InvalidKeyException, SignatureException,
                                                                            CertificateParsingException, IOException,
                                                                            OperatorCreationException,
                                                                            CertificateEncodingException {

        //Create the root CA certificate and asymmetric keys
        KeyPair certAuthKeys = AsymmetricKeyPairGenerator.generate(AsymmetricKeyType.RSA, 4096);
        X509Certificate certAuthCert = createRootCACertificate(certAuthKeys);

        //Create the agent server asymmetric keys
        KeyPair serverKeys = AsymmetricKeyPairGenerator.generate(AsymmetricKeyType.RSA, 4096);

        //Create the agent server certificate
        X509Certificate serverCert = createServerCertificate(serverKeys);

        // The CSR pairs the server template with the server private key, so the issued certificate
        // carries the server public key.
        PKCS10CertificationRequest csr = X509Utilities.generateCSR(serverCert, serverKeys.getPrivate(),
                                                                   SystemInfo.getProviderName());

        //Sign the agent server certificate with the root CA certificate
        X509Certificate signedServerCert = AgentCertificateWorker.applyCertificateAuthorityReply(certAuthKeys.getPrivate(),
                                                                                                 certAuthCert,
                                                                                                 serverCert, csr, 3);

        // The constructor takes the CA certificate, private key and public key first, then the
        // server certificate, private key and public key, in that order.
        return new AgentServerCertificates(certAuthCert, certAuthKeys.getPrivate(), certAuthKeys.getPublic(),
                                           signedServerCert, serverKeys.getPrivate(), serverKeys.getPublic());
    }

    /**
     * Builds the CA certificate by passing true as the ca argument. The same random serial serves
     * as the certificate serial and, in upper-case hexadecimal, as the suffix of the common name,
     * so each generated CA gets a distinct name. For example, serial 255 gives the suffix FF.
     */
    protected static X509Certificate createRootCACertificate(KeyPair certAuthKeys) throws CryptoException {

        //RootCA certificate properties
        CertificateInfo info = null;
        info = new CertificateInfo();
        BigInteger certSerialNumber = X509Utilities.generateSerialNumber();
        info.getSubjectDN().setCountry("US");
        info.getSubjectDN().setCommonName("GoAnywhere MFT CA - " + certSerialNumber.toString(16).toUpperCase());
        info.getSubjectDN().setEmail("");
        info.getSubjectDN().setLocality("");
        info.getSubjectDN().setOrganization("GoAnywhere.com");
        info.getSubjectDN().setOrganizationUnit("GoAnywhere MFT");
        info.getSubjectDN().setState("");
        // The end date is 50 years from now; createCertificate later sets the start date to the
        // current time.
        Calendar end = Calendar.getInstance();
        end.add(Calendar.YEAR, 50);
        info.setValidUntil(end.getTime());
        info.setSignatureAlgorithm(SignatureAlgorithm.SHA512_WITH_RSA);

        //Create certificate authority certificate
        X509Certificate caCert = AgentCertificateWorker.createCertificate(info, certAuthKeys, certSerialNumber, true);
        return caCert;
    }

    /**
     * Builds the template that the CA later reissues. After signing, only its subject, any
     * alternative names and usages, and its key pair matter. applyCertificateAuthorityReply sets
     * its own start date, serial and end date (3 years for the callers here), so the 50-year end
     * date does not carry over. The subject is the same fixed name every time.
     */
    protected static X509Certificate createServerCertificate(KeyPair serverKeys) throws CryptoException {

        //Server certificate properties
        CertificateInfo info = null;
        info = new CertificateInfo();
        info.getSubjectDN().setCountry("US");
        info.getSubjectDN().setCommonName("GoAnywhere MFT Agents");
        info.getSubjectDN().setEmail("");
        info.getSubjectDN().setLocality("");
        info.getSubjectDN().setOrganization("GoAnywhere.com");
        info.getSubjectDN().setOrganizationUnit("GoAnywhere Agents");
        info.getSubjectDN().setState("");
        Calendar end = Calendar.getInstance();
        end.add(Calendar.YEAR, 50);
        info.setValidUntil(end.getTime());
        info.setSignatureAlgorithm(SignatureAlgorithm.SHA512_WITH_RSA);

        //Create server certificate
        X509Certificate serverCert = AgentCertificateWorker.createCertificate(info, serverKeys,
                                                                              X509Utilities.generateSerialNumber(),
                                                                              false);
        return serverCert;
    }

    /**
     * Removes every stored certificate object and returns the number of deletions reported by the
     * DAO.
     */
    protected static int deleteAgentCertificates() throws DAOException {
        Connection c = null;
        try {
            c = RDBMSDataSource.getConnection();
            return SettingObjectDAO.delete(c, "agent.certs.%");
        } catch (DAOException e) {
            // Rethrown unchanged; the finally block still closes the connection.
            throw e;
        } finally {
            RDBMSDataSource.closeConnection(c);
        }
    }

    /**
     * Imports a supplied certificate and private key as the agent server's identity. The key is
     * unlocked with the stored password when the record keeps one, otherwise with the password
     * argument. The stored CA reissues the certificate for 3 years, keeping its subject, public
     * key and any alternative names or extended key usages. The full set is then saved with the
     * new server entries.
     */
    protected static void saveAgentServerCertificate(CertificateKeyVO vo, String password) throws Throwable {
        Connection c = null;
        PrivateKey pk = null;

        if (vo.isPasswordStored()) {
            pk = CertificateKeyUtilities.getPrivateKey(vo);
        } else {
            pk = CertificateKeyUtilities.getPrivateKey(vo, password);
        }

        X509Certificate serverCert = CertificateKeyUtilities.getCertificate(vo);
        PublicKey serverPk = serverCert.getPublicKey();

        // The key and certificate are read and the CSR is built before any connection opens, so a
        // wrong password or unreadable key fails without touching the database.
        PKCS10CertificationRequest csr = X509Utilities.generateCSR(serverCert, pk, SystemInfo.getProviderName());

        try {
            c = RDBMSDataSource.getConnection();

            //Get the root CA certificate and asymmetric keys
            AgentServerCertificates certs = getAgentServerCertificates(c);
            X509Certificate signedServerCert = AgentCertificateWorker.applyCertificateAuthorityReply(certs.getCertificateAuthorityPrivateKey(),
                                                                                                     certs.getCertificateAuthorityCertificate(),
                                                                                                     serverCert, csr, 3);
            //Update server certificate and server keys
            AgentServerCertificates newCert = new AgentServerCertificates(certs.getCertificateAuthorityCertificate(),
                                                                          certs.getCertificateAuthorityPrivateKey(),
                                                                          certs.getCertificateAuthorityPublicKey(),
                                                                          signedServerCert, pk, serverPk);
            SettingObjectDAO.save(c, newCert.getSettingObjects());

            // Clearing the managed flag stops verifyAgentServerCertificates from rotating and
            // replacing the imported certificate with the fixed-name template.
            if (certs.isManaged()) {
                SettingVO setting = new SettingVO("agent.certs.managed", "false");
                SettingDAO.update(c, Arrays.asList(setting));
            }
        } finally {
            RDBMSDataSource.closeConnection(c);
        }
        // Reached only if everything above succeeded; the connection is already closed by this
        // point.
        SystemWorkerDispatcher.restartAgentProxyService();
    }
}

/*
 * Manages SSH keys kept in key vaults: it generates key pairs, imports public and private key
 * files, converts public key formats, stores or clears private key passphrases, deletes and
 * searches keys, and checks that a fingerprint belongs to a web user. Most methods open their own
 * connection from RDBMSDataSource and close it in finally; createKeyPair(Connection, ...) instead
 * works on the caller's connection. Each method that adds, updates or deletes keys also writes
 * admin log entries on the same connection through insertAdminLogKeyVaultEntry. Key creation and
 * private key import hold the lock from KMSUniqueIDWorker while IDs are allocated and rows
 * inserted. User-facing messages come from a resource bundle through getBundleString.
 */
package com.evtenia.ga.core.kms.key.ssh;

import com.evtenia.commons.StringUtilities;
import com.evtenia.commons.crypto.AsymmetricKeyType;
import com.evtenia.commons.crypto.CryptoException;
import com.evtenia.commons.util.DataIntegrityException;
import com.evtenia.commons.util.DifferenceResult;
import com.evtenia.commons.util.NoDataFoundException;
import com.evtenia.dpa.BasicValidationException;
import com.evtenia.dpa.DPASettings;
import com.evtenia.dpa.ProductInformation;
import com.evtenia.dpa.crypto.AsymmetricKeyPairGenerator;
import com.evtenia.dpa.crypto.ssh.PrivateKeyEncryptionAlgorithms;
import com.evtenia.dpa.crypto.ssh.PublicKeyFormat;
import com.evtenia.dpa.dao.DAOException;
import com.evtenia.dpa.dao.SettingVO;
import com.evtenia.dpa.dao.WebUserVO;
import com.evtenia.dpa.dao.rdbms.RDBMSDataSource;
import com.evtenia.dpa.services.SystemSession;
import com.evtenia.dpa.services.UserSession;
import com.evtenia.ga.core.adminlog.AdminLogSSHKeyWorker;
import com.evtenia.ga.core.comparator.Comparator;
import com.evtenia.ga.core.filesystem.GAFileUtilities;
import com.evtenia.ga.core.kms.KeyVaultWorker;
import com.evtenia.ga.core.kms.key.KMSUniqueIDWorker;
import com.evtenia.ga.core.webusers.WebUserAPI;
import com.evtenia.ga.data.db.adminlog.AdminActionType;
import com.evtenia.ga.data.db.kms.KeyVaultKeyType;
import com.evtenia.ga.data.db.kms.KeyVaultVO;
import com.evtenia.ga.data.db.kms.ssh.SSHKeyDAO;
import com.evtenia.ga.data.db.kms.ssh.SSHKeyVO;
import com.evtenia.ga.data.db.kms.ssh.SSHPrivateKeyFormat;
import com.evtenia.ga.data.db.setting.SettingDAO;
import com.evtenia.ga.ui.core.datamodel.LazyDataUtilities;
import com.maverick.ssh.components.SshKeyPair;
import com.maverick.ssh.components.SshPublicKey;
import com.maverick.ssh.components.jce.Ssh2DsaPublicKey;
import com.maverick.ssh.components.jce.Ssh2RsaPublicKey;
import com.sshtools.publickey.InvalidPassphraseException;
import com.sshtools.publickey.SECSHPublicKeyFile;
import com.sshtools.publickey.SshPrivateKeyFile;
import com.sshtools.publickey.SshPrivateKeyFileFactory;
import com.sshtools.publickey.SshPublicKeyFile;
import com.sshtools.publickey.SshPublicKeyFileFactory;

import java.io.BufferedInputStream;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.nio.charset.StandardCharsets;
import java.security.KeyPair;
import java.security.interfaces.DSAPublicKey;
import java.security.interfaces.RSAPublicKey;
import java.sql.Connection;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;
import java.util.ResourceBundle;
import java.util.concurrent.locks.Lock;

import org.apache.commons.io.IOUtils;
import org.bouncycastle.asn1.pkcs.PrivateKeyInfo;
import org.bouncycastle.openssl.PEMEncryptedKeyPair;
import org.bouncycastle.openssl.PEMKeyPair;
import org.bouncycastle.openssl.PEMParser;
import org.bouncycastle.pkcs.PKCS8EncryptedPrivateKeyInfo;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class SSHKeyController {
     private static final Logger LOGGER = LoggerFactory.getLogger(SSHKeyController.class);
 
    /**
     * Runs the connection-taking overload in its own transaction: it commits only after both key
     * rows and their log entries are written, and rolls back on any failure. Throwables other than
     * DAOException are wrapped, so callers see only DAOException.
     */
    protected  static void createKeyPair(SSHKeyPairRequest req, UserSession session) throws DAOException {
        Connection conn = null;
        try{ 
            conn = RDBMSDataSource.getConnection(false);
            createKeyPair(conn, req, session);
            RDBMSDataSource.commit(conn);
        }catch(DAOException e){
            RDBMSDataSource.rollback(conn);
            throw e;
        }catch(Throwable e){
            RDBMSDataSource.rollback(conn);
            throw new DAOException(e);
        }finally{
            RDBMSDataSource.closeConnection(conn);
        }
    }
 
    /**
     * Generates an SSH key pair and stores its public and private keys in the key vault.
     * @param conn
     * @param request
     * @param session
     * @throws Exception
     */
    protected static void createKeyPair(Connection conn,SSHKeyPairRequest request, UserSession session) throws Exception{
        // Stays null until the lock is taken at the ID step, so the finally block unlocks only a
        // lock that was actually acquired; a failure during generation or validation leaves
        // nothing to release.
        Lock key=null;
        try{
            String fingerprint;
            
            // The key is built from the requested algorithm and size. The switch below wraps the
            // JCA public key in the SSH library's type, so only DSA and RSA get past it.
            KeyPair kp = AsymmetricKeyPairGenerator.generate(
                    request.getAlgorithm(), request.getSize());
            SshPublicKey pk = null;
            
            switch( request.getAlgorithm()){
                case DSA:
                    pk = new Ssh2DsaPublicKey((DSAPublicKey)kp.getPublic());
                    break;
                case RSA:
                    pk = new Ssh2RsaPublicKey((RSAPublicKey)kp.getPublic());
                    break;
                default:
                    throw new BasicValidationException(
                        "Unknown Supported Algorithm: " + request.getAlgorithm());
            }
            // The passphrase must equal its confirmation exactly (case-sensitive); otherwise the
            // localized error.passphrase message is thrown before anything is written.
            if (!request.getPassphrase().equals(request.getConfirmPassphrase()))
                throw new BasicValidationException(getBundleString("error.passphrase", session.getLocale()));
            // Maps the format enum to the SSH library's integer format code: OpenSSH gives 0 and
            // SecureShell gives 1. The -1 start value never reaches create, because the default
            // branch throws.
            int fileFormat = -1;
            switch( request.getFormat()){
                case OpenSSH:
                    // OpenSSH public key file format
                    fileFormat = 0;
                    break;
                case SecureShell:
                    // SECSH public key file format
                    fileFormat = 1;
                    break;
                default:
                    throw new BasicValidationException(
                        "Unknown Supported Public Key Format: " + request.getFormat());
            }
            // The same fingerprint is stored on both the public and private rows, which is what
            // ties the two halves of the pair together; their key IDs differ.
            fingerprint = pk.getFingerprint();
            
            SshPublicKeyFile pkf = SshPublicKeyFileFactory.create(
                    pk, request.getComments(), fileFormat);
            // Only SECSH files carry headers. Subject is set to the acting user and x-Generator to
            // the product version. OpenSSH output carries only the comment text.
            if ( pkf instanceof SECSHPublicKeyFile){
                ((SECSHPublicKeyFile)pkf).setHeaderValue("Subject", session.getUserName());
                ((SECSHPublicKeyFile)pkf).setHeaderValue("x-Generator", "GoAnywhere "+ 
                        ProductInformation.PRODUCT_VERSION);
            }
            SSHKeyVO keyVO = request.generatePublicKeyVO();
            keyVO.setFingerprint(fingerprint);
            keyVO.setCreatedBy(session.getUserName());
            keyVO.setModifiedBy(session.getUserName());
            byte[] pubKey = pkf.getFormattedKey();            
            
            // The private key is encoded into an in-memory buffer. The writer is closed in finally
            // before toByteArray is read below, so characters buffered inside the
            // OutputStreamWriter are flushed into baos first; reading the buffer earlier could
            // lose the tail of the key.
            final ByteArrayOutputStream baos = new ByteArrayOutputStream();
            OutputStreamWriter writer=null;
            
            try{
                writer = new OutputStreamWriter(baos);
                SSHKeyWorker.encodePrivateKey(kp.getPrivate(), 
                        request.getEncryptionAlgorithm(), 
                        request.getPassphrase(), writer);
            }finally{
                if (writer!=null){
                    writer.close();
                }
            }
            
            SSHKeyVO privateKeyVO=request.generatePrivateKeyVO();
            privateKeyVO.setFingerprint(fingerprint);
            privateKeyVO.setCreatedBy(session.getUserName());
            privateKeyVO.setModifiedBy(session.getUserName());
            // Records the format and algorithm code that encodePrivateKey was asked to produce, so
            // later readers know how the stored bytes are encrypted.
            privateKeyVO.setPrivateKeyFormat(SSHPrivateKeyFormat.PKCS8_ENCRYPTED);
            privateKeyVO.setPrivateKeyEncryptionAlgorithmCode(
                    request.getEncryptionAlgorithm().getDatabaseCode());
            byte[] privKey = baos.toByteArray();
            
            // The lock is taken only after the slow key generation and encoding. It is held just
            // for ID allocation, both inserts and logging, and is released in the outer finally.
            key = KMSUniqueIDWorker.getUniqueKeyLock();
            key.lock();
            // Two separate UUIDs are allocated, one per row.
            keyVO.setKeyId(KMSUniqueIDWorker.getUniqueUUID(conn));
            privateKeyVO.setKeyId(KMSUniqueIDWorker.getUniqueUUID(conn));
            
            // The public row is inserted before the private one, and both log entries follow the
            // inserts. Everything runs on the caller's connection, so committing is left to the
            // caller.
            SSHKeyDAO.insert(conn, keyVO, pubKey);
            SSHKeyDAO.insert(conn, privateKeyVO, privKey);
            insertAdminLogKeyVaultEntry(session, conn, AdminActionType.ADD, keyVO, null);
            insertAdminLogKeyVaultEntry(session, conn, AdminActionType.ADD, privateKeyVO, null);
        }finally{
            if (key!=null){
                key.unlock();
            }
        }
    }
    
    /**
     * Reads the stored row before updating so the log can diff the stored state against vo. No
     * explicit commit or rollback is done here.
     */
    protected static void save(SSHKeyVO vo, UserSession session) throws DAOException {
        Connection conn = null;
        try{
            conn = RDBMSDataSource.getConnection();
            SSHKeyVO oldVO = SSHKeyDAO.getDetails(conn, vo.getKeyId());
            vo.setModifiedBy(session.getUserName());
            SSHKeyDAO.update(conn, vo);
            insertAdminLogKeyVaultEntry(session, conn, AdminActionType.UPDATE, vo, oldVO);
        }finally{
            RDBMSDataSource.closeConnection(conn);
        }
    }
 
    /**
     * Checks that the supplied passphrase actually opens the stored key file before saving it on
     * the row. A wrong passphrase raises the localized error.invalidpassphrase message.
     */
    protected static void storePassphrase(
            final SSHKeyStorePassphraseRequest req, UserSession session) throws DAOException {
        Connection conn = null;
        try{
            conn = RDBMSDataSource.getConnection();
            SSHKeyVO oldVO = SSHKeyDAO.getDetails(
                    conn, req.getKeyId());
            // Cloned before any change so it keeps the stored state. Note that oldVO becomes the
            // updated row and vo the prior snapshot, which is the (new, old) order
            // insertAdminLogKeyVaultEntry expects.
            SSHKeyVO vo=(SSHKeyVO)oldVO.clone();
            final byte[] b = SSHKeyDAO.getBytes(conn, req.getKeyId());
            if (isPassphraseValid(b, req.getPassphrase())){
                oldVO.setUnencryptedPassphrase(req.getPassphrase());
            }else{
                throw new BasicValidationException(getBundleString("error.invalidpassphrase", session.getLocale()));
            }
            oldVO.setModifiedBy(session.getUserName());
            SSHKeyDAO.update(conn, oldVO);
            insertAdminLogKeyVaultEntry(session, conn, AdminActionType.UPDATE, oldVO, vo);
        }catch(DAOException e){
            throw e;
        }catch(Exception e){
            throw new DAOException(e);
        }finally{
            RDBMSDataSource.closeConnection(conn);
        }
    }
 
    /**
     * Clears the stored passphrase without checking it. The clone keeps the prior state so the
     * update log can show the removed value as a change.
     */
    protected static void removePassphrase(
            String keyid, UserSession session) throws DAOException, CryptoException {
        Connection conn = null;
        try{
            conn = RDBMSDataSource.getConnection();
            SSHKeyVO oldVO = SSHKeyDAO.getDetails(
                    conn, keyid);
            SSHKeyVO vo=(SSHKeyVO)oldVO.clone();
            oldVO.setUnencryptedPassphrase(null);
            oldVO.setModifiedBy(session.getUserName());
            SSHKeyDAO.update(conn, oldVO);
            insertAdminLogKeyVaultEntry(session, conn, AdminActionType.UPDATE, oldVO, vo);
        }catch(Exception e){
            // Every exception is caught here, so failures surface as a DAOException.
            throw new DAOException(e);
        }finally{
            RDBMSDataSource.closeConnection(conn);
        }        
    } 
 
    /**
     * Loads the stored key bytes and delegates to the byte overload. A wrong passphrase or an
     * unparseable file yields false rather than an exception.
     */
    protected static boolean isPassphraseValid(String keyId,
            String passphrase) throws DAOException, IOException{
        boolean ret=false;
        Connection conn = null;
        try{
            conn=RDBMSDataSource.getConnection();
            final byte[] b = SSHKeyDAO.getBytes(conn, keyId);
            ret=isPassphraseValid(b, passphrase);
        }finally{
            RDBMSDataSource.closeConnection(conn);
        }
        return ret;
    }

    /**
     * Imports an SSH public key into the given key vault
     * @param vaultId
     * @param name
     * @param description
     * @param in
     * @param session
     * @throws DAOException
     */
    protected static void importPublicKey(final String vaultId,final String name,final String description,
            final InputStream in,UserSession session) throws DAOException {
        Connection conn = null;
        try{
            conn = RDBMSDataSource.getConnection(false);
            // Parsing and inserting the key are done by SSHKeyWorker on this connection. The log
            // VO below is built only from the arguments, so it carries no key ID or fingerprint.
            // Committing after the log keeps the insert and its log entry together.
            SSHKeyWorker.importPublicKey(
                    conn, vaultId, name, description, in, session);
            SSHKeyVO vo = new SSHKeyVO();
            vo.setVaultId(vaultId);
            vo.setName(name);
            vo.setDescription(description);
            vo.setKeyType(KeyVaultKeyType.PUBLIC);
            
            insertAdminLogKeyVaultEntry(session, conn, AdminActionType.ADD, vo, null);
            RDBMSDataSource.commit(conn);
        }catch(DAOException e){
            RDBMSDataSource.rollback(conn);  
            throw e;
        }catch(Exception e){
            RDBMSDataSource.rollback(conn);
            throw new DAOException(e);
        }finally{
            RDBMSDataSource.closeConnection(conn);
        }
    } 
 
    /**
     * Reads only the first PEM object and maps its Bouncy Castle type to a stored format.
     * Encrypted PKCS#8 takes its algorithm from the OID. Traditional encrypted OpenSSL keys take
     * it from the DEK-Info algorithm name. A plain PEM key pair maps to OPENSSL and PrivateKeyInfo
     * to PKCS8; for these two the algorithm code is left as it was. Anything else, including the
     * null readObject returns for non-PEM data, maps to UNKNOWN.
     */
    private static void parseKeyFormatAndAlgorithm(byte[] fileData,SSHKeyVO vo){
        InputStreamReader in=null;
        PEMParser parser = null;
        try{
            in = new InputStreamReader(new ByteArrayInputStream(fileData));
            parser = new PEMParser(in);
            Object object = parser.readObject();
            if (object instanceof PKCS8EncryptedPrivateKeyInfo) {
                PKCS8EncryptedPrivateKeyInfo keyInfo = (PKCS8EncryptedPrivateKeyInfo) object;
                vo.setPrivateKeyEncryptionAlgorithmCode(
                        PrivateKeyEncryptionAlgorithms.parseByIdentifier(
                                keyInfo.getEncryptionAlgorithm().getAlgorithm()).getDatabaseCode());
                vo.setPrivateKeyFormat(SSHPrivateKeyFormat.PKCS8_ENCRYPTED);
            }else if (object instanceof PEMEncryptedKeyPair) {
                PEMEncryptedKeyPair encKeyPair = (PEMEncryptedKeyPair) object;
                vo.setPrivateKeyEncryptionAlgorithmCode(
                        PrivateKeyEncryptionAlgorithms.parseByHeader(
                                encKeyPair.getDekAlgName()).getDatabaseCode());
                vo.setPrivateKeyFormat(SSHPrivateKeyFormat.OPENSSL_ENCRYPTED);
            }else if (object instanceof PEMKeyPair) {
                vo.setPrivateKeyFormat(SSHPrivateKeyFormat.OPENSSL);
            }else if( object instanceof PrivateKeyInfo){
                vo.setPrivateKeyFormat(SSHPrivateKeyFormat.PKCS8);
            }else{
                vo.setPrivateKeyFormat(SSHPrivateKeyFormat.UNKNOWN);
                vo.setPrivateKeyEncryptionAlgorithmCode(
                        PrivateKeyEncryptionAlgorithms.UNKNOWN.getDatabaseCode());
            }
        }catch(Throwable e){
            // The method never throws. A parse failure is logged and recorded as UNKNOWN, so the
            // import still proceeds.
            LOGGER.warn("Unable to parse the ssh private key format or encryption algorithm: " + e.getMessage(), e);
            vo.setPrivateKeyFormat(SSHPrivateKeyFormat.UNKNOWN);
            vo.setPrivateKeyEncryptionAlgorithmCode(
                    PrivateKeyEncryptionAlgorithms.UNKNOWN.getDatabaseCode());
        }finally{
            // closeQuietly ignores null and close errors, so a failure while building the reader
            // does not mask the first result.
            IOUtils.closeQuietly(in);
            IOUtils.closeQuietly(parser);
        }        
    }
    
    /**
     * Imports a private key file: the passphrase is validated, the key is decrypted to read its
     * algorithm, bit length and fingerprint, the file's PEM format is detected, and the original
     * bytes are stored unchanged. For example, a 2048-bit RSA key gets size 2048 and the key type
     * code that parseByDisplayType returns for the library's algorithm name.
     */
    protected static void importPrivateKey(final String vaultId,final String name,final String description,
            final String passphrase,final boolean storePassphrase,
            final InputStream in,UserSession session) throws Exception {
       Connection conn = null;
       Lock lock=null;
       try{
           // The whole stream is read once into memory because the bytes are parsed three times
           // (validation, key pair, format detection) and then stored as they are.
           byte[] sshPrivateKey = IOUtils.toByteArray(new BufferedInputStream(in));
           // Running this check before the parse below gives the localized invalid-passphrase
           // message instead of a raw library exception.
           if (!isPassphraseValid( sshPrivateKey, passphrase))
               throw new BasicValidationException(getBundleString("error.invalidpassphrase", session.getLocale()));
           SSHKeyVO keyvo = new SSHKeyVO();
           SshKeyPair kp = SshPrivateKeyFileFactory.parse(sshPrivateKey).toKeyPair(passphrase);
           String type = kp.getPublicKey().getAlgorithm();
           keyvo.setVaultId(vaultId);
           keyvo.setName(name);
           keyvo.setDescription(description);
           keyvo.setCreatedBy(session.getUserName());
           keyvo.setModifiedBy(session.getUserName());
           keyvo.setAsymmetricAlgorithmCode(AsymmetricKeyType.parseByDisplayType( type).getCode());
           keyvo.setSize(kp.getPublicKey().getBitLength());
           keyvo.setFingerprint(kp.getPublicKey().getFingerprint());
           // The passphrase is kept on the row only when the caller asked for it; otherwise the
           // key must be unlocked by whoever uses it.
           if (storePassphrase)
               keyvo.setUnencryptedPassphrase(passphrase);
           keyvo.setFingerprint(kp.getPublicKey().getFingerprint());
           keyvo.setKeyType(KeyVaultKeyType.PRIVATE);
           // Runs after the other fields are set and cannot throw, so an unrecognized file format
           // is stored as UNKNOWN rather than aborting the import.
           parseKeyFormatAndAlgorithm(sshPrivateKey, keyvo);
           
           // The lock is taken before the connection is opened. In finally, the connection is
           // closed first and then the lock is released. The input stream is closed in every case,
           // and any non-DAO throwable is wrapped in a plain Exception.
           lock = KMSUniqueIDWorker.getUniqueKeyLock();
           lock.lock();
           conn = RDBMSDataSource.getConnection();
           keyvo.setKeyId(KMSUniqueIDWorker.getUniqueUUID(conn));
           
           SSHKeyDAO.insert( conn, keyvo, sshPrivateKey);
           
           insertAdminLogKeyVaultEntry(session, conn, AdminActionType.ADD, keyvo, null);
       }catch(DAOException e){
           throw e;
       }catch(Throwable e){
           throw new Exception(e);
       }finally{
           RDBMSDataSource.closeConnection(conn);
           if (lock!=null)
               lock.unlock();               
           IOUtils.closeQuietly(in);
       }
    }
    
    /**
     * Wraps the single key in a one-element list to reuse the batch delete, then logs it. No
     * explicit commit or rollback is done here.
     */
    protected static void delete(SSHKeyVO vo, UserSession session) throws DAOException {
        Connection conn = null;
        try{
            conn = RDBMSDataSource.getConnection();
            List<SSHKeyVO> l=new ArrayList<SSHKeyVO>(1);
            l.add(vo);
            SSHKeyDAO.delete(conn, l);
            insertAdminLogKeyVaultEntry(session, conn, AdminActionType.DELETE, vo, null);
        }finally{
            RDBMSDataSource.closeConnection(conn);
        }
    }
 
    /**
     * Deletes in one transaction and returns the count that SSHKeyDAO.delete reports. One log
     * entry is written per element of l, and commit follows the last entry so deletes and logs
     * land together.
     */
    protected static int delete(List<SSHKeyVO> l, UserSession session) throws DAOException {
        int ret=0;
        Connection conn = null;
        try{
            conn = RDBMSDataSource.getConnection(false);
            ret=SSHKeyDAO.delete(conn, l);
            for(SSHKeyVO vo: l){
                insertAdminLogKeyVaultEntry(session, conn, AdminActionType.DELETE, vo, null);
            }
            RDBMSDataSource.commit(conn);
        }catch(DAOException e){
            RDBMSDataSource.rollback(conn);
            throw e;
        }finally{
            RDBMSDataSource.closeConnection(conn);
        }
        return ret;
    }
 
    protected static SSHKeyVO find(String keyvaultId, String name, KeyVaultKeyType type) throws DAOException {
        Connection conn = null;
        SSHKeyVO ret=null;
        try{
            conn=RDBMSDataSource.getConnection();
            ret=SSHKeyDAO.find(conn, keyvaultId, name, type);
        }finally{
            RDBMSDataSource.closeConnection(conn);
        }
        return ret;
    }

    protected static byte[] getKeyBytes(String id) throws DAOException {     
        byte[] ret=null;
        Connection conn=null;
        try{
            conn=RDBMSDataSource.getConnection();
            ret=SSHKeyDAO.getBytes(conn, id);
        }finally{
            RDBMSDataSource.closeConnection(conn);
        }
        return ret;
    }

    /**
     * Returns the stored bytes unchanged when the stored format already matches the requested one.
     * Otherwise the stored key is parsed and rebuilt in the requested format with the stored
     * comments, or an empty string when there are none. For example, a key stored as OpenSSH and
     * requested as SecureShell is re-encoded with fmt 1; no Subject or x-Generator header is added
     * here.
     */
    protected static byte[] getKeyBytes(String keyId, PublicKeyFormat format) throws DAOException, IOException {
        byte[] ret=null;
        Connection conn=null;
        try{
            conn=RDBMSDataSource.getConnection();
            SSHKeyVO vo = SSHKeyDAO.getDetails(conn, keyId);
            ret = SSHKeyDAO.getBytes(conn, keyId);
            // Enum identity comparison: parseByCode must return the shared enum constant for the
            // stored code.
            if (PublicKeyFormat.parseByCode(vo.getPublicKeyFormatCode())!=format){
                String comments = "";
                if (!StringUtilities.isEmpty(vo.getComments()))
                    comments = vo.getComments();
                // 0 = OpenSSH, 1 = SECSH
                int fmt = 0;
                if (format==PublicKeyFormat.SecureShell)
                    fmt = 1;
                
                SshPublicKeyFile pkf = SshPublicKeyFileFactory.parse(ret);
                SshPublicKey pub = pkf.toPublicKey();
                pkf = SshPublicKeyFileFactory.create( pub, comments, fmt);
                ret = pkf.getFormattedKey();
            }
             
        }finally{
            RDBMSDataSource.closeConnection(conn);
        }
        return ret;
    }
 
    protected static List<SSHKeyVO> findKeys(
            String vaultId, KeyVaultKeyType type, AsymmetricKeyType asymetricKeyType,
            String keyName) throws DAOException { 
        List<SSHKeyVO> l=null;
        Connection conn=null;
        try{
            conn = RDBMSDataSource.getConnection();
            l = SSHKeyDAO.findKeys(conn, vaultId, type, asymetricKeyType, keyName);
        }finally{
            RDBMSDataSource.closeConnection(conn);
        }
        return l;
    }
 
    /**
     * Counts matches first and then corrects the requested offset for that count. The corrected
     * offset is written back into the request, so the caller sees the page actually used. The page
     * query runs only when count is above zero; otherwise an empty list is returned with the
     * count.
     */
    protected static SSHKeySearchResults search(
            final SSHKeySearchRequest req) throws DAOException { 
        List<SSHKeyVO> l=null;
        int count=0;
        Connection conn=null;
        try{
            conn = RDBMSDataSource.getConnection();
            count = SSHKeyDAO.searchCount(conn, 
                    req.getVaultId(), req.getFilters());
            //Fix possible offset issue
            l = new ArrayList<SSHKeyVO>(0);
            req.setOffset(LazyDataUtilities.determineProperOffset(
                    count, req.getItemsPerPage(), req.getOffset()));
            if (count>0){
                l=SSHKeyDAO.search(conn, 
                        req.getVaultId(), req.getFilters(), req.getOffset(), req.getItemsPerPage(),
                        req.getSortOrder().getCode(),req.getSortColumn());
            }
            
        }finally{
            RDBMSDataSource.closeConnection(conn);
        }
        return (new SSHKeySearchResults(count,l));
    }
 
    /**
     * Same count-then-page flow as the other search, filtered by vault, web user and key type
     * instead of generic filters.
     */
    protected static SSHKeySearchResults search(
            final SSHKeyTypeSearchRequest req) throws DAOException { 
        List<SSHKeyVO> l=null;
        int count=0;
        Connection conn=null;
        try{
            conn = RDBMSDataSource.getConnection();
            count = SSHKeyDAO.searchCount(conn, 
                    req.getVault(), req.getWebUser(), req.getKeyType());
            //Fix possible offset issue
            l = new ArrayList<SSHKeyVO>(0);
            req.setOffset(LazyDataUtilities.determineProperOffset(
                    count, req.getItemsPerPage(), req.getOffset()));
            if (count>0){
                l = SSHKeyDAO.search(conn, 
                        req.getVault(), req.getWebUser(), req.getKeyType(),
                        req.getOffset(), req.getItemsPerPage(),
                        req.getSortOrder().getCode(),req.getSortColumn());
            }
            
        }finally{
            RDBMSDataSource.closeConnection(conn);
        }
        return (new SSHKeySearchResults(count,l));        
    }

    /**
     * Lists the keys associated with the given web user ID on a short-lived connection.
     */
    protected static List<SSHKeyVO> getWebUserKeys(
            int webUserId) throws DAOException { 
        List<SSHKeyVO> l=null;
        Connection conn=null;
        try{
            conn = RDBMSDataSource.getConnection();
            l = SSHKeyDAO.getKeys(conn, webUserId);
        }finally{
            RDBMSDataSource.closeConnection(conn);
        }
        return l;
    }

    /**
     * Lists the user's keys that share the given name; it is public, unlike most methods here.
     */
    public static List<SSHKeyVO> getKeysSameName(
            int webUserID, String keyName) throws DAOException { 
        List<SSHKeyVO> l=null;
        Connection conn=null;
        try{
            conn = RDBMSDataSource.getConnection();
            l = SSHKeyDAO.getKeysSameName(conn, webUserID, keyName);
        }finally{
            RDBMSDataSource.closeConnection(conn);
        }
        return l;        
    }
    
    /**
     * Passes only when four checks succeed in order, each failing with its own message: the user
     * exists, a public key with this fingerprint exists, one of those keys is associated with the
     * user, and one of the matched keys lives in a vault of the user's domain. Messages use the
     * system log locale, not a session locale.
     */
    protected static void validateFingerprintValidForWebUser(
            String fingerPrint, String webUserdName) throws DAOException, 
            BasicValidationException{
        Connection conn=null;
        try{
            WebUserVO wuvo = null;
            List<KeyVaultVO> keyvaults;
            List<SSHKeyVO> userKeys = null;
            List<SSHKeyVO> matchKeys = null;
            try{
                // The user lookup runs before a connection is opened, so an unknown user fails
                // without touching the key tables.
                wuvo = WebUserAPI.findWebUserForLogin(webUserdName);
            }catch(NoDataFoundException e){
                throw new BasicValidationException("Invalid user");
            }
            
            conn = RDBMSDataSource.getConnection();
            List<SSHKeyVO> keys = null;
            try{
                keys = SSHKeyDAO.findKeys(conn, KeyVaultKeyType.PUBLIC, fingerPrint);
            }catch(NoDataFoundException e){
                String msg = MessageFormat.format(
                    getBundleString("error.fingerprint.notfound", 
                            DPASettings.getCurrentSettings().getSystemLogLocale()), fingerPrint);
                throw new BasicValidationException(msg);
            }
            userKeys = SSHKeyDAO.getKeys(conn, wuvo.getId());
            matchKeys = new ArrayList<SSHKeyVO>(10);
            // Compares every user key with every fingerprint match by key ID, ignoring case. For
            // example, 3 user keys and 2 fingerprint rows give 6 comparisons, and each match adds
            // the fingerprint row.
            for(SSHKeyVO skvo : userKeys){
                for(SSHKeyVO wkvo : keys){
                    if (skvo.getKeyId().equalsIgnoreCase(wkvo.getKeyId()))
                        matchKeys.add(wkvo);
                }
            }
            if (matchKeys.isEmpty()){
                String msg = MessageFormat.format(
                        getBundleString("error.fingerprint.notassociated", 
                                DPASettings.getCurrentSettings().getSystemLogLocale()), fingerPrint);
                throw new BasicValidationException(msg);                
            }
            keyvaults = KeyVaultWorker.getKeyVaults(wuvo.getDomain());
            boolean valid=false;
            // The break leaves only the inner loop; the outer loop keeps running, but valid stays
            // true once set.
            for(KeyVaultVO kvo: keyvaults){
                for(SSHKeyVO skvo : matchKeys){
                    if (skvo.getVaultId().equalsIgnoreCase(kvo.getId())){
                        valid=true;
                        break;
                    }
                }
            }
            if (!valid){
                String msg = MessageFormat.format(
                        getBundleString("error.fingerprint.notauthorized", 
                                DPASettings.getCurrentSettings().getSystemLogLocale()), fingerPrint, wuvo.getDomain().getName());
                throw new BasicValidationException(msg);    
            }
        }finally{
            RDBMSDataSource.closeConnection(conn);
        }
    }
    
    /**
     * Creates the default RSA and DSA host key pairs in a fixed vault, stores their passphrase,
     * writes the RSA private key to the key file the shipped sftp.xml names, records both private
     * key fingerprints in one comma-separated setting, then clears the pending flag setting.
     */
    protected static void createDefaultServerKeys(String ssl_key_passphrase) throws DAOException{
        Connection conn=null;
        // Both default keys go into this one fixed vault, and the name lookups below use the same
        // ID.
        final String vaultId="7ad62dc6-56e4-57bb-218f-349ed1097ad9";
        
        //Create RSA 2048 key
        SSHKeyPairRequest req=new SSHKeyPairRequest();
        req.setVaultId(vaultId);
        req.setName("sftp-rsa-2048");
        req.setAlgorithm(AsymmetricKeyType.RSA);
        req.setSize(2048);
        req.setEncryptionAlgorithm(PrivateKeyEncryptionAlgorithms.AES128);
        req.setComments("GSFTP host key with RSA 2048 bits");
        req.setFormat(PublicKeyFormat.SecureShell);
        req.setPassphrase(ssl_key_passphrase);
        req.setConfirmPassphrase(ssl_key_passphrase);
        req.setStorePassphrase(true);
        // The DSA request matches the RSA one except for name, algorithm and comments; both use
        // the same passphrase and AES128 private key encryption.
        SSHKeyPairRequest req2=new SSHKeyPairRequest();
        req2.setVaultId(vaultId);
        req2.setName("sftp-dsa-2048");
        req2.setAlgorithm(AsymmetricKeyType.DSA);
        req2.setSize(2048);
        req2.setEncryptionAlgorithm(PrivateKeyEncryptionAlgorithms.AES128);
        req2.setComments("GSFTP host key with DSA 2048 bits");
        req2.setFormat(PublicKeyFormat.SecureShell);
        req2.setPassphrase(ssl_key_passphrase);
        req2.setConfirmPassphrase(ssl_key_passphrase);
        req2.setStorePassphrase(true);
        try{
            // Both pairs are created on this one connection with no explicit commit here.
            // SystemSession is the acting user recorded on the rows and in the log entries.
            conn = RDBMSDataSource.getConnection();
            
            try{
                createKeyPair(conn, req,new SystemSession());
                createKeyPair(conn, req2,new SystemSession());
            }catch(DataIntegrityException e){
                LOGGER.warn("Default SSH key already exists");
                SettingDAO.delete(conn, "default.admin.keys.created");
                return;
            }
            // The private rows are read back by name to get their IDs and fingerprints.
            // createKeyPair gives each private row its public key's fingerprint.
            SSHKeyVO vo = SSHKeyDAO.find(
                    conn, vaultId, "sftp-rsa-2048", KeyVaultKeyType.PRIVATE);
            SSHKeyVO vo2 = SSHKeyDAO.find(
                    conn, vaultId, "sftp-dsa-2048", KeyVaultKeyType.PRIVATE);
            // The shipped sftp.xml names the RSA key as a key file, the host key the SFTP page checks.
            File keyFile = GAFileUtilities.resolveFile("userdata/keys/sftp-rsa-2048.pem");
            // Parent directories are created, and createNewFile does nothing if the file already
            // exists. Each permission is first removed for everyone and then granted to the owner
            // only, leaving owner-only read and write where the file system supports it; reversing
            // the order would end with no one having access.
            keyFile.getParentFile().mkdirs();
            keyFile.createNewFile();
            keyFile.setReadable(false, false);
            keyFile.setReadable(true, true);
            keyFile.setWritable(false, false);
            keyFile.setWritable(true, true);
            // FileOutputStream truncates any existing file, so the key is rewritten on each run.
            // The writer is closed by try-with-resources.
            try (Writer out = new OutputStreamWriter(new FileOutputStream(keyFile), StandardCharsets.UTF_8)) {
                // The stored private key is decrypted with the passphrase and re-encoded with a
                // null encryption algorithm and null passphrase.
                SSHKeyWorker.encodePrivateKey(SshPrivateKeyFileFactory.parse(SSHKeyDAO.getBytes(conn, vo.getKeyId()))
                        .toKeyPair(ssl_key_passphrase).getPrivateKey(), null, null, out);
            }
            // The value is the RSA fingerprint, a comma, then the DSA fingerprint; readers of this
            // setting depend on that order.
            SettingVO s = new SettingVO("default.ssh.fingerprints",
                    vo.getFingerprint()+","+vo2.getFingerprint());
            SettingDAO.update(conn, Arrays.asList(s));
            // The pending flag is deleted last, so any earlier exception leaves it set.
            SettingDAO.delete(conn, "default.admin.keys.created");
        }catch(DAOException e){
            throw e;
        }catch(Throwable e){
            // Keeps the original message when wrapping so callers see the underlying cause text.
            throw new DAOException(e.getMessage(),e);
        }finally{
            RDBMSDataSource.closeConnection(conn);
        }
    }

    protected static int getFormat(final SshPublicKeyFile f) throws IOException{
        return SSHKeyWorker.getFormat(f);
    }   
    
    /**
     * Returns true only when the file parses and decrypts with the passphrase.
     * InvalidPassphraseException and IOException give false; any other exception propagates to the
     * caller.
     */
    private static boolean isPassphraseValid(byte[] keyFileBytes,String passphrase){
        boolean ret=false;
        try{
            final SshPrivateKeyFile privkey = SshPrivateKeyFileFactory.parse(keyFileBytes);
            privkey.toKeyPair(passphrase);
            ret=true;
        }catch(InvalidPassphraseException e){
        }catch(IOException e){
        }
        
        return ret;
    }
    
    /**
     * The vault name is resolved from the VO's vault ID for the log text. Differences are computed
     * only for UPDATE, with vo as the new state and oldVO as the prior one. For ADD and DELETE,
     * changes stays null and oldVO is ignored. The entry is written on the given connection, so it
     * shares the caller's transaction.
     */
    public static void insertAdminLogKeyVaultEntry(UserSession session, 
            Connection conn, AdminActionType action, 
            SSHKeyVO vo, SSHKeyVO oldVO) throws DAOException{
        final String keyVaultName =KeyVaultWorker.getKeyVaultName(vo.getVaultId());
        
        List<DifferenceResult> changes = null;
        if( action==AdminActionType.UPDATE){
            changes = Comparator.compareSSHKeys(vo, oldVO);
        }
        (new AdminLogSSHKeyWorker( action, vo, keyVaultName, session)).
            logEvent(conn, changes, session.getLocale());
    }
    
    /**
     * Loads the SSHKeys bundle for the locale on each call; ResourceBundle caches bundles, and
     * getString throws MissingResourceException for an unknown key.
     */
    protected static String getBundleString(final String key, Locale locale) {
        ResourceBundle b = ResourceBundle.getBundle(
                "com.evtenia.ga.ui.admin.kms.SSHKeys",locale);
        return b.getString(key);
    }   
}

/*
 * Gives callers a static entry point to SSH key management. Each method forwards its arguments
 * unchanged to an SSHKeyController method and returns that result, keeping no state and adding no
 * checks. Most targets share the caller's name, but validateFingerprintForWebUser and
 * createDefaultSSHKeys forward to validateFingerprintValidForWebUser and createDefaultServerKeys.
 * Creating, saving, importing and deleting keys take a UserSession, except createDefaultSSHKeys,
 * which takes only a passphrase.
 */
package com.evtenia.ga.core.kms.key.ssh;

import com.evtenia.commons.crypto.AsymmetricKeyType;
import com.evtenia.commons.crypto.CryptoException;
import com.evtenia.dpa.BasicValidationException;
import com.evtenia.dpa.crypto.ssh.PublicKeyFormat;
import com.evtenia.dpa.dao.DAOException;
import com.evtenia.dpa.services.UserSession;
import com.evtenia.ga.data.db.kms.KeyVaultKeyType;
import com.evtenia.ga.data.db.kms.ssh.SSHKeyVO;
import com.sshtools.publickey.SshPublicKeyFile;

import java.io.IOException;
import java.io.InputStream;
import java.util.List;

public class SSHKeyAPI
{
	public static void createKeyPair(SSHKeyPairRequest request,UserSession session ) throws DAOException
	{
		SSHKeyController.createKeyPair(request,session);
	}
	
	public static void save(SSHKeyVO key,UserSession session ) throws DAOException
	{
		SSHKeyController.save(key,session);
	}
	
	public static void storePassphrase(SSHKeyStorePassphraseRequest request,UserSession session ) throws DAOException
	{
		SSHKeyController.storePassphrase(request,session);
	}
	
	/**
	 * Unlike storePassphrase, this can also raise CryptoException from the controller.
	 */
	public static void removePassphrase(String keyId,UserSession session ) throws DAOException, CryptoException
	{
		SSHKeyController.removePassphrase(keyId,session);
	}
	
	/**
	 * Checks a passphrase against a stored key found by its id; any IOException comes up from the
	 * controller.
	 */
	public static boolean isPassphraseValid(String keyId,String password ) throws DAOException, IOException
	{
		return SSHKeyController.isPassphraseValid(keyId, password);
	}
	
	public static void importPublicKey(String vaultId,String name,String description,InputStream stream,UserSession session) throws DAOException
	{
		SSHKeyController.importPublicKey(vaultId, name,description,stream, session);
	}
	
	/**
	 * Declares plain Exception, so callers must catch broadly; the storePassphrase flag travels
	 * with the passphrase to the controller.
	 */
	public static void importPrivateKey(String vaultId,String name,String description,String passphrase,
			boolean storePassphrase,InputStream stream,UserSession session) throws Exception
	{
		SSHKeyController.importPrivateKey(vaultId, name, description, passphrase, storePassphrase, stream, session);
	}
	
	public static void delete(SSHKeyVO key,UserSession session ) throws DAOException
	{
		SSHKeyController.delete(key,session);
	}
	
	public static int delete(List<SSHKeyVO> keys,UserSession session ) throws DAOException
	{
		return SSHKeyController.delete(keys,session);
	}
	
	public static SSHKeyVO find(String vaultId,String name,KeyVaultKeyType type) throws DAOException
	{
		return SSHKeyController.find(vaultId, name,type);
	}
	
	public static byte[] getKeyBytes(String keyId) throws DAOException
	{
		return SSHKeyController.getKeyBytes(keyId);
	}
	
	/**
	 * This overload also passes a PublicKeyFormat and can throw IOException; the one-argument form
	 * passes only the id.
	 */
	public static byte[] getKeyBytes(String keyId,PublicKeyFormat format) throws DAOException, IOException
	{
		return SSHKeyController.getKeyBytes(keyId,format);
	}
	
	public static List<SSHKeyVO> findKeys(String vaultId,KeyVaultKeyType type,AsymmetricKeyType algorithmType,String keyName) throws DAOException
	{
		return SSHKeyController.findKeys(vaultId, type,algorithmType,keyName);
	}
	
	public static SSHKeySearchResults search(SSHKeySearchRequest request) throws DAOException
	{
		return SSHKeyController.search(request);
	}	
	
	/**
	 * Which search overload runs is fixed at compile time by the request's static type,
	 * SSHKeySearchRequest or SSHKeyTypeSearchRequest.
	 */
	public static SSHKeySearchResults search(SSHKeyTypeSearchRequest request) throws DAOException
	{
		return SSHKeyController.search(request);
	}	
	
	/**
	 * The web user here is an int, whereas SSHKeyTypeSearchRequest carries a WebUserVO.
	 */
	public static List<SSHKeyVO> getWebUserKeys(int webUser) throws DAOException
	{
		return SSHKeyController.getWebUserKeys(webUser);
	}
	
	public static List<SSHKeyVO> getKeysSameName(int webUser,String name) throws DAOException
	{
		return SSHKeyController.getKeysSameName(webUser, name);
	}
	
	/**
	 * Returns normally when the controller accepts the fingerprint and otherwise passes up its
	 * BasicValidationException.
	 */
	public static void validateFingerprintForWebUser(String fingerprint,String webUserName) throws DAOException, BasicValidationException
	{
		SSHKeyController.validateFingerprintValidForWebUser(fingerprint, webUserName);
	}
	
	public static void createDefaultSSHKeys(String passphrase) throws DAOException
	{
		SSHKeyController.createDefaultServerKeys(passphrase);
	}	
	
	/**
	 * Forwards to SSHKeyController.getFormat, not SSHKeyWorker.getFormat, though both take an
	 * SshPublicKeyFile and return an int.
	 */
	public static int getFormat(SshPublicKeyFile file) throws IOException
	{
		return SSHKeyController.getFormat(file);
	}
}

/*
 * Gives callers a static entry point to PGP key management. Every method hands its arguments
 * unchanged to the PGPKeyController method of the same name and returns that method's result, so
 * the class keeps no state and adds no checks of its own. Methods that create, change, import or
 * delete keys take a UserSession, while lookups, export and search do not. Every exception a
 * method declares comes straight from the controller call.
 */
package com.evtenia.ga.core.kms.key.pgp;

import com.evtenia.commons.crypto.AlgorithmNotSupportedException;
import com.evtenia.dpa.crypto.pgp.OpenPGPKeyEntry;
import com.evtenia.dpa.dao.DAOException;
import com.evtenia.dpa.services.UserSession;
import com.evtenia.ga.core.exception.Message;
import com.evtenia.ga.data.db.kms.KeyVaultKeyType;
import com.evtenia.ga.data.db.kms.pgp.PGPKeyType;
import com.evtenia.ga.data.db.kms.pgp.PGPKeyVO;

import java.io.IOException;
import java.io.InputStream;
import java.util.List;
import java.util.Map;

import org.bouncycastle.openpgp.PGPPublicKeyRingCollection;

/**
 * Holds only static methods, so callers never need an instance.
 */
public class PGPKeyAPI
{
	/**
	 * The only method here that can also raise AlgorithmNotSupportedException, which it passes up
	 * from the controller.
	 */
	public static void createKeyPair(PGPKeyPairRequest request,UserSession session ) throws DAOException,AlgorithmNotSupportedException
	{
		PGPKeyController.createKeyPair(request,session);
	}
	
	public static void save(PGPKeyVO key,UserSession session ) throws DAOException
	{
		PGPKeyController.save(key,session);
	}
	
	public static void changePassphrase(PGPKeyChangePassphraseRequest request,UserSession session ) throws DAOException
	{
		PGPKeyController.changePassphrase(request,session);
	}
	
	public static void storePassphrase(PGPKeyStorePassphraseRequest request,UserSession session ) throws DAOException
	{
		PGPKeyController.storePassphrase(request,session);
	}
	
	public static void removePassphrase(String keyId,UserSession session ) throws DAOException
	{
		PGPKeyController.removePassphrase(keyId,session);
	}
	
	/**
	 * The controller reads the key data from the given stream, so the stream must still be open
	 * when this is called; the Message list is returned as the controller builds it.
	 */
	public static List<Message> importKeysAsc(String vaultId,InputStream stream,UserSession session ) throws DAOException
	{
		return PGPKeyController.importKeysAsc(vaultId, stream, session);
	}
	
	/**
	 * The public and secret key rings arrive as two separate streams and are handed on in that
	 * order.
	 */
	public static List<Message> importKeyRing(String vaultId,InputStream publicKey,InputStream secretKey,UserSession session ) throws DAOException
	{
		return PGPKeyController.importKeyRing(vaultId, publicKey,secretKey,session);
	}
	
	public static void delete(PGPKeyVO key,UserSession session ) throws DAOException
	{
		PGPKeyController.delete(key,session);
	}
	
	/**
	 * This list overload returns the controller's int, while the single-key overload returns
	 * nothing; Java picks between them from the argument's static type.
	 */
	public static int delete(List<PGPKeyVO> keys,UserSession session ) throws DAOException
	{
		return PGPKeyController.delete(keys,session);
	}
	
	/**
	 * An ASCII armored key file: only the public keys when the flag is set (as the admin pages'
	 * public key exports pass it), else the public keys followed by the secret keys.
	 */
	public static byte[] export(List<String> keyIds,boolean publicOnly) throws DAOException
	{
		return PGPKeyController.export(keyIds, publicOnly);
	}
	
	public static PGPKeyVO getDetails(String vaultId,String name,KeyVaultKeyType type) throws DAOException
	{
		return PGPKeyController.getDetails(vaultId, name,type);
	}
	
	public static byte[] getKeyBytes(String keyId,PGPKeyType type) throws DAOException
	{
		return PGPKeyController.getKeyBytes(keyId, type);
	}
	
	public static OpenPGPKeyEntry getMasterKeyEntry(String keyId) throws DAOException,IOException
	{
		return PGPKeyController.getMasterKeyEntry(keyId);
	}
	
	public static List<OpenPGPKeyEntry> getPublicKeySubKeyEntrys(String keyId) throws DAOException,IOException
	{
		return PGPKeyController.getPublicKeySubKeyEntrys(keyId);
	}
	
	/**
	 * The page index, page size, sort field and sort order are passed on unchecked, so their valid
	 * ranges are whatever the controller accepts.
	 */
	public static List<PGPKeyVO> getKeys(String vaultId,int pageIndex,int pageSize,String sortField,String sortOrder) throws DAOException
	{
		return PGPKeyController.getKeys(vaultId, pageIndex, pageSize, sortField, sortOrder);
	}
	
	/**
	 * Because types is varargs, a call that names no types hands the controller an empty array,
	 * not null.
	 */
	public static List<PGPKeyVO> findKeys(String vaultId,String name,KeyVaultKeyType...types) throws DAOException
	{
		return PGPKeyController.findKeys(vaultId,name,types);
	}
	
	public static PGPKeyVO findKey(String vaultId,String name) throws DAOException
	{
		return PGPKeyController.findKey(vaultId, name);
	}
	
	public static PGPPublicKeyRingCollection getPublicKeys(String vaultId) throws DAOException
	{
		return PGPKeyController.getPublicKeys(vaultId);
	}
		
	public static PGPKeyRingResponse getPGPKeyRing(String vaultId) throws DAOException
	{
		return PGPKeyController.getPGPKeyRing(vaultId);
	}
	
	/**
	 * Returns a Long-keyed password map of the same type that PGPKeyRingResponse carries beside
	 * the ring collections.
	 */
	public static Map<Long,String> getPGPKeyRingPasswords(String vaultId) throws DAOException
	{
		return PGPKeyController.getPGPKeyRingPasswords(vaultId);
	}
	
	public static int getKeyCount(String vaultId) throws DAOException
	{
		return PGPKeyController.getKeyCount(vaultId);
	}			
	
	public static PGPKeySearchResults search(PGPKeySearchRequest request) throws DAOException
	{
		return PGPKeyController.search(request);
	}
	
	/**
	 * Unlike the other lookups, this takes raw key bytes rather than a key id.
	 */
	public static boolean isPasswordValid(byte[] keyBytes,String password) throws DAOException
	{
		return PGPKeyController.isPasswordValid(keyBytes, password);
	}
}

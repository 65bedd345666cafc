package com.evtenia.ga.core.encfolders;

import com.evtenia.commons.crypto.CryptoException;
import com.evtenia.commons.file.FileSystemException;
import com.evtenia.commons.security.DefaultPrincipal;
import com.evtenia.dpa.BasicValidationException;
import com.evtenia.dpa.dao.DAOException;
import com.evtenia.dpa.services.UserSession;
import com.evtenia.ga.core.backups.BackupInformation;
import com.evtenia.ga.data.db.encfolders.EncryptedFolderVO;

import java.io.IOException;
import java.security.NoSuchAlgorithmException;
import java.security.spec.InvalidKeySpecException;
import java.util.List;

/**
 * Static facade over the encrypted folder controller.
 */
public class EncryptedFolderAPI{
	
	/**
	 * <p>
	 * Activa un folder  normal y prepara para proceso de encryptado
	 * </p>
	 * @param source
	 * @param currentUser
	 * @param info
	 * @param backupInfo
	 * @throws FileSystemException 
	 * @throws IOException 
	 * @throws DAOException
	 * @throws InvalidKeySpecException 
	 * @throws NoSuchAlgorithmException 
	 */
	public static void activateFolder(String source, DefaultPrincipal currentUser, 
			EncryptionInformation info, BackupInformation backupInfo, boolean deleteSourceData, UserSession session) throws FileSystemException, IOException, DAOException, NoSuchAlgorithmException, InvalidKeySpecException, CryptoException{
		
		// Same as the full overload with no progress monitor.
		activateFolder(source,  currentUser, info, backupInfo, deleteSourceData, null, session);
		
	}
	
	/**
	 * <p>
	 * Activa un folder  normal y prepara para proceso de encryptado
	 * </p>
	 * @param source
	 * @param currentUser
	 * @param info
	 * @param backupInfo
	 * @throws FileSystemException 
	 * @throws IOException 
	 * @throws DAOException
	 * @throws InvalidKeySpecException 
	 * @throws NoSuchAlgorithmException 
	 */
	public static void activateFolder(String source, DefaultPrincipal currentUser, 
			EncryptionInformation info, BackupInformation backupInfo, boolean deleteSourceData, EncryptedFolderProgressMonitor monitor, UserSession session) throws FileSystemException, IOException, DAOException, NoSuchAlgorithmException, InvalidKeySpecException,CryptoException{
		
		// Validation, encryption and record keeping are all done by the controller.
		EncryptedFolderController.activateFolder(source, currentUser, info, backupInfo, deleteSourceData, monitor, session);
		
	}
		
	/**
	 * <p>
	 * desactiva un folder ya existente y lo desencrypta
	 * </p>
	 * @param folderVO
	 * @param backupInfo
	 * @throws FileSystemException 
	 * @throws IOException 
	 * @throws DAOException
	 */
	public static void deactivateFolder(EncryptedFolderVO folderVO, BackupInformation backupInfo, DefaultPrincipal currentUser, boolean deleteSourceData, UserSession session) throws FileSystemException, IOException, DAOException, CryptoException{
		// Same as the full overload with no progress monitor.
		deactivateFolder(folderVO, backupInfo, currentUser, deleteSourceData, null, session);
	}
	
	/**
	 * <p>
	 * desactiva un folder ya existente y lo desencrypta
	 * </p>
	 * @param folderVO
	 * @param backupInfo
	 * @throws FileSystemException 
	 * @throws IOException 
	 * @throws DAOException
	 */
	public static void deactivateFolder(EncryptedFolderVO folderVO, BackupInformation backupInfo, DefaultPrincipal currentUser, boolean deleteSourceData, 
			EncryptedFolderProgressMonitor monitor, UserSession session) throws FileSystemException, IOException, DAOException, CryptoException{
		
		// Decryption and record removal are done by the controller.
		EncryptedFolderController.deactivateFolder(folderVO, backupInfo, currentUser, deleteSourceData, monitor, session);
		
	}
	
	/**
	 * <p>
	 * Valida que sea un folder valido para encryptar
	 * </p>
	 * @param source
	 * @param currentUser
	 * @throws BasicValidationException
	 */
	public static void validateFolder(String source, DefaultPrincipal currentUser) throws BasicValidationException{
		
		// Throws if the path cannot be used as an encrypted folder for this user.
		EncryptedFolderController.validateFolder(source, currentUser);
		
	}
	
	/**
	 * <p>
	 * Retorna la lista de encFolders en el sistema
	 * </p>
	 * @return la lista de folders
	 * @throws DAOException
	 */
	public static List<EncryptedFolderVO> getFolders() throws DAOException{
		
		// Lists every registered folder; the cache builds its map from this list.
		List<EncryptedFolderVO> folders = EncryptedFolderController.getFolders();
		
		return folders;
		
	}
	
	/**
	 * <p>
	 * Agrega un nuevo folder al sistema
	 * </p>
	 * @param folder
	 * @throws DAOException
	 */
	public static void addFolder(EncryptedFolderVO folder, UserSession session) throws DAOException{
		
		// Only records the folder; nothing on disk is encrypted here.
		EncryptedFolderController.insert(folder, session);
		
	}
	
	/**
	 * <p>
	 * Elimina un folder del sistema
	 * </p>
	 * @param folder
	 * @throws DAOException
	 */
	public static int removeFolder(EncryptedFolderVO folder, UserSession session) throws DAOException{
		
		// Returns the count reported by the controller.
		return EncryptedFolderController.delete(folder, session);
		
	}

	/**
	 * <p>
	 * Retorna el EncryptedFolderVO a partir del folder path
	 * </p>
	 * @param folderPath
	 * @return
	 * @throws DAOException
	 */
	public static EncryptedFolderVO getFolderByPath(String folderPath) throws DAOException{
		
		// Looks a folder record up by its stored path.
		return EncryptedFolderController.getFolderByPath(folderPath);
	
	}
}

package com.evtenia.ga.core.encfolders;

import com.evtenia.commons.crypto.CryptoException;
import com.evtenia.commons.crypto.EncryptionInfo;
import com.evtenia.commons.file.BaseFile;
import com.evtenia.commons.file.FileSystemException;
import com.evtenia.commons.security.DefaultPrincipal;
import com.evtenia.dpa.dao.DAOException;
import com.evtenia.dpa.services.UserSession;
import com.evtenia.ga.core.backups.BackupInformation;
import com.evtenia.ga.core.backups.BackupUtilities;
import com.evtenia.ga.core.filesystem.FileSystemUtilities;
import com.evtenia.ga.data.db.encfolders.EncryptedFolderVO;

import java.io.BufferedOutputStream;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.text.MessageFormat;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Decrypts an encrypted folder: backs it up with its key, decrypts into a temp folder, then
 * removes its database record.
 */
public class DeactivateEncryptedFolderWorker extends EncryptedFolderWorker {

	private static final Logger LOGGER = LoggerFactory.getLogger(DeactivateEncryptedFolderWorker.class);
	
	/**
	 * <p>
	 * Construye el instance
	 * </p>
	 * @param vo
	 * @param backupInfo
	 * @param currentUser
	 * @param deleteSourceData
	 * @param monitor
	 * @param session
	 * @throws CryptoException
	 */
	public DeactivateEncryptedFolderWorker(EncryptedFolderVO vo, BackupInformation backupInfo, DefaultPrincipal currentUser,
		boolean deleteSourceData, EncryptedFolderProgressMonitor monitor, UserSession session) throws CryptoException{
		
		// Key and id come from the folder record.
		super(vo, backupInfo, currentUser, deleteSourceData, monitor, session);
	
	}

	/**
	 * <p>
	 * Retorna 
	 * </p>
	 * @return el workerMode actual
	 */
	@Override
	protected WorkerMode getWorkerMode() {
		return WorkerMode.DEACTIVATE;
	}



	/**
	 * <p>
	 * Retorna 
	 * </p>
	 * @return el nombre del temporal a usar
	 */
	@Override
	protected String getWorkingTempFolderName() {
		return "gadectemp";
	}

	/**
	 * <p>
	 * Realiza el backup del origen 
	 * </p>
	 * @param vo
	 * @param folder
	 * @param backupInfo
	 * @param listener
	 * @throws IOException 
	 * @throws FileSystemException 
	 * @throws UnsupportedEncodingException 
	 */
	@Override
	protected void backupFolder(EncryptedFolderVO vo, BaseFile folder, BackupInformation backupInfo, EncryptedFolderProgressListener listener) throws IOException, FileSystemException{
		
		// The key file goes into the backup so the encrypted backup can still be decrypted after
		// the record is removed.
		BaseFile keyFile = writeKeyData(vo, folder);
		try{
			BackupUtilities.doBackup(folder, backupInfo.getBackupTarget(), backupInfo.getCompressionFormat(), listener);
		}finally{
			if(keyFile != null){
				if(!keyFile.delete()){
					String message = MessageFormat.format(EncryptedFolderCoreMessages.getString("error.removeKeyfileFailed"), keyFile);
					LOGGER.error(message);
				}
			}
			
		}
		
	}

	/**
	 * <p>
	 * Desencrypta el origen al destino 
	 * </p>
	 * @param source
	 * @param destinyFolder
	 * @param encInfo
	 * @param listener
	 * @throws IOException 
	 * @throws FileSystemException 
	 */
	@Override
	protected void cryptFolder(BaseFile source, BaseFile destinyFolder, EncryptionInfo encInfo, EncryptedFolderProgressListener listener) throws FileSystemException, IOException{
		
		EncryptedFolderUtilities.decryptDir(source, destinyFolder, encInfo, listener);
		
	}

	/**
	 * <p>
	 * Elimina los datos de base de datos para el folder
	 * </p>
	 * @param vo
	 * @throws DAOException
	 */
	@Override
	protected void updateDatabase(EncryptedFolderVO vo) throws DAOException{
	
		// Removes the folder's record so it is no longer treated as encrypted.
		EncryptedFolderAPI.removeFolder(vo,session);
	
	}
	
	/**
	 * Writes the encrypted key and the uuid, separated by a newline, into a key file inside the
	 * folder and returns that file.
	 */
	private BaseFile writeKeyData(EncryptedFolderVO vo, BaseFile folder) throws FileSystemException, UnsupportedEncodingException, IOException{
		
		String keyData = null;
		keyData = vo.getEncryptedKey() + "\n" +  vo.getUuid();
		
		BaseFile keyFile = null;
		BufferedOutputStream bos = null;
	
		keyFile = folder.resolve(".ga_keyfile");
		// An existing file of the same name is never overwritten; a renamed file is used instead.
		if(keyFile.exists()){
			//Si existe, usar un nombre nuevo
			keyFile = FileSystemUtilities.autoRename(keyFile);
		}
		
		try{
			bos = new BufferedOutputStream(keyFile.getOutputStream());
			bos.write(keyData.getBytes("UTF-8"));
			
		}finally{
			
			if(bos != null){
				try{
					// Close errors are ignored; write errors still propagate.
					bos.close();
				}catch(IOException e){}
			}
			
		}
		
		return keyFile;
		
	}
	
}

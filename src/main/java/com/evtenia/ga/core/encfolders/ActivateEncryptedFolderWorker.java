package com.evtenia.ga.core.encfolders;

import com.evtenia.commons.crypto.EncryptionInfo;
import com.evtenia.commons.file.BaseFile;
import com.evtenia.commons.file.FileSystemException;
import com.evtenia.commons.security.DefaultPrincipal;
import com.evtenia.dpa.dao.DAOException;
import com.evtenia.dpa.services.UserSession;
import com.evtenia.ga.core.backups.BackupInformation;
import com.evtenia.ga.core.backups.BackupUtilities;
import com.evtenia.ga.data.db.encfolders.EncryptedFolderVO;

import java.io.IOException;

/**
 * Encrypts a plain folder: backs up the source, encrypts it into a temp folder, then records the
 * folder in the database.
 */
public class ActivateEncryptedFolderWorker extends EncryptedFolderWorker{
	
	/**
	 * <p>
	 * Construye el instance
	 * </p>
	 * @param tempFolderPath
	 * @param currentUser
	 * @param vo
	 * @param encInfo
	 * @param backupInfo
	 * @param deleteSourceData
	 * @param monitor
	 * @param session
	 */
	public ActivateEncryptedFolderWorker(String tempFolderPath, DefaultPrincipal currentUser, EncryptedFolderVO vo, 
			EncryptionInfo encInfo, BackupInformation backupInfo, boolean deleteSourceData, 
			EncryptedFolderProgressMonitor monitor, UserSession session){
		
		// All work order and source deletion are handled by the base worker.
		super(tempFolderPath, currentUser, vo, encInfo, backupInfo, deleteSourceData, monitor, session);
		
	}
	
	/**
	 * <p>
	 * Retorna 
	 * </p>
	 * @return el workerMode actual
	 */
	@Override
	protected WorkerMode getWorkerMode() {
		return WorkerMode.ACTIVATE;
	}



	/**
	 * <p>
	 * Retorna 
	 * </p>
	 * @return el nombre del temporal a usar
	 */
	@Override
	protected String getWorkingTempFolderName() {
		// Temp name differs from the deactivate worker's so the two modes never share a working
		// folder.
		return "gaenctemp";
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
	 */
	@Override
	protected void backupFolder(EncryptedFolderVO vo, BaseFile folder, BackupInformation backupInfo, EncryptedFolderProgressListener listener) throws IOException{
		
		// The backup holds plain data, so no key file is written, unlike deactivation.
		BackupUtilities.doBackup(folder, backupInfo.getBackupTarget(), backupInfo.getCompressionFormat(), listener);
		
	}

	/**
	 * <p>
	 * Encrypta el origen al destino 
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
		
		// Writes encrypted copies of the source tree into the destination folder.
		EncryptedFolderUtilities.encryptDir(source, destinyFolder, encInfo, listener);
		
	}

	/**
	 * <p>
	 * Actualiza los datos en base de datos
	 * </p>
	 * @param vo
	 * @throws DAOException
	 */
	@Override
	protected void updateDatabase(EncryptedFolderVO vo) throws DAOException{
	
		// Registers the folder as encrypted using the worker's session.
		EncryptedFolderAPI.addFolder(vo, session);
	
	}

}

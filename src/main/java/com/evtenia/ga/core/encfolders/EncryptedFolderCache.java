/*
 * Keeps an in-memory map from each encrypted folder's path to its EncryptionInfo, loaded by
 * refresh from the database folder list. It answers lookups by checking a file's own path and then
 * each ancestor's path. Network files are keyed by their lowercased resource URL and are also
 * tried under the alternate smb/share prefix; other paths are lowercased only on Windows or
 * OS/400. A single instance is created lazily on the first getInstance call, and the map changes
 * only when refresh runs.
 */
package com.evtenia.ga.core.encfolders;

import com.evtenia.commons.crypto.EncryptionInfo;
import com.evtenia.commons.crypto.StandardEncryptionInfo;
import com.evtenia.commons.file.BaseFile;
import com.evtenia.commons.file.FileSystemException;
import com.evtenia.dpa.filesystem.JNQNetworkFile;
import com.evtenia.dpa.filesystem.NativeNetworkFile;
import com.evtenia.dpa.filesystem.SMBNetworkFile;
import com.evtenia.dpa.services.filesystem.ServiceFile;
import com.evtenia.dpa.util.SystemInfo;
import com.evtenia.ga.data.db.encfolders.EncryptedFolderVO;

import java.text.MessageFormat;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class EncryptedFolderCache{

	private static final Logger LOGGER = LoggerFactory.getLogger(EncryptedFolderCache.class);
	
	/**
	 * refresh replaces this map as a whole. The synchronized wrapper guards each individual get
	 * and put, and keys are normalized paths.
	 */
	private Map<String, EncryptionInfo> map = null;
	/**
	 * True on Windows and OS/400, where both stored keys and lookup paths are lowercased.
	 */
	private boolean caseInsensitive = false;
	
	private EncryptedFolderCache() {
		map = Collections.synchronizedMap(new TreeMap<String, EncryptionInfo>());
		caseInsensitive = SystemInfo.isWindows() || SystemInfo.isOS400();
		// Loads the map during construction. If loading fails, the error is logged and the map
		// stays empty.
		refresh();
	}
	
	/**
	 * The JVM initializes INSTANCE once, on the first getInstance call, and class initialization
	 * makes that creation thread-safe.
	 */
	private static class EncryptedFolderCacheHolder {

		public final static EncryptedFolderCache INSTANCE = new EncryptedFolderCache();
	
	}
	
	/**
	 * <p>
	 * Retorna la unica instancia del cache
	 * </p>
	 * @return
	 */
	public static EncryptedFolderCache getInstance(){
		
		return EncryptedFolderCacheHolder.INSTANCE;
		
	}
	
	/**
	 * <p>
	 * Retorna el EncryptionInfo para un folder, si lo tiene, null de lo contrario
	 * </p>
	 * @param folder
	 * @return el EncryptionInfo
	 * @throws FileSystemException 
	 */
	public EncryptionInfo getEncryptionInfo(BaseFile folder) throws FileSystemException{
		// Checks the file itself first and then walks up its ancestors, so the nearest registered
		// folder wins.
		if(folder == null) return null;
		
		EncryptionInfo info = null;
		String folderPath = null;
		String altFolderPath = null;

		// Network files use the lowercased resource URL whatever caseInsensitive is set to,
		// because refresh stores smb and share paths lowercased.
		if(folder instanceof SMBNetworkFile){
			
			folderPath = ((SMBNetworkFile) folder).getResourceUrl().toLowerCase();
			altFolderPath = getAltSMBPath(folderPath);
			
		}else if(folder instanceof NativeNetworkFile){
			
			folderPath = ((NativeNetworkFile) folder).getResourceUrl().toLowerCase();
			altFolderPath = getAltSMBPath(folderPath);
			
		}else if(folder instanceof JNQNetworkFile){
			
			folderPath = ((JNQNetworkFile) folder).getResourceUrl().toLowerCase();
			altFolderPath = getAltSMBPath(folderPath);
			
		}else{
			
			folderPath = folder.getPath();
			
		}		
		
		if(caseInsensitive) {
			folderPath = folderPath.toLowerCase();
		}
		info = map.get(folderPath);
		
		if(info != null) return info;
		
		// A folder registered under resource:smb also matches a file reached through
		// resource:share, and the reverse.
		if(altFolderPath != null) {
			
			//se sube el contenido por via samba verificar contra ruta capturada por smb
			info = map.get(altFolderPath);
			if(info != null) return info;
			
		}
		
		BaseFile parentFolder = null;
		
		// A ServiceFile's first parent comes from getBaseParentFile; every later ancestor comes
		// from getParentFile.
		if(folder instanceof ServiceFile){
			
			parentFolder = ((ServiceFile)folder).getBaseParentFile();
			
		}else{
			
			parentFolder = folder.getParentFile();
			
		}
		
		
		// Example: for /data/enc/a/b.txt with "/data/enc" registered, b.txt misses, /data/enc/a
		// misses, and /data/enc hits.
		while(parentFolder != null){

			if(parentFolder instanceof SMBNetworkFile){
				
				folderPath = ((SMBNetworkFile) parentFolder).getResourceUrl().toLowerCase();
				altFolderPath = getAltSMBPath(folderPath);
				
			}else if(parentFolder instanceof NativeNetworkFile){
				
				folderPath = ((NativeNetworkFile) parentFolder).getResourceUrl().toLowerCase();
				altFolderPath = getAltSMBPath(folderPath);
				
			}else if(parentFolder instanceof JNQNetworkFile){
				
				folderPath = ((JNQNetworkFile) parentFolder).getResourceUrl().toLowerCase();
				altFolderPath = getAltSMBPath(folderPath);
				
			}else{
				
				folderPath = parentFolder.getPath();
				// Reset so that an alternate path computed for a network child is not reused for a
				// local ancestor.
				altFolderPath = null;
				
			}		
			
			if(caseInsensitive) {
				folderPath = folderPath.toLowerCase();	
			}
			
			info = map.get(folderPath);
			if(info != null) return info;
			
			if(altFolderPath != null) {
				
				info = map.get(altFolderPath);
				if(info != null) return info;
				
			}
			
			parentFolder = parentFolder.getParentFile();
			
		}
		
		return null;
		
	}
	
	/**
	 * Returns the path with the smb/share resource prefix swapped, or null if it has neither
	 */
	private String getAltSMBPath(String folderPath){
		
		if(folderPath.startsWith("resource:smb")){
			
			return folderPath.replace("resource:smb", "resource:share");
			
		}else if(folderPath.startsWith("resource:share")){
			
			return folderPath.replace("resource:share", "resource:smb");
			
		}
		
		return null;
	}
	
	/**
	 * <p>
	 * Refresca la informacion de folders include en base de datos
	 * </p>
	 */
	public void refresh(){
		
		try{
			
			// Fills a new map and assigns it only at the end, so readers never see a half-filled
			// map and a failure keeps the previous contents.
			Map<String, EncryptionInfo> tmp = Collections.synchronizedMap(new TreeMap<String, EncryptionInfo>());
			EncryptionInfo info = null;
			
			List<EncryptedFolderVO> folders = EncryptedFolderAPI.getFolders();
			for(EncryptedFolderVO vo: folders){
				
				info = new StandardEncryptionInfo(vo.getEncryptedKey(), vo.getUuid(), false);
				String path = vo.getPath();
				// smb and share paths are always stored lowercased, matching the lowercased
				// resource URLs used in lookups.
				if(caseInsensitive|| path.startsWith("resource:smb://") || path.startsWith("resource:share://")) {
					path = vo.getPath().toLowerCase();
				}
				// If two folders share the same normalized path, the later one overwrites the
				// earlier.
				tmp.put(path, info);
				
			}
			
			map = tmp;
			
		}catch(Exception e){
			String message = MessageFormat.format(EncryptedFolderCoreMessages.getString("error.unableToRefresh"), e.getMessage());
			LOGGER.error(message, e);
		}
		
	}

	/**
	 * <p>
	 * Verifica si un folder se encuentra encryptado o no para tomar info en cuenta
	 * </p>
	 * @param folder
	 * @param mapCache
	 * @return
	 * @throws FileSystemException 
	 */
	public static boolean isFolderEncrypted(BaseFile folder, Map<String, Boolean> mapCache) throws FileSystemException{
		
		// mapCache is the caller's memo keyed by the raw getPath, and it must not be null. It lets
		// repeated folders skip the ancestor walk.
		if(folder == null) return false;
		
		String folderPath = folder.getPath();
		Boolean isEncrypted = mapCache.get(folderPath);
		
		if(isEncrypted == null){
			
			isEncrypted = EncryptedFolderCache.getInstance().getEncryptionInfo(folder) != null;
			mapCache.put(folderPath, isEncrypted);
			
		}
		
		return isEncrypted;
		
	}

	/**
	 * Returns the number of items in the cache
	 */
	public int size() {
		// Counts the folders loaded by the last successful refresh.
		return map.size();
	}
	

	
}

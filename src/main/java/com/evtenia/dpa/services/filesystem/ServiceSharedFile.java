/*
 * Presents a shared entry, described by a SharedFileVO, as a ServiceFile by wrapping the backend
 * file that the VO path resolves to in the user's domain. loadSettings builds that wrapped file
 * and copies quota, permission, parent, user id and connection state onto both the wrapped file's
 * info and this object's own ServiceFileInfo. connect reruns loadSettings with connection switched
 * on whenever the resource is not yet connected. Most operations call connect and then delegate,
 * while resolve and the two listing methods also enforce the share's subfolder-access rule and
 * copy this share's settings down to each child.
 */
package com.evtenia.dpa.services.filesystem;

import com.evtenia.commons.StringUtilities;
import com.evtenia.commons.file.BaseFile;
import com.evtenia.commons.file.FileSizeFormatter;
import com.evtenia.commons.file.FileSystemException;
import com.evtenia.commons.file.InputStreamOptions;
import com.evtenia.commons.file.OutputStreamOptions;
import com.evtenia.commons.file.TransferInfo;
import com.evtenia.commons.security.DefaultPrincipal;
import com.evtenia.dpa.DPASettings;
import com.evtenia.dpa.dao.VirtualFileVO.VirtualFileType;
import com.evtenia.dpa.filesystem.AmazonS3File;
import com.evtenia.dpa.filesystem.AzureFile;
import com.evtenia.dpa.filesystem.JNQNetworkFile;
import com.evtenia.dpa.filesystem.NativeNetworkFile;
import com.evtenia.dpa.filesystem.SMBNetworkFile;
import com.evtenia.dpa.filesystem.WebDAVFile;
import com.evtenia.ga.core.filesystem.AgentFile;
import com.evtenia.ga.core.filesystem.FTPFile;
import com.evtenia.ga.core.filesystem.SFTPFile;
import com.evtenia.ga.core.webusers.WebUserProfileCache;
import com.evtenia.ga.data.db.sharedfile.SharedFileVO;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ServiceSharedFile implements ServiceFile {
	private static Logger LOGGER = LoggerFactory.getLogger(ServiceSharedFile.class);
			
	/**
	 * Backend file built by loadSettings from the VO path; the delegating methods forward to it,
	 * and resolve unwraps it to build the first child.
	 */
	private ServiceFile file = null;
	/**
	 * This object's own metadata, kept in step with the wrapped file's info by loadSettings;
	 * connect reads the user id back from it when it reconnects.
	 */
	private ServiceFileInfo serviceFileInfo = new ServiceFileInfo(this);
	private DefaultPrincipal principal = null;
	private SharedFileVO sharedFileVO = null;
	private ServiceFile parent = null;
	/**
	 * Set from the connect argument in loadSettings; while it is false, isDirectory and isFile
	 * answer from the VO type instead of asking the backend.
	 */
	private boolean connected = false;
	
	/**
	 * Connects right away by passing true to the full constructor.
	 */
	public ServiceSharedFile(SharedFileVO sharedFileVO,DefaultPrincipal principal,
					ServiceVirtualFile parent,int user) throws FileSystemException {
		this(sharedFileVO,principal,parent,user,true);
	}

	/**
	 * With connect false the wrapped file is still resolved, but it is marked unconnected until
	 * connect runs loadSettings again with true.
	 */
	public ServiceSharedFile(SharedFileVO sharedFileVO,DefaultPrincipal principal,
					ServiceVirtualFile parent,int user,boolean connect) throws FileSystemException {
		loadSettings(sharedFileVO,principal,parent,user,connect);
	}
	
	/**
	 * Rebuilds the wrapped file and every setting from scratch, so a second run from connect
	 * replaces the earlier wrapped file rather than updating it.
	 */
	private void loadSettings(SharedFileVO sharedFileVO,DefaultPrincipal principal,
					ServiceVirtualFile parent,int user,boolean connect) throws FileSystemException {
		this.sharedFileVO = sharedFileVO;
		
		// The cached profile of the user id supplies the domain id, which together with the VO
		// path selects and builds the backend file.
		file = ServiceFileSystemUtilities.
				resolveLocalOrNetworkFile(WebUserProfileCache.getInstance().getProfile(user).getDomainId(),
								   sharedFileVO.getPath(), null,connect);
		// Each quota setting goes onto both objects, so callers see the same limits whether they
		// hold this share or the unwrapped backend file.
		file.getServiceFileInfo().setDiskQuotaOption(sharedFileVO.getDiskQuotaOption());
		serviceFileInfo.setDiskQuotaOption(sharedFileVO.getDiskQuotaOption());
		file.getServiceFileInfo().setDiskQuotaSize(sharedFileVO.getDiskQuotaSize());
		serviceFileInfo.setDiskQuotaSize(sharedFileVO.getDiskQuotaSize());
		file.getServiceFileInfo().setDiskQuotaUnit(sharedFileVO.getDiskQuotaUnit());
		serviceFileInfo.setDiskQuotaUnit(sharedFileVO.getDiskQuotaUnit());
		// Permissions go into the folder slot for FOLDER shares and into the file slot for any
		// other type.
		if (sharedFileVO.getType() == VirtualFileType.FOLDER) {
			file.getServiceFileInfo().setFolderPermissions(sharedFileVO.getPermissions());
			serviceFileInfo.setFolderPermissions(sharedFileVO.getPermissions());
		} else {
			file.getServiceFileInfo().setFilePermissions(sharedFileVO.getPermissions());
			serviceFileInfo.setFilePermissions(sharedFileVO.getPermissions());
		}
		this.principal = principal;
		this.parent = parent;
		// The virtual parent, not the backend file's own parent, is recorded on both objects.
		file.getServiceFileInfo().setParentServiceFile(parent);
		getServiceFileInfo().setParentServiceFile(parent);
		file.getServiceFileInfo().setUserId(user);
		getServiceFileInfo().setUserId(user);
		
		// Connection state is kept on both infos and in the field; connect checks the field and
		// the wrapped file's info before loading again.
		file.getServiceFileInfo().setResourceConnected(connect);
		getServiceFileInfo().setResourceConnected(connect);
		this.connected=connect;
	}

	/**
	 * Connects only when no wrapped file is held, so the call also works on an unconnected share;
	 * a connect failure is logged and the call still goes on to the wrapped file.
	 */
	public String getAbsolutePath() {
		if (file==null) {
			try {
				connect();
			} catch (FileSystemException e) {
				LOGGER.error(e.getMessage(), e);
			}
		}
		return file.getAbsolutePath();
	}

	/**
	 * connect returns at once once the share is connected, so calling it before each delegation
	 * costs only that check after the first time.
	 */
	public boolean exists() throws FileSystemException {
		connect();
		return file.exists();
	}

	public boolean canRead() throws FileSystemException {
		connect();
		return file.canRead();
	}

	public boolean canWrite() throws FileSystemException {
		connect();
		return file.canWrite();
	}

	public long length() throws FileSystemException {
		connect();
		return file.length();
	}

	public void createNewFile() throws FileSystemException {
		connect();
		file.createNewFile();
	}

	public boolean mkdir() throws FileSystemException {
		connect();
		return file.mkdir();
	}

	public boolean mkdirs() throws FileSystemException {
		connect();
		return file.mkdirs();
	}

	/**
	 * A FileSystemException from connect is logged rather than thrown because this method declares
	 * only IOException; IOExceptions from the wrapped stream still propagate.
	 */
	public InputStream getInputStream() throws IOException {
		try {
			connect();
		} catch (FileSystemException e) {
			LOGGER.error(e.getMessage(), e);
		}
		return file.getInputStream();
	}

	public InputStream getInputStream(InputStreamOptions options)
			throws IOException {
		try {
			connect();
		} catch (FileSystemException e) {
			LOGGER.error(e.getMessage(), e);
		}
		return file.getInputStream(options);
	}

	public OutputStream getOutputStream() throws IOException {
		try {
			connect();
		} catch (FileSystemException e) {
			LOGGER.error(e.getMessage(), e);
		}
		return file.getOutputStream();
	}

	public OutputStream getOutputStream(OutputStreamOptions options)
			throws IOException {
		try {
			connect();
		} catch (FileSystemException e) {
			LOGGER.error(e.getMessage(), e);
		}
		return file.getOutputStream(options);
	}

	public boolean setLastModified(long time) throws FileSystemException {
		connect();
		return file.setLastModified(time);
	}

	/**
	 * Same connect-only-when-unwrapped pattern as getAbsolutePath.
	 */
	public void setBaseDir(BaseFile baseDir) {
		if (file==null) {
			try {
				connect();
			} catch (FileSystemException e) {
				LOGGER.error(e.getMessage(), e);
			}
		}
		file.setBaseDir(baseDir);
	}

	public String getSeparator() {
		if (file==null) {
			try {
				connect();
			} catch (FileSystemException e) {
				LOGGER.error(e.getMessage(), e);
			}
		}
		return file.getSeparator();
	}

	public char getSeparatorChar() {
		if (file==null) {
			try {
				connect();
			} catch (FileSystemException e) {
				LOGGER.error(e.getMessage(), e);
			}
		}
		return file.getSeparatorChar();
	}

	/**
	 * Reports false without touching the wrapped file, so nothing is deleted through the share.
	 */
	public boolean delete() throws FileSystemException {
		return false;
	}

	public String getCanonicalPath() throws FileSystemException {
		connect();
		return file.getCanonicalPath();
	}

	public boolean isHidden() throws FileSystemException {
		connect();
		return file.isHidden();
	}

	/**
	 * The type checks delegate without connecting; resolve calls them on this share to choose the
	 * class of the first child.
	 */
	public boolean isLocalFile() {
		return file.isLocalFile();
	}

	public boolean isSMBNetworkFile() {
		if (file==null) {
			try {
				connect();
			} catch (FileSystemException e) {
				LOGGER.error(e.getMessage(), e);
			}
		}
		return file.isSMBNetworkFile();
	}

	/**
	 * Reports false whatever the wrapped file is.
	 */
	public boolean isGoDriveFile() {
		return false;
	}

	public boolean isAmazonS3File() {
		return file.isAmazonS3File();
	}

	public boolean isWebDAVFile() {
		return file.isWebDAVFile();
	}

	public boolean isFTPFile() {
		return file.isFTPFile();
	}

	public boolean isSFTPFile() {
		return file.isSFTPFile();
	}

	public boolean isAgentFile() {
		return file.isAgentFile();
	}

	public boolean isNativeNetworkFile() {
		return file.isNativeNetworkFile();
	}

	public boolean isJnqNetworkFile() {
		return file.isJnqNetworkFile();
	}

	public boolean isAzureFile() {
		return file.isAzureFile();
	}

	public boolean isSOAPFile() {
		return false;
	}

	public boolean isExists() throws FileSystemException {
		connect();
		return file.isExists();
	}

	public String getPath() {
		if (file==null) {
			try {
				connect();
			} catch (FileSystemException e) {
				LOGGER.error(e.getMessage(), e);
			}
		}
		return file.getPath();
	}

	/**
	 * Returns the share name from the VO rather than the backend file's name.
	 */
	public String getName() {
		return sharedFileVO.getShareName();
	}

	public String getExtension() {
		if (file==null) {
			try {
				connect();
			} catch (FileSystemException e) {
				LOGGER.error(e.getMessage(), e);
			}
		}
		return file.getExtension();
	}

	public BaseFile getBaseDir() {
		if (file==null) {
			try {
				connect();
			} catch (FileSystemException e) {
				LOGGER.error(e.getMessage(), e);
			}
		}
		return file.getBaseDir();
	}

	public String getLastModifiedDate() throws FileSystemException {
		connect();
		return file.getLastModifiedDate();
	}

	public long getLastModifiedMillis() throws FileSystemException {
		connect();
		return file.getLastModifiedMillis();
	}

	public long getSize() throws FileSystemException {
		connect();
		return file.getSize();
	}

	/**
	 * Example: an unconnected share whose VO type is FOLDER answers true here and false from
	 * isFile without contacting the backend; once connected, the wrapped file decides.
	 */
	public boolean isDirectory() throws FileSystemException {
		if (!connected && sharedFileVO!=null) {
			if (VirtualFileType.FOLDER.equals(sharedFileVO.getType()))
				return true;
			return false;
		}
			
		return file.isDirectory();
	}

	public boolean isFile() throws FileSystemException {
		if (!connected && sharedFileVO!=null) {
			if (VirtualFileType.FILE.equals(sharedFileVO.getType()))
				return true;
			return false;			
		}
		return file.isFile();
	}

	public String getNameWithoutExtension() throws FileSystemException {
		connect();
		return file.getNameWithoutExtension();
	}

	public boolean trySharedLock() throws FileSystemException {
		connect();
		return file.trySharedLock();
	}

	/**
	 * Formats getSize with the current settings' locale; if the size cannot be read, an empty
	 * string is returned instead of an exception.
	 */
	public String getDisplaySize() throws FileSystemException {
		try {
			return FileSizeFormatter.format(DPASettings.getCurrentSettings().getLocale(), 
					getSize(), false,true);		
		} catch (FileSystemException e) {
			return "";
		}
	}

	/**
	 * Always false; the share cannot be renamed through this object.
	 */
	public boolean renameTo(BaseFile dest) throws FileSystemException {
		return false;
	}

	public void setTransferInfo(TransferInfo info) {
		try {
			connect();
		} catch (FileSystemException e) {
			LOGGER.error(e.getMessage(), e);
		}
		file.setTransferInfo(info);
	}

	public TransferInfo getTransferInfo() {
		try {
			connect();
		} catch (FileSystemException e) {
			LOGGER.error(e.getMessage(), e);
		}
		return file.getTransferInfo();
	}

	/**
	 * Returns the virtual parent given at construction, not the backend file's parent.
	 */
	public ServiceFile getParentFile() throws FileSystemException {
		return parent;
	}

	public BaseFile getBaseParentFile() throws FileSystemException {
		if (file==null) {
			try {
				connect();
			} catch (FileSystemException e) {
				LOGGER.error(e.getMessage(), e);
			}
		}
		return file.getBaseParentFile();
	}

	/**
	 * Walks the path one chunk at a time from this share, building a backend-specific child for
	 * each chunk and copying the parent's ServiceFileInfo onto it, so quotas, permissions and user
	 * id follow the path down.
	 */
	public ServiceFile resolve(String path) throws FileSystemException {
		String[] chunks = null;
		ServiceFile current = null;
		connect();
		current = this;
		// Separators are normalized before splitting on '/', so '/docs//a.txt' yields '', 'docs',
		// '', 'a.txt' and the empty chunks are skipped.
		chunks = ServiceFileSystemUtilities.normalizeSeparateChar(path).split("/");
		for (String next : chunks) {
			if (StringUtilities.isEmpty(next))
				continue;
			// '..' is rejected outright, so a path cannot climb above the share root.
			if ("..".equals(next))
				throw new FileSystemException("Invalid path '"+path+"'");
			// Reaching a second non-empty chunk means descending below the first level; without
			// subfolder access 'a.txt' passes, but 'dir/a.txt' throws here when 'a.txt' is
			// reached.
			if (current != this && !sharedFileVO.isSubFolderAccess())
				throw new FileSystemException("Subfolder access is not allowed for '"+path+"'");
			
			ServiceFile nextServiceFile = null;
			
			// First step: current is still this share, so the child is built from the unwrapped
			// backend file and receives this share's info.
			if (current instanceof ServiceSharedFile) {
				ServiceSharedFile virtualFile = (ServiceSharedFile) current;
				if (current.isLocalFile()) {
					nextServiceFile = new ServiceLocalFile((ServiceLocalFile)virtualFile.getWrappedFile(),next);
					ServiceFileSystemUtilities.setServiceFileInfo(virtualFile, nextServiceFile);
					current=nextServiceFile;
				} else if (current.isSMBNetworkFile()) {
					nextServiceFile = new ServiceSMBNetworkFile((ServiceSMBNetworkFile)virtualFile.getWrappedFile(),
														  next);
					ServiceFileSystemUtilities.setServiceFileInfo(virtualFile, nextServiceFile);
					current=nextServiceFile;
				} else if (current.isNativeNetworkFile()) {
					nextServiceFile = new ServiceNativeNetworkFile((ServiceNativeNetworkFile)virtualFile.getWrappedFile(),
							  next);
					ServiceFileSystemUtilities.setServiceFileInfo(virtualFile, nextServiceFile);
					current=nextServiceFile;
				} else if (current.isJnqNetworkFile()) {
					nextServiceFile = new ServiceJNQNetworkFile((ServiceJNQNetworkFile)virtualFile.getWrappedFile(),
							  next);
					ServiceFileSystemUtilities.setServiceFileInfo(virtualFile, nextServiceFile);
					current=nextServiceFile;
				} else if (current.isAmazonS3File()) {
					nextServiceFile = new ServiceAmazonS3File((ServiceAmazonS3File)virtualFile.getWrappedFile(),
							  next);
					ServiceFileSystemUtilities.setServiceFileInfo(virtualFile, nextServiceFile);
					current=nextServiceFile;
				} else if (current.isWebDAVFile()) {
					nextServiceFile = new ServiceWebDAVFile((ServiceWebDAVFile)virtualFile.getWrappedFile(),
							  next);
					ServiceFileSystemUtilities.setServiceFileInfo(virtualFile, nextServiceFile);
					current=nextServiceFile;
				} else if (current.isFTPFile()) {
					nextServiceFile = new ServiceFTPFile((ServiceFTPFile)virtualFile.getWrappedFile(),
							  next);
					ServiceFileSystemUtilities.setServiceFileInfo(virtualFile, nextServiceFile);
					current=nextServiceFile;
				} else if (current.isSFTPFile()) {
					nextServiceFile = new ServiceSFTPFile((ServiceSFTPFile)virtualFile.getWrappedFile(),
							  next);
					ServiceFileSystemUtilities.setServiceFileInfo(virtualFile, nextServiceFile);
					current=nextServiceFile;
				} else if (current.isAgentFile()) {
					nextServiceFile = new ServiceAgentFile((ServiceAgentFile)virtualFile.getWrappedFile(),
							  next);
					ServiceFileSystemUtilities.setServiceFileInfo(virtualFile, nextServiceFile);
					current=nextServiceFile;
				} else if (current.isAzureFile()) {
					nextServiceFile = new ServiceAzureFile((ServiceAzureFile)virtualFile.getWrappedFile(),
							  next);
					ServiceFileSystemUtilities.setServiceFileInfo(virtualFile, nextServiceFile);
					current=nextServiceFile;
				}
			} else {
				if (current.isLocalFile()) {
					ServiceLocalFile pfile = (ServiceLocalFile) current;
					nextServiceFile = new ServiceLocalFile(pfile,next);
					ServiceFileSystemUtilities.setServiceFileInfo(pfile, nextServiceFile);
					current=nextServiceFile;
				} else if (current instanceof SMBNetworkFile) {
					ServiceSMBNetworkFile pfile = (ServiceSMBNetworkFile) current;
					nextServiceFile = new ServiceSMBNetworkFile(pfile,next);
					ServiceFileSystemUtilities.setServiceFileInfo(pfile, nextServiceFile);
					current=nextServiceFile;
				} else if (current instanceof NativeNetworkFile) {
					ServiceNativeNetworkFile pfile = (ServiceNativeNetworkFile) current;
					nextServiceFile = new ServiceNativeNetworkFile(pfile,next);
					ServiceFileSystemUtilities.setServiceFileInfo(pfile, nextServiceFile);
					current=nextServiceFile;
				} else if (current instanceof JNQNetworkFile) {
					ServiceJNQNetworkFile pfile = (ServiceJNQNetworkFile) current;
					nextServiceFile = new ServiceJNQNetworkFile(pfile,next);
					ServiceFileSystemUtilities.setServiceFileInfo(pfile, nextServiceFile);
					current=nextServiceFile;
				} else if (current instanceof AmazonS3File) {
					ServiceAmazonS3File pfile = (ServiceAmazonS3File) current;
					nextServiceFile = new ServiceAmazonS3File(pfile,next);
					ServiceFileSystemUtilities.setServiceFileInfo(pfile, nextServiceFile);
					current=nextServiceFile;
				} else if (current instanceof WebDAVFile) {
					ServiceWebDAVFile pfile = (ServiceWebDAVFile) current;
					nextServiceFile = new ServiceWebDAVFile(pfile,next);
					ServiceFileSystemUtilities.setServiceFileInfo(pfile, nextServiceFile);
					current=nextServiceFile;
				} else if (current instanceof FTPFile) {
					ServiceFTPFile pfile = (ServiceFTPFile) current;
					nextServiceFile = new ServiceFTPFile(pfile,next);
					ServiceFileSystemUtilities.setServiceFileInfo(pfile, nextServiceFile);
					current=nextServiceFile;
				} else if (current instanceof SFTPFile) {
					ServiceSFTPFile pfile = (ServiceSFTPFile) current;
					nextServiceFile = new ServiceSFTPFile(pfile,next);
					ServiceFileSystemUtilities.setServiceFileInfo(pfile, nextServiceFile);
					current=nextServiceFile;
				} else if (current instanceof AgentFile) {
					ServiceAgentFile pfile = (ServiceAgentFile) current;
					nextServiceFile = new ServiceAgentFile(pfile,next);
					ServiceFileSystemUtilities.setServiceFileInfo(pfile, nextServiceFile);
					current=nextServiceFile;
				} else if (current instanceof AzureFile) {
					ServiceAzureFile pfile = (ServiceAzureFile) current;
					nextServiceFile = new ServiceAzureFile(pfile,next);
					ServiceFileSystemUtilities.setServiceFileInfo(pfile, nextServiceFile);
					current=nextServiceFile;
				}
			}
		}
		// The final check also rejects a directory one level down, so without subfolder access
		// resolving 'dir' throws while 'a.txt' is returned.
		if (current != this && !sharedFileVO.isSubFolderAccess() && current.isDirectory())
			throw new FileSystemException("Subfolder access is not allowed for '"+path+"'");
		return current;
	}

	/**
	 * Plain files are always kept, directories only when the share allows subfolder access; each
	 * kept entry gets this share's info before being returned.
	 */
	public ServiceFile[] listFiles() throws FileSystemException {
		connect();
		ServiceFile files[] = file.listFiles();
		List list = new ArrayList();
		for (ServiceFile file : files) {
			if (!file.isDirectory() || sharedFileVO.isSubFolderAccess()) {
				ServiceFileSystemUtilities.setServiceFileInfo(this, file);
				list.add(file);
			}
		}
		return (ServiceFile[]) list.toArray(new ServiceFile[list.size()]);
	}

	public ServiceFileInfo getServiceFileInfo() {
		return serviceFileInfo;
	}	
	
	/**
	 * A backend directory must match FOLDER and anything else must match FILE; a mismatch throws
	 * with the VO type and the backend path.
	 */
	public void verifyType() throws FileSystemException {
		connect();
		boolean isDirectory = file.isDirectory();
		VirtualFileType type = sharedFileVO.getType();		
		if ((isDirectory && type != VirtualFileType.FOLDER) || 
			(!isDirectory && type != VirtualFileType.FILE))
				throw new FileSystemException("Invalid type '"+type+"' for object '"+file.getPath()+"'");
	}

	public ServiceFile getWrappedFile() {
		return file;
	}
	
	public SharedFileVO getVO() {
		return sharedFileVO;
	}
	
	/**
	 * Without subfolder access every entry is dropped and an empty array is returned.
	 */
	public ServiceFile[] listDirs() throws FileSystemException {
		connect();
		ServiceFile files[] = file.listDirs();
		List list = new ArrayList();
		for (ServiceFile file : files) {
				if (sharedFileVO.isSubFolderAccess()) {
					ServiceFileSystemUtilities.setServiceFileInfo(this, file);
				list.add(file);
			}
		}
		return (ServiceFile[]) list.toArray(new ServiceFile[list.size()]);
	}
	
	/**
	 * Uses the same connect-only-when-unwrapped pattern, then returns the wrapped file's string
	 * form.
	 */
	public String toString() {
		if(file==null) {
			try {
				connect();
			} catch (FileSystemException e) {
				LOGGER.error(e.getMessage(), e);
			}
		}
		return file.toString();
	}
	
	/**
	 * Returns early when this object or the wrapped file's info already reports connected;
	 * otherwise reloads from the stored VO, principal, parent and the user id kept in
	 * serviceFileInfo, now with connect true. The parent cast holds because both constructors take
	 * a ServiceVirtualFile parent.
	 */
	public void connect() throws FileSystemException {
		if (connected || (file != null && file.getServiceFileInfo()!=null && file.getServiceFileInfo().isResourceConnected()))
			return;
			loadSettings(sharedFileVO,principal,(ServiceVirtualFile)parent,getServiceFileInfo().getUserId(),true);
	}
}

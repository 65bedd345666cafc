/*
 * Presents a configured virtual entry, described by a VirtualFileVO, as a ServiceFile. It resolves
 * a local or network file for the entry's path and passes most operations on to that wrapped file.
 * Permissions, user id, disk quota and connection state are copied into both this object's
 * ServiceFileInfo and the wrapped file's, and most operations first call connect, which reloads
 * those settings with the resource connected when neither connection flag is set. Listings merge
 * the wrapped file's real entries with the entry's virtual children and non-pending shared
 * children, and a virtual or shared child replaces any real entry whose name matches ignoring
 * case. Path resolution walks one segment at a time, trying virtual children, then shared
 * children, and then building children of the wrapped file's own class.
 */
package com.evtenia.dpa.services.filesystem;

import com.evtenia.commons.StringUtilities;
import com.evtenia.commons.file.BaseFile;
import com.evtenia.commons.file.BaseFileWrapper;
import com.evtenia.commons.file.FileSizeFormatter;
import com.evtenia.commons.file.FileSystemException;
import com.evtenia.commons.file.InputStreamOptions;
import com.evtenia.commons.file.OutputStreamOptions;
import com.evtenia.commons.file.TransferInfo;
import com.evtenia.commons.security.DefaultPrincipal;
import com.evtenia.commons.security.DefaultUserPrincipal;
import com.evtenia.commons.util.DomainAccessFileSystemException;
import com.evtenia.dpa.DPASettings;
import com.evtenia.dpa.dao.VirtualFileVO;
import com.evtenia.dpa.filesystem.AmazonS3File;
import com.evtenia.dpa.filesystem.AzureFile;
import com.evtenia.dpa.filesystem.JNQNetworkFile;
import com.evtenia.dpa.filesystem.NativeNetworkFile;
import com.evtenia.dpa.filesystem.SMBNetworkFile;
import com.evtenia.dpa.filesystem.WebDAVFile;
import com.evtenia.ga.core.domain.DomainAPI;
import com.evtenia.ga.core.filesystem.AgentFile;
import com.evtenia.ga.core.filesystem.FTPFile;
import com.evtenia.ga.core.filesystem.FileSystemUtilities;
import com.evtenia.ga.core.filesystem.SFTPFile;
import com.evtenia.ga.core.webusers.WebUserProfile;
import com.evtenia.ga.core.webusers.WebUserProfileCache;
import com.evtenia.ga.data.db.DiskQuotaOption;
import com.evtenia.ga.data.db.DiskQuotaUnit;
import com.evtenia.ga.data.db.sharedfile.SharedFileVO;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ServiceVirtualFile implements ServiceFile {
	private static Logger LOGGER = LoggerFactory.getLogger(ServiceVirtualFile.class);

	/**
	 * Configuration of this entry; alias, type, resolved path, permissions, quota, children and
	 * shared children are all read from it.
	 */
	private VirtualFileVO vo=null;
	/**
	 * The resolved file that real I/O goes to; loadSettings replaces it each time it runs.
	 */
	private ServiceFile file=null;
	/**
	 * Kept so that children and reloads resolve with the same principal; it is also named in error
	 * log messages.
	 */
	private DefaultPrincipal principal=null;
	/**
	 * Created once with this instance, so it survives reloads by connect; loadSettings writes the
	 * same values here and into the wrapped file's info.
	 */
	private ServiceFileInfo serviceFileInfo = new ServiceFileInfo(this);
	/**
	 * True after a load with connected=true passes validation; false when connection was deferred
	 * or validation failed. isDirectory and isFile read it to avoid touching the resource.
	 */
	private boolean connected = false;

	/**
	 * Top-level entry with no parent, connected at once, so construction resolves and validates
	 * the path and throws on failure.
	 */
	public ServiceVirtualFile(VirtualFileVO vo,DefaultPrincipal principal,int userId)throws FileSystemException{
		this(vo,principal,null,userId,true);
	}

	/**
	 * Passing connected=false defers validation until connect is first called; a parent, when
	 * given, is recorded on both infos.
	 */
	public ServiceVirtualFile(VirtualFileVO vo,DefaultPrincipal principal,ServiceVirtualFile parentFile,int userId,boolean connected)throws FileSystemException{
		loadSettings(vo,principal,parentFile,userId,connected);
	}


	/**
	 * Resolves the wrapped file from the user's domain and the VO's resolved path, then writes
	 * each setting twice, into the wrapped file's info and into this object's, so either one can
	 * be queried. connect also calls this method again, with connected=true and no parent, to
	 * reconnect.
	 */
	private void loadSettings(VirtualFileVO vo,DefaultPrincipal principal,ServiceVirtualFile parentFile,int userId,boolean connected)throws FileSystemException{
		this.vo = vo;
		// The user id must have a profile in WebUserProfileCache, because its domain id scopes the
		// resolution.
		this.file = ServiceFileSystemUtilities.resolveLocalOrNetworkFile(WebUserProfileCache.getInstance().getProfile(userId).getDomainId(),vo.getResolvedPath(),principal,connected);
		this.file.getServiceFileInfo().setFilePermissions(vo.getFilePermissions());
		this.getServiceFileInfo().setFilePermissions(vo.getFilePermissions());
		this.file.getServiceFileInfo().setFolderPermissions(vo.getFolderPermissions());
		this.getServiceFileInfo().setFolderPermissions(vo.getFolderPermissions());
		this.file.getServiceFileInfo().setUserId(userId);
		this.getServiceFileInfo().setUserId(userId);
		this.file.getServiceFileInfo().setDiskQuotaId(vo.getDiskQuotaId());
		this.getServiceFileInfo().setDiskQuotaId(vo.getDiskQuotaId());
		this.file.getServiceFileInfo().setDiskQuotaOption(vo.getDiskQuotaOption());
		this.getServiceFileInfo().setDiskQuotaOption(vo.getDiskQuotaOption());
		this.file.getServiceFileInfo().setDiskQuotaUnit(vo.getDiskQuotaUnit());
		this.getServiceFileInfo().setDiskQuotaUnit(vo.getDiskQuotaUnit());
		this.file.getServiceFileInfo().setResourceConnected(connected);
		this.getServiceFileInfo().setResourceConnected(connected);
		this.connected = connected;

		// With option NO no size is written, so both infos keep whatever quota size they already
		// held.
		if(!vo.getDiskQuotaOption().equals(DiskQuotaOption.NO)){
			// quota size in bytes
			long quotaSize = 0;
			// Converts the configured amount to bytes at 1024 per step: 5 MB gives 5*1024*1024 =
			// 5,242,880. The long literals keep each product in long arithmetic, so 2 GB
			// (2,147,483,648) does not wrap past the int range. A unit outside KB to TB leaves the
			// size at 0.
			if(DiskQuotaUnit.KB.equals(vo.getDiskQuotaUnit())){
				quotaSize = vo.getDiskQuotaSize() * 1024L;
			}else if(DiskQuotaUnit.MB.equals(vo.getDiskQuotaUnit())){
				quotaSize = vo.getDiskQuotaSize() * 1024L * 1024L;
			}else if(DiskQuotaUnit.GB.equals(vo.getDiskQuotaUnit())){
				quotaSize = vo.getDiskQuotaSize() * 1024L * 1024L * 1024L;
			}else if(DiskQuotaUnit.TB.equals(vo.getDiskQuotaUnit())){
				quotaSize = vo.getDiskQuotaSize() * 1024L * 1024L * 1024L * 1024L;
			}
			this.file.getServiceFileInfo().setDiskQuotaSize(quotaSize);
			this.getServiceFileInfo().setDiskQuotaSize(quotaSize);
		}
		this.principal  = principal;

		// A null parent leaves any parent already on this object's info in place, which matters
		// when connect reloads with no parent.
		if(parentFile!=null){
			this.file.getServiceFileInfo().setParentServiceFile(parentFile);
			this.getServiceFileInfo().setParentServiceFile(parentFile);
		}
		//Validate
		if(connected){
			// connected is already true at this point, so the connect calls made inside validate
			// do nothing and do not recurse into another load. On failure both connection flags
			// are cleared before rethrowing, so the next connect retries the full load.
			try {
				validate();
			} catch (FileSystemException e) {
				this.connected = false;
				this.file.getServiceFileInfo().setResourceConnected(false);
				this.getServiceFileInfo().setResourceConnected(false);
				throw e;
			}
		}
	}

	/**
	 * Returns the info instance created with this object, not the wrapped file's info.
	 */
	@Override
	public ServiceFileInfo getServiceFileInfo() {
		return serviceFileInfo;
	}

	/**
	 * Methods that call connect first make an unconnected entry resolve and validate before the
	 * wrapped file is asked anything.
	 */
	public boolean canRead() throws FileSystemException {
		connect();
		return file.canRead();
	}

	public boolean canWrite()throws FileSystemException {
		connect();
		return file.canWrite();
	}

	public void createNewFile() throws FileSystemException{
		connect();
		file.createNewFile();
	}

	public boolean exists() throws FileSystemException{
		connect();

		return file.exists();
	}

	/**
	 * Connects only when no wrapped file exists yet. A connect failure is logged, not thrown, and
	 * the answer comes from the wrapped file's toString.
	 */
	public String getAbsolutePath(){
		try {
			if(file==null) connect();
		} catch (FileSystemException e) {
			LOGGER.error(e.getMessage(),e);
		}
		return file.toString();
	}

	/**
	 * A connect failure is logged and thrown as an IOException, and no stream is requested.
	 */
	public InputStream getInputStream() throws IOException{
		try {
			connect();
		} catch (FileSystemException e) {
			LOGGER.error(e.getMessage(),e);
			throw new IOException(e.getMessage(), e);
		}
		return file.getInputStream();
	}

	public InputStream getInputStream(InputStreamOptions options) throws IOException{
		try {
			connect();
		} catch (FileSystemException e) {
			LOGGER.error(e.getMessage(),e);
			throw new IOException(e.getMessage(), e);
		}
		return file.getInputStream(options);
	}

	public OutputStream getOutputStream() throws IOException{
		try {
			connect();
		} catch (FileSystemException e) {
			LOGGER.error(e.getMessage(),e);
			throw new IOException(e.getMessage(), e);
		}
		return file.getOutputStream();
	}

	public OutputStream getOutputStream(OutputStreamOptions options)throws IOException{
		try {
			connect();
		} catch (FileSystemException e) {
			LOGGER.error(e.getMessage(),e);
			throw new IOException(e.getMessage(), e);
		}
		return file.getOutputStream(options);
	}


	/**
	 * Returns the wrapped file's parent, not the virtual parent recorded in the service info.
	 */
	public ServiceFile getParentFile() throws FileSystemException{
		try {
			if(file==null) connect();
		} catch (FileSystemException e) {
			LOGGER.error(e.getMessage(),e);
		}
		return file.getParentFile();
	}

	public BaseFile getBaseParentFile() throws FileSystemException{
		try {
			if(file==null) connect();
		} catch (FileSystemException e) {
			LOGGER.error(e.getMessage(),e);
		}
		return file.getBaseParentFile();
	}

	public long length() throws FileSystemException{
		connect();
		return file.length();
	}


	/**
	 * Builds the listing without calling connect for this entry. Plain files from the wrapped file
	 * are always kept, and directories only when the VO applies to subfolders. Virtual children
	 * are built connected, so each is validated on construction. A child is left out, with the
	 * error logged, if construction or exists fails, if it does not exist, if its type does not
	 * match, or if the domain access check fails.
	 */
	public ServiceFile[] listFiles()throws FileSystemException {
		List<VirtualFileVO> children = this.vo.getChildren();
		ServiceFile[] tempFiles = this.file.listFiles();
		List<ServiceFile> files = new ArrayList<ServiceFile>();
		/* Added for Share File Objects */
		List<SharedFileVO> shareFileChildren = this.vo.getShareFileChildren();

		// A null listing from the wrapped file counts as empty.
		if(tempFiles!=null){
			for(ServiceFile tempFile : tempFiles){
				if(!tempFile.isDirectory() || this.vo.isApplyToSubfolders()){
					files.add(tempFile);
				}
			}
		}

		if(children != null){
			for(VirtualFileVO child : children){
				ServiceVirtualFile virtualFile = null;
				boolean exists = false;
				try {
					virtualFile = new ServiceVirtualFile(child,this.principal,this,getServiceFileInfo().getUserId(),true);
					exists = virtualFile.exists();
				} catch (FileSystemException e) {
					// If the constructor threw, virtualFile is still null and the log names this
					// entry's configured path instead of the child's.
					logErrorMessage(virtualFile, e);
				}
				if(exists){
					try{
						virtualFile.verifyType();
					}catch (FileSystemException e) {
						LOGGER.error(e.getMessage(),e);
						continue;
					}
					try{
						// Local children are checked against their own path and native network
						// children against the local path of their wrapped native file; a
						// DomainAccessFileSystemException skips the child.
						if(virtualFile.isLocalFile()){
							//verify local path restriction
							DomainAPI.hasAccess(WebUserProfileCache.getInstance().getProfile(virtualFile.getServiceFileInfo().getUserId()).getDomainId(), virtualFile.getPath());
						}else if(virtualFile.isNativeNetworkFile()){
							//verify local path restriction
							WebUserProfile webUserProfile = WebUserProfileCache.getInstance().getProfile(virtualFile.getServiceFileInfo().getUserId());
							ServiceNativeNetworkFile serviceNativeNetworkFile = (ServiceNativeNetworkFile)virtualFile.getWrappedFile();
							DomainAPI.hasAccess(webUserProfile.getDomainId(), serviceNativeNetworkFile.getLocalFilePath());
						}
					}catch(DomainAccessFileSystemException e){
						LOGGER.error(e.getMessage(),e);
						continue;
					}
					//Verify whether this child exists in the list of files that were not virtual.
					Iterator<ServiceFile> iter = files.iterator();
					// Example: a real entry 'Reports' and a child alias 'reports' match ignoring
					// case, so the real entry is dropped and the virtual child is added in its
					// place.
					while(iter.hasNext()){
						ServiceFile resolvedChild = iter.next();
						if(resolvedChild.getName().equalsIgnoreCase(child.getAlias())){
							iter.remove();
						}
					}
					files.add(virtualFile);
				}
			}
		}
		/*Handle adding the shared files to the list */
		if(shareFileChildren != null){
			for(SharedFileVO shareFileChild : shareFileChildren){
				// Pending shares are never listed.
				if(shareFileChild.isSharePending()){
					continue;
				}
				ServiceSharedFile virtualfile = null;
				boolean exists = false;
				try {
					// Shared children go through the same existence, type and access checks as
					// virtual ones and replace real entries by share name.
					virtualfile = new ServiceSharedFile(shareFileChild,this.principal,this,getServiceFileInfo().getUserId());
					exists = virtualfile.exists();
				} catch (FileSystemException e) {
					logErrorMessage(virtualfile, e);
				}
				if(exists){
					try{
						virtualfile.verifyType();
					}catch (FileSystemException e) {
						LOGGER.error(e.getMessage(),e);
						continue;
					}
					try{
						if(virtualfile.isLocalFile()){
							//verify local path restriction
							DomainAPI.hasAccess(WebUserProfileCache.getInstance().getProfile(virtualfile.getServiceFileInfo().getUserId()).getDomainId(), virtualfile.getPath());
						}else if(virtualfile.isNativeNetworkFile()){
							//verify local path restriction
							WebUserProfile webUserProfile = WebUserProfileCache.getInstance().getProfile(virtualfile.getServiceFileInfo().getUserId());
							ServiceNativeNetworkFile serviceNativeNetworkFile = (ServiceNativeNetworkFile)virtualfile.getWrappedFile();
							DomainAPI.hasAccess(webUserProfile.getDomainId(), serviceNativeNetworkFile.getLocalFilePath());
						}
					}catch(DomainAccessFileSystemException e){
						LOGGER.error(e.getMessage(),e);
						continue;
					}
					//Verify whether this child exists in the list of files that were not virtual.
					Iterator<ServiceFile> iter = files.iterator();
					while(iter.hasNext()){
						ServiceFile resolvedChild = iter.next();
						if(resolvedChild.getName().equalsIgnoreCase(shareFileChild.getShareName())){
							iter.remove();
						}
					}
					files.add(virtualfile);
				}
			}
		}

		// Each listed entry is passed, together with this entry, to
		// ServiceFileSystemUtilities.setServiceFileInfo, as resolve does at each step.
		for(ServiceFile currentFile : files) {
			ServiceFileSystemUtilities.setServiceFileInfo(this, currentFile);
		}

		ServiceFile[] allFiles;
		allFiles = new ServiceFile[files.size()];
		allFiles = files.toArray(allFiles);
		return allFiles;
	}

	/**
	 * Connects this entry, then builds the same merged listing without checking children. A child
	 * is built connected only when its path is not a resource path, so resource-path children
	 * defer connection and skip the existence, type and access checks.
	 */
	public ServiceFile[] listFilesNoConnect()throws FileSystemException {
		connect();
		List<VirtualFileVO> children = this.vo.getChildren();
		ServiceFile[] tempFiles = this.file.listFiles();
		List<ServiceFile> files = new ArrayList<ServiceFile>();
		/* Added for Share File Objects */
		List<SharedFileVO> shareFileChildren = this.vo.getShareFileChildren();

		if(tempFiles!=null){
			for(ServiceFile tempFile : tempFiles){
				if(!tempFile.isDirectory() || this.vo.isApplyToSubfolders()){
					files.add(tempFile);
				}
			}
		}
		if(children != null){
			for(VirtualFileVO child : children){
				ServiceVirtualFile virtualFile = null;
				try {
					virtualFile = new ServiceVirtualFile(child,this.principal,this,getServiceFileInfo().getUserId(),!FileSystemUtilities.isResourcePath(child.getResolvedPath()));
				} catch (FileSystemException e) {
					logErrorMessage(virtualFile, e);
				}
				// The real entry named by the alias is removed even when the child failed to
				// build, so that name is then absent from the result.
				Iterator<ServiceFile> iter = files.iterator();
				while(iter.hasNext()){
					ServiceFile currentFile = iter.next();
					if(currentFile.getName().equalsIgnoreCase(child.getAlias())){
						iter.remove();
					}
				}
				if(virtualFile != null){
					files.add(virtualFile);
				}
			}
		}
		/*Handle adding the shared files to the list */
		if(shareFileChildren != null){
			for(SharedFileVO shareFileChild : shareFileChildren){
				if(shareFileChild.isSharePending()){
					continue;
				}
				ServiceSharedFile virtualfile = null;
				try {
					// Shared children use the share's own path for the resource-path test.
					virtualfile = new ServiceSharedFile(shareFileChild,this.principal,this,getServiceFileInfo().getUserId(),!FileSystemUtilities.isResourcePath(shareFileChild.getPath()));
				} catch (FileSystemException e) {
					logErrorMessage(virtualfile, e);
				}
				Iterator<ServiceFile> iter = files.iterator();
				while(iter.hasNext()){
					ServiceFile resolvedChild = iter.next();
					if(resolvedChild.getName().equalsIgnoreCase(shareFileChild.getShareName())){
						iter.remove();
					}
				}
				if(virtualfile != null){
					files.add(virtualfile);
				}
			}
		}

		for(ServiceFile currentFile : files) {
			ServiceFileSystemUtilities.setServiceFileInfo(this, currentFile);
		}

		ServiceFile[] allFiles;
		allFiles = new ServiceFile[files.size()];
		allFiles = files.toArray(allFiles);
		return allFiles;
	}

	/**
	 * Directory-only variant. Real directories are kept only when the VO applies to subfolders,
	 * otherwise none are kept. Only FOLDER virtual children and non-pending FOLDER shared children
	 * are added, with the same name shadowing and without existence or access checks.
	 */
	public ServiceFile[] listDirs()throws FileSystemException {
		connect();
		List<VirtualFileVO> children = this.vo.getChildren();
		ServiceFile[] tempFiles = this.file.listDirs();
		List<ServiceFile> files = new ArrayList<ServiceFile>();
		/* Added for Share File Objects */
		List<SharedFileVO> shareFileChildren = this.vo.getShareFileChildren();

		if(tempFiles!=null){
			for(ServiceFile tempFile : tempFiles){
				if(this.vo.isApplyToSubfolders()){
					files.add(tempFile);
				}
			}
		}
		if(children != null){
			for(VirtualFileVO child : children){
				//If the child file is virtual and is a folder.
				if(!VirtualFileVO.VirtualFileType.FOLDER.equals(child.getType())){
					continue;
				}
				ServiceVirtualFile virtualFile = null;
				try {
					virtualFile = new ServiceVirtualFile(child,this.principal,this,getServiceFileInfo().getUserId(),!FileSystemUtilities.isResourcePath(child.getResolvedPath()));
				} catch (FileSystemException e) {
					logErrorMessage(virtualFile, e);
				}
				Iterator<ServiceFile> iter = files.iterator();
				while(iter.hasNext()){
					ServiceFile resolvedChild = iter.next();
					if(resolvedChild.getName().equalsIgnoreCase(child.getAlias())){
						iter.remove();
					}
				}
				if(virtualFile != null){
					files.add(virtualFile);
				}
			}
		}
		/*Handle adding the shared files to the list */
		if(shareFileChildren != null){
			for(SharedFileVO shareFileChild : shareFileChildren){
				//If the child file is virtual and is a folder.
				if(VirtualFileVO.VirtualFileType.FOLDER == shareFileChild.getType() && !shareFileChild.isSharePending()){
					ServiceSharedFile virtualfile = null;
					try {
						virtualfile = new ServiceSharedFile(shareFileChild,this.principal,this,getServiceFileInfo().getUserId(),!FileSystemUtilities.isResourcePath(shareFileChild.getPath()));
					} catch (FileSystemException e) {
						logErrorMessage(virtualfile, e);
					}
					Iterator<ServiceFile> iter = files.iterator();
					while(iter.hasNext()){
						ServiceFile resolvedChild = iter.next();
						if(resolvedChild.getName().equalsIgnoreCase(shareFileChild.getShareName())){
							iter.remove();
						}
					}
					if(virtualfile != null){
						files.add(virtualfile);
					}
				}
			}
		}
		for(ServiceFile currentFile : files) {
			ServiceFileSystemUtilities.setServiceFileInfo(this, currentFile);
		}
		ServiceFile[] allFiles;
		allFiles = new ServiceFile[files.size()];
		allFiles = files.toArray(allFiles);
		return allFiles;
	}

	/**
	 * Compares the wrapped file with the VO type: a directory must be FOLDER and anything else
	 * must be FILE. Example: a FILE entry whose path resolves to a directory throws "Invalid type
	 * 'FILE' for object ...".
	 */
	public void verifyType() throws FileSystemException{
		connect();

		boolean isDir = file.isDirectory();
		VirtualFileVO.VirtualFileType type = this.vo.getType();
		if((isDir && type != VirtualFileVO.VirtualFileType.FOLDER) || (!isDir && type != VirtualFileVO.VirtualFileType.FILE)){
			throw new FileSystemException("Invalid type '" + type + "' for object '" + file.getPath() + "'");
		}
	}

	/**
	 * Any exception from the wrapped call becomes a FileSystemException. The wrapped call's return
	 * value is not used, so true means only that nothing was thrown.
	 */
	public boolean mkdir() throws FileSystemException{
		connect();

		try{
			file.mkdir();
			return true;
		}catch(Exception ex){
			throw new FileSystemException(ex.getMessage(),ex);
		}
	}

	public boolean mkdirs() throws FileSystemException{
		connect();
		try{
			file.mkdirs();
			return true;
		}catch(Exception ex){
			throw new FileSystemException(ex.getMessage(),ex);
		}
	}


	/**
	 * Walks a relative path from this entry one segment at a time; a path with no non-empty
	 * segment returns this entry itself.
	 */
	public ServiceFile resolve(String path) throws FileSystemException {
		connect();

		ServiceFile result=this;
		path = ServiceFileSystemUtilities.normalizeSeparateChar(path);
		// Separators are normalised first, then empty segments from leading, trailing or doubled
		// slashes are skipped: '/docs//a.txt' yields 'docs' and 'a.txt'.
		String[] comp = path.split("/");

		for(String item:comp){
			if(StringUtilities.isEmpty(item)) continue;
			if(result instanceof ServiceVirtualFile){
				ServiceVirtualFile temp = (ServiceVirtualFile)result;
				// Both lookups run before either result is used. getChild builds a connected
				// child, so a matching child that fails validation throws here.
				ServiceVirtualFile newResult = temp.getChild(item);
				ServiceSharedFile newSharedResult = temp.getSharedChild(item);
				//virtual children are looked up first, then shared children, then the wrapped file.
				if(newResult!=null){
					// During resolution only local virtual and shared children get the domain
					// access check.
					if(newResult.isLocalFile()) {
						DomainAPI.hasAccess(WebUserProfileCache.getInstance().getProfile(serviceFileInfo.getUserId()).getDomainId(), newResult.getPath());
					}
					ServiceFileSystemUtilities.setServiceFileInfo(result, newResult);
					result=newResult;
				} else if(newSharedResult != null){
					if(newSharedResult.isLocalFile()) {
						DomainAPI.hasAccess(WebUserProfileCache.getInstance().getProfile(serviceFileInfo.getUserId()).getDomainId(), newSharedResult.getPath());
					}
					ServiceFileSystemUtilities.setServiceFileInfo(result, newSharedResult);
					result=newSharedResult;
				}else if(result.isLocalFile()){
					// No virtual or shared child has this name, so a child of the wrapped file's
					// class is built. Example: for 'docs/reports', where 'docs' is a virtual child
					// over a local folder and 'reports' is not configured, the second step yields
					// a ServiceLocalFile named 'reports' under that folder.
					ServiceFile childFile = new ServiceLocalFile((ServiceLocalFile)temp.getWrappedFile(),item);
					ServiceFileSystemUtilities.setServiceFileInfo(temp, childFile);
					result=childFile;
				}else if(result.isSMBNetworkFile()){
					ServiceFile childFile = new ServiceSMBNetworkFile((ServiceSMBNetworkFile)temp.getWrappedFile(),item);
					ServiceFileSystemUtilities.setServiceFileInfo(temp, childFile);
					result=childFile;
				} else if (result.isNativeNetworkFile()) {
					ServiceFile childFile = new ServiceNativeNetworkFile((ServiceNativeNetworkFile)temp.getWrappedFile(),item);
					ServiceFileSystemUtilities.setServiceFileInfo(temp, childFile);
					result=childFile;
				} else if (result.isJnqNetworkFile()) {
					ServiceFile childFile = new ServiceJNQNetworkFile((ServiceJNQNetworkFile)temp.getWrappedFile(),item);
					ServiceFileSystemUtilities.setServiceFileInfo(temp, childFile);
					result=childFile;
				}  else if (result.isAmazonS3File()){
					ServiceFile childFile = new ServiceAmazonS3File((ServiceAmazonS3File)temp.getWrappedFile(),item);
					ServiceFileSystemUtilities.setServiceFileInfo(temp, childFile);
					result=childFile;
				}  else if (result.isWebDAVFile()) {
					ServiceFile childFile = new ServiceWebDAVFile((ServiceWebDAVFile)temp.getWrappedFile(),item);
					ServiceFileSystemUtilities.setServiceFileInfo(temp, childFile);
					result=childFile;
				}  else if (result.isFTPFile()) {
					ServiceFile childFile = new ServiceFTPFile((ServiceFTPFile)temp.getWrappedFile(),item);
					ServiceFileSystemUtilities.setServiceFileInfo(temp, childFile);
					result=childFile;
				}  else if (result.isSFTPFile()) {
					ServiceFile childFile = new ServiceSFTPFile((ServiceSFTPFile)temp.getWrappedFile(),item);
					ServiceFileSystemUtilities.setServiceFileInfo(temp, childFile);
					result=childFile;
				}  else if (result.isAgentFile()) {
					ServiceFile childFile = new ServiceAgentFile((ServiceAgentFile)temp.getWrappedFile(),item);
					ServiceFileSystemUtilities.setServiceFileInfo(temp, childFile);
					result=childFile;
				} else if(result.isAzureFile()) {
					ServiceFile childFile = new ServiceAzureFile((ServiceAzureFile)temp.getWrappedFile(),item);
					ServiceFileSystemUtilities.setServiceFileInfo(temp, childFile);
					result=childFile;
				}
			}else if(result instanceof ServiceSharedFile){
				// Below a shared entry no further virtual or shared lookup happens; each segment
				// becomes a child of the shared entry's wrapped file.
				ServiceSharedFile temp = (ServiceSharedFile)result;
				ServiceFile newResult;
				if(result.isLocalFile()){
					newResult = new ServiceLocalFile((ServiceLocalFile)temp.getWrappedFile(),item);
					ServiceFileSystemUtilities.setServiceFileInfo(temp, newResult);
					result=newResult;
				}else if(result.isSMBNetworkFile()){
					newResult = new ServiceSMBNetworkFile((ServiceSMBNetworkFile)temp.getWrappedFile(),item);
					ServiceFileSystemUtilities.setServiceFileInfo(temp, newResult);
					result=newResult;
				} else if (result.isNativeNetworkFile()) {
					newResult = new ServiceNativeNetworkFile((ServiceNativeNetworkFile)temp.getWrappedFile(),item);
					ServiceFileSystemUtilities.setServiceFileInfo(temp, newResult);
					result=newResult;
				} else if (result.isJnqNetworkFile()) {
					newResult = new ServiceJNQNetworkFile((ServiceJNQNetworkFile)temp.getWrappedFile(),item);
					ServiceFileSystemUtilities.setServiceFileInfo(temp, newResult);
					result=newResult;
				} else if (result.isAmazonS3File()){
					newResult = new ServiceAmazonS3File((ServiceAmazonS3File)temp.getWrappedFile(),item);
					ServiceFileSystemUtilities.setServiceFileInfo(temp, newResult);
					result=newResult;
				}  else if (result.isWebDAVFile()) {
					newResult = new ServiceWebDAVFile((ServiceWebDAVFile)temp.getWrappedFile(),item);
					ServiceFileSystemUtilities.setServiceFileInfo(temp, newResult);
					result=newResult;
				}  else if (result.isFTPFile()) {
					newResult = new ServiceFTPFile((ServiceFTPFile)temp.getWrappedFile(),item);
					ServiceFileSystemUtilities.setServiceFileInfo(temp, newResult);
					result=newResult;
				}  else if (result.isSFTPFile()) {
					newResult = new ServiceSFTPFile((ServiceSFTPFile)temp.getWrappedFile(),item);
					ServiceFileSystemUtilities.setServiceFileInfo(temp, newResult);
					result=newResult;
				}  else if (result.isAgentFile()) {
					newResult = new ServiceAgentFile((ServiceAgentFile)temp.getWrappedFile(),item);
					ServiceFileSystemUtilities.setServiceFileInfo(temp, newResult);
					result=newResult;
				} else if(result.isAzureFile()) {
					newResult = new ServiceAzureFile((ServiceAzureFile)temp.getWrappedFile(),item);
					ServiceFileSystemUtilities.setServiceFileInfo(temp, newResult);
					result=newResult;
				}
			}else if(result.isLocalFile()){
				// Below a plain file, each segment becomes a child of the current file, built with
				// that file's class.
				ServiceLocalFile temp = (ServiceLocalFile)result;
				ServiceFile newResult = new ServiceLocalFile(temp,item);
				ServiceFileSystemUtilities.setServiceFileInfo(temp, newResult);
				result=newResult;
			}else if(result instanceof SMBNetworkFile){
				ServiceSMBNetworkFile temp = (ServiceSMBNetworkFile)result;
				ServiceFile newResult = new ServiceSMBNetworkFile(temp,item);
				ServiceFileSystemUtilities.setServiceFileInfo(temp, newResult);
				result=newResult;
			} else if (result instanceof NativeNetworkFile) {
				ServiceNativeNetworkFile temp = (ServiceNativeNetworkFile)result;
				ServiceFile newResult = new ServiceNativeNetworkFile(temp,item);
				ServiceFileSystemUtilities.setServiceFileInfo(temp, newResult);
				result=newResult;
			} else if (result instanceof JNQNetworkFile) {
				ServiceJNQNetworkFile temp = (ServiceJNQNetworkFile)result;
				ServiceFile newResult = new ServiceJNQNetworkFile(temp,item);
				ServiceFileSystemUtilities.setServiceFileInfo(temp, newResult);
				result=newResult;
			} else if (result instanceof AmazonS3File){
				ServiceAmazonS3File temp = (ServiceAmazonS3File)result;
				ServiceFile newResult = new ServiceAmazonS3File(temp,item);
				ServiceFileSystemUtilities.setServiceFileInfo(temp, newResult);
				result=newResult;
			} else if (result instanceof WebDAVFile) {
				ServiceWebDAVFile temp = (ServiceWebDAVFile)result;
				ServiceFile newResult = new ServiceWebDAVFile(temp,item);
				ServiceFileSystemUtilities.setServiceFileInfo(temp, newResult);
				result=newResult;
			} else if (result instanceof FTPFile) {
				ServiceFTPFile temp = (ServiceFTPFile)result;
				ServiceFile newResult = new ServiceFTPFile(temp,item);
				ServiceFileSystemUtilities.setServiceFileInfo(temp, newResult);
				result=newResult;
			} else if (result instanceof SFTPFile) {
				ServiceSFTPFile temp = (ServiceSFTPFile)result;
				ServiceFile newResult = new ServiceSFTPFile(temp,item);
				ServiceFileSystemUtilities.setServiceFileInfo(temp, newResult);
				result=newResult;
			} else if (result instanceof AgentFile) {
				ServiceAgentFile temp = (ServiceAgentFile)result;
				ServiceFile newResult = new ServiceAgentFile(temp,item);
				ServiceFileSystemUtilities.setServiceFileInfo(temp, newResult);
				result=newResult;
			} else if (result instanceof AzureFile) {
				ServiceAzureFile temp = (ServiceAzureFile)result;
				ServiceFile newResult = new ServiceAzureFile(temp,item);
				ServiceFileSystemUtilities.setServiceFileInfo(temp, newResult);
				result=newResult;
			}
		}
		return result;
	}

	public boolean setLastModified(long time) throws FileSystemException {
		connect();
		return file.setLastModified(time);
	}

	public BaseFile getBaseDir() {
		try {
			if(file==null) connect();
		} catch (FileSystemException e) {
			LOGGER.error(e.getMessage(),e);
		}
		return file.getBaseDir();
	}

	public void setBaseDir(BaseFile baseDir) {
		try {
			if(file==null) connect();
		} catch (FileSystemException e) {
			LOGGER.error(e.getMessage(),e);
		}
		file.setBaseDir(baseDir);
	}

	/**
	 * Takes the extension from the wrapped file's name, not the alias. 'report.pdf' gives 'pdf',
	 * while '.profile' (dot at index 0) and 'readme' (no dot) both give an empty string.
	 */
	public String getExtension(){
		try {
			if(file==null) connect();
		} catch (FileSystemException e) {
			LOGGER.error(e.getMessage(),e);
		}
		String fname = file.getName();
		int pos = fname.lastIndexOf('.');
		if(pos<1) return "";
		return fname.substring(pos+1);
	}

	public String getLastModifiedDate() throws FileSystemException{
		connect();

		return file.getLastModifiedDate();
	}

	public long getLastModifiedMillis() throws FileSystemException{
		connect();

		return file.getLastModifiedMillis();
	}

	/**
	 * Returns the configured alias rather than the wrapped file's name, so what callers see
	 * matches the names used for shadowing and by getChild.
	 */
	public String getName(){
		return this.vo.getAlias();

	}

	public String getNameWithoutExtension() throws FileSystemException{
		connect();

		return file.getNameWithoutExtension();
	}

	public String getPath(){
		try {
			if(file==null) connect();
		} catch (FileSystemException e) {
			LOGGER.error(e.getMessage(),e);
		}
		return file.getPath();
	}

	public long getSize() throws FileSystemException{
		connect();
		return file.getSize();
	}



	/**
	 * When not connected, the VO type answers, so a deferred child can report its kind without
	 * reaching the resource: FOLDER gives true and any other type gives false.
	 */
	public boolean isDirectory() throws FileSystemException{
		if (!connected && vo != null) {
			if (VirtualFileVO.VirtualFileType.FOLDER.equals(vo.getType())) {
				return true;
			} else {
				return false;
			}
		} else {
			return file.isDirectory();
		}
	}

	/**
	 * Same rule as isDirectory: when unconnected, only the FILE type returns true.
	 */
	public boolean isFile()throws FileSystemException {
		if (!connected && vo != null) {
			if (VirtualFileVO.VirtualFileType.FILE.equals(vo.getType())) {
				return true;
			} else {
				return false;
			}
		} else {
			return file.isFile();
		}
	}

	public boolean isHidden() throws FileSystemException{
		connect();

		return file.isHidden();
	}

	@Override
	public String toString() {
		try {
			if(file==null) connect();
		} catch (FileSystemException e) {
			LOGGER.error(e.getMessage(),e);
		}
		return file.toString();
	}


	/**
	 * A BaseFileWrapper is unwrapped and compared again. Two virtual entries are equal when their
	 * wrapped files are equal, whatever their aliases, and anything else is unequal.
	 */
	@Override
	public boolean equals(Object obj) {
		if(obj == null) return false;
		if(obj instanceof BaseFileWrapper){
			return equals(((BaseFileWrapper)obj).getWrappedFile());
		}else if((obj instanceof BaseFile) && (obj instanceof ServiceVirtualFile)){
			ServiceVirtualFile virtualFile = (ServiceVirtualFile)obj;
			return file.equals(virtualFile.file);
		}
		return false;
	}

	public String getSeparator() {
		try {
			if(file==null) connect();
		} catch (FileSystemException e) {
			LOGGER.error(e.getMessage(),e);
		}
		return file.getSeparator();
	}


	public char getSeparatorChar() {
		try {
			if(file==null) connect();
		} catch (FileSystemException e) {
			LOGGER.error(e.getMessage(),e);
		}
		return file.getSeparatorChar();
	}


	/**
	 * Always reports false and touches nothing.
	 */
	public boolean delete() throws FileSystemException {
		return false;
	}


	/**
	 * Hashes the wrapped file, which agrees with equals for two virtual entries over equal files.
	 */
	@Override
	public int hashCode() {
		try {
			if(file==null) connect();
		} catch (FileSystemException e) {
			LOGGER.error(e.getMessage(),e);
		}
		return file.hashCode();
	}


	@Override
	public String getCanonicalPath() throws FileSystemException{
		connect();
		return file.getCanonicalPath();
	}


	@Override
	public boolean trySharedLock() throws FileSystemException{
		connect();
		return file.trySharedLock();
	}


	/**
	 * Unlike isSMBNetworkFile, this check and the type checks after it read the wrapped file
	 * without trying to connect.
	 */
	@Override
	public boolean isLocalFile() {
		return file.isLocalFile();
	}


	public boolean isSMBNetworkFile() {
		try {
			if(file==null) connect();
		} catch (FileSystemException e) {
			LOGGER.error(e.getMessage(),e);
		}
		return file.isSMBNetworkFile();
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

	@Override
	public boolean isJnqNetworkFile() {
		return file.isJnqNetworkFile();
	}
	public boolean isAzureFile(){
		return file.isAzureFile();
	}
	public boolean isExists() throws FileSystemException {
		connect();
		return file.isExists();
	}

	/**
	 * Given an alias name, it creates an instance of ServiceVirtualFile from
	 * the list of children in the VirtualFileVO instance.
	 */

	public ServiceVirtualFile getChild(String aliasName) throws FileSystemException{
		// Matches the alias ignoring case and builds the first match connected, so the child is
		// validated and may throw; returns null when there are no children or none match.
		if(this.vo.getChildren() == null){
			return null;
		}
		for(VirtualFileVO child : this.vo.getChildren()){
			if(child.getAlias().equalsIgnoreCase(aliasName)){
				return new ServiceVirtualFile(child,principal,this,getServiceFileInfo().getUserId(),true);
			}
		}
		return null;
	}

	/**
	 * Looks up a non-pending share by name ignoring case and builds the first match with this
	 * entry as parent; returns null otherwise.
	 */
	public ServiceSharedFile getSharedChild(String shareName) throws FileSystemException{
		if(this.vo.getShareFileChildren() == null){
			return null;
		}
		for(SharedFileVO child : this.vo.getShareFileChildren()){
			if(child.isSharePending()){
				continue;
			}
			if(child.getShareName().equalsIgnoreCase(shareName)){
				return new ServiceSharedFile(child,principal,this,getServiceFileInfo().getUserId());
			}
		}
		return null;
	}

	/**
	 * Callers cast the returned file to a concrete class, such as ServiceNativeNetworkFile, to
	 * read its local path.
	 */
	public ServiceFile getWrappedFile(){
		return file;
	}

	public VirtualFileVO getVirtualFileVO(){
		return vo;
	}

	/**
	 * Get the size of the file with the appropriate unit.
	 */

	public String getDisplaySize(){
		// Formats the size with the configured locale; a failure while reading the size yields an
		// empty string instead of an exception.
		try {
			return FileSizeFormatter.format(DPASettings.getCurrentSettings().getLocale(), this.getSize(), false, true);
		} catch (FileSystemException e) {
			return "";
		}
	}

	@Override
	public boolean renameTo(BaseFile target) throws FileSystemException {
		return false;
	}

	@Override
	public boolean isGoDriveFile() {
		return false;
	}

	/**
	 * Transfer info is set on the wrapped file even when connecting fails; the failure is only
	 * logged.
	 */
	@Override
	public void setTransferInfo(TransferInfo info) {
		try {
			connect();
		} catch (FileSystemException e) {
			LOGGER.error(e.getMessage(),e);
		}
		file.setTransferInfo(info);
	}

	@Override
	public TransferInfo getTransferInfo() {
		try {
			connect();
		} catch (FileSystemException e) {
			LOGGER.error(e.getMessage(),e);
		}
		return file.getTransferInfo();
	}

	@Override
	public boolean isSOAPFile() {

		return false;
	}


	/**
	 * Reloads only when this entry is not marked connected and the wrapped file is missing, has no
	 * info, or is not marked connected; if either flag says connected, nothing happens. The reload
	 * validates and may throw. This object's info stays the same instance, so a parent set earlier
	 * survives the null parent passed here.
	 */
	public void connect() throws FileSystemException {
		if (!connected && (file == null || file.getServiceFileInfo() == null
				|| !file.getServiceFileInfo().isResourceConnected())) {
			// Not connected yet, so reload the settings with the resource connected.
			loadSettings(vo, principal, null, getServiceFileInfo().getUserId(), true);
		}
	}

	/**
	 * Checks run only when the entry exists, so a missing entry passes. The type must then match,
	 * and for local or native network files the user's domain is checked against the path; the
	 * return value of hasAccess is not used, so only an exception from it stops the caller.
	 */
	public void validate() throws FileSystemException {
		//Validate
		if(exists()){
			//verify type
			verifyType();
			if(isLocalFile()){
				//verify local path restriction
				DomainAPI.hasAccess(WebUserProfileCache.getInstance().getProfile(this.getServiceFileInfo().getUserId()).getDomainId(), this.getPath());
			}else if(isNativeNetworkFile()){
				//verify local path restriction
				WebUserProfile webUserProfile = WebUserProfileCache.getInstance().getProfile(this.getServiceFileInfo().getUserId());
				ServiceNativeNetworkFile serviceNativeNetworkFile = (ServiceNativeNetworkFile)this.getWrappedFile();
				DomainAPI.hasAccess(webUserProfile.getDomainId(), serviceNativeNetworkFile.getLocalFilePath());
			}
		}
	}

	/**
	 * Labels the principal 'admin user' when it is a DefaultUserPrincipal and 'web user'
	 * otherwise, and names the child's path when the child was built, else this entry's configured
	 * path.
	 */
	private void logErrorMessage(ServiceFile virtualFile, FileSystemException e) {
		String fileType = "web user";
		if(principal instanceof DefaultUserPrincipal){
			fileType = "admin user";
		}
		String resourcePath = vo.getPath();
		if (virtualFile != null) {
			resourcePath = virtualFile.getPath();
		}
		String logMessage = "The following error occurred when resolving the network location '" + resourcePath + 
				"' for " + fileType + " '" +  principal.getName() + "': " + e.getMessage();
		LOGGER.error(logMessage, e);
	}

}

/*
 * Turns path strings into ServiceFile objects for local disk, SMB shares, agents, S3, Azure,
 * WebDAV, FTP and SFTP, and performs moves, permission and quota inheritance and path
 * normalisation over them. resolveLocalOrNetworkFile parses the path as a ResourceURL, looks up
 * the named resource's settings under a new SystemSession, optionally builds a connected client,
 * and the resolvers set the result's base directory to its parent. rename checks virtual or shared
 * status and destination-folder rights, then dispatches on the source's backend. When both ends
 * share a backend and compatible encryption it calls renameTo; otherwise copy streams the data,
 * re-encrypting it and deleting the source. Disk quota folders from DiskQuotaMonitor are checked
 * and updated for local moves and for writes opened with quota applied.
 */
package com.evtenia.dpa.services.filesystem;

import com.amazonaws.services.s3.AmazonS3Client;
import com.github.sardine.Sardine;
import com.evtenia.commons.crypto.EncryptionInfo;
import com.evtenia.commons.file.AutoRenameChar;
import com.evtenia.commons.file.FileSystemException;
import com.evtenia.commons.file.FileUtilities;
import com.evtenia.commons.file.InputStreamOptions;
import com.evtenia.commons.file.OutputStreamOptions;
import com.evtenia.commons.io.IOUtils;
import com.evtenia.commons.security.DefaultPrincipal;
import com.evtenia.dpa.dao.VirtualFileVO;
import com.evtenia.dpa.dao.WebUserVO;
import com.evtenia.dpa.filesystem.NetworkShareClientType;
import com.evtenia.dpa.filesystem.SMBNetworkFile;
import com.evtenia.dpa.ghttps.servlets.WebUserFilePermission;
import com.evtenia.dpa.ghttps.servlets.WebUserFolderPermission;
import com.evtenia.dpa.security.WebUserLoginUtilities;
import com.evtenia.dpa.services.SystemSession;
import com.evtenia.dpa.system.SystemWorkerDispatcher;
import com.evtenia.dpa.util.SystemInfo;
import com.evtenia.ga.core.encfolders.EncryptedFolderCache;
import com.evtenia.ga.core.filesystem.AbstractFTPFile;
import com.evtenia.ga.core.filesystem.FileSystemUtilities;
import com.evtenia.ga.core.resource.ResourceAPI;
import com.evtenia.ga.data.db.DiskQuotaOption;
import com.evtenia.ga.data.db.DiskQuotaUnit;
import com.evtenia.ga.projects.resources.AbstractFTPResource;
import com.evtenia.ga.projects.resources.AmazonS3Resource;
import com.evtenia.ga.projects.resources.AzureResource;
import com.evtenia.ga.projects.resources.ResourceClientUtilities;
import com.evtenia.ga.projects.resources.ResourceURL;
import com.evtenia.ga.projects.resources.SMBResource;
import com.evtenia.ga.projects.resources.WebDAVResource;
import com.evtenia.ga.projects.tasks.ftp.FTPInterface;
import com.evtenia.ga.projects.tasks.ftp.FTPUtilities;
import com.evtenia.ga.ui.wc.WebClientUIUtilities;
import com.microsoft.azure.storage.blob.CloudBlobContainer;
import com.visuality.nq.client.Mount;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.MalformedURLException;
import java.util.ArrayList;
import java.util.List;
import java.util.StringTokenizer;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import jcifs.smb.SmbFile;
import jcifs.smb.linomaext.SmbRetryAdapter;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Stateless holder of static helpers; its one field is the shared logger, used where failures are
 * logged before returning false or rethrowing.
 */
public class ServiceFileSystemUtilities {
	private static Logger LOGGER=LoggerFactory.getLogger(ServiceFileSystemUtilities.class);
	
	/**
	 * Convenience overload that passes a null principal and then, through the next overload,
	 * login=true.
	 */
	public static ServiceFile resolveLocalOrNetworkFile(int idUser,String path) throws FileSystemException{
		return ServiceFileSystemUtilities.resolveLocalOrNetworkFile(idUser, path,null);
	}
	
	/**
	 * Delegates with login=true, so the S3, Azure, WebDAV and SMB resolvers create their connected
	 * client objects; the principal is passed on only to the network-share resolver.
	 */
	public static ServiceFile resolveLocalOrNetworkFile(int idUser,String path,DefaultPrincipal principal) throws FileSystemException{
		return ServiceFileSystemUtilities.resolveLocalOrNetworkFile(idUser, path,principal,true);
	}
	
	/**
	 * Chooses a resolver from the parsed URL. A string that ResourceURL rejects with
	 * MalformedURLException is treated as a plain local path, using the original string rather
	 * than the canonicalised one. An unknown resource type raises FileSystemException. With
	 * login=false the remote resolvers that support it build file objects without a connected
	 * client.
	 */
	public static ServiceFile resolveLocalOrNetworkFile(int idUser,String path,DefaultPrincipal principal,boolean login) throws FileSystemException{
		try{
			// Canonicalised first so the URL parser sees a normalised form; the local fallback in
			// the catch block does not use this value.
			String canonicalPath=FileSystemUtilities.canonicalize(path);
			ResourceURL url=new ResourceURL(canonicalPath);
			String protocol=url.getResourceType();
			// Agent paths are recognised by the protocol part before the resource type is
			// consulted, so an agent URL never reaches the type switch.
			if(url.getResourceProtocol().equalsIgnoreCase("agent"))
				return ServiceFileSystemUtilities.resolveAgentFile(url,idUser);
			// Type names are compared case-sensitively here, except azureblob, which uses
			// equalsIgnoreCase; 'smb' and 'share' both go to the network-share resolver.
			if(protocol.equals("smb") || protocol.equals("share"))
				return ServiceFileSystemUtilities.resolveNetworkFile(url,principal,idUser,login);
			else if(protocol.equals("s3"))
				return ServiceFileSystemUtilities.resolveAmazonS3File(url,idUser,login);
			else if(protocol.equals("webdav"))
				return ServiceFileSystemUtilities.resolveWebDAVFile(url, idUser,login);
			else if(protocol.equals("sftp"))
				return ServiceFileSystemUtilities.resolveSFTPFile(url, idUser,login);
			else if(protocol.equals("ftp") || protocol.equals("ftps"))
				return ServiceFileSystemUtilities.resolveFTPFile(url, idUser,login);
			else if(protocol.equalsIgnoreCase("azureblob"))
				return ServiceFileSystemUtilities.resolveAzureFile(url,idUser,login);
			else
				throw new FileSystemException("Invalid resource type: "+protocol);
		}catch(MalformedURLException e){
			return ServiceFileSystemUtilities.resolveLocalFile(path);
		}
	}
	
	/**
	 * Builds the agent file from the full URL string and the user id; any failure, including one
	 * from the constructor, is wrapped in FileSystemException with the original as cause.
	 */
	public static ServiceFile resolveAgentFile(ResourceURL url,int idUser) throws FileSystemException{
		try{
			ServiceAgentFile sf=new ServiceAgentFile(idUser,url.toString());
			sf.setBaseDir(sf.getParentFile());
			return sf;
		}catch(Exception e){
			throw new FileSystemException(e.getMessage(),e);
		}
	}
	
	/**
	 * No canonicalisation or URL parsing: the path goes straight to java.io.File, and the base
	 * directory becomes the parent.
	 */
	public static ServiceLocalFile resolveLocalFile(String path){
		File file=new File(path);
		ServiceLocalFile lf=new ServiceLocalFile(file);
		lf.setBaseDir(lf.getParentFile());
		return lf;
	}	
	
	/**
	 * Looks up the Azure resource settings by the URL's type and name for this user. The container
	 * client is created only when login is true; otherwise null is passed and the file object
	 * carries only the settings. A ClassCastException from a resource of another kind is wrapped
	 * like any other failure.
	 */
	public static ServiceFile resolveAzureFile(ResourceURL url,int idUser,boolean login) throws FileSystemException{
		String resourceName=url.getResourceName();
		String protocol=url.getResourceType();
		ServiceFile sf;
		try{
			AzureResource ar = (AzureResource) ResourceAPI.getDetails(new SystemSession(),protocol,resourceName,idUser).getResourceObject();
			CloudBlobContainer client=null;
			if(login)
				client=ResourceClientUtilities.getAzureContainer(ar);
			sf=new ServiceAzureFile(client, ar,url.toString(),login);
			sf.setBaseDir(sf.getParentFile());
		}catch(Exception e){
			throw new FileSystemException(e.getMessage(),e);
		}	
		return sf;		
	}
	
	/**
	 * Same pattern as the Azure resolver: a settings lookup by the URL's type and name, an S3
	 * client only when login is true, and the base directory set to the parent.
	 */
	public static ServiceFile resolveAmazonS3File(ResourceURL url,int idUser,boolean login) throws FileSystemException {
		String resourceName=url.getResourceName();
		String protocol=url.getResourceType();
		ServiceFile sf;
		try{
			AmazonS3Resource ar = (AmazonS3Resource) ResourceAPI.getDetails(new SystemSession(),protocol,resourceName,idUser).getResourceObject();
			AmazonS3Client client=null;
			if(login)
				client=ResourceClientUtilities.getS3Client(ar);
			sf=new ServiceAmazonS3File(client, ar,url.toString(),login);
			sf.setBaseDir(sf.getParentFile());
		}catch(Exception e){
			throw new FileSystemException(e.getMessage(),e);
		}	
		return sf;		
	}

	/**
	 * WebDAV variant of the same lookup; the Sardine client is built only on login, so a file
	 * resolved with login=false receives a null client.
	 */
	public static ServiceFile resolveWebDAVFile(ResourceURL url, int idUser,boolean login) throws FileSystemException {
		String resourceName=url.getResourceName();
		String protocol=url.getResourceType();
		ServiceFile sf;
		try{
			WebDAVResource dr = (WebDAVResource) ResourceAPI.getDetails(new SystemSession(),protocol,resourceName,idUser).getResourceObject();
			Sardine client=null;
			if(login)
				client=ResourceClientUtilities.getWebDAVClient(dr);
			sf=new ServiceWebDAVFile(client, dr,url.toString(),login);
			sf.setBaseDir(sf.getParentFile());
		}catch(Exception e){
			throw new FileSystemException(e.getMessage(),e);
		}	
		return sf;		
	}
	
	/**
	 * The resource is looked up under the type 'ssh' rather than the URL's own type, and the
	 * client implementation is requested as 'sftp'. Unlike the S3, Azure and WebDAV resolvers, the
	 * client object is built whatever the login flag says; the flag is handed to the file object
	 * instead.
	 */
	public static ServiceFile resolveSFTPFile(ResourceURL url,int idUser, boolean login) throws FileSystemException{
		String resourceName=url.getResourceName();
		String protocol="ssh";
		ServiceFile sf;
		try{
			AbstractFTPResource ftpr = (AbstractFTPResource) ResourceAPI.getDetails(new SystemSession(),protocol,resourceName,idUser).getResourceObject();
			FTPInterface client=FTPUtilities.getImplementation(ftpr,"sftp");
			sf=new ServiceSFTPFile(client, ftpr,url.toString(),login);
			sf.setBaseDir(sf.getParentFile());
		}catch(Exception e){
			throw new FileSystemException(e.getMessage(),e);
		}	
		return sf;		
	}
	
	/**
	 * FTP and FTPS share this path; the URL type is passed both to the resource lookup and to
	 * FTPUtilities.getImplementation.
	 */
	public static ServiceFile resolveFTPFile(ResourceURL url,int idUser, boolean login) throws FileSystemException{	
		String resourceName=url.getResourceName();
		String protocol=url.getResourceType();
		ServiceFile sf;
		try{
			AbstractFTPResource ftpr = (AbstractFTPResource) ResourceAPI.getDetails(new SystemSession(),protocol,resourceName,idUser).getResourceObject();
			FTPInterface client=FTPUtilities.getImplementation(ftpr,protocol);
			sf=new ServiceFTPFile(client, ftpr,url.toString(),login);
			sf.setBaseDir(sf.getParentFile());
		}catch(Exception e){
			throw new FileSystemException(e.getMessage(),e);
		}	
		return sf;				
	}
	
	/**
	 * Both 'smb' and 'share' URLs are looked up as 'smb' resources. The resource's client type
	 * picks one of three file classes. SMB uses a jcifs SmbFile plus a retry adapter, and SMB_ALL
	 * uses a mounted share. Any other value falls to the native network file, which receives
	 * neither the principal nor the login flag.
	 */
	public static ServiceFile resolveNetworkFile(ResourceURL url,DefaultPrincipal principal,int idUser,boolean login) throws FileSystemException{
		String resourceName=url.getResourceName();
		ServiceFile network;
		try{
			SMBResource smbr = (SMBResource) ResourceAPI.getDetails(new SystemSession(),"smb",resourceName,idUser).getResourceObject();
			SmbFile client=null;
			Mount mount=null;
			NetworkShareClientType nsct=NetworkShareClientType.parse(smbr.getClientType());
			if(nsct==NetworkShareClientType.SMB){
				SmbRetryAdapter adapter=null;
				if(login){
					// The SmbFile is opened for the URL's path with the caller's principal; with
					// login=false both it and the retry adapter stay null.
					client=FileSystemUtilities.getSMBFile(smbr,url.getPath(),principal);
					adapter=ResourceClientUtilities.getSmbRetryAdapter(smbr);
				}
				network=new ServiceSMBNetworkFile(client,url.toString(),adapter);
			}else if(nsct==NetworkShareClientType.SMB_ALL){
				if(login)
					mount=FileSystemUtilities.getJNQMount(smbr,principal);
				network=new ServiceJNQNetworkFile(mount,url.toString());
			}else {
				network=new ServiceNativeNetworkFile(smbr,url.toString());
			}
			network.setBaseDir(network.getParentFile());
		}catch(Exception e){
			throw new FileSystemException(e.getMessage(),e);
		}	
		return network;		
	}
	
	/**
	 * Joins a relative path onto the current directory, then confines it to baseDir and returns it
	 * relative to baseDir. Example: baseDir '/home/u', cwd '/docs', path 'x.txt' gives
	 * '/docs/x.txt', then physical '/home/u/docs/x.txt', then '/docs/x.txt'. A path starting with
	 * '/' ignores cwd. path and cwd must be non-null.
	 */
	public static String canonicalize(String baseDir,String cwd,String path){
		if ((path.startsWith("/") == false)) {
			if (cwd.endsWith("/")) {
				path = cwd + path;
			} else {
				path = cwd + "/" + path;
			}
		}
		return ServiceFileSystemUtilities.getRelativePath(baseDir, ServiceFileSystemUtilities.getPhysicalPath(baseDir, path));
	}
	
	/**
	 * Strips baseDir as a plain string prefix; a path that does not start with it collapses to
	 * '/'. The remainder gets a leading slash when it is empty or has none, so '/home/u' under
	 * base '/home/u' gives '/'.
	 */
	public static String getRelativePath(String baseDir, String path) {
		if (path.startsWith(baseDir) == false) {
			return ("/");
		}
		path = path.substring(baseDir.length());
		if ((path.length() <= 0) || (path.charAt(0) != '/')) {
			path = '/' + path;
		}
		return (path);
	}
	
	/**
	 * Resolves path against baseDir without leaving it: separators are unified to '/', '.' is
	 * dropped, '..' removes one segment only while still under baseDir, '~' resets to baseDir, and
	 * any other token is appended. Example with base '/home/u': '/a/../b' gives '/home/u/b'; '/..'
	 * stays at '/home/u' and, being one character short of the slashed base, becomes '/home/u/'.
	 * path must be non-empty because charAt(0) is read.
	 */
	public static String getPhysicalPath(String baseDir, String path) {
		baseDir = ServiceFileSystemUtilities.appendSlash(ServiceFileSystemUtilities.normalizeSeparateChar(baseDir));
		path = ServiceFileSystemUtilities.normalizeSeparateChar(path);
		String normalizedPath = baseDir;
		// For a relative path the start stays at baseDir: normalize('/') is '/', and its substring
		// from index 1 adds nothing.
		if (path.charAt(0) != '/') {
			String root = ServiceFileSystemUtilities.normalize("/");
			normalizedPath = baseDir + root.substring(1);
		}
		// The working value is kept without a trailing slash so each token can be joined with a
		// single '/'.
		normalizedPath = trimTrailingSlash(normalizedPath);
		for (StringTokenizer st = new StringTokenizer(path, "/"); st
				.hasMoreTokens();) {
			String tok = st.nextToken();
			if (tok.equals(".")) {
				continue;
			}
			if (tok.equals("..")) {
				// Checked against the slashed base, so once the path is back at the bare base
				// directory further '..' tokens are ignored.
				if (normalizedPath.startsWith(baseDir)) {
					int slashIndex = normalizedPath.lastIndexOf('/');
					if (slashIndex != -1) {
						normalizedPath = normalizedPath
								.substring(0, slashIndex);
					}
				}
			} else {
				if (tok.equals("~")) {
					normalizedPath = trimTrailingSlash(baseDir);
					continue;
				}
				normalizedPath = normalizedPath + '/' + tok;
			}
		}
		// True only when the result equals baseDir minus its trailing slash; the slash is restored
		// so the base is returned in its slashed form.
		if (normalizedPath.length() + 1 == baseDir.length()) {
			normalizedPath = normalizedPath + '/';
		}
		// Final guard: anything that ended outside the slashed base is replaced by the base
		// itself.
		if (!normalizedPath.startsWith(baseDir)) {
			normalizedPath = baseDir;
		}
		return normalizedPath;
	}
	
	/**
	 * path must be non-empty; an empty string makes charAt throw StringIndexOutOfBoundsException.
	 */
	public static String appendSlash(String path) {
		if (path.charAt(path.length() - 1) != '/') {
			path = path + '/';
		}
		return path;
	}
	
	/**
	 * Same non-empty precondition as appendSlash, checked on the first character.
	 */
	public static String prependSlash(String path) {
		if (path.charAt(0) != '/') {
			path = '/' + path;
		}
		return path;
	}
	
	/**
	 * Removes at most one trailing slash, so '/a//' becomes '/a/'; an empty string throws.
	 */
	private static String trimTrailingSlash(String str) {
		if (str.charAt(str.length() - 1) == '/') {
			str = str.substring(0, str.length() - 1);
		}
		return str;
	}
	
	/**
	 * Replaces the platform separator, then backslash, with '/'. On a platform whose separator is
	 * already '/' the first replace changes nothing, but backslashes are still converted, so 'a\b'
	 * becomes 'a/b' everywhere.
	 */
	public static String normalizeSeparateChar(String str) {
		char seperator = File.separatorChar;
		str = str.replace(seperator, '/');
		seperator = '\\';
		str = str.replace(seperator, '/');
		return str;
	}
	
	/**
	 * Null or blank input becomes '/'; otherwise the result uses forward slashes and has both a
	 * leading and a trailing slash, e.g. 'docs\in' becomes '/docs/in/'.
	 */
	private static String normalize(String dirName) {
		if ((dirName == null) || (dirName.trim().length() == 0)) {
			dirName = "/";
		}
		dirName = ServiceFileSystemUtilities.appendSlash(ServiceFileSystemUtilities.normalizeSeparateChar(dirName));
		dirName = ServiceFileSystemUtilities.prependSlash(dirName);
		return dirName;
	}
	
	/**
	 * Walks up the chain recorded in each file's ServiceFileInfo, which setServiceFileInfo fills,
	 * not the physical parent path, and compares each step with equals. The child itself is never
	 * compared, so a file is not its own child; the walk ends with false at the first null parent.
	 */
	public static boolean isChildOf(ServiceFile parent,
		ServiceFile child) throws FileSystemException {

		if (child == null || parent == null)
			return false;
		ServiceFile p = child;
		for (;;) {
			p = p.getServiceFileInfo().getParentServiceFile();
			if (p == null)
				return false;
			if (p.equals(parent))
				return true;
		}
	}
	
	/**
	 * Resolves with user id -1 and the login default of the three-argument resolver.
	 */
	public static ServiceFile resolveFile(String path, DefaultPrincipal principal) throws FileSystemException {
		
		return resolveFile(path, principal,-1);
	}
	
	/**
	 * A path that ends up local and not absolute is rebuilt against SystemInfo.GOANYWHERE_HOME;
	 * that replacement is created directly, so it does not get the base directory the resolvers
	 * set.
	 */
	public static ServiceFile resolveFile(String path, DefaultPrincipal principal,int idUser) throws FileSystemException {
		
		ServiceFile file=resolveLocalOrNetworkFile(idUser,path,principal);

		if (file instanceof ServiceLocalFile && !((ServiceLocalFile)file).isAbsolute())
			return new ServiceLocalFile(SystemInfo.GOANYWHERE_HOME, path);
		return file;
	}

	/**
	 * Links child to parent and copies inherited settings. The virtual path is the parent's with
	 * one '/' added, e.g. parent '/docs' and child 'a.txt' give '/docs/a.txt'; a parent with no
	 * virtual path gives '/a.txt'. Quota id, size and unit are copied with the option reset to
	 * NOT_SPECIFIED, and file permissions are derived from the parent's folder permissions. The
	 * same object as both arguments, or a null child, does nothing.
	 */
	public static void setServiceFileInfo(ServiceFile parent, ServiceFile child) throws FileSystemException {
		if (parent == child || (child == null)) {
			return;
		}
		child.getServiceFileInfo().setParentServiceFile(parent);
		String virtPath = parent.getServiceFileInfo().getVirtualPath();
		String newVirtualPath = null;
		if (virtPath == null) {
			newVirtualPath = "/";
		} else {
			newVirtualPath = virtPath;
			if (!newVirtualPath.endsWith("/")) {
				newVirtualPath = newVirtualPath + "/";
			}
		}
		child.getServiceFileInfo().setVirtualPath(newVirtualPath + child.getName());
		// Under a virtual folder, child virtual or shared folders keep their own quota and
		// permissions, and folder permissions pass down only when the parent's VirtualFileVO has
		// applyToSubfolders set.
		if (parent instanceof ServiceVirtualFile) {
			ServiceVirtualFile svf = (ServiceVirtualFile) parent;
			if (!(child instanceof ServiceVirtualFile)
				&& !(child instanceof ServiceSharedFile)) {
				child.getServiceFileInfo().setDiskQuotaId(parent.getServiceFileInfo().getDiskQuotaId());
				child.getServiceFileInfo().setDiskQuotaOption(DiskQuotaOption.NOT_SPECIFIED);
				child.getServiceFileInfo().setDiskQuotaSize(parent.getServiceFileInfo().getDiskQuotaSize());
				child.getServiceFileInfo().setDiskQuotaUnit(parent.getServiceFileInfo().getDiskQuotaUnit());
				int filePermissions = convertFolderToFilePermissions(parent.getServiceFileInfo().getFolderPermissions());
				child.getServiceFileInfo().setFilePermissions(filePermissions);
				if (svf.getVirtualFileVO().isApplyToSubfolders()) {
					child.getServiceFileInfo().setFolderPermissions(parent.getServiceFileInfo().getFolderPermissions());
				}
			}
		} else {
			// Under any other parent the quota, file permissions and folder permissions are all
			// inherited.
			child.getServiceFileInfo().setDiskQuotaId(parent.getServiceFileInfo().getDiskQuotaId());
			child.getServiceFileInfo().setDiskQuotaOption(DiskQuotaOption.NOT_SPECIFIED);
			child.getServiceFileInfo().setDiskQuotaSize(parent.getServiceFileInfo().getDiskQuotaSize());
			child.getServiceFileInfo().setDiskQuotaUnit(parent.getServiceFileInfo().getDiskQuotaUnit());
			int filePermissions = convertFolderToFilePermissions(parent.getServiceFileInfo().getFolderPermissions());
			child.getServiceFileInfo().setFilePermissions(filePermissions);
			child.getServiceFileInfo().setFolderPermissions(parent.getServiceFileInfo().getFolderPermissions());
		}
		// The owner id is inherited in every case. The share-child mark is set directly under a
		// shared folder and otherwise copied from the parent, so it spreads down the whole
		// subtree.
		child.getServiceFileInfo().setUserId(parent.getServiceFileInfo().getUserId());
		if (parent instanceof ServiceSharedFile) {
			child.getServiceFileInfo().setShareChild(true);
		} else {
			child.getServiceFileInfo().setShareChild(parent.getServiceFileInfo()
							.isShareChild());
		}
	}
	
	/**
	 * Decodes the folder bitmask into a list of flag values as strings and ORs in the matching
	 * file flag for each; folder rights with no file counterpart are dropped. UPLOAD maps to
	 * WRITE, DELETE_FILES to DELETE and RENAME_FILES to RENAME, so a folder with DOWNLOAD and
	 * UPLOAD yields DOWNLOAD|WRITE.
	 */
	private static int convertFolderToFilePermissions(int folderPermissions) {
		int filePermissions = 0;
		List<String> folders = WebUserFolderPermission.decode(folderPermissions,false);
		for (String folder : folders) {
			if (folder.equals(String.valueOf(WebUserFolderPermission.DOWNLOAD))) {
				filePermissions |= WebUserFilePermission.DOWNLOAD;
			} else if (folder.equals(String.valueOf(WebUserFolderPermission.OVERWRITE))) {
				filePermissions |= WebUserFilePermission.OVERWRITE;
			} else if (folder.equals(String.valueOf(WebUserFolderPermission.APPEND))) {
				filePermissions |= WebUserFilePermission.APPEND;
			} else if (folder.equals(String.valueOf(WebUserFolderPermission.CHECKSUM))) {
				filePermissions |= WebUserFilePermission.CHECKSUM;
			} else if (folder.equals(String.valueOf(WebUserFolderPermission.DELETE_FILES))) {
				filePermissions |= WebUserFilePermission.DELETE;
			} else if (folder.equals(String.valueOf(WebUserFolderPermission.RENAME_FILES))) {
				filePermissions |= WebUserFilePermission.RENAME;
			} else if (folder.equals(String.valueOf(WebUserFolderPermission.UPLOAD))) {
				filePermissions |= WebUserFilePermission.WRITE;
			} else if (folder.equals(String.valueOf(WebUserFolderPermission.SHARE_FOLDER))) {
				filePermissions |= WebUserFilePermission.SHARE;
			}
		}
		return filePermissions;
	}
	
	/**
	 * Moves srcFile to destFile and returns false instead of throwing for refused cases: either
	 * side virtual or shared, an existing destination, or a missing right on the destination's
	 * parent when the parent folder changes. A source type not matched below also yields false. Of
	 * the helpers, only renameFromLocalFile lets failures propagate; the others log them and
	 * return false.
	 */
	public static boolean rename(ServiceFile srcFile, ServiceFile destFile) throws FileSystemException {
		boolean success = false;
		if (srcFile instanceof ServiceVirtualFile
			|| srcFile instanceof ServiceSharedFile) {
			return false;
		}
		if (destFile instanceof ServiceVirtualFile
			|| destFile instanceof ServiceSharedFile) {
			return false;
		}
		if (destFile.exists()) {
			return false;
		}
		// If either parent is null the move is treated as a folder change, and the permission
		// checks below run.
		boolean hasParentDirChanged = true;
		if (srcFile.getParentFile() != null && destFile.getParentFile() != null) {
			hasParentDirChanged = !srcFile.getParentFile().getPath()
				.equals(destFile.getParentFile().getPath());
		}
		if (hasParentDirChanged) {
			// Moving a folder needs make-directory rights on the new parent; moving a file needs
			// upload rights.
			if (srcFile.isDirectory()) {
				if (!destFile.getParentFile().getServiceFileInfo().isMkDirAllowed()) {
					return false;
				}
			} else {
				if (!destFile.getParentFile().getServiceFileInfo().isUploadToDirAllowed()) {
					return false;
				}
			}
		}
		// Local and native network sources share one helper, as do FTP and SFTP; the casts rely on
		// the is...File checks matching the concrete classes.
		if (srcFile.isLocalFile() || srcFile.isNativeNetworkFile()) {
			success = renameFromLocalFile(srcFile, destFile);
		} else if (srcFile.isSMBNetworkFile()) {
			success = renameFromSMBNetworkFile((ServiceSMBNetworkFile) srcFile,
				destFile);
		} else if (srcFile.isJnqNetworkFile()) {
			success = renameFromJNQNetworkFile((ServiceJNQNetworkFile) srcFile,
				destFile);
		} else if (srcFile.isAmazonS3File()) {
			success = renameFromAmazonS3File((ServiceAmazonS3File) srcFile,
				destFile);
		} else if (srcFile.isWebDAVFile()) {
			success = renameFromWebDAVFile((ServiceWebDAVFile) srcFile,
				destFile);
		} else if (srcFile.isFTPFile() || srcFile.isSFTPFile()) {
			success = renameFromFTPFile(srcFile, destFile);
		} else if (srcFile.isAgentFile()) {
			success = renameFromAgentFile((ServiceAgentFile) srcFile,
				destFile);
		}else if (srcFile.isAzureFile()) {
				success = renameFromAzureFile((ServiceAzureFile) srcFile,
					destFile);
		}
		return success;
	}
	
	/**
	 * Azure-to-Azure moves use renameTo when neither side is encrypted or both have equal
	 * EncryptionInfo. Any mismatch, or a non-Azure destination, streams the data through copy,
	 * which decrypts with the source settings, encrypts with the destination's and deletes the
	 * source.
	 */
	private static boolean renameFromAzureFile(ServiceAzureFile srcFile,
		ServiceFile destFile) {
		boolean success=false;
		try {
			EncryptedFolderCache efc = EncryptedFolderCache.getInstance();
			EncryptionInfo eis =efc.getEncryptionInfo(srcFile);
			EncryptionInfo eid =efc.getEncryptionInfo(destFile);
			if(destFile.isAzureFile()){
				if(eis==null && eid==null){
					success=srcFile.renameTo(destFile);
				}else if(eis!=null && eid!=null){
					if(eis.equals(eid))
						success=srcFile.renameTo(destFile);
					else
						success=copy(srcFile,eis,destFile,eid);
				}else{
					success=copy(srcFile,eis,destFile,eid);
				}
			}else
				success=copy(srcFile,eis,destFile,eid);
		} catch (FileSystemException e) {
			LOGGER.error(e.getMessage(),e);
		}
		return success;
	}

	/**
	 * Handles local and native network sources, and is the only helper that checks disk quota and
	 * lets failures propagate. When the destination is also local or native, a change of folder
	 * looks up both quota folders, measures the data being moved and refuses the move if the
	 * destination quota cannot take it; quota usage is adjusted only after a successful move.
	 */
	private static boolean renameFromLocalFile(ServiceFile srcFile,
		ServiceFile destFile) throws FileSystemException {
		boolean success = false;
		try {
			EncryptedFolderCache efc = EncryptedFolderCache.getInstance();
			EncryptionInfo eis =efc.getEncryptionInfo(srcFile);
			EncryptionInfo eid =efc.getEncryptionInfo(destFile);
			if (destFile.isLocalFile() || destFile.isNativeNetworkFile()) {
				boolean diskQuota = true;
				boolean isFile = srcFile.isFile();
				ServiceFile srcParentDir = srcFile;
				ServiceFile destParentDir = destFile;
				// For a file the quota folders are found from the parents; for a directory the
				// directories themselves are compared and looked up, so moving a directory to any
				// other path counts as a folder change.
				if (isFile) {
					srcParentDir = srcFile.getParentFile();
					destParentDir = destFile.getParentFile();
				}
				long diskSpace = 0L;
				DiskQuotaFolder srcDqFolder = null;
				DiskQuotaFolder destDqFolder = null;
				boolean hasParentDirChanged = !srcParentDir.getPath().equals(
					destParentDir.getPath());
				if (hasParentDirChanged) {
					// The source lookup passes false and the destination lookup true as the second
					// argument; either may return null, in which case that side is skipped.
					srcDqFolder = DiskQuotaMonitor.getInstance().getDiskQuotaFolder(srcParentDir, false);
					destDqFolder = DiskQuotaMonitor.getInstance().getDiskQuotaFolder(destParentDir, true);
					if (isFile) {
						diskSpace = srcFile.getSize();
					} else {
						// A directory's size is the recursive sum of the file lengths below it,
						// e.g. files of 100 and 250 bytes in a subfolder give 350.
						diskSpace = ServiceFileSystemUtilities.calculateDiskSpaceForRename(srcParentDir,0L);
					}
					if (destDqFolder != null) {
						if (!destDqFolder.isSpaceAvailable(diskSpace)) {
							throw new FileSystemException("There is not enough disk space in the destination folder.");
						}
					}
				}
				// Same encryption rule as the other backends: rename in place when both sides are
				// plain or have equal EncryptionInfo, otherwise copy and re-encrypt.
				if (eis==null && eid==null) {
					success=srcFile.renameTo(destFile);
				}else if(eis!=null && eid!=null){
					if(eis.equals(eid)){
						success=srcFile.renameTo(destFile);
					}else{
						success=copy(srcFile,eis,destFile,eid);
					}
				}else{
					success=copy(srcFile,eis,destFile,eid);
				}
				// Quota usage is updated only on success and only when the folder changed; the
				// source is updated with the second argument false and the destination with true,
				// both by the same byte count.
				if (success && hasParentDirChanged) {
					if (srcDqFolder != null) {
						srcDqFolder.updateDiskUsage(diskSpace,false, false, true);
					}
					if (destDqFolder != null) {
						destDqFolder.updateDiskUsage(diskSpace,true, false, true);
					}
				}
			}else if (destFile instanceof ServiceSMBNetworkFile || destFile instanceof ServiceJNQNetworkFile) {
				success = copy(srcFile,eis,destFile,eid);
			} else if (destFile instanceof ServiceAmazonS3File) {
				success = copy(srcFile,eis,destFile,eid);
			} else if (destFile instanceof ServiceWebDAVFile) {
				success = copy(srcFile,eis,destFile,eid);
			} else if (destFile instanceof AbstractFTPFile) {
				success = copy(srcFile,eis,destFile,eid);
			} else if (destFile instanceof ServiceAgentFile) {
				success = copy(srcFile,eis,destFile,eid);
			} else if (destFile instanceof ServiceAzureFile) {
				success = copy(srcFile,eis,destFile,eid);
			} else {
				// Other destination types are reported as renamed without any action
				success = true;
			}
		} catch (IOException e) {
			throw new FileSystemException(e.getMessage(), e);
		}
		return success;
	}

	/**
	 * SMB sources rename in place only when the destination is also an SMB file on the same
	 * network, as judged by FileSystemUtilities.isSameNetwork, and the encryption settings match;
	 * every other supported destination is copied, then the source is deleted. Failures are logged
	 * and reported as false.
	 */
	private static boolean renameFromSMBNetworkFile(ServiceSMBNetworkFile srcFile, ServiceFile destFile) {
		boolean success = false;
		try {
			EncryptedFolderCache efc = EncryptedFolderCache.getInstance();
			EncryptionInfo eis =efc.getEncryptionInfo(srcFile);
			EncryptionInfo eid =efc.getEncryptionInfo(destFile);
			if (destFile instanceof ServiceSMBNetworkFile) {
				if (FileSystemUtilities.isSameNetwork((SMBNetworkFile) srcFile,(SMBNetworkFile) destFile)) {
					if(eis==null && eid==null){
						success=srcFile.renameTo(destFile);
					}else if(eis!=null && eid!=null){
						if(eis.equals(eid)){
							success=srcFile.renameTo(destFile);
						}else{
							success=copy(srcFile,eis,destFile,eid);
						}
					}else{
						success=copy(srcFile,eis,destFile,eid);
					}
				} else {
					success = copy(srcFile,eis,destFile,eid);
				}
			}else if (destFile instanceof ServiceLocalFile || destFile instanceof ServiceJNQNetworkFile) {
				success = copy(srcFile,eis,destFile,eid);
			} else if (destFile instanceof ServiceNativeNetworkFile) {
				success = copy(srcFile,eis,destFile,eid);
			} else if (destFile instanceof ServiceAmazonS3File) {
				success = copy(srcFile,eis,destFile,eid);
			} else if (destFile instanceof ServiceWebDAVFile) {
				success = copy(srcFile,eis,destFile,eid);
			} else if (destFile instanceof AbstractFTPFile) {
				success = copy(srcFile,eis,destFile,eid);
			} else if (destFile instanceof ServiceAgentFile) {
				success = copy(srcFile,eis,destFile,eid);
			} else if (destFile instanceof ServiceAzureFile) {
				success = copy(srcFile,eis,destFile,eid);
			} else {
				// Other destination types are reported as renamed without any action
				success = true;
			}
		} catch (FileSystemException e) {
			LOGGER.error(e.getMessage(),e);
		}
		return success;
	}

	/**
	 * JNQ variant of the SMB helper: an in-place rename needs a JNQ destination on the same
	 * network and matching encryption, other destinations go through copy, and errors become false
	 * after logging.
	 */
	private static boolean renameFromJNQNetworkFile(ServiceJNQNetworkFile srcFile, ServiceFile destFile) {
		boolean success = false;
		try {
			EncryptedFolderCache efc = EncryptedFolderCache.getInstance();
			EncryptionInfo eis =efc.getEncryptionInfo(srcFile);
			EncryptionInfo eid =efc.getEncryptionInfo(destFile);
			if (destFile instanceof ServiceJNQNetworkFile) {
				if (FileSystemUtilities.isSameNetwork(srcFile,
					(ServiceJNQNetworkFile) destFile)) {
					if(eis==null && eid==null){
						success=srcFile.renameTo(destFile);
					}else if(eis!=null && eid!=null){
						if(eis.equals(eid)){
							success=srcFile.renameTo(destFile);
						}else{
							success=copy(srcFile,eis,destFile,eid);
						}
					}else{
						success=copy(srcFile,eis,destFile,eid);
					}
				} else {
					success = copy(srcFile,eis,destFile,eid);
				}
			} else if (destFile instanceof ServiceLocalFile || destFile instanceof ServiceSMBNetworkFile) {
				success = copy(srcFile,eis,destFile,eid);
			} else if (destFile instanceof ServiceNativeNetworkFile) {
				success = copy(srcFile,eis,destFile,eid);
			} else if (destFile instanceof ServiceAmazonS3File) {
				success = copy(srcFile,eis,destFile,eid);
			} else if (destFile instanceof ServiceWebDAVFile) {
				success = copy(srcFile,eis,destFile,eid);
			} else if (destFile instanceof AbstractFTPFile) {
				success = copy(srcFile,eis,destFile,eid);
			} else if (destFile instanceof ServiceAgentFile) {
				success = copy(srcFile,eis,destFile,eid);
			} else if (destFile instanceof ServiceAzureFile) {
				success = copy(srcFile,eis,destFile,eid);
			} else {
				// Other destination types are reported as renamed without any action
				success = true;
			}
		} catch (FileSystemException e) {
			LOGGER.error(e.getMessage(),e);
		}
		return success;
	}

	/**
	 * WebDAV sources rename on the server only for a WebDAV destination on the same network with
	 * matching encryption. Any other destination, including unlisted types, is copied, whereas the
	 * SMB and JNQ helpers report unlisted types as success.
	 */
	private static boolean renameFromWebDAVFile(ServiceWebDAVFile srcFile, ServiceFile destFile) {
		boolean success = false;
		try {
			EncryptedFolderCache efc = EncryptedFolderCache.getInstance();
			EncryptionInfo eis =efc.getEncryptionInfo(srcFile);
			EncryptionInfo eid =efc.getEncryptionInfo(destFile);
			if (destFile instanceof ServiceWebDAVFile) {
				if (FileSystemUtilities.isSameNetwork(srcFile,
					(ServiceWebDAVFile) destFile)) {
					if(eis==null && eid==null){
						success=srcFile.renameTo(destFile);
					}else if(eis!=null && eid!=null){
						if(eis.equals(eid)){
							success=srcFile.renameTo(destFile);
						}else{
							success=copy(srcFile,eis,destFile,eid);
						}
					}else{
						success=copy(srcFile,eis,destFile,eid);
					}
				} else {
					success = copy(srcFile,eis,destFile,eid);
				}
			}else {
				success = copy(srcFile,eis,destFile,eid);
			}
		} catch (FileSystemException e) {
			LOGGER.error(e.getMessage(),e);
		}
		return success;
	}

	/**
	 * Shared by FTP and SFTP sources; the source is cast to AbstractFTPFile only when the
	 * destination is one, and isSameNetwork decides whether a server-side rename is possible.
	 */
	private static boolean renameFromFTPFile(ServiceFile srcFile, ServiceFile destFile) {
		boolean success = false;
		try {
			EncryptedFolderCache efc = EncryptedFolderCache.getInstance();
			EncryptionInfo eis =efc.getEncryptionInfo(srcFile);
			EncryptionInfo eid =efc.getEncryptionInfo(destFile);
			if (destFile instanceof AbstractFTPFile) {
				if (FileSystemUtilities.isSameNetwork((AbstractFTPFile) srcFile,
					(AbstractFTPFile) destFile)) {
					if(eis==null && eid==null){
						success=srcFile.renameTo(destFile);
					}else if(eis!=null && eid!=null){
						if(eis.equals(eid)){
							success=srcFile.renameTo(destFile);
						}else{
							success=copy(srcFile,eis,destFile,eid);
						}
					}else{
						success=copy(srcFile,eis,destFile,eid);
					}
				} else {
					success = copy(srcFile,eis,destFile,eid);
				}
			}else {
				success = copy(srcFile,eis,destFile,eid);
			}
		} catch (FileSystemException e) {
			LOGGER.error(e.getMessage(),e);
		}
		return success;
	}

	/**
	 * S3 sources use isSameS3Server instead of a network check before an in-place rename;
	 * otherwise copy streams the object data to the destination and deletes the source.
	 */
	private static boolean renameFromAmazonS3File(ServiceAmazonS3File srcFile, ServiceFile destFile) {
		boolean success = false;
		try {
			EncryptedFolderCache efc = EncryptedFolderCache.getInstance();
			EncryptionInfo eis =efc.getEncryptionInfo(srcFile);
			EncryptionInfo eid =efc.getEncryptionInfo(destFile);
			if (destFile instanceof ServiceAmazonS3File) {
				if (FileSystemUtilities.isSameS3Server(srcFile,
					(ServiceAmazonS3File) destFile)) {
					if(eis==null && eid==null){
						success=srcFile.renameTo(destFile);
					}else if(eis!=null && eid!=null){
						if(eis.equals(eid)){
							success=srcFile.renameTo(destFile);
						}else{
							success=copy(srcFile,eis,destFile,eid);
						}
					}else{
						success=copy(srcFile,eis,destFile,eid);
					}
				} else {
					success = copy(srcFile,eis,destFile,eid);
				}
			}else {
				success = copy(srcFile,eis,destFile,eid);
			}
		} catch (FileSystemException e) {
			LOGGER.error(e.getMessage(),e);
		}
		return success;
	}

	/**
	 * Agent sources rename in place only when isSameAgent holds for both files and the encryption
	 * matches; any other case copies.
	 */
	private static boolean renameFromAgentFile(ServiceAgentFile srcFile, ServiceFile destFile) {
		boolean success = false;
		try {
			EncryptedFolderCache efc = EncryptedFolderCache.getInstance();
			EncryptionInfo eis =efc.getEncryptionInfo(srcFile);
			EncryptionInfo eid =efc.getEncryptionInfo(destFile);
			if (destFile instanceof ServiceAgentFile) {
				if (FileSystemUtilities.isSameAgent(srcFile,
					(ServiceAgentFile) destFile)) {
					if(eis==null && eid==null){
						success=srcFile.renameTo(destFile);
					}else if(eis!=null && eid!=null){
						if(eis.equals(eid)){
							success=srcFile.renameTo(destFile);
						}else{
							success=copy(srcFile,eis,destFile,eid);
						}
					}else{
						success=copy(srcFile,eis,destFile,eid);
					}
				} else {
					success = copy(srcFile,eis,destFile,eid);
				}
			}else {
				success = copy(srcFile,eis,destFile,eid);
			}
		} catch (FileSystemException e) {
			LOGGER.error(e.getMessage(),e);
		}
		return success;
	}
	
	/**
	 * Moves rather than copies: both branches delete the source after writing. Any
	 * FileSystemException or IOException is logged and turned into false, so a failure part way
	 * through a tree leaves the entries already moved at the destination.
	 */
	private static boolean copy(ServiceFile srcFile, EncryptionInfo eis, ServiceFile destFile, EncryptionInfo eid) {
		boolean success=false;
		try {
			if(srcFile.isFile()){
					copyFile(srcFile,eis,destFile,eid);
					success=true;
			}else{
					copyDirectory(srcFile,eis,destFile,eid);
					success=true;
			}
		} catch (FileSystemException e) {
				LOGGER.error(e.getMessage(), e);
		}catch(IOException e){
			LOGGER.error(e.getMessage(),e);
		}
		return success;
	}
	
	/**
	 * Recreates the tree depth first, moving each file through copyFile, and deletes each source
	 * directory only after its children are gone, so delete() sees an empty folder. The same
	 * encryption settings apply to every file in the tree.
	 */
	private static void copyDirectory(ServiceFile srcDir,EncryptionInfo eis, ServiceFile destDir,EncryptionInfo eid) throws FileSystemException, IOException {
		if (!destDir.exists())
			destDir.mkdirs();
		ServiceFile[] list = srcDir.listFiles();
		for (ServiceFile srcFile : list) {
			ServiceFile destFile=destDir.resolve(srcFile.getName());
			if (srcFile.isFile()) {
				copyFile(srcFile,eis, destFile,eid);
			} else {
				copyDirectory(srcFile,eis, destFile,eid);
			}
		}
		// Failure to remove the emptied source is raised as IOException naming both paths.
		if (!srcDir.delete()) {
			String message = "Failed to remove the source '" + srcDir.getPath()+ "' that was copied to '" + destDir.getPath() + "'";
			throw new IOException(message);
		}
	}
	
	/**
	 * Reads with the source's encryption settings and writes with the destination's, so the data
	 * is decrypted and re-encrypted in one pass; a null EncryptionInfo is passed through as it is
	 * to the stream options.
	 */
	private static void copyFile(ServiceFile srcFile,EncryptionInfo eis, ServiceFile destFile,EncryptionInfo eid) throws FileSystemException, IOException{	
		InputStreamOptions iso=new InputStreamOptions();
		iso.setEncryptionInfo(eis);
		OutputStreamOptions oso=new OutputStreamOptions();
		oso.setEncryptionInfo(eid);
		InputStream in = null;
		OutputStream out=null;
		try {
			in = srcFile.getInputStream(iso);
			out = destFile.getOutputStream(oso);
			FileUtilities.copy(in, out);
			// Closed explicitly so a failure to finish the output surfaces before the source is
			// deleted; setting out to null stops the finally block from closing it again.
			out.close();
			out = null;
		} finally {
			IOUtils.closeQuietly(in);
			IOUtils.closeQuietly(out);
		}
		// The source is removed only after the copy completed without an exception; a failed
		// delete leaves both copies and throws.
		if (!srcFile.delete()) {
			String message = "Failed to remove the source '" + srcFile.getPath()+ "' that was copied to '" + destFile.getPath() + "'";
			throw new IOException(message);
		}
	}
	
	/**
	 * Uses the delimiter supplied by AutoRenameChar.getDelimiter().
	 */
	public static ServiceFile autoRename(ServiceFile dFile)
	throws FileSystemException {

		return ServiceFileSystemUtilities.autoRename(dFile,AutoRenameChar.getDelimiter());
	}
	
	/**
	 * Returns the first non-existing name in the same parent by adding or bumping a numeric suffix
	 * before the extension. Example with '_': 'report.txt' tries 'report_2.txt', 'report_3.txt'
	 * and so on; 'report_5.txt' is split into stem 'report' and seq 5, so after 'report_5.txt' is
	 * found taken it tries 'report_6.txt'. If dFile does not exist it is returned unchanged. The
	 * parent comes from the ServiceFileInfo link, so that link must be set before a clash can be
	 * resolved.
	 */
	public static ServiceFile autoRename(ServiceFile dFile, String autoRenameChar)
		throws FileSystemException {

		String fileName = dFile.getName();
		ServiceFile dParentDir = dFile.getServiceFileInfo().getParentServiceFile();
		String nakedName = null;
		String extName = null;
		int extIdx = fileName.lastIndexOf(".");
		if (extIdx > -1) {
			extName = fileName.substring(extIdx);
			nakedName = fileName.substring(0, extIdx);
		} else {
			extName = "";
			nakedName = fileName;
		}
		// Let's extract the serial part (if it exists) from the original folder name
		// (format = filename autoRenameChar seq.extension). If it does not exist we will
		// assign it the value of 2.
        String regex = "(.*)" + autoRenameChar + "(\\d+)";
        // First, find the serial number if it exists
        Pattern pattern = Pattern.compile(regex);
        // Only the stem before the last dot is matched, so digits in the extension part are not
        // treated as a suffix.
        Matcher matcher = pattern.matcher(nakedName);
        int seq = 2;
        // groupCount is fixed at 2 by the pattern; the real test is matches(), which requires the
        // whole stem to end in the delimiter followed by digits.
        if (matcher.matches() && matcher.groupCount() == 2) {
            try {
                // Parse out the serial number
                seq = Integer.parseInt(matcher.group(2));
                // Use this as the folder name without the serial number
                nakedName = matcher.group(1);
            } catch (NumberFormatException e) {
                // too long for a serial number: keep the whole name and start at 2
            }
        }
		String newName;
		while (dFile.exists()) {
			// extIdx > 0 excludes names with no dot and names whose only dot is first, such as
			// '.profile'; those keep the whole original name and get the suffix at the end, e.g.
			// '.profile_2'.
			if (extIdx > 0) {
				newName = nakedName + autoRenameChar + seq++ + extName;
			} else {
				newName = fileName + autoRenameChar + seq++;
			}
			// Each candidate is resolved in the same parent and re-tested by the loop; seq
			// increases on every pass, so names are tried in order without gaps.
			dFile = dParentDir.resolve(newName);
		}
		return dFile;
	}
	
	/**
	 * Builds a new VirtualFileVO describing srcFile: the alias is its name, the path its physical
	 * path, permissions and quota settings come from its ServiceFileInfo, and the type is FILE or
	 * FOLDER. applyToSubfolders is taken from the nearest virtual or shared folder found by
	 * walking physical parents, starting with srcFile itself; if none is found it keeps the VO
	 * default.
	 */
	public static VirtualFileVO createVirtualFile(ServiceFile srcFile)
	throws FileSystemException {
		
		ServiceFile vDir = srcFile;
		while (vDir != null) {
			if (vDir instanceof ServiceVirtualFile) {
				break;
			} else if (vDir instanceof ServiceSharedFile) {
				break;
			}
			vDir = vDir.getParentFile();
		}
		VirtualFileVO vVO = new VirtualFileVO();
		ServiceFileInfo sfiVO = srcFile.getServiceFileInfo();
		vVO = new VirtualFileVO();
		vVO.setAlias(srcFile.getName());
		vVO.setDescription("");
		vVO.setPath(srcFile.getPath());
		if (vDir != null) {
			if (vDir instanceof ServiceVirtualFile) {
				vVO.setApplyToSubfolders(((ServiceVirtualFile)vDir).getVirtualFileVO().isApplyToSubfolders());
			} else {
				vVO.setApplyToSubfolders(((ServiceSharedFile)vDir).getVO().isSubFolderAccess());
			}
		}
		vVO.setFilePermissions(sfiVO.getFilePermissions());
		vVO.setFolderPermissions(sfiVO.getFolderPermissions());
		vVO.setRoot(false);
		vVO.setChildren(new ArrayList<VirtualFileVO>());
		VirtualFileVO.VirtualFileType vt = VirtualFileVO.VirtualFileType.FILE;
		if (srcFile.isDirectory()) {
			vt = VirtualFileVO.VirtualFileType.FOLDER;
		}
		vVO.setType(vt);
		vVO.setDiskQuotaOption(sfiVO.getDiskQuotaOption());
		// The stored quota size is converted down to the configured unit with integer division,
		// e.g. 5368709120 in GB gives 5 and 1500 in KB gives 1; an unlisted unit sets 0, and with
		// option NO the size is not set.
		if (!sfiVO.getDiskQuotaOption().equals(DiskQuotaOption.NO)) {
			long diskQuotaSize = 0;
			if (DiskQuotaUnit.KB.equals(sfiVO.getDiskQuotaUnit())) {
				diskQuotaSize = sfiVO.getDiskQuotaSize() / 1024L;
			} else if (DiskQuotaUnit.MB.equals(sfiVO.getDiskQuotaUnit())) {
				diskQuotaSize = sfiVO.getDiskQuotaSize() / 1024L / 1024L;
			} else if (DiskQuotaUnit.GB.equals(sfiVO.getDiskQuotaUnit())) {
				diskQuotaSize = sfiVO.getDiskQuotaSize() / 1024L / 1024L / 1024L;
			} else if (DiskQuotaUnit.TB.equals(sfiVO.getDiskQuotaUnit())) {
				diskQuotaSize = sfiVO.getDiskQuotaSize() / 1024L / 1024L / 1024L / 1024L;
			}
			// The cast to int follows the division, so the converted figure must fit in an int.
			vVO.setDiskQuotaSize((int)diskQuotaSize);
		}
		vVO.setDiskQuotaUnit(sfiVO.getDiskQuotaUnit());
		return vVO;
	}
	
	/**
	 * Recursively sums the lengths of all files beneath the folder; each subfolder starts from
	 * zero and adds its total, and entries that are neither file nor directory add nothing. The
	 * diskSpace argument is the starting total.
	 */
	private static long calculateDiskSpaceForRename(ServiceFile srcParentDir, long diskSpace) throws FileSystemException {
		ServiceFile[] list = srcParentDir.listFiles();
		for (ServiceFile f : list) {
			if (f.isFile()) {
				diskSpace += f.length();
			} else if (f.isDirectory()) {
				diskSpace += ServiceFileSystemUtilities.calculateDiskSpaceForRename(f,0L);
			}
		}
		return diskSpace;
	}
	
	/**
	 * Prepares a quota folder for a write to f when the options ask for quota checks, otherwise
	 * returns null. The folder is first updated, with the second argument false, by the bytes the
	 * write will replace, then checkAvailableSpace is called. Example: overwriting a 1000-byte
	 * file at offset 400 counts 600 bytes, a plain overwrite counts all 1000, and an append with
	 * no offset or a new file counts none. A FileSystemException is logged and rethrown as
	 * IOException.
	 */
	public static DiskQuotaFolder getDiskQuotaFolder(ServiceFile f, OutputStreamOptions oso) throws IOException {
		
		DiskQuotaFolder dqFolder = null;
		if (oso.isApplyDiskQuota()) {
			try {
				ServiceFile dir = f.getParentFile();
				dqFolder = DiskQuotaMonitor.getInstance().getDiskQuotaFolder(dir, true);
				if (dqFolder != null) {
					// An offset of zero or below means the write starts at the beginning; an
					// offset at or beyond the current length replaces nothing.
					if (oso.getOffset() <= 0) {
						if (!oso.isAppend() && f.exists()) {
							dqFolder.updateDiskUsage(f.length(),false, false, true);
						}
					} else {
						long offset = oso.getOffset();
						long length = f.length();
						if (offset < length) {
							dqFolder.updateDiskUsage(length - offset, false, false, true);
						}
					}
					dqFolder.checkAvailableSpace();
				}
			} catch (FileSystemException e) {
				LOGGER.error(e.getMessage(),e);
				throw new IOException(e.getMessage(),e);
			}
		}
		return dqFolder;
	}

	/**
	 * Asks the worker dispatcher to refresh the cached virtual file system for userId. When that
	 * id matches the current user from WebClientUIUtilities, it also reloads that user's virtual
	 * file system into the WebUserVO and resets its file system so the change is seen at once.
	 */
	public static void refreshFileSystem(int userId) {
		SystemWorkerDispatcher.refreshWebUserVirtualFileCache(userId);
		WebUserVO webUserVO = WebClientUIUtilities.getCurrentUser();
		if (userId == webUserVO.getId()) {
			WebUserLoginUtilities.loadWebUserVirtualFileSystem(webUserVO);
			webUserVO.resetFileSystem();
		}
	}
	
}

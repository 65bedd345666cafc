/*
 * Backs a JSF file-chooser dialog that browses local folders and, when each protocol is switched
 * on, SMB shares, S3, WebDAV, FTP, FTPS, SFTP, Azure blob storage and agents, then hands the
 * chosen path back to the page that opened it. The constructor decrypts a request parameter into
 * the mode, the domain ids and the protocol switches. loadSettings then picks the starting folder
 * and loadRows lists it. Each navigation handler sets workingDirectory first, then rebuilds path
 * through resolvePath, then reloads rows. A null workingDirectory means the dialog shows the
 * resource or agent list for externalLinkType instead of a folder, so resolvePath and
 * getReturnPath map that type to its prefix.
 */
package com.evtenia.ga.ui.admin.tools;

import com.evtenia.commons.Base64;
import com.evtenia.commons.StringUtilities;
import com.evtenia.commons.crypto.AESEncryptor;
import com.evtenia.commons.file.BaseFile;
import com.evtenia.commons.file.FileSystemException;
import com.evtenia.commons.file.FileUtilities;
import com.evtenia.commons.security.DefaultUserPrincipal;
import com.evtenia.dpa.DPASettings;
import com.evtenia.dpa.dao.DAOException;
import com.evtenia.dpa.filesystem.AmazonS3File;
import com.evtenia.dpa.filesystem.AzureFile;
import com.evtenia.dpa.filesystem.JNQNetworkFile;
import com.evtenia.dpa.filesystem.LocalFile;
import com.evtenia.dpa.filesystem.NativeNetworkFile;
import com.evtenia.dpa.filesystem.SMBNetworkFile;
import com.evtenia.dpa.filesystem.WebDAVFile;
import com.evtenia.dpa.iam.config.IAMAction;
import com.evtenia.dpa.iam.security.AuthorizationAPI;
import com.evtenia.dpa.iam.security.AuthorizationContext;
import com.evtenia.dpa.j2ee.forms.filemanager.FileManagerUtilities;
import com.evtenia.dpa.jsf.JSFUtilities;
import com.evtenia.dpa.jsf.TableUtilities;
import com.evtenia.dpa.prefs.FileChooserPreferences;
import com.evtenia.dpa.util.SystemInfo;
import com.evtenia.ga.core.agent.AgentAPI;
import com.evtenia.ga.core.domain.DomainAPI;
import com.evtenia.ga.core.filesystem.AbstractFTPFile;
import com.evtenia.ga.core.filesystem.AgentFile;
import com.evtenia.ga.core.filesystem.FTPFile;
import com.evtenia.ga.core.filesystem.FileSystemUtilities;
import com.evtenia.ga.core.filesystem.GAFileUtilities;
import com.evtenia.ga.core.filesystem.SFTPFile;
import com.evtenia.ga.core.resource.ResourceAPI;
import com.evtenia.ga.data.agent.AgentVO;
import com.evtenia.ga.data.db.domain.DomainVO;
import com.evtenia.ga.data.db.resource.ResourceVO;
import com.evtenia.ga.data.db.user.UserVO;
import com.evtenia.ga.projects.resources.AbstractFTPResource;
import com.evtenia.ga.projects.resources.AzureResource;
import com.evtenia.ga.projects.resources.ResourceURL;
import com.evtenia.ga.ui.admin.AdminClientUIUtilities;
import com.evtenia.ga.ui.admin.filemanager.FilePlus;
import com.evtenia.ga.ui.admin.filemanager.FilePlusComparator;
import com.evtenia.ga.ui.core.UIUtilities;
import com.evtenia.ga.ui.core.comparator.SelectItemComparator;

import java.io.File;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.MalformedURLException;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.ResourceBundle;

import javax.faces.event.ActionEvent;
import javax.faces.model.SelectItem;

import org.primefaces.event.SelectEvent;
import org.primefaces.event.data.SortEvent;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class FileChooserForm
{
	private final static Logger LOGGER=LoggerFactory.getLogger(FileChooserForm.class);
	/**
	 * navigateTo accepts this prefix as typed input alongside the share form. resolvePath and
	 * getReturnPath emit only SHARE_RESOURCE_PREFIX for SMB.
	 */
	private final static String SMB_RESOURCE_PREFIX="resource:smb://";
	private final static String SHARE_RESOURCE_PREFIX="resource:share://";
	private final static String S3_RESOURCE_PREFIX="resource:s3://";
	private final static String WEBDAV_RESOURCE_PREFIX="resource:webdav://";
	private final static String SFTP_RESOURCE_PREFIX="resource:sftp://";
	private final static String FTP_RESOURCE_PREFIX="resource:ftp://";
	private final static String FTPS_RESOURCE_PREFIX="resource:ftps://";
	private final static String AZURE_RESOURCE_PREFIX="resource:azureblob://";
	/**
	 * Unlike the other prefixes this one has no resource: part. navigateTo matches it only by
	 * exact equality, and resolvePath and getReturnPath return it while the agent list is shown.
	 */
	private final static String AGENT_PREFIX="agent://";
	private final static String AGENT_TYPE="agent";
	
	/**
	 * Holds the value localDrive had before the last setLocalDrive call, so switchDrive can put it
	 * back when the newly chosen drive does not exist.
	 */
	private String previousDrive=null;
	private String localDrive=null;
	private String path=null;
	/**
	 * Table rows, rebuilt by loadRows. When a listing is null or fails, this becomes an empty
	 * model rather than staying null.
	 */
	private FileChooserDataModel files=null;
	private FilePlus selectedFile=null;
	/**
	 * Initialised from the saved chooser preferences in loadSettings and replaced by onSort;
	 * loadRows sorts with both values.
	 */
	private String sortColumn=null;
	private String sortOrder=null;
	private FilePlusComparator comparator=null;
	/**
	 * The folder being listed. Null means the page shows the resource or agent list for
	 * externalLinkType instead, which isExternalLinksRendered reports.
	 */
	private BaseFile workingDirectory=null;
	private List<SelectItem> systemDrives=null;
	private List<SelectItem> favoriteLinksList=null;
	private List<SelectItem> externalLinksList=null;
	/**
	 * FilesOnly and DirectoriesOnly are compared case-insensitively by isRenderToDirs and
	 * isRenderToFiles; any other value renders both directories and files.
	 */
	private String mode=null;
	private String folder=null;
	/**
	 * When true the user is confined to homeDir. Typed paths are resolved under homeDir, remote
	 * link types and most favourites are hidden, and the last-visited preference is neither read
	 * nor written.
	 */
	private boolean restricted=false;
	private int childCount=0;
	/**
	 * Set to the platform separator by loadSettings; getSeparator may replace a backslash with its
	 * doubled form.
	 */
	private String separator=null;
	/**
	 * Root folder of the currently open network resource. upDirectory uses it as the upper bound,
	 * and resolvePath strips it from SMB paths to build the displayed share path.
	 */
	private String smbRootPath=null;
	/**
	 * Name of the chosen resource or agent; it is appended to the prefix in path when
	 * selectExternalLink opens it.
	 */
	private String externalLinkName=null;
	private List<ExternalLink> externalLinks=null;
	private boolean networkEnabled=false;
	private boolean amazonS3Enabled=false;
	private boolean webDAVEnabled=false;
	private boolean ftpEnabled=false;
	private boolean azureEnabled=false;
	private boolean agentEnabled=false;
	private String homeDir;
	/**
	 * Result of the last use-permission check for the open resource; isCreateFolderEnabled
	 * consults it for remote folders only.
	 */
	private boolean usePermission=false;
	private DefaultUserPrincipal currentUser=null;
	private FileChooserPreferences preferences=null;
	/**
	 * One of smb, s3, webdav, ftp, ftps, ssh, azureblob or agent. It stays null until a remote
	 * link type is chosen, navigated to or derived from an opened folder.
	 */
	private String externalLinkType=null;
	private List<DomainVO> domains=null;
	/**
	 * When false, every local-file operation uses the fixed domain array from getLocalFileDomains
	 * instead of domainIds.
	 */
	private boolean localFilesRestricted=false;
	/**
	 * Parallel to domains and in the same order; getAgentUsePermission reads only its first entry.
	 */
	private int[] domainIds=null;

	public FileChooserForm()
	{
		// Read here and read again in loadSettings; the later read is the one the sort settings
		// and last-visited folder come from.
		preferences=AdminClientUIUtilities.getUserPreferences().getFileChooserPreferences();

		// If decoding fails before index 4 is read, param stays null. Its later decode then yields
		// an empty string, and the chooser opens at the saved or home folder.
		String[] params=new String[0];
		String param=null;
		try
		{
			// The p parameter is Base64 text of an AES-encrypted CSV line, and each CSV field is
			// itself Base64. Field 4 is kept raw here and decoded later in its own try block, so a
			// bad initial path cannot discard the other settings.
			String params1=UIUtilities.getRequest().getParameter("p");
			params1=base64Decode(params1);
			params1=AESEncryptor.getInstance().decrypt(params1);
			// Fields by position: 0 mode, 1 comma-separated domain ids, 2 restricted, 3
			// localFilesRestricted, 4 initial path, 5 network, 6 S3, 7 WebDAV, 8 FTP family, 9
			// agent, 10 Azure. A line with fewer than 11 fields throws and takes the fallback
			// below.
			params=StringUtilities.csvToStringArray(params1,true);
			this.mode=base64Decode(params[0]);
			String domainIdsString=base64Decode(params[1]);
			String restr=base64Decode(params[2]);
			String localFilesRestrictedString=base64Decode(params[3]);
			param=params[4];
			String networkEnabled=base64Decode(params[5]);
			String amazonS3Enabled=base64Decode(params[6]);
			String webDAVEnabled=base64Decode(params[7]);
			String ftpEnabled=base64Decode(params[8]);
			String agentEnabled=base64Decode(params[9]);
			String azureEnabled=base64Decode(params[10]);
			this.restricted=StringUtilities.parseBoolean(restr);
			this.localFilesRestricted=StringUtilities.parseBoolean(localFilesRestrictedString);
			this.networkEnabled=StringUtilities.parseBoolean(networkEnabled);
			this.amazonS3Enabled=StringUtilities.parseBoolean(amazonS3Enabled);
			this.webDAVEnabled=StringUtilities.parseBoolean(webDAVEnabled);
			this.ftpEnabled=StringUtilities.parseBoolean(ftpEnabled);
			this.agentEnabled=StringUtilities.parseBoolean(agentEnabled);
			this.azureEnabled=StringUtilities.parseBoolean(azureEnabled);
			// An empty id list falls back to the domains selected in the admin session. Otherwise
			// each id is looked up and stored in the same order in domains and domainIds, e.g.
			// "3,7" gives domainIds {3,7}. A non-numeric id throws and is caught below.
			if(!domainIdsString.equals(""))
			{
				String[] domainIdsArray=StringUtilities.csvToStringArray(domainIdsString);
				domains=new ArrayList<DomainVO>(domainIdsArray.length);
				domainIds=new int[domainIdsArray.length];
				int i=0;
				for(String s : domainIdsArray)
				{
					int dId=Integer.valueOf(s);
					DomainVO domain=DomainAPI.getDomain(dId);
					domains.add(domain);
					domainIds[i++]=dId;
				}
			}
			else
			{
				domains=AdminClientUIUtilities.getSelectedDomains();
				domainIds=AdminClientUIUtilities.getSelectedDomainIds();
			}
		}
		catch(Throwable t)
		{
			this.restricted=true;
			this.mode="FilesOnly";
			this.networkEnabled=false;
			this.amazonS3Enabled=false;
			this.webDAVEnabled=false;
			this.ftpEnabled=false;
			this.agentEnabled=false;
			this.azureEnabled=false;
			LOGGER.error(t.getMessage());
			UIUtilities.addError(t.getMessage());
		}

		String decodedParam=null;
		try
		{
			// An empty decoded path is turned into null so getInitPath skips it. The
			// IndexOutOfBoundsException and IllegalArgumentException cases are ignored, so the
			// chooser simply opens at the saved or home folder.
			decodedParam=base64Decode(param);
			if(StringUtilities.isEmpty(decodedParam))
				decodedParam=null;
		}
		catch(IndexOutOfBoundsException ibe) {}
		catch(IllegalArgumentException e) {}
		catch(UnsupportedEncodingException e)
		{
			LOGGER.error(e.getMessage());
		}

		// The order matters. getInitPath needs restricted and localFilesRestricted from above.
		// loadSettings stores the initial path as last visited and then reads it back. loadRows
		// needs the workingDirectory that loadSettings sets.
		String initPath=getInitPath(decodedParam);
		this.loadSettings(initPath);
		this.loadRows();
	}

	/**
	 * Remote resource paths use the dialog's domainIds, while native resource paths and plain
	 * local paths use the local-file domains. A DAOException while classifying the path falls back
	 * to domainIds.
	 */
	private int[] getDomainIds(String path)
	{
		try
		{
			if(FileSystemUtilities.isResourcePath(path))
			{
				if(!FileSystemUtilities.isNativeResourcePath(path))
				{
					return domainIds;
				}
			}
			return this.getLocalFileDomains();
		}
		catch(DAOException e)
		{
			return domainIds;
		}
	}

	/**
	 * The same split for an already resolved file: local and native network files take the
	 * local-file domains, and every other type takes domainIds.
	 */
	private int[] getDomainIds(BaseFile file)
	{
		if(file.isLocalFile() || file.isNativeNetworkFile())
			return this.getLocalFileDomains();
		return domainIds;
	}

	/**
	 * A null input gives an empty string instead of failing, which is why a missing path field
	 * ends up as null after the emptiness check. The decoded bytes are read as UTF-8.
	 */
	private String base64Decode(String encoded) throws UnsupportedEncodingException
	{
		if(encoded!=null)
			return new String(Base64.decode(encoded),"UTF-8");
		return "";
	}

	public boolean isRestricted()
	{
		return (this.restricted);
	}

	public boolean isUsePermission()
	{
		return usePermission;
	}

	/**
	 * Empty or null text means false, and anything else is parsed; the network, S3 and WebDAV
	 * setters below follow the same rule.
	 */
	public void setRestricted(String restricted)
	{
		if(StringUtilities.isEmpty(restricted))
			this.restricted=false;
		else
			this.restricted=StringUtilities.parseBoolean(restricted);
	}

	public void setNetworkEnabled(String networkEnabled)
	{
		if(StringUtilities.isEmpty(networkEnabled))
			this.networkEnabled=false;
		else
			this.networkEnabled=StringUtilities.parseBoolean(networkEnabled);
	}

	public void setAmazonS3Enabled(String amazonS3Enabled)
	{
		if(StringUtilities.isEmpty(amazonS3Enabled))
			this.amazonS3Enabled=false;
		else
			this.amazonS3Enabled=StringUtilities.parseBoolean(amazonS3Enabled);
	}

	public void setWebDAVEnabled(String webDAVEnabled)
	{
		if(StringUtilities.isEmpty(webDAVEnabled))
			this.webDAVEnabled=false;
		else
			this.webDAVEnabled=StringUtilities.parseBoolean(webDAVEnabled);
	}

	public String getLocalDrive()
	{
		return (this.localDrive);
	}

	/**
	 * Records the old value before overwriting it so switchDrive can roll back to it.
	 */
	public void setLocalDrive(String newValue)
	{
		this.previousDrive=this.localDrive;
		this.localDrive=newValue;
	}

	public String getPath()
	{
		return (this.path);
	}

	public void setPath(String path)
	{
		this.path=path;
	}

	public String getReturnPath()
	{
		if(this.workingDirectory==null)
		{
			if(this.externalLinkType.equals("smb"))
				return(SHARE_RESOURCE_PREFIX);
			else if(this.externalLinkType.equals("s3"))
				return(S3_RESOURCE_PREFIX);
			else if(this.externalLinkType.equals("webdav"))
				return(WEBDAV_RESOURCE_PREFIX);
			else if(this.externalLinkType.equals("azureblob"))
				return(AZURE_RESOURCE_PREFIX);
			else if(this.externalLinkType.equals(AGENT_TYPE))
				return(AGENT_PREFIX);
		}
		return(this.path);
	}

	/**
	 * Does nothing; the return value is always derived by getReturnPath, so anything the page
	 * posts back is dropped.
	 */
	public void setReturnPath(String v)
	{
	}

	public BaseFile getWorkingDirectory()
	{
		return(this.workingDirectory);
	}

	public void setWorkingDirectory(BaseFile workingDirectory)
	{
		this.workingDirectory=workingDirectory;
	}

	public String getMode()
	{
		return (this.mode);
	}

	public void setMode(String mode)
	{
		this.mode=mode;
	}

	/**
	 * Always empty so the new-folder input starts blank. setFolder still stores what the user
	 * types, and createFolder reads it.
	 */
	public String getFolder()
	{
		return("");
	}

	public void setFolder(String folder)
	{
		this.folder=folder;
	}

	public int getChildCount()
	{
		return (this.childCount);
	}

	/**
	 * Without a stored separator the result is empty. The resource list and every remote folder
	 * type use a forward slash. For local folders a single backslash is doubled once and stored,
	 * so later calls return the doubled value unchanged.
	 */
	public String getSeparator()
	{
		if(this.separator==null)
			return("");
		if(this.workingDirectory==null ||
				this.workingDirectory instanceof SMBNetworkFile ||
				this.workingDirectory instanceof AmazonS3File ||
				this.workingDirectory instanceof WebDAVFile ||
				this.workingDirectory instanceof AbstractFTPFile ||
				this.workingDirectory instanceof AgentFile ||
				this.workingDirectory instanceof NativeNetworkFile ||
				this.workingDirectory instanceof AzureFile ||
				this.workingDirectory instanceof JNQNetworkFile)
			return("/");
		if(this.separator.equals("\\"))
			this.separator="\\\\";
		return (this.separator);
	}

	/**
	 * Null, meaning the resource list, counts as root, and any non-local folder counts as not
	 * root. For a restricted user, root means homeDir itself, detected when the path relative to
	 * it is /. An unrestricted local folder is root when it has no parent. A FileSystemException
	 * also reports root.
	 */
	public boolean isRootDirectory()
	{
		try
		{
			if(this.workingDirectory==null)
				return(true);
			if(!(this.workingDirectory instanceof LocalFile))
				return(false);
			if(this.restricted)
			{
				String s=FileManagerUtilities.getRelativePath(this.getLocalFileDomains(),this.homeDir,
						this.workingDirectory.getPath(),this.restricted);
				return("/".equals(s));
			}
			return(this.workingDirectory.getParentFile()==null);
		}
		catch(FileSystemException e)
		{
		}
		return(true);
	}

	public boolean isRenderToDirs()
	{
		if(!this.mode.equalsIgnoreCase("FilesOnly"))
			return(true);
		return(false);
	}

	public boolean isRenderToFiles()
	{
		if(!this.mode.equalsIgnoreCase("DirectoriesOnly"))
			return(true);
		return(false);
	}

	/**
	 * Built on first use and reused until refresh rebuilds it.
	 */
	public List<SelectItem> getSystemDrives()
	{
		if(this.systemDrives==null)
			this.systemDrives=FileManagerUtilities.getSystemDrives(getLocalFileDomains());
		return(this.systemDrives);
	}

	/**
	 * Built once. The values starting with * are the keys externalLinkTypeListener matches.
	 * Restricted users get an empty list, and the FTP switch adds FTP, FTPS and SFTP together. The
	 * list is sorted again on every call.
	 */
	public List<SelectItem> getExternalLinkTypes()
	{
		if(this.externalLinksList==null)
		{
			this.externalLinksList=new ArrayList<SelectItem>();
			if(!this.restricted)
			{
				if(this.agentEnabled)
					this.externalLinksList.add(new SelectItem("*Agent",getBundleString("linkAgent")));
				if(this.amazonS3Enabled)
					this.externalLinksList.add(new SelectItem("*S3",getBundleString("linkAmazonS3")));
				if(this.ftpEnabled)
				{
					this.externalLinksList.add(new SelectItem("*FTP",getBundleString("linkFTP")));
					this.externalLinksList.add(new SelectItem("*FTPS",getBundleString("linkFTPS")));
					this.externalLinksList.add(new SelectItem("*SFTP",getBundleString("linkSFTP")));
				}
				if(this.azureEnabled)
					this.externalLinksList.add(new SelectItem("*Azure",getBundleString("linkAzure")));
				if(this.networkEnabled)
					this.externalLinksList.add(new SelectItem("*SMB",getBundleString("linkNetworkShares")));
				if(this.webDAVEnabled)
					this.externalLinksList.add(new SelectItem("*WebDAV",getBundleString("linkWebDAV")));
			}
		}
		Collections.sort(this.externalLinksList,new SelectItemComparator());
		return(this.externalLinksList);
	}

	/**
	 * Home is always present, and every other entry needs an unrestricted user. The list is built
	 * once and sorted again on each call.
	 */
	public List<SelectItem> getFavoriteLinks()
	{
		if(favoriteLinksList==null)
		{
			List<SelectItem> list=new ArrayList<SelectItem>();
			list.add(new SelectItem(AdminClientUIUtilities.getCurrentPrincipal().getHomeDirectory(),
					getBundleString("linkHome")));
			if(!this.restricted)
			{
				list.add(new SelectItem(DPASettings.getCurrentSettings().getDocumentsDirectory().getPath(),
						getBundleString("linkDocuments")));
				list.add(new SelectItem(SystemInfo.GOANYWHERE_HOME+File.separator+"userdata"+File.separator+"keys",
						getBundleString("linkKeys")));
				// The web documents link is offered only when exactly one domain is in scope and
				// that domain has a web documents directory. It also needs its storage protocol
				// enabled, while local storage is always allowed.
				if(domains.size()==1)
				{
					DomainVO vo=domains.get(0);
					if(vo!=null && vo.getWebDocsDirectory()!=null)
					{
						String path=vo.getWebDocsDirectory().getPath();
						SelectItem item=new SelectItem(path,getBundleString("linkWebdocs"));
						if(vo.isWebDocsSMB())
						{
							if(networkEnabled)
								list.add(item);
						}
						else if(vo.isWebDocsS3())
						{
							if(amazonS3Enabled)
								list.add(item);
						}
						else if(vo.isWebDocsWebDAV())
						{
							if(webDAVEnabled)
								list.add(item);
						}
						else if(vo.isWebDocsAgent())
						{
							if(agentEnabled)
								list.add(item);
						}
						else if(vo.isWebDocsAzure())
						{
							if(azureEnabled)
								list.add(item);
						}
						else
						{
							//Local
							list.add(item);
						}
					}
				}
				list.add(new SelectItem(SystemInfo.GOANYWHERE_HOME+File.separator+"userdata",
						getBundleString("linkUserdata")));
				// Points at the installation drive reported by FileManagerUtilities.
				list.add(new SelectItem(FileManagerUtilities.getInstallationDrive().toString(),
						getBundleString("linkSystemRoot")));
			}
			favoriteLinksList=list;
		}
		Collections.sort(favoriteLinksList,new SelectItemComparator());
		return(favoriteLinksList);
	}

	/**
	 * Clears workingDirectory so the page switches to the resource list, sets path to the type's
	 * prefix, and loads resources of that type, or agents for *Agent. The SFTP entry maps to type
	 * ssh, the value selectExternalLink and resolvePath check. An unknown value changes nothing.
	 */
	public void externalLinkTypeListener(ActionEvent event)
	{
		SelectItem item=(SelectItem)TableUtilities.getSelectedRowObject(event);
		String value=(String)item.getValue();
		if(value.equals("*SMB"))
		{
			this.workingDirectory=null;
			this.path=SHARE_RESOURCE_PREFIX;
			this.externalLinkType="smb";
			this.loadResources();
		}
		else if(value.equals("*S3"))
		{
			this.workingDirectory=null;
			this.path=S3_RESOURCE_PREFIX;
			this.externalLinkType="s3";
			this.loadResources();
		}
		else if(value.equals("*WebDAV"))
		{
			this.workingDirectory=null;
			this.path=WEBDAV_RESOURCE_PREFIX;
			this.externalLinkType="webdav";
			this.loadResources();
		}
		else if(value.equals("*FTP"))
		{
			this.workingDirectory=null;
			this.path=FTP_RESOURCE_PREFIX;
			this.externalLinkType="ftp";
			this.loadResources();
		}
		else if(value.equals("*FTPS"))
		{
			this.workingDirectory=null;
			this.path=FTPS_RESOURCE_PREFIX;
			this.externalLinkType="ftps";
			this.loadResources();
		}
		else if(value.equals("*SFTP"))
		{
			this.workingDirectory=null;
			this.path=SFTP_RESOURCE_PREFIX;
			this.externalLinkType="ssh";
			this.loadResources();
		}
		else if(value.equals("*Azure"))
		{
			this.workingDirectory=null;
			this.path=AZURE_RESOURCE_PREFIX;
			this.externalLinkType="azureblob";
			this.loadResources();
		}
		else if(value.equals("*Agent"))
		{
			this.workingDirectory=null;
			this.path = AGENT_PREFIX;
			this.externalLinkType = AGENT_TYPE;
			this.loadAgents();
		}
	}

	/**
	 * A resource path records its link type and name and resolves the resource root with the
	 * current user. That root becomes smbRootPath, which bounds later up-navigation, and use
	 * permission is checked before the full path is opened. A local path is opened directly, and
	 * the installation drive becomes localDrive. On any error the old folder and path stay and
	 * only a message is shown.
	 */
	public void favoriteListener(ActionEvent event)
	{
		SelectItem item=(SelectItem)TableUtilities.getSelectedRowObject(event);
		String path=(String)item.getValue();
		try
		{
			if(FileSystemUtilities.isResourcePath(path))
			{
				ResourceURL url=new ResourceURL(path);
				this.externalLinkType=url.getResourceType();
				this.externalLinkName=url.getResourceName();
				String fullPath=url.getRootPath();
				BaseFile root=FileSystemUtilities.resolveLocalOrNetworkFile(this.getDomainIds(path), fullPath,this.currentUser);
				this.usePermission=getUsePermission(this.externalLinkName);
				this.smbRootPath=root.getPath();
				this.workingDirectory=
						FileSystemUtilities.resolveLocalOrNetworkFile(this.getDomainIds(path), path);

			}
			else
			{
				this.workingDirectory=
						FileSystemUtilities.resolveLocalOrNetworkFile(this.getDomainIds(path), path);
				if(this.workingDirectory instanceof LocalFile)
					setLastVisitedDirectory(this.path);
				this.localDrive=FileManagerUtilities.getInstallationDrive().getPath();
			}
		}
		catch(Throwable t)
		{
			LOGGER.error(t.getMessage(),t);
			UIUtilities.addError(MessageFormat.format(getBundleString("error.navigationFailed"),this.path,t.getMessage()));
			return;
		}
		// Runs only after a successful resolve, so the displayed path always matches the folder
		// whose rows are loaded next.
		this.path=this.resolvePath(this.workingDirectory);
		this.loadRows();
	}

	/**
	 * Fetches resources of externalLinkType for the dialog's domains through the admin session. A
	 * DAOException leaves the previous externalLinks list in place and shows an error.
	 */
	private void loadResources()
	{
		try
		{
			List<ResourceVO> tmp=ResourceAPI.getResources(AdminClientUIUtilities.getAdminUserSession(),this.externalLinkType,
					domains);
			this.externalLinks=new ArrayList<ExternalLink>(tmp.size());
			for(ResourceVO vo : tmp)
			{
				// Each resource is stored as an ExternalLink, so the list page reads names through
				// that interface whether it shows resources or agents.
				this.externalLinks.add(vo);
			}
		}
		catch (DAOException e)
		{
			LOGGER.error(e.getMessage(),e);
			UIUtilities.addError(MessageFormat.format(getBundleString("error.loadingExternalLinks"),e.getMessage()));
		}
	}

	/**
	 * On failure the list is empty rather than stale, because it is replaced before the lookup.
	 * Agents are sorted by their natural order before being copied in.
	 */
	private void loadAgents()
	{
		this.externalLinks=new ArrayList<ExternalLink>(2);
		try
		{
			List<AgentVO> tmp=AgentAPI.getAgents(domains);
			Collections.sort(tmp);
			this.externalLinks=new ArrayList<ExternalLink>(tmp.size());
			for(AgentVO vo : tmp)
				this.externalLinks.add(vo);
		}
		catch (Exception e)
		{
			LOGGER.error(e.getMessage(),e);
			UIUtilities.addError(MessageFormat.format(getBundleString("error.loadingExternalLinks"),e.getMessage()));
		}
	}

	public List<ExternalLink> getExternalLinks()
	{
		return(this.externalLinks);
	}

	/**
	 * Only records the chosen name; selectExternalLink opens the resource afterwards.
	 */
	public void externalLinkClicked(ActionEvent event)
	{
		ExternalLink link=(ExternalLink)TableUtilities.getSelectedRowObject(event);
		if(link!=null)
			this.externalLinkName=link.getName();
	}

	public void selectExternalLink()
	{
		try
		{
			if("s3".equals(this.externalLinkType))
			{
				this.workingDirectory=FileSystemUtilities.resolveAmazonS3File(new ResourceURL(this.path+this.externalLinkName+"/"),
						this.domainIds);
			}
			else if("webdav".equals(this.externalLinkType))
			{
				this.workingDirectory=FileSystemUtilities.resolveWebDAVFile(new ResourceURL(this.path+this.externalLinkName+"/"),
						this.domainIds);
			}
			else if("ssh".equals(this.externalLinkType))
			{
				this.workingDirectory=FileSystemUtilities.resolveSFTPFile(new ResourceURL(this.path+this.externalLinkName+"/"),
						this.domainIds);
			}
			else if("ftp".equals(this.externalLinkType) || "ftps".equals(this.externalLinkType))
			{
				this.workingDirectory=FileSystemUtilities.resolveFTPFile(new ResourceURL(this.path+this.externalLinkName+"/"),
						this.domainIds);
			}
			else if("azureblob".equals(this.externalLinkType))
			{
				this.workingDirectory=FileSystemUtilities.resolveAzureFile(new ResourceURL(this.path+this.externalLinkName+"/"),
						this.domainIds);
			}
			else if(AGENT_TYPE.equals(this.externalLinkType))
			{
				this.workingDirectory=FileSystemUtilities.resolveAgentFile(new ResourceURL(this.path+this.externalLinkName+"/"),
						this.domainIds);
			}
			else
			{
				String path=this.path+this.externalLinkName;
				this.workingDirectory=FileSystemUtilities.resolveNetworkFile(
						new ResourceURL(path),this.currentUser,getDomainIds(path));
			}
			this.usePermission=getUsePermission(this.externalLinkName);
			// The opened folder becomes the resource root, so upDirectory and resolvePath keep
			// navigation and display inside this resource.
			this.smbRootPath=this.workingDirectory.getPath();
			this.path=this.resolvePath(this.workingDirectory);
			this.loadRows();
		}
		catch(MalformedURLException e)
		{
			LOGGER.error(e.getMessage(),e);
			UIUtilities.addError(e);
		}
		catch(FileSystemException e)
		{
			LOGGER.error(e.getMessage(),e);
			UIUtilities.addError(e);
		}
	}

	/**
	 * True exactly when no folder is open, which is also when getReturnPath and resolvePath fall
	 * back to prefixes.
	 */
	public boolean isExternalLinksRendered()
	{
		return(this.workingDirectory==null);
	}

	public void rowClicked(ActionEvent event)
	{
		this.selectedFile=(FilePlus)TableUtilities.getSelectedRowObject(event);
	}

	/**
	 * Wraps each child with its own domain ids, sorts the rows by the saved column and order, and
	 * records their number in childCount. A null listing gives an empty table and leaves
	 * childCount at its previous value. A FileSystemException also gives an empty table, plus an
	 * error naming the path. workingDirectory must be non-null on entry.
	 */
	public void loadRows()
	{
		try
		{
			this.files=null;
			BaseFile[] files=this.workingDirectory.listFiles();
			if(files!=null)
			{
				FilePlus[] filesPlus=null;
				List<FilePlus> array=new ArrayList<FilePlus>(files.length);
				for(BaseFile file : files)
				{
					array.add(new FilePlus(this.getDomainIds(file), file));
				}
				this.comparator=new FilePlusComparator(this.sortColumn,this.sortOrder);
				Collections.sort(array,this.comparator);
				this.childCount=array.size();
				this.files=new FileChooserDataModel(array);
			}
			else
				this.files=new FileChooserDataModel(new ArrayList<FilePlus>(0));
		}
		catch(FileSystemException e)
		{
			LOGGER.error(e.getMessage(),e);
			UIUtilities.addError(MessageFormat.format(getBundleString("error.loadingFiles"),this.path,e.getMessage()));
			this.files=new FileChooserDataModel(new ArrayList<FilePlus>(0));
		}
	}

	/**
	 * Opens the selected row's child by name inside the current folder. Only plain local folders,
	 * not native network ones, are saved as last visited. If resolving fails, the folder and path
	 * are left as they were.
	 */
	public void downDirectory()
	{
		try
		{
			this.workingDirectory=this.workingDirectory.resolve(this.selectedFile.getName());
			this.path=this.resolvePath(this.workingDirectory);
			if(this.workingDirectory instanceof LocalFile && !(this.workingDirectory instanceof NativeNetworkFile))
				setLastVisitedDirectory(this.path);
			this.loadRows();
		}
		catch(FileSystemException e)
		{
			LOGGER.error(e.getMessage(),e);
			UIUtilities.addError(MessageFormat.format(getBundleString("error.navigationFailed"),
					this.selectedFile.getName(),e.getMessage()));
		}
	}

	/**
	 * A local folder at its drive root stops with an error. For an SMB share, a parent whose
	 * canonical path does not start with smbRootPath is treated as null, e.g. parent /srv for root
	 * /srv/share. A null parent from any type shows the agent or resource list for
	 * externalLinkType instead of rows.
	 */
	public void upDirectory()
	{
		try
		{
			BaseFile up=this.workingDirectory.getParentFile();
			if(this.workingDirectory instanceof LocalFile)
			{
				if(up==null)
				{
					UIUtilities.addError(getBundleString("error.upDirectoryFailed"));
					return;
				}
			}
			if(this.workingDirectory instanceof SMBNetworkFile)
			{
				if(up!=null && !up.getCanonicalPath().startsWith(this.smbRootPath))
					up=null;
			}
			this.workingDirectory=up;
			this.path=this.resolvePath(this.workingDirectory);
			if(this.workingDirectory instanceof LocalFile && !(this.workingDirectory instanceof NativeNetworkFile))
				setLastVisitedDirectory(this.path);
			if(this.workingDirectory!=null)
			{
				this.loadRows();
			}
			else
			{
				if(this.externalLinkType.equalsIgnoreCase(AGENT_TYPE))
					loadAgents();
				else
					loadResources();
			}
		}
		catch(FileSystemException e)
		{
			UIUtilities.addError(MessageFormat.format(getBundleString("error.upDirectoryFailedExp"),e.getMessage()));
			LOGGER.error(e.getMessage(),e);
		}
	}

	/**
	 * Opens localDrive, as set by the drive selector, when it exists and saves it as last visited.
	 * Otherwise it shows an error and restores previousDrive. Rows are reloaded in both cases, so
	 * after a failure the current folder is simply listed again.
	 */
	public void switchDrive() throws FileSystemException
	{
		LocalFile file=new LocalFile(this.getLocalFileDomains(), this.localDrive);
		if(file.exists())
		{
			this.workingDirectory=file;
			this.path=this.workingDirectory.getPath();
			setLastVisitedDirectory(this.path);
		}
		else
		{
			UIUtilities.addError(MessageFormat.format(getBundleString("error.switchDriveFailed"),
					this.localDrive));
			this.localDrive=this.previousDrive;
		}
		this.loadRows();
	}

	/**
	 * Handles a path typed into the path box. A bare prefix for an enabled protocol shows that
	 * protocol's resource list. Any other path is resolved and then rejected if its protocol is
	 * disabled, if it is restricted and outside homeDir, or if it is not an existing directory.
	 * Each rejection shows an error and rebuilds path from the unchanged current folder.
	 */
	public void navigateTo()
	{
		try
		{
			// A bare prefix whose protocol is disabled does not return here and falls through to
			// normal resolution and the type checks below.
			if((this.path.equals(SMB_RESOURCE_PREFIX) || this.path.equals(SHARE_RESOURCE_PREFIX))
					&& this.networkEnabled)
			{
				this.workingDirectory=null;
				this.externalLinkType="smb";
				this.loadResources();
				return;
			}
			else if(this.path.equals(S3_RESOURCE_PREFIX) && this.amazonS3Enabled)
			{
				this.workingDirectory=null;
				this.externalLinkType="s3";
				this.loadResources();
				return;
			}
			else if(this.path.equals(WEBDAV_RESOURCE_PREFIX) && this.webDAVEnabled)
			{
				this.workingDirectory=null;
				this.externalLinkType="webdav";
				this.loadResources();
				return;
			}
			else if(this.path.equals(SFTP_RESOURCE_PREFIX) && this.ftpEnabled)
			{
				this.workingDirectory=null;
				this.externalLinkType="ssh";
				this.loadResources();
				return;
			}
			else if(this.path.equals(FTP_RESOURCE_PREFIX) && this.ftpEnabled)
			{
				this.workingDirectory=null;
				this.externalLinkType="ftp";
				this.loadResources();
				return;
			}
			else if(this.path.equals(FTPS_RESOURCE_PREFIX) && this.ftpEnabled)
			{
				this.workingDirectory=null;
				this.externalLinkType="ftps";
				this.loadResources();
				return;
			}
			else if(this.path.equals(AZURE_RESOURCE_PREFIX) && this.azureEnabled)
			{
				this.workingDirectory=null;
				this.externalLinkType="azureblob";
				this.loadResources();
				return;
			}
			else if(this.path.equals(AGENT_PREFIX) && this.agentEnabled)
			{
				this.workingDirectory = null;
				this.externalLinkType = AGENT_TYPE;
				this.loadAgents();
				return;
			}
			BaseFile file=null;
			if(this.restricted)
			{
				// A restricted user's path is displayed relative to homeDir, so it is joined back
				// onto homeDir before resolving.
				file=FileSystemUtilities.resolveLocalOrNetworkFile(
						this.getLocalFileDomains(), this.homeDir+this.path,this.currentUser);
			}
			else
			{
				file=FileSystemUtilities.resolveLocalOrNetworkFile(
						this.getDomainIds(this.path), this.path,this.currentUser);
			}
			if((file instanceof SMBNetworkFile) || (file instanceof NativeNetworkFile) || (file instanceof JNQNetworkFile))
			{
				if(!this.networkEnabled)
				{
					UIUtilities.addError(MessageFormat.format(getBundleString("error.directoryDoesNotExist"),this.path));
					this.path=resolvePath(this.workingDirectory);
					return;
				}
			}
			else if(file instanceof AmazonS3File)
			{
				if(!this.amazonS3Enabled)
				{
					UIUtilities.addError(MessageFormat.format(getBundleString("error.directoryDoesNotExist"),this.path));
					this.path=this.resolvePath(this.workingDirectory);
					return;
				}
			}
			else if(file instanceof WebDAVFile)
			{
				if(!this.webDAVEnabled)
				{
					UIUtilities.addError(MessageFormat.format(getBundleString("error.directoryDoesNotExist"),
							this.path));
					this.path=this.resolvePath(this.workingDirectory);
					return;
				}
			}
			else if((file instanceof FTPFile) || (file instanceof SFTPFile))
			{
				if(!this.ftpEnabled)
				{
					UIUtilities.addError(MessageFormat.format(getBundleString("error.directoryDoesNotExist"),this.path));
					this.path=this.resolvePath(this.workingDirectory);
					return;
				}
			}
			else if(file instanceof AgentFile)
			{
				if(!this.agentEnabled)
				{
					UIUtilities.addError(MessageFormat.format(getBundleString("error.directoryDoesNotExist"),this.path));
					this.path=this.resolvePath(this.workingDirectory);
					return;
				}
			}
			else if(file instanceof AzureFile)
			{
				if(!this.azureEnabled)
				{
					UIUtilities.addError(MessageFormat.format(getBundleString("error.directoryDoesNotExist"),this.path));
					this.path=this.resolvePath(this.workingDirectory);
					return;
				}
			}
			else
			{
				if(this.restricted)
				{
					if(!this.validateDirectoryAuthorization(this.homeDir,file))
					{
						UIUtilities.addError(MessageFormat.format(getBundleString("error.directoryDoesNotExist"),this.path));
						this.path=this.resolvePath(this.workingDirectory);
						return;
					}
				}
			}
			if(!file.exists() || !file.isDirectory())
			{
				UIUtilities.addError(MessageFormat.format(getBundleString("error.directoryDoesNotExist"),
						this.path));
				this.path=this.resolvePath(this.workingDirectory);
				return;
			}
			BaseFile tmp=this.workingDirectory;
			this.workingDirectory=file;
			if(file.isLocalFile())
			{
				this.localDrive=this.getRootDirectory(file).getPath();
			}
			else if(this.workingDirectory instanceof SMBNetworkFile)
			{
				String p=this.workingDirectory.getPath();
				String[] ptokens=this.path.split("/",4);
				String s="";
				if(ptokens.length==4)
				{
					s=ptokens[3];
					if(!s.startsWith("/"))
						s="/"+s;
					if(s.endsWith("/"))
						s=s.substring(0,s.length()-1);
				}
				this.externalLinkName=ptokens[2];
				this.smbRootPath=p.substring(0,p.lastIndexOf(s));
				this.externalLinkType="smb";
				this.usePermission=getUsePermission(this.externalLinkName);
				// When the canonical path leaves the share root, the previous folder is restored
				// with an error; path is still rebuilt below from whichever folder is kept.
				if(!this.workingDirectory.getCanonicalPath().startsWith(this.smbRootPath))
				{
					UIUtilities.addError (MessageFormat.format(
							getBundleString("error.directoryDoesNotExist"),this.path));
					this.workingDirectory=tmp;
				}
			}
			else if(this.workingDirectory instanceof JNQNetworkFile)
			{
				this.externalLinkName=((JNQNetworkFile)this.workingDirectory).getResourceName();
				this.externalLinkType="smb";
				this.usePermission=getUsePermission(this.externalLinkName);
			}
			// path is rebuilt before the type checks below, so a local folder is saved as last
			// visited in its display form.
			this.path=this.resolvePath(this.workingDirectory);
			// NativeNetworkFile is tested before LocalFile. As the checks in downDirectory show, a
			// native network file is also a LocalFile, and it must take the network branch instead
			// of being saved as last visited.
			if(this.workingDirectory instanceof NativeNetworkFile)
			{
				this.externalLinkName=((NativeNetworkFile)this.workingDirectory).getResourceName();
				this.externalLinkType="smb";
				this.usePermission=getUsePermission(this.externalLinkName);
			}
			else if(this.workingDirectory instanceof LocalFile)
				setLastVisitedDirectory(this.path);
			else if(this.workingDirectory instanceof WebDAVFile)
			{
				this.externalLinkName=((WebDAVFile)this.workingDirectory).getResource().getResourceName();
				this.externalLinkType="webdav";
				this.usePermission=getUsePermission(this.externalLinkName);
			}
			else if(this.workingDirectory instanceof AmazonS3File)
			{
				this.externalLinkName=((AmazonS3File)this.workingDirectory).getResource().getResourceName();
				this.externalLinkType="s3";
				this.usePermission=getUsePermission(this.externalLinkName);
			}
			else if(this.workingDirectory instanceof AbstractFTPFile)
			{
				// The FTP family takes its type from the resource itself, which yields the ftp,
				// ftps or ssh value the other methods compare against.
				AbstractFTPResource resource=((AbstractFTPFile)this.workingDirectory).getResource();
				this.externalLinkName=resource.getResourceName();
				this.externalLinkType=resource.getResourceType();
				this.usePermission=getUsePermission(this.externalLinkName);
			}
			else if(this.workingDirectory instanceof AzureFile)
			{
				AzureResource resource=((AzureFile)this.workingDirectory).getResource();
				this.externalLinkName=resource.getResourceName();
				this.externalLinkType=resource.getResourceType();
				this.usePermission=getUsePermission(this.externalLinkName);
			}
			this.loadRows();
		}
		catch(FileSystemException e)
		{
			LOGGER.error(e.getMessage(),e);
			UIUtilities.addError(MessageFormat.format (getBundleString("error.navigationFailed"),
					this.path,e.getMessage()));
			this.path=this.resolvePath(this.workingDirectory);
		}
	}

	/**
	 * While the resource list is shown, this reloads resources or agents. Otherwise it rebuilds
	 * the drive list that getSystemDrives caches, then reloads the rows.
	 */
	public void refresh()
	{
		if(this.workingDirectory==null)
		{
			if(this.externalLinkType.equalsIgnoreCase(AGENT_TYPE))
				this.loadAgents();
			else
				this.loadResources();
			return;
		}

		this.systemDrives=FileManagerUtilities.getSystemDrives(getLocalFileDomains());
		this.loadRows();
	}

	/**
	 * Clears the inputs of newFolderForm so a name typed earlier is not shown again.
	 */
	public void showNewFolderDialog()
	{
		UIUtilities.resetInputs("newFolderForm");
	}

	/**
	 * Refuses a name that already exists and, for a restricted user, a folder that would lie
	 * outside homeDir. A successful mkdir closes the dialog through a client script and reloads
	 * the rows. A false result or an exception shows an error, and the dialog stays open.
	 */
	public void createFolder()
	{
		try
		{
			BaseFile file=this.workingDirectory.resolve(this.folder);
			if(file.exists())
			{
				UIUtilities.addError(MessageFormat.format(getBundleString("error.directoryAlreadyExists"),
						this.folder),true);
				return;
			}
			else if(this.restricted)
			{
				if(!this.validateDirectoryAuthorization(this.homeDir, file))
				{
					UIUtilities.addError(MessageFormat.format(getBundleString("error.invalidFolderName"),
							this.folder),true);
					return;
				}
			}
			if(file.mkdir())
			{
				UIUtilities.addInfo (MessageFormat.format(getBundleString("info.folderCreated"),this.folder));
				UIUtilities.executeScript("hideNewFolderDialog();");
				this.loadRows();
			}
			else
			{
				UIUtilities.addError(MessageFormat.format(
						getBundleString("error.folderWasNotCreated"),this.folder),true);
			}
		}
		catch(FileSystemException e)
		{
			LOGGER.error(e.getMessage(),e);
			UIUtilities.addError(MessageFormat.format(
					getBundleString("error.createFolderFailed"),this.folder,e.getMessage()),true);
		}
	}

	/**
	 * Only unrestricted users get an initial path, and a remote path gives null. A relative local
	 * path is resolved through GAFileUtilities. The result is the folder itself, the parent of a
	 * file, or the parent of a missing path when that parent exists; e.g. C:\data\report.csv gives
	 * C:\data when the file exists. Any exception gives null.
	 */
	private String getInitPath(String path)
	{
		String toReturn=null;
		if(path!=null && !this.restricted)
		{
			try
			{
				BaseFile file=
						FileSystemUtilities.resolveLocalOrNetworkFile(getLocalFileDomains(),path);
				if((file instanceof SMBNetworkFile) ||
						(file instanceof NativeNetworkFile) ||
						(file instanceof JNQNetworkFile) ||
						(file instanceof AmazonS3File) ||
						(file instanceof WebDAVFile) ||
						(file instanceof AbstractFTPFile) ||
						(file instanceof AgentFile) ||
						(file instanceof AzureFile))
					return(null);
				// The cast holds because every remote file type returned above, so only local
				// files reach this point.
				if(!((LocalFile)file).getWrappedFile().isAbsolute())
					file=new LocalFile(getLocalFileDomains(),GAFileUtilities.resolveFile(path));
				if(!file.exists())
				{
					BaseFile parent=file.getParentFile();
					if((parent!=null) && parent.exists())
						toReturn=this.getCanonicalPath(parent);
				}
				else if(file.isFile())
				{
					BaseFile parent=file.getParentFile();
					if(parent!=null)
						toReturn=this.getCanonicalPath(parent);
				}
				else
					toReturn=this.getCanonicalPath(file);
			}
			catch(Exception e1)
			{
				toReturn=null;
			}
		}
		return (toReturn);
	}

	/**
	 * A local path is split at its first separator into root and rest, e.g. C:\data\x gives C:\
	 * and \data\x, and FileUtilities rebuilds the canonical file from the two. A UNC path splits
	 * after the host, e.g. \\host\share gives \\host\ and \share. A path with no separator gives
	 * an empty root and the whole path as the rest. Other file types use their own canonical path.
	 */
	private String getCanonicalPath(BaseFile file) throws FileSystemException
	{
		if(file.isLocalFile())
		{
			String path=((LocalFile)file).getWrappedFile().getPath();
			int i=-1;
			if(path.startsWith("\\\\"))
				i=path.indexOf('\\',2);
			else
			{
				i=path.indexOf('\\');
				if(i==-1)
					i=path.indexOf('/');
			}
			String roots=path.substring(0,i+1);
			String names=path.substring(i);
			return(FileUtilities.getCanonicalFile(roots,names).getPath());
		}
		return(file.getCanonicalPath());
	}

	private void loadSettings(String initPath)
	{
		this.separator=File.separator;
		// This read replaces the one made in the constructor; the sort settings and last-visited
		// folder below come from it.
		this.preferences=AdminClientUIUtilities.getUserPreferences().getFileChooserPreferences();
		// initPath is non-null only for an unrestricted caller, so storing it here makes it the
		// folder read back a few lines below.
		if(initPath!=null)
			setLastVisitedDirectory(initPath);
		this.sortColumn=this.preferences.getSortColumnElement();
		this.sortOrder=this.preferences.getSortOrderElement();
		this.homeDir=AdminClientUIUtilities.getCurrentPrincipal().getHomeDirectory();
		this.currentUser=AdminClientUIUtilities.getCurrentPrincipal();
		// Restriction requested by the caller is kept only if the principal is actually restricted
		// to its home directory. On error the restriction stays in force.
		if(restricted)
		{
			try
			{
				this.restricted=AdminClientUIUtilities.getCurrentPrincipal().isRestrictedToHomeDir();
			}
			catch(Exception e)
			{
				UIUtilities.addError(e);
				e.printStackTrace();
			}
		}
		// Read after the restriction is settled, so a caller who asked for restriction but whose
		// principal is not restricted still gets the saved folder.
		String tmp=this.getLastVisitedDirectory();
		if(tmp!=null)
			this.workingDirectory=new LocalFile(this.getLocalFileDomains(),tmp);
		else
		{
			this.workingDirectory=new LocalFile(this.getLocalFileDomains(),this.homeDir);
			setLastVisitedDirectory(this.homeDir);
		}
		try
		{
			// localDrive is the topmost ancestor of the starting folder; if walking the parents
			// fails, the installation drive is used instead.
			this.localDrive=this.getRootDirectory(this.workingDirectory).getPath();
		}
		catch(FileSystemException e)
		{
			LOGGER.error(e.getMessage(),e);
			this.localDrive=FileManagerUtilities.getInstallationDrive().getPath();
		}
		this.path=this.resolvePath(this.workingDirectory);
	}

	private String resolvePath(BaseFile file)
	{
		if(file==null)
		{
			if(this.externalLinkType.equals("smb"))
				return(SHARE_RESOURCE_PREFIX);
			else if(this.externalLinkType.equals("s3"))
				return(S3_RESOURCE_PREFIX);
			else if(this.externalLinkType.equals("webdav"))
				return(WEBDAV_RESOURCE_PREFIX);
			else if(this.externalLinkType.equals("ssh"))
				return(SFTP_RESOURCE_PREFIX);
			else if(this.externalLinkType.equals("ftp"))
				return(FTP_RESOURCE_PREFIX);
			else if(this.externalLinkType.equals("ftps"))
				return(FTPS_RESOURCE_PREFIX);
			else if(this.externalLinkType.equals("azureblob"))
				return(AZURE_RESOURCE_PREFIX);
			else if(this.externalLinkType.equals(AGENT_TYPE))
				return(AGENT_PREFIX);
		}
		if(file instanceof SMBNetworkFile)
		{
			String path=file.getPath();
			if(path.startsWith(this.smbRootPath))
			{
				String remainder=path.substring(this.smbRootPath.length());
				return(SHARE_RESOURCE_PREFIX+this.externalLinkName+remainder);
			}
			else
				return(null);
		}
		else if(file instanceof JNQNetworkFile)
		{
			String path=SHARE_RESOURCE_PREFIX+this.externalLinkName;
			String remainder=((JNQNetworkFile)file).getRelativePath();
			if(!StringUtilities.isEmpty(remainder))
				path+="/"+remainder;
			return(path);
		}
		return(FileManagerUtilities.getRelativePath(this.getDomainIds(file),this.homeDir,file.getPath(),
				this.restricted));
	}

	/**
	 * Compares canonical paths where possible and falls back to the plain paths when
	 * canonicalization fails. The home folder itself and anything below it are accepted.
	 */
	public boolean validateDirectoryAuthorization(String homedir, BaseFile file)
	{
		File hdir=new File(homedir);
		File _folder=null;
		File _home=null;
		String a=null;
		String b=null;
		try
		{
			a=file.getCanonicalPath();
		}
		catch(FileSystemException e)
		{
			a=file.getPath();
		}
		try
		{
			b=hdir.getCanonicalPath();
		}
		catch(IOException e)
		{
			b=hdir.getPath();
		}
		return(isWithinDirectory(a,b));
	}

	/**
	 * A plain prefix test is not enough. With dir /home/u1, the path /home/u10 starts with it but
	 * the next character 0 is not a separator, so it is rejected, while /home/u1/x passes. An
	 * equal path, or a dir ending in either separator, is accepted at once.
	 */
	private static boolean isWithinDirectory(String path, String dir)
	{
		if(!path.startsWith(dir))
			return(false);
		if(path.length()==dir.length() || dir.endsWith("/") || dir.endsWith("\\"))
			return(true);
		char next=path.charAt(dir.length());
		return(next=='/' || next=='\\');
	}

	/**
	 * Walks the parents recursively to the topmost ancestor; the recursion depth equals the number
	 * of path levels.
	 */
	public BaseFile getRootDirectory(BaseFile file) throws FileSystemException
	{
		BaseFile parent=file.getParentFile();
		if(parent!=null)
			return(this.getRootDirectory(parent));
		return(file);
	}

	/**
	 * Picks the agent check or the resource check by externalLinkType, so callers must set the
	 * type before asking.
	 */
	private boolean getUsePermission(String resourceName)
	{
		if(this.externalLinkType.equalsIgnoreCase(AGENT_TYPE))
			return(getAgentUsePermission(resourceName));
		return(getResourceUsePermission(resourceName));
	}

	/**
	 * Loads the resource by type and name within domainIds, then asks whether the current user may
	 * use it. A DAOException reports an error and counts as no permission.
	 */
	private boolean getResourceUsePermission(String resourceName)
	{
		try
		{
			ResourceVO externalLink=ResourceAPI.getDetails(
					AdminClientUIUtilities.getAdminUserSession(),this.externalLinkType, resourceName,this.domainIds);
			UserVO user=AdminClientUIUtilities.getCurrentUserVO();
			return(AuthorizationAPI.isResourceActionAllowed(
					IAMAction.RESOURCES_USE,new AuthorizationContext(user.getId()),externalLink));
		}
		catch(DAOException e)
		{
			LOGGER.error(e.getMessage(),e);
			UIUtilities.addError(e);
			return(false);
		}
	}

	/**
	 * Looks the agent up in the first domain only. It grants use when the user may both edit
	 * projects and manage project categories in the context of that agent. A DAOException counts
	 * as no permission.
	 */
	private boolean getAgentUsePermission(String agentName)
	{
		try
		{
			UserVO user=AdminClientUIUtilities.getCurrentUserVO();
			AgentVO agent=AgentAPI.findAgent(this.domainIds[0],agentName);
			AuthorizationContext authContext=
					new AuthorizationContext(user.getId(),true,agent.getId());
			return(AuthorizationAPI.isActionAllowed(IAMAction.PROJECTS_EDIT,authContext) &&
					AuthorizationAPI.isActionAllowed(IAMAction.PROJECTCATEGORIES_MANAGE,authContext));
		}
		catch(DAOException e)
		{
			LOGGER.error(e.getMessage(),e);
			UIUtilities.addError(e);
			return(false);
		}
	}

	/**
	 * Off while the resource list is shown. For remote folders it follows usePermission, while
	 * local and native network folders always allow it.
	 */
	public boolean isCreateFolderEnabled()
	{
		if(this.isExternalLinksRendered())
			return(false);
		if((this.workingDirectory instanceof SMBNetworkFile)||
				(this.workingDirectory instanceof WebDAVFile)||
				(this.workingDirectory instanceof AmazonS3File) ||
				(this.workingDirectory instanceof AbstractFTPFile) ||
				(this.workingDirectory instanceof AgentFile) ||
				(this.workingDirectory instanceof AzureFile) ||
				(this.workingDirectory instanceof JNQNetworkFile))
		{
			if(!this.usePermission)
				return (false);
		}
		return(true);
	}

	/**
	 * A restricted user never reuses a saved folder, so loadSettings starts that user at homeDir.
	 */
	private String getLastVisitedDirectory()
	{
		if(this.restricted)
			return(null);
		return(this.preferences.getPathElement());
	}

	/**
	 * Bare SMB, share, S3, WebDAV and Azure prefixes are not stored, and nothing is stored for a
	 * restricted user.
	 */
	private void setLastVisitedDirectory(String path)
	{
		if(path.equals(SMB_RESOURCE_PREFIX) ||
				path.equals(SHARE_RESOURCE_PREFIX) ||
				path.equals(S3_RESOURCE_PREFIX) ||
				path.equals(WEBDAV_RESOURCE_PREFIX) ||
				path.equals(AZURE_RESOURCE_PREFIX))
			return;
		if(this.restricted)
			return;
		this.preferences.setPathElement(path);
	}

	public FileChooserDataModel getFiles()
	{
		return files;
	}

	public void setFiles(FileChooserDataModel files)
	{
		this.files=files;
	}

	public FilePlus getSelectedFile()
	{
		return selectedFile;
	}

	public void setSelectedFile(FilePlus selectedFile)
	{
		this.selectedFile=selectedFile;
	}

	/**
	 * Selection from the table's row-select event; rowClicked sets the same field from an action
	 * event.
	 */
	public void onRowSelect(SelectEvent event)
	{
		this.selectedFile=(FilePlus)event.getObject();
	}

	/**
	 * Saves the new column and order into the preferences so later listings start with them, and
	 * builds the comparator that sort uses.
	 */
	public void onSort(SortEvent event)
	{
		this.sortColumn=JSFUtilities.getSortColumn(event);
		this.sortOrder=JSFUtilities.getSortOrder(event);
		this.preferences.setSortColumnElement(this.sortColumn);
		this.preferences.setSortOrderElement(this.sortOrder);
		this.comparator=new FilePlusComparator(this.sortColumn,"ascending");
	}

	/**
	 * Row comparison callback for the table. It uses the comparator from the last onSort, or from
	 * a loadRows that listed files, so one of those must have run first.
	 */
	public int sort(Object first, Object second)
	{
		return(this.comparator.compare((FilePlus)first, (FilePlus)second));
	}

	/**
	 * Closes the chooser with the chosen path, which the caller's dialogReturn listener takes.
	 */
	public void closeDialog()
	{
		UIUtilities.closeDialog(getReturnPath());
	}

	/**
	 * When local files are not domain-restricted, a one-element array holding -1 is passed;
	 * otherwise the dialog's domainIds are used.
	 */
	private int[] getLocalFileDomains()
	{
		if(!this.localFilesRestricted)
			return(new int[] {-1});
		return(this.domainIds);
	}
	
	/**
	 * Loads the chooser message bundle in the current UI language on every call; a missing key
	 * makes ResourceBundle throw MissingResourceException.
	 */
	private static String getBundleString(String key)
	{
		return(ResourceBundle.getBundle("com.evtenia.dpa.j2ee.tools.FileChooser",
				AdminClientUIUtilities.getCurrentLanguage()).getString(key));
	}
}

/*
 * Drives a file-chooser dialog that browses folders on a remote agent, or on network share, S3,
 * WebDAV and Azure Blob resources reached through that agent or its group. The constructor
 * decrypts the request's parameter list, picks the agent and domain, sets which external link
 * types are enabled, and opens the starting directory. After that, navigation actions such as
 * navigateTo, downDirectory, upDirectory, favoriteListener and selectExternalLink replace
 * workingDirectory, rewrite path through resolvePath and call loadRows to rebuild the table model.
 * A null workingDirectory means the dialog is listing configured resources of externalLinkType
 * instead of files.
 */
package com.evtenia.ga.ui.admin.tools;

import com.evtenia.agent.common.AgentIOException;
import com.evtenia.agent.common.version.AgentProtocolVersion;
import com.evtenia.commons.Base64;
import com.evtenia.commons.StringUtilities;
import com.evtenia.commons.crypto.AESEncryptor;
import com.evtenia.commons.file.BaseFile;
import com.evtenia.commons.file.FileSystemException;
import com.evtenia.dpa.dao.DAOException;
import com.evtenia.dpa.filesystem.AmazonS3File;
import com.evtenia.dpa.filesystem.AzureFile;
import com.evtenia.dpa.filesystem.JNQNetworkFile;
import com.evtenia.dpa.filesystem.WebDAVFile;
import com.evtenia.dpa.iam.config.IAMAction;
import com.evtenia.dpa.iam.security.AuthorizationAPI;
import com.evtenia.dpa.iam.security.AuthorizationContext;
import com.evtenia.dpa.jsf.JSFUtilities;
import com.evtenia.dpa.jsf.TableUtilities;
import com.evtenia.dpa.prefs.FileChooserPreferences;
import com.evtenia.ga.agent.server.AgentConnectionManager;
import com.evtenia.ga.agent.server.ConnectedAgent;
import com.evtenia.ga.core.agent.AgentAPI;
import com.evtenia.ga.core.agent.AgentGroupAPI;
import com.evtenia.ga.core.filesystem.AgentFile;
import com.evtenia.ga.core.filesystem.FileSystemUtilities;
import com.evtenia.ga.core.resource.ResourceAPI;
import com.evtenia.ga.data.agent.AgentGroupVO;
import com.evtenia.ga.data.agent.AgentVO;
import com.evtenia.ga.data.db.domain.DomainVO;
import com.evtenia.ga.data.db.resource.ResourceVO;
import com.evtenia.ga.data.db.user.UserVO;
import com.evtenia.ga.projects.resources.ResourceURL;
import com.evtenia.ga.ui.admin.AdminClientUIUtilities;
import com.evtenia.ga.ui.admin.filemanager.FilePlus;
import com.evtenia.ga.ui.admin.filemanager.FilePlusComparator;
import com.evtenia.ga.ui.core.UIUtilities;
import com.evtenia.ga.ui.core.comparator.SelectItemComparator;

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

public class AgentFileChooserForm {

	/* Logger */
	private static final Logger LOGGER = LoggerFactory.getLogger(AgentFileChooserForm.class);
	
    /**
     * Agent paths are built as this prefix plus the agent name plus a slash plus the
     * agent-relative path (see getAgentFile).
     */
    private static final String AGENT_PREFIX = "agent://";
    /**
     * The four resource prefixes double as sentinel values of path: when path equals one of them
     * exactly, the dialog lists resources of that type instead of a directory.
     */
    private static final String SHARE_RESOURCE_PREFIX = "resource:share://";
    private static final String S3_RESOURCE_PREFIX = "resource:s3://";
    private static final String WEBDAV_RESOURCE_PREFIX = "resource:webdav://";
    private static final String AZURE_RESOURCE_PREFIX = "resource:azureblob://";
    
	/**
	 * Holds either an agent-relative path without a leading slash, a resource URL, a bare resource
	 * prefix, or "/" for the agent root.
	 */
	private String path = null;
	private FileChooserDataModel files = null;
	private FilePlus selectedFile = null;
	private String sortColumn = null;
	private String sortOrder = null;
	private FilePlusComparator comparator = null;
	private BaseFile workingDirectory = null;
	private String mode = null;
	private String folder = null;
	/**
	 * Set by loadRows from the number of rows actually loaded.
	 */
	private int childCount = 0;
	private FileChooserPreferences preferences = null;
	private List<SelectItem> favoriteLinksList = null;
	private List<SelectItem> externalLinksList = null;
    private boolean networkEnabled = false;
    private boolean amazonS3Enabled = false;
    private boolean webDAVEnabled = false;
    private boolean azureEnabled = false;
	private List<ExternalLink> externalLinks = null;
	private String externalLinkType = null;
	private String externalLinkName = null;
	private List<DomainVO> domains = null;
	/**
	 * Always one element, the domain of the chosen agent or agent group, and passed with every
	 * resource lookup and row.
	 */
	private int []domainIds = null;
	/**
	 * Stays 0 in group mode, which is how isAgentNetworkShareFlowSupported tells the two modes
	 * apart.
	 */
	private int agentId = 0;
	/**
	 * In group mode this is a member of the group that is currently connected, not an agent chosen
	 * by id.
	 */
	private AgentVO agent = null;
	private int agentGroupId = 0;
	private AgentGroupVO agentGroup = null;
	private static final String SEPARATOR = "/";
	/**
	 * Result of the last permission check for a selected resource; only consulted by
	 * isCreateFolderEnabled for non-agent file types.
	 */
	private boolean usePermission = false;

	public AgentFileChooserForm() {
		preferences = AdminClientUIUtilities.getUserPreferences().getFileChooserPreferences();
		sortColumn = preferences.getSortColumnElement();
		sortOrder = preferences.getSortOrderElement();
		// Stays empty if decoding fails before the split, so the later params[3] read falls into
		// the ignored IndexOutOfBoundsException.
		String []params = new String[0];
	    try {
	    	/* Encrypted parameter list */
	    	String s = base64Decode(UIUtilities.getRequest().getParameter("p"));
	    	 
	    	// Parameter "p" is base64, then AES-encrypted CSV; each CSV field is base64 again.
	    	// Field order is mode, agentId, agentGroupId, start path, then network, S3, WebDAV and
	    	// Azure flags.
	    	params = StringUtilities.csvToStringArray(AESEncryptor.getInstance().decrypt(s),true);
	    	
			/* Mode */
			mode = base64Decode(params[0]);
			
			/* AgentId */
			String agentIdString = base64Decode(params[1]);

	        /* AgentGroupId */
	        String agentGroupIdString = base64Decode(params[2]);
	        
	        /* Retrieving domains */
	        domains = new ArrayList<DomainVO>(1); 
	        // An agent id other than "0" selects single-agent mode; otherwise a non-zero group id
	        // is mandatory.
	        if(!agentIdString.equalsIgnoreCase("0")) {
	        	agent = AgentAPI.getAgent(Integer.parseInt(agentIdString), false);
	        	agentId = agent.getId();
	        	domains.add(agent.getDomain());
	        	domainIds = new int[1];
				domainIds[0] = agent.getDomain().getId();
	        } else {
	        	if(agentGroupIdString.equalsIgnoreCase("0")) {
	        		throw new Exception("Invalid component usage.  AgentId or AgentGroupId required when in Agent Mode");
	        	}
	    		agentGroup = AgentGroupAPI.getGroup(Integer.parseInt(agentGroupIdString), true);
				agentGroupId = agentGroup.getId();
	    		domains.add(agentGroup.getDomain());
	    		domainIds = new int[1];
	    		domainIds[0] = agentGroup.getDomain().getId();
				/* Agent Available? */
			    for(AgentVO vo: agentGroup.getAgents()) {
			    	// Each connected member overwrites agent, so the last connected agent in the
			    	// group's list is the one used.
			    	if(AgentConnectionManager.getInstance().isAgentAvailableForMessages(vo.getId()))
			    		agent = vo;
			    }
			    if(agent == null) {
			    	String message = MessageFormat.format(getBundleString("error.noConnectedAgents"), agentGroup.getName());
					throw new AgentIOException(message);
			    }
        	}
			
			/* External Links Flags*/
            String network = base64Decode(params[4]);
            String amazonS3 = base64Decode(params[5]);
            String webDAV = base64Decode(params[6]);
            String azureBlobStorage = base64Decode(params[7]);
			
           this.networkEnabled = StringUtilities.parseBoolean(network);
           this.amazonS3Enabled = StringUtilities.parseBoolean(amazonS3);
           this.webDAVEnabled = StringUtilities.parseBoolean(webDAV);
           this.azureEnabled = StringUtilities.parseBoolean(azureBlobStorage);
	    } catch (AgentIOException e) {
	    	
			LOGGER.error(e.getMessage());
			UIUtilities.addError(e.getMessage());
			
	    	/* show error and abort */
	    	return;
	    }catch(Throwable t) {
	    	// Any other failure falls back to files-only mode with only network shares enabled,
	    	// then still tries to open a directory.
	    	mode = "FilesOnly";
	    	networkEnabled = true;
	    	amazonS3Enabled = false;
	    	webDAVEnabled = false;
	    	azureEnabled = false;
			LOGGER.error(t.getMessage());
			UIUtilities.addError(t.getMessage());
        }
		
		/* WorkingPath */
		String requestedPath = null;
		try {
			// The start path is read separately so that a short or unreadable parameter list just
			// means "start at the agent root".
			requestedPath = base64Decode(params[3]);
			if(StringUtilities.isEmpty(requestedPath))
				requestedPath = null;
		}catch(IndexOutOfBoundsException|IllegalArgumentException e){
			/* just ignore */
		}catch(UnsupportedEncodingException e) {
			LOGGER.error(e.getMessage());
		}
		
        /* Initializing working directory */
		initWorkingDirectory(requestedPath);

		/* Rendering files */
		if (workingDirectory != null)
			loadRows();
	}

	/**
	 * A null input yields "" rather than null, so callers can compare the result without a null
	 * check.
	 */
	private String base64Decode(String s) throws UnsupportedEncodingException {
		if(s != null) 
			return new String(Base64.decode(s),"UTF-8");
		return "";
	}
	
	public String getPath() {
		return path;
	}
	public void setPath(String path) {
		this.path = path;
	}
	
	/**
	 * Returns "/" while resources are listed, since there is no directory to return.
	 */
	public String getReturnPath() {
		if(workingDirectory == null)
			return "/";
			
		return path;
	}
	public String getMode() {
		return mode;
	}

	public void setMode(String mode) {
		this.mode = mode;
	}

	public String getFolder() {
		return "";
	}

	public void setFolder(String folder) {
		this.folder = folder;
	}

	public int getChildCount() {
		return childCount;
	}

	public String getSeparator() {
		return SEPARATOR;
	}

	/**
	 * Treats no directory and any failure to read the parent as the root, which keeps the "up"
	 * action from being offered in those states.
	 */
	public boolean isRootDirectory() {
		try {
			if(workingDirectory == null)
				return true;
			
			return (workingDirectory.getParentFile() == null);
		} catch (FileSystemException e) {
			return true;
		}
	}

	/**
	 * Directories are offered in every mode except "FilesOnly"; the comparison ignores case.
	 */
	public boolean isRenderToDirs() {
		if (!mode.equalsIgnoreCase("FilesOnly"))
			return true;

		return false;
	}

	/**
	 * Files are offered in every mode except "DirectoriesOnly".
	 */
	public boolean isRenderToFiles() {
		if (!mode.equalsIgnoreCase("DirectoriesOnly"))
			return true;

		return false;
	}
	
	/**
	 * The resource list replaces the file table exactly when no working directory is open.
	 */
	public boolean isExternalLinksRendered() {
		return (workingDirectory == null);
	}

	public void rowClicked(ActionEvent e) {
		this.selectedFile = (FilePlus) TableUtilities.getSelectedRowObject(e);
	}

	/**
	 * Rebuilds the table from the working directory, sorted with the current column and order; a
	 * null listing or a FileSystemException both leave an empty model so the table never reads a
	 * stale one. Callers must ensure workingDirectory is not null.
	 */
	public void loadRows() {
		BaseFile[] aFiles;
		try {
			files = null;
			aFiles = workingDirectory.listFiles();
			List<FilePlus> filesList = null;
			
			if (aFiles != null) {
				filesList = new ArrayList<FilePlus>(aFiles.length);
				for (BaseFile file : aFiles) {
					// Every row carries the domain ids, which FilePlus receives together with the
					// file.
					filesList.add(new FilePlus(domainIds,file));
				}

				comparator = new FilePlusComparator(sortColumn, sortOrder);
				Collections.sort(filesList, comparator);

				childCount = filesList.size();
				files = new FileChooserDataModel(filesList);
			} else {
				files = new FileChooserDataModel(new ArrayList<FilePlus>(0));
			}

		} catch (FileSystemException e) {
			
			LOGGER.error(e.getMessage(), e);
			
			UIUtilities.addError(MessageFormat.format(getBundleString("error.loadingFiles"), path, e.getMessage()));
			files = new FileChooserDataModel(new ArrayList<FilePlus>(0));
		}
	}
	
	/**
	 * The agent-side network share flow needs single-agent mode (agentGroupId 0), a live
	 * connection, and an agent speaking protocol 9 or later; otherwise shares are resolved on the
	 * server side.
	 */
	public boolean isAgentNetworkShareFlowSupported() {
		ConnectedAgent connectedAgent = AgentConnectionManager.getInstance().getConnectedAgent(agentId);
		boolean supported = false;
		if (connectedAgent != null && agentGroupId == 0 && connectedAgent.getProtocolVersion().compareTo(AgentProtocolVersion.PROTOCOL_9) >= 0)
			supported = true;
		
		return supported;
	}

	/**
	 * Uses the row stored by rowClicked or onRowSelect, so a selection must have been made before
	 * this action runs.
	 */
	public void downDirectory() {
		try {
			workingDirectory = workingDirectory.resolve(selectedFile.getName());
			path = resolvePath(workingDirectory);
			loadRows();
		} catch (FileSystemException e) {
			
			LOGGER.error(e.getMessage(), e);
			
			UIUtilities.addError(MessageFormat.format(getBundleString("error.navigationFailed"), selectedFile.getName(), e.getMessage()));
		}
	}
	
	/**
	 * At the root getParentFile can give null, which resolvePath then maps to a prefix or "/".
	 */
	public void upDirectory() {
		try {
			workingDirectory = workingDirectory.getParentFile();
			path = resolvePath(workingDirectory);
			loadRows();
		} catch (FileSystemException e) {
			UIUtilities.addError(MessageFormat.format(getBundleString("error.upDirectoryFailedExp"), e.getMessage()));
			
			LOGGER.error(e.getMessage(), e);
		}
	}

	/**
	 * Resolves the path typed by the user. An exact resource prefix switches to the resource list;
	 * a resource path goes through the agent only for network shares when the agent flow is
	 * supported; anything else is treated as a path on the agent.
	 */
	public void navigateTo() {
		try {
			
			if(path.equals(SHARE_RESOURCE_PREFIX)) {
				workingDirectory = null;
				externalLinkType = "smb";
				loadResources();
				return;
			}
			if(path.equals(S3_RESOURCE_PREFIX)) {
				workingDirectory = null;
				externalLinkType = "s3";
				loadResources();
				return;
			}
			if(path.equals(WEBDAV_RESOURCE_PREFIX)) {
				workingDirectory = null;
				externalLinkType = "webdav";
				loadResources();
				return;
			}
			if(path.equals(AZURE_RESOURCE_PREFIX)) {
				workingDirectory = null;
				externalLinkType = "azureblob";
				loadResources();
				return;
			}

			BaseFile auxWD = null;
			
			if(StringUtilities.isNotEmpty(path) && FileSystemUtilities.isResourcePath(path)) {
				if(FileSystemUtilities.isNetworkSharesPath(path) && isAgentNetworkShareFlowSupported())
					auxWD = getAgentFile(path);
				else
					auxWD = FileSystemUtilities.resolveLocalOrNetworkFile(domainIds, path, agentId, agentGroupId);
			} else {
				auxWD = getAgentFile(path);
			}
			
			// A missing or non-directory target leaves the current directory open and rewrites
			// path from it, so the field shows where the user really is.
			if (!auxWD.exists() || !auxWD.isDirectory()) {
				UIUtilities.addError(MessageFormat.format(getBundleString("error.directoryDoesNotExist"), path));
				path = resolvePath(workingDirectory);
				return;
			}

			workingDirectory = auxWD;
			loadRows();
		} catch (FileSystemException e) {
			
			LOGGER.error(e.getMessage(), e);
			
			UIUtilities.addError(MessageFormat.format(getBundleString("error.navigationFailed"), path, e.getMessage()));
		}
	}
	
	private AgentFile getAgentFile(String pathToResolve) throws FileSystemException {
		if(StringUtilities.isEmpty(pathToResolve))
			pathToResolve = "/";
		
		return new AgentFile(agent.getDomain().getId(), AGENT_PREFIX + agent.getName() + "/" + pathToResolve);
	}

	/**
	 * Reloads whichever view is showing: the resource list when no directory is open, otherwise
	 * the file rows.
	 */
	public void refresh() {
		if(workingDirectory == null) {
			loadResources();
			return;
		}
			
		loadRows();
	}

	public void showNewFolderDialog() {
		UIUtilities.resetInputs("newFolderForm");
	}

	/**
	 * The folder name comes from setFolder; an existing entry and a false result from mkdir are
	 * both reported as errors and leave the table unchanged.
	 */
	public void createFolder() {

		try {
			BaseFile file = workingDirectory.resolve(folder);

			if (file.exists()) {
				UIUtilities.addError(MessageFormat.format(getBundleString("error.directoryAlreadyExists"), folder), true);
				return;
			}

			if (file.mkdir()) {
				UIUtilities.addInfo(MessageFormat.format(getBundleString("info.folderCreated"), folder));
				UIUtilities.executeScript("hideNewFolderDialog();");
				loadRows();
			} else
				UIUtilities.addError(MessageFormat.format(getBundleString("error.folderWasNotCreated"), folder), true);
		} catch (FileSystemException e) {
			
			LOGGER.error(e.getMessage(), e);
			
			UIUtilities.addError(MessageFormat.format(getBundleString("error.createFolderFailed"), folder, e.getMessage()), true);
		}
	}

	/**
	 * Opens the start directory. A path naming a file opens its parent instead, and a directory
	 * that does not exist falls back to the agent root.
	 */
	private void initWorkingDirectory(String path) {
		try {

			this.path = path;

			// Same resolution rules as navigateTo, so a start path behaves like a typed path.
			if(StringUtilities.isNotEmpty(path) && FileSystemUtilities.isResourcePath(path)) {
				if(isAgentNetworkShareFlowSupported() && FileSystemUtilities.isNetworkSharesPath(path))
					workingDirectory = getAgentFile(this.path);
				else
					workingDirectory = FileSystemUtilities.resolveLocalOrNetworkFile(domainIds, path, agentId, agentGroupId);
			} else {
				if(StringUtilities.isEmpty(this.path)) {
					this.path = "/";
	        	}
			
				workingDirectory = getAgentFile(this.path);
			}
			
			if (workingDirectory.isFile()) {
				workingDirectory = workingDirectory.getParentFile();

				if (workingDirectory instanceof AgentFile)
					this.path = ((AgentFile)workingDirectory).getAgentPath();
				else
					this.path = workingDirectory.getPath();
			}
			if (!workingDirectory.exists()) {
				this.path = "/";
				workingDirectory = getAgentFile(null);
			}
		} catch (Exception e) {
			// Any failure retries once with no path, which opens the agent root; when path is
			// already null the method gives up, leaving workingDirectory as it was, and no
			// recursion follows.
			if (path != null)
				initWorkingDirectory(null);
		}
	}

	/**
	 * Built once with a single Home entry, then sorted on every call.
	 */
	public List<SelectItem> getFavoriteLinks() {
		if (favoriteLinksList == null) {
			List<SelectItem> list = new ArrayList<SelectItem>();
			list.add(new SelectItem("*Home", getBundleString("link.Home")));
			favoriteLinksList = list;
		}

		Collections.sort(favoriteLinksList, new SelectItemComparator());
		return favoriteLinksList;
	}

	/**
	 * Any selected favourite leads to the agent root, since Home is the only entry offered.
	 */
	public void favoriteListener(ActionEvent event) {
		try {
			workingDirectory = getAgentFile(null);
		} catch (Throwable t) {
			LOGGER.error(t.getMessage(), t);
			UIUtilities.addError(MessageFormat.format(getBundleString("error.navigationFailed"), path, t.getMessage()));
			return;
		}

		path = resolvePath(workingDirectory);
		loadRows();
	}


	/**
	 * Built on first call from the flags fixed in the constructor. The item values "*S3",
	 * "*Azure", "*SMB" and "*WebDAV" must match the strings tested in externalLinkTypeListener.
	 */
	public List<SelectItem> getExternalLinkTypes() {
		if (externalLinksList == null) {
			externalLinksList = new ArrayList<SelectItem>();

			if (amazonS3Enabled)
				externalLinksList.add(new SelectItem("*S3", getBundleString("link.AmazonS3")));
			if (azureEnabled)
				externalLinksList.add(new SelectItem("*Azure", getBundleString("link.Azure")));
			if (networkEnabled)
				externalLinksList.add(new SelectItem("*SMB", getBundleString("link.NetworkShares")));
			if (webDAVEnabled)
				externalLinksList.add(new SelectItem("*WebDAV", getBundleString("link.WebDAV")));

		}
		Collections.sort(externalLinksList, new SelectItemComparator());
		return externalLinksList;
	}

	public List<ExternalLink> getExternalLinks() {
		return externalLinks;
	}

	/**
	 * Switching to a resource type clears the directory, sets path to that type's prefix so later
	 * resolvePath and selectExternalLink calls see it, and loads the resources.
	 */
	public void externalLinkTypeListener(ActionEvent event) {
		String type = (String) ((SelectItem) TableUtilities	.getSelectedRowObject(event)).getValue();

		if (type.equals("*SMB")){
			workingDirectory = null;
			path = SHARE_RESOURCE_PREFIX;
			externalLinkType = "smb";
			loadResources();
		}
		else if (type.equals("*S3")){
			workingDirectory = null;
			path = S3_RESOURCE_PREFIX;
			externalLinkType = "s3";
			loadResources();
		}
		else if (type.equals("*WebDAV")){
			workingDirectory = null;
			path = WEBDAV_RESOURCE_PREFIX;
			externalLinkType = "webdav";
			loadResources();
		}
		else if (type.equals("*Azure")){
			workingDirectory = null;
			path = AZURE_RESOURCE_PREFIX;
			externalLinkType = "azureblob";
			loadResources();
		}
	}

	/**
	 * Queries resources of externalLinkType visible to the admin session for the chosen domain,
	 * agent and group. On a DAOException the previous externalLinks list stays in place.
	 */
	private void loadResources() {
		List<ResourceVO> list;
		try {
			list = ResourceAPI.getResources(AdminClientUIUtilities.getAdminUserSession(), externalLinkType, domains, agentId, agentGroupId);
			externalLinks = new ArrayList<ExternalLink>(list.size());
			for (ResourceVO resource : list) {
				externalLinks.add(resource);
			}
		} catch (DAOException e) {
			
			LOGGER.error(e.getMessage(), e);
			
			UIUtilities.addError(MessageFormat.format(getBundleString("error.loadingExternalLinks"), e.getMessage()));
		}
	}
	
	/**
	 * Only records the name; selectExternalLink does the navigation.
	 */
	public void externalLinkClicked(ActionEvent event) {
		ExternalLink externalLink = (ExternalLink) TableUtilities.getSelectedRowObject(event);
		if (externalLink != null)
			externalLinkName = externalLink.getName();
	}

	public void selectExternalLink() {
		try {
			if ("s3".equals(externalLinkType)) {
				workingDirectory = FileSystemUtilities.resolveAmazonS3File(new ResourceURL(path+externalLinkName+"/"), domainIds, agentId, agentGroupId);
			} else if ("webdav".equals(externalLinkType)) {
				workingDirectory = FileSystemUtilities.resolveWebDAVFile(new ResourceURL(path+externalLinkName+"/"), domainIds, agentId, agentGroupId);
			} else if ("azureblob".equals(externalLinkType)) {
				workingDirectory = FileSystemUtilities.resolveAzureFile(new ResourceURL(path+externalLinkName+"/"), domainIds, agentId, agentGroupId);
			} else if ("smb".equals(externalLinkType)) {
				if(isAgentNetworkShareFlowSupported())
					workingDirectory = getAgentFile(path+externalLinkName+"/");
				else {
					String smbPath = path+externalLinkName;
					ResourceURL url = new ResourceURL(smbPath);
					workingDirectory = FileSystemUtilities.resolveNetworkFile(url, null, domainIds, agentId, agentGroupId);
				}
			} else
				workingDirectory = getAgentFile(path);
			
			// Checked after resolution succeeds, so a resolution failure leaves the previous
			// permission in place.
			usePermission = getUsePermission(externalLinkName);
			
			path = resolvePath(workingDirectory);
			loadRows();
			
		} catch (MalformedURLException e) {
			
			LOGGER.error(e.getMessage(), e);
			
			UIUtilities.addError(e);
		} catch (FileSystemException e) {
			
			LOGGER.error(e.getMessage(), e);
			
			UIUtilities.addError(e);
		}
	}

	/**
	 * Turns a directory into the text shown in the path field. For a null directory the result is
	 * the prefix for externalLinkType, or "/" otherwise. In the last branch it also assigns the
	 * path field directly.
	 */
	private String resolvePath(BaseFile baseFile) {

		if(baseFile == null) {
			if (externalLinkType.equals("smb"))
				return SHARE_RESOURCE_PREFIX;
			if (externalLinkType.equals("s3"))
				return S3_RESOURCE_PREFIX;
			if (externalLinkType.equals("webdav"))
				return WEBDAV_RESOURCE_PREFIX;
			if (externalLinkType.equals("azureblob"))
				return AZURE_RESOURCE_PREFIX;
		}
		
		if(!isAgentNetworkShareFlowSupported() && baseFile instanceof JNQNetworkFile) {
			String file = SHARE_RESOURCE_PREFIX+externalLinkName;
			
			 String relativePath = ((JNQNetworkFile)baseFile).getRelativePath();
			if (!StringUtilities.isEmpty(relativePath))
				file += SEPARATOR+relativePath;
			
			return file;
		}
		
		if (baseFile == null)
			return SEPARATOR;
		
		if (baseFile instanceof AgentFile) {
			path = ((AgentFile)baseFile).getAgentPath();
			
			// Agent paths are kept without a leading slash, e.g. "/var/log" becomes "var/log".
			if(path.startsWith(SEPARATOR))
				path = path.substring(1);
		} else
			path = baseFile.getPath();
		return path;
	}

	/**
	 * Climbs getParentFile recursively until a file with no parent is reached and returns it.
	 */
	public BaseFile getRootDirectory(BaseFile baseFile) throws FileSystemException {
		BaseFile parent = baseFile.getParentFile();

		if (parent != null)
			return getRootDirectory(parent);

		return baseFile;
	}

	/**
	 * Agent directories always allow new folders; network share, WebDAV, S3 and Azure directories
	 * need the RESOURCES_USE permission found for the selected resource.
	 */
	public boolean isCreateFolderEnabled() {
		if(isExternalLinksRendered())
			return false;
		
		if (workingDirectory instanceof JNQNetworkFile || workingDirectory instanceof WebDAVFile || workingDirectory instanceof AmazonS3File || workingDirectory instanceof AzureFile) {
			if (usePermission)
				return true;
			else
				return false;
		}
		return true;
	}
	
	/* ---------------------
	 * Methods for Files Tab
	 * --------------------- */
	public FileChooserDataModel getFiles() {
		return files;
	}

	public void setFiles(FileChooserDataModel files) {
		this.files = files;
	}
	public FilePlus getSelectedFile() {
		return selectedFile;
	}

	public void setSelectedFile(FilePlus selectedFile) {
		this.selectedFile = selectedFile;
	}

	public void onRowSelect(SelectEvent event) {  
	    selectedFile = (FilePlus)event.getObject();
	} 
	
	/**
	 * Stores the new column and order in the user's chooser preferences, which the constructor
	 * reads back as the initial sort.
	 */
	public void onSort(SortEvent event) {
		sortColumn = JSFUtilities.getSortColumn(event);
		sortOrder = JSFUtilities.getSortOrder(event);

		preferences.setSortColumnElement(sortColumn);
		preferences.setSortOrderElement(sortOrder);

		comparator = new FilePlusComparator(sortColumn, "ascending");
	}

	/**
	 * Compares two rows with the comparator built by the last loadRows or onSort call, so one of
	 * them must have run first.
	 */
	public int sort(Object object1, Object object2) {
		return comparator.compare((FilePlus) object1, (FilePlus) object2);
	}

	/**
	 * Closes the chooser with the chosen path, which the caller's dialogReturn listener takes.
	 */
	public void closeDialog() {
		UIUtilities.closeDialog(getReturnPath());
	}
	
	public AgentVO getAgent() {
		return agent;
	}
	
	public boolean isUsePermission() {
		return this.usePermission;
	}
	
	/**
	 * Loads the resource's details and asks the authorization layer whether the current user, on
	 * the chosen agent, may use it. A DAOException is shown to the user and counts as not allowed.
	 */
	private boolean getUsePermission(String resourceName){
		try{
			ResourceVO resourceVo = ResourceAPI.getDetails(AdminClientUIUtilities.getAdminUserSession(), externalLinkType, resourceName, domainIds, agentId, agentGroupId);
			UserVO user = AdminClientUIUtilities.getCurrentUserVO();
			AuthorizationContext authorizationContext = new AuthorizationContext(user.getId(), true, agent.getId());
			return AuthorizationAPI.isResourceActionAllowed(IAMAction.RESOURCES_USE, authorizationContext, resourceVo);
		}catch(DAOException e){
			
			LOGGER.error(e.getMessage(), e);
			
			UIUtilities.addError(e);
		}
		return false;
	}
	
	/**
	 * Looks up the bundle on each call in the current UI language; a missing key raises
	 * MissingResourceException.
	 */
	private static String getBundleString(String key) {
		return ResourceBundle.getBundle("com.evtenia.dpa.j2ee.tools.AgentFileChooser", AdminClientUIUtilities.getCurrentLanguage()).getString(key);
	}
}

/*
 * Backs a project-browser dialog: it reads browser settings from the HTTP session and builds a
 * PrimeFaces tree of project folders. The folder list comes either from a locally built
 * ProjectBrowserList, optionally scoped to an agent or agent group console, or from a remote
 * director servlet that receives posted credentials and returns XML, which is decoded. init must
 * run first, because getRoots builds nothing until the loaded flag is set, and it then caches the
 * tree in root. Folder nodes receive this form and load their own children, and expand and select
 * events ask them for more folders. The select methods close the dialog and hand back the chosen
 * project node, project name or folder path.
 */
package com.evtenia.ga.ui.admin.tools.projectbrowser;

import com.evtenia.commons.StringUtilities;
import com.evtenia.commons.crypto.CryptoException;
import com.evtenia.commons.crypto.EncryptionTool;
import com.evtenia.commons.ssl.TrustAllHostnameVerifier;
import com.evtenia.commons.xmlbeans.BeanConfig;
import com.evtenia.commons.xmlbeans.DecodingException;
import com.evtenia.commons.xmlbeans.XMLBean;
import com.evtenia.commons.xmlbeans.XMLBeanDecoder;
import com.evtenia.dpa.j2ee.SessionAttributes;
import com.evtenia.dpa.j2ee.forms.tools.ProjectBrowserList;
import com.evtenia.dpa.j2ee.forms.tools.ProjectBrowserSettings;
import com.evtenia.dpa.j2ee.forms.tools.ProjectFolderTreeNode;
import com.evtenia.dpa.j2ee.forms.tools.ProjectTreeNode;
import com.evtenia.ga.core.agent.AgentAPI;
import com.evtenia.ga.core.agent.AgentGroupAPI;
import com.evtenia.ga.core.agent.AgentType;
import com.evtenia.ga.core.domain.DomainAPI;
import com.evtenia.ga.core.resource.ResourceAPI;
import com.evtenia.ga.data.agent.AgentGroupVO;
import com.evtenia.ga.data.agent.AgentVO;
import com.evtenia.ga.data.db.resource.ResourceVO;
import com.evtenia.ga.projects.resources.ConnectionType;
import com.evtenia.ga.projects.resources.GADirectorResource;
import com.evtenia.ga.ui.admin.AdminClientUIUtilities;
import com.evtenia.ga.ui.admin.agent.AgentConsoleSession;
import com.evtenia.ga.ui.core.UIUtilities;
import com.evtenia.security.context.SecurityContext;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.Serializable;
import java.net.HttpURLConnection;
import java.net.URLEncoder;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Properties;
import java.util.ResourceBundle;

import javax.net.ssl.HttpsURLConnection;
import javax.servlet.http.HttpSession;

import org.primefaces.event.NodeExpandEvent;
import org.primefaces.event.NodeSelectEvent;
import org.primefaces.model.DefaultTreeNode;
import org.primefaces.model.TreeNode;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ProjectBrowserForm implements Serializable {
	private static final long serialVersionUID = 1064391393810057099L;
	private static final Logger LOGGER = LoggerFactory
			.getLogger(ProjectBrowserForm.class);
	/**
	 * Cached tree root; it stays null until getRoots runs after loading, and from then on the same
	 * tree is returned.
	 */
	public TreeNode root = null;
	private GADirectorResource gadResource = null;
	private AgentVO agentVO = null;
	private AgentGroupVO agentGroupVO = null;
	private ProjectBrowserList projectBrowserList = null;
	private String user = null;
	private String password = null;
	/**
	 * Boolean flag held as text; when it is empty, the resource's own flag decides whether the
	 * password is decrypted.
	 */
	private String passwordIsEncrypted = null;
	/**
	 * Host and port of the last remote server that answered with status OK; once set, later remote
	 * loads go straight to them instead of walking the host list.
	 */
	private String preferredHost = null;
	private String preferredPort = null;
	/**
	 * Messages collected across remote attempts; it is recreated for each remote load and shown
	 * only when no host returned XML.
	 */
	private List<String> errors = null;
	private boolean loaded = false;
	private boolean local = true;
	private boolean foldersOnly = false;
	/**
	 * Also passed to loadProjectBrowserList as browserType, where -2 and -3 select domain-wide
	 * lists.
	 */
	private int domainId = 0;
	private AgentConsoleSession agentConsole = null;
	private String agentName = null;
	private boolean agentMode = false;
	private AgentType agentType = null;
	private boolean showLoadingProjects = false;
	private boolean returnNode = false;

	/**
	 * Reads only foldersOnly and domainId from the session settings; the rest is read by init. In
	 * agent mode it picks up the admin client's current agent console.
	 */
	public ProjectBrowserForm() {
		HttpSession session = UIUtilities.getSession();

		if (session != null) {
			ProjectBrowserSettings settings = (ProjectBrowserSettings) session
					.getAttribute(SessionAttributes.PROJECT_BROWSER_SETTINGS
							.getAttributeKey());

			if (settings != null) {

				this.foldersOnly = settings.isFoldersOnly();
				this.domainId = settings.getDomainId();
			}

			if (AdminClientUIUtilities.isAgentMode()) {
				agentConsole = AdminClientUIUtilities.getAgentConsole();
			}

		}

	}

	/**
	 * Copies all settings, then takes one of three paths: agent mode needs an agent name and a
	 * found agent or group to build a console, remote mode needs a resource id, and otherwise the
	 * list is local. Agent mode, after its console step, and the local and remote path set loaded
	 * and call getRoots at once, so the tree is built during init.
	 */
	public void init() {
		HttpSession session = UIUtilities.getSession();

		if (session != null) {
			ProjectBrowserSettings settings = (ProjectBrowserSettings) session
					.getAttribute(SessionAttributes.PROJECT_BROWSER_SETTINGS
							.getAttributeKey());

			this.local = settings.isLocal();

			this.user = settings.getUser();
			this.password = settings.getPassword();
			this.passwordIsEncrypted = settings.getPasswordIsEncrypted();
			this.domainId = settings.getDomainId();

			String resourceId = settings.getResourceId();
			this.agentMode = settings.isAgentMode();
			this.agentName = settings.getAgentName();
			this.agentType = settings.getAgentType();
			this.returnNode = settings.isReturnNode();
			// Cleared again on the missing-name path and after loading; loadAgent and
			// loadAgentGroup clear it when their lookup throws.
			showLoadingProjects = true;

			if (this.agentMode) {
				if (this.agentMode && StringUtilities.isEmpty(this.agentName)) {
					showLoadingProjects = false;
					if (this.agentType == AgentType.AGENT) {
						UIUtilities.addError(getBundleString("error.noAgents"));
					} else {
						UIUtilities.addError(getBundleString("error.noAgentGroups"));
					}
					return;
				} else {
					if (agentType == AgentType.AGENT) {
						loadAgent();
						// agentVO stays null when the lookup threw, and that error has already
						// been shown; the form is then left unloaded, so getRoots returns null.
						if (agentVO == null) {
							return;
						}
						// This console scopes the local list built later in
						// loadProjectBrowserList.
						agentConsole = new AgentConsoleSession(agentVO,
								AdminClientUIUtilities.getCurrentUserId());
					} else if (agentType == AgentType.AGENT_GROUP) {
						loadAgentGroup();
						if (agentGroupVO == null) {
							return;
						}
						agentConsole = new AgentConsoleSession(agentGroupVO,
								AdminClientUIUtilities.getCurrentUserId());
					}
				}
				loaded = true;
				showLoadingProjects = false;
				getRoots();
			} else if (!local && StringUtilities.isEmpty(resourceId)) {
				UIUtilities.addError(getBundleString("error.noResourceSelected"));
			} else {
				if (!local) {
					loadResource(resourceId, this.domainId);
				}

				// Outside agent mode, an agent name and type left in the settings discard any
				// console the constructor picked up, so the local list is not limited to that
				// agent.
				if (this.agentName != null && this.agentType != null) {
					this.agentConsole = null;
				}

				loaded = true;
				showLoadingProjects = false;
				getRoots();
			}
		} else {
			UIUtilities.addError(getBundleString("error.session"));

		}
	}

	public ProjectBrowserList getProjectBrowserList() {
		return this.projectBrowserList;
	}

	public String getUser() {
		return user;
	}

	public void setUser(String user) {
		this.user = user;
	}

	public String getPassword() {
		return password;
	}

	public void setPassword(String password) {
		this.password = password;
	}

	public String getPasswordIsEncrypted() {
		return passwordIsEncrypted;
	}

	public void setPasswordIsEncrypted(String passwordIsEncrypted) {
		this.passwordIsEncrypted = passwordIsEncrypted;
	}

	public GADirectorResource getGadResource() {
		return this.gadResource;
	}

	/**
	 * Builds the tree once: each top-level child of the list becomes an expanded "Folder" node
	 * under root, with path "/", this form attached, and its children loaded. If decoding fails or
	 * no list results, an empty root is still cached, so later calls do not retry.
	 */
	public synchronized TreeNode getRoots() {
		if (root == null && loaded) {
			try {
				// A null category means top level, since it is parsed to category 0 in local mode.
				loadProjectBrowserList(null, domainId);
			} catch (DecodingException e) {
				UIUtilities.addError(e);
				LOGGER.error("Error loading project browser list", e);
			}
			root = new DefaultTreeNode("root", null);

			if (this.projectBrowserList == null) {
				return root;
			}
			List children = this.projectBrowserList.getChildren();
			ProjectFolderTreeNode node;

			for (Iterator i = children.iterator(); i.hasNext();) {
				node = (ProjectFolderTreeNode) (XMLBean) i.next();
				node.setPath("/");
				// Example: a top-level folder named "Main" is labelled "/ (Main)".
				node.setName("/" + " (" + node.getName() + ")");
				TreeNode folderNode = new DefaultTreeNode("Folder", node, root);
				node.setTreeNode(folderNode);
				node.setForm(this);
				node.loadChildren(true);
				folderNode.setExpanded(true);

			}

		}
		return root;
	}

	/**
	 * Any failure, including a resource that is not a director resource, is shown and logged and
	 * leaves gadResource as it was; if it is still null, loadProjectBrowserList reports that no
	 * resource is selected.
	 */
	public void loadResource(String resourceId, int domainId) {
		ResourceVO resource = new ResourceVO();

		try {
			resource = ResourceAPI.getDetails(AdminClientUIUtilities
					.getAdminUserSession(), "gadirector", resourceId, domainId);
			gadResource = (GADirectorResource) (Object) resource.getResourceObject();
		} catch (Throwable ex) {
			UIUtilities.addError(ex);
			LOGGER.error(ex.getMessage(), ex);
		}
	}

	/**
	 * A failed lookup leaves agentVO unchanged, which is null on the first call.
	 */
	public void loadAgent() {
		try {
			agentVO = AgentAPI.findAgentByName(agentName, domainId, false);

		} catch (Throwable e) {
			showLoadingProjects = false;
			UIUtilities.addError(e);
		}
	}

	public void loadAgentGroup() {
		try {
			agentGroupVO = AgentGroupAPI.find(agentName, domainId, false, false, false);

		} catch (Throwable e) {
			showLoadingProjects = false;
			UIUtilities.addError(e);
		}
	}

	/**
	 * The expanded node's data must be a ProjectFolderTreeNode, or the cast throws.
	 */
	public void expandNode(NodeExpandEvent event) {
		ProjectFolderTreeNode node = (ProjectFolderTreeNode) event.getTreeNode()
				.getData();
		loadFoldersForNode(node);
	}

	private void loadFoldersForNode(ProjectFolderTreeNode node) {
		node.loadFolders();
	}

	/**
	 * Clicking a node that has children toggles it, loading its folders before expanding; nodes
	 * without children are ignored.
	 */
	public void onNodeSelect(NodeSelectEvent event) {
		TreeNode tn = event.getTreeNode();

		if (tn.getChildCount() != 0) {
			if (tn.isExpanded()) {
				tn.setExpanded(false);
			} else {
				loadFoldersForNode((ProjectFolderTreeNode) tn.getData());
				tn.setExpanded(true);
			}
		}
	}

	public void removeSettingsFromSession() {
		HttpSession session = UIUtilities.getSession();

		if (session != null) {
			session
					.removeAttribute(SessionAttributes.PROJECT_BROWSER_SETTINGS
							.getAttributeKey());
		}
	}

	/**
	 * Fills projectBrowserList; on any failure it keeps its previous value. Remote mode needs a
	 * resource, and for both user and password a value from either the form or the resource.
	 * Example: an empty form user passes when the resource user is set. Local mode uses the
	 * selected domains for -2 and all domains for -3, but only at top level without an agent
	 * console; any other case builds a category list with the console.
	 */
	public void loadProjectBrowserList(String categoryId, int browserType)
			throws DecodingException {
		if (!local) {
			if (gadResource == null) {
				UIUtilities.addError(getBundleString("error.noResourceSelected"));
				return;
			}
			String gadUser = gadResource.getUser();
			String gadPassword = gadResource.getPassword();
			String remoteDomain = gadResource.getRemoteDomain();

			if (((StringUtilities.isEmpty(user)) && (StringUtilities
					.isEmpty(gadUser)))
					|| ((StringUtilities.isEmpty(password)) && (StringUtilities
							.isEmpty(gadPassword)))) {
				UIUtilities.addError(getBundleString("error.userAndPassword"));
				return;
			}
			String projectBrowserXML = null;
			errors = new ArrayList<String>();

			// The switch yields no host once hostNumber reaches 5, so at most four attempts are
			// made. Example: the primary fails and the first alternate is empty, so the loop stops
			// after two passes with no XML.
			if (preferredHost == null) {
				// Try the primary host, then each configured alternate, until one answers
				boolean retry = true;
				int hostNumber = 1;

				while (retry) {
					String host = null;
					String port = null;

					switch (hostNumber) {
					case 1:
						host = gadResource.getHost();
						port = gadResource.getPort();
						break;
					case 2:
						host = gadResource.getFirstAlternateHost();
						port = gadResource.getFirstAlternatePort();
						break;
					case 3:
						host = gadResource.getSecondAlternateHost();
						port = gadResource.getSecondAlternatePort();
						break;
					case 4:
						host = gadResource.getThirdAlternateHost();
						port = gadResource.getThirdAlternatePort();
						break;
					}

					if (StringUtilities.isEmpty(host)) {
						retry = false;
					} else {
						projectBrowserXML = getProjectBrowserXML(categoryId,
								host, port, gadUser, gadPassword, remoteDomain);

						if (projectBrowserXML != null) {
							retry = false;
						}
					}
					hostNumber++;
				}
			} else {
				projectBrowserXML = getProjectBrowserXML(categoryId,
						preferredHost, preferredPort, gadUser, gadPassword,
						remoteDomain);
			}

			// Every collected error is shown and nothing is decoded.
			if (projectBrowserXML == null) {
				if (errors.size() > 0) {
					Iterator error = errors.iterator();

					while (error.hasNext()) {
						UIUtilities.addError((String) error.next());
					}
				}
			} else {
				XMLBeanDecoder decoder = new XMLBeanDecoder();
				decoder.setConfig(BeanConfig.getDefaultConfig());
				projectBrowserList = (ProjectBrowserList) decoder
						.decode(projectBrowserXML);
			}
		} else {
			int categoryValue = 0;

			// A null or empty category becomes 0, meaning top level.
			if (!StringUtilities.isEmpty(categoryId)) {
				categoryValue = Integer.parseInt(categoryId);
			}

			if (browserType == -2 && categoryValue == 0
					&& agentConsole == null) {

				List domainsList = AdminClientUIUtilities.getSelectedDomains();

				projectBrowserList = new ProjectBrowserList(
						AdminClientUIUtilities.getAdminUserSession(),
						!foldersOnly, domainsList);

			} else if (browserType == -3 && categoryValue == 0
					&& agentConsole == null) {

				List domainsList = DomainAPI.getDomains();

				projectBrowserList = new ProjectBrowserList(
						AdminClientUIUtilities.getAdminUserSession(),
						!foldersOnly, domainsList);

			} else {
				projectBrowserList = new ProjectBrowserList(categoryValue,
						AdminClientUIUtilities.getAdminUserSession(),
						!foldersOnly, browserType, agentConsole);
			}
		}
	}

	/**
	 * POSTs form-encoded user, password, and optional domain and categoryId to
	 * servlets/projectBrowser, then reads an XML properties reply. Status 200 returns its message
	 * as the browser XML and records this host and port as preferred; any other outcome adds to
	 * errors and returns null. errors must already exist, so loadProjectBrowserList is expected to
	 * call this method.
	 */
	public String getProjectBrowserXML(String categoryId,
			String preferredHost, String preferredPort, String defaultUser,
			String defaultPassword, String remoteDomain) {
		BufferedOutputStream outStream = null;
		BufferedInputStream inStream = null;
		boolean usingHTTPS = ConnectionType.HTTPS.equals(ConnectionType
				.parse(gadResource.getConnectionType()));
		// A null port is passed as -1. A missing trailing slash is added, so a base ending in "x"
		// becomes "x/servlets/projectBrowser".
		String url = GADirectorResource.getServerURL(usingHTTPS, preferredHost,
				preferredPort != null ? Integer.parseInt(preferredPort) : -1,
				gadResource.getBaseUrl()).trim();

		if (!url.endsWith("/")) {
			url = url + "/";
		}
		url = url + "servlets/projectBrowser";

		try {
			HttpURLConnection connection = gadResource
					.getHttpUrlConnection(url);

			if (usingHTTPS) {
				HttpsURLConnection httpsConnection = (HttpsURLConnection) connection;
				httpsConnection.setSSLSocketFactory(gadResource
						.createSSLContext().getSocketFactory());

				String verifyHostName = gadResource.getVerifyHostName();

				// Default hostname checking is replaced only when the resource's flag is non-empty
				// and false and the security context allows implicit SSL.
				if (StringUtilities.isNotEmpty(verifyHostName)
						&& !Boolean.parseBoolean(verifyHostName)
						&& SecurityContext.getInstance()
								.isAllowImplicitSSL()) {
					httpsConnection.setHostnameVerifier(TrustAllHostnameVerifier
							.getInstance());
				}
			}
			String connectionTimeout = gadResource.getConnectionTimeout();
			// The resource gives timeouts in seconds, so "30" becomes 30000 ms. With no value,
			// connecting waits 60 s, and reading gets 0, which HttpURLConnection treats as no
			// timeout.
			connection
					.setConnectTimeout(connectionTimeout == null ? 60000
							: Integer.parseInt(connectionTimeout) * 1000);
			String readTimeout = gadResource.getReadTimeout();
			connection.setReadTimeout(readTimeout == null ? 0 : Integer
					.parseInt(readTimeout) * 1000);
			connection.setDoInput(true);
			connection.setDoOutput(true);
			connection.setRequestProperty("Content-Type",
					"application/x-www-form-urlencoded");
			StringBuilder params = new StringBuilder(512);
			// Form user and password override the resource defaults passed in; the encryption flag
			// likewise comes from the form first, and an empty flag means plain text.
			String usr = StringUtilities.isEmpty(user) ? defaultUser : user;
			params.append("user=" + URLEncoder.encode(usr, "UTF-8"));
			params.append("&");
			params.append("password=");
			String encryptedPwd = StringUtilities
					.isEmpty(passwordIsEncrypted) ? gadResource
					.getPasswordIsEncrypted() : passwordIsEncrypted;
			boolean isEncrypted = (StringUtilities.isEmpty(encryptedPwd)) ? false
					: StringUtilities.parseBoolean(encryptedPwd);
			String pwd = StringUtilities.isEmpty(password) ? defaultPassword
					: password;
			// Decryption failure raises CryptoException, which is reported as a password error.
			params.append(URLEncoder.encode(isEncrypted ? EncryptionTool
					.decryptPassword(pwd) : pwd, "UTF-8"));

			if (remoteDomain != null) {
				params.append("&");
				params.append("domain="
						+ URLEncoder.encode(remoteDomain, "UTF-8"));
			}

			if (categoryId != null) {
				params.append("&");
				params.append("categoryId="
						+ URLEncoder.encode(categoryId, "UTF-8"));
			}
			outStream = new BufferedOutputStream(connection.getOutputStream());
			outStream.write(params.toString().getBytes());
			outStream.flush();
			outStream.close();

			inStream = new BufferedInputStream(connection.getInputStream());

			// A non-200 HTTP code is recorded, but the body is still parsed for its own status.
			int response = connection.getResponseCode();

			if (response != HttpURLConnection.HTTP_OK) {
				errors.add(MessageFormat.format(
						getBundleString("error.connectionResponse"), response,
						connection.getResponseMessage()));
			}
			int status;
			String message;
			Properties reply = new Properties();
			reply.loadFromXML(inStream);
			// A missing or non-numeric status throws NumberFormatException, whose message is added
			// by the generic handler.
			status = Integer.parseInt(reply.getProperty("status"));
			message = reply.getProperty("message");

			switch (status) {
			case HttpURLConnection.HTTP_OK:
				this.preferredHost = preferredHost;
				this.preferredPort = preferredPort;
				return message;
			default:
				errors.add(MessageFormat.format(
						getBundleString("error.gadResponse"), message));
			}
		} catch (CryptoException e) {
			LOGGER.error(e.getMessage(), e);
			errors.add(getBundleString("error.password"));
		} catch (FileNotFoundException e) {
			LOGGER.error(e.getMessage(), e);
			errors.add(getBundleString("error.gadNotSupported"));
		} catch (Throwable e) {
			LOGGER.error(e.getMessage(), e);
			errors.add(e.getMessage());
		} finally {
			// Closing failures are only logged, so they never replace the method's result.
			try {
				if (inStream != null) {
					inStream.close();
				}

				if (outStream != null) {
					outStream.close();
				}
			} catch (IOException e) {
				e.printStackTrace();
				LOGGER.debug(e.getMessage());
			}
		}
		return null;
	}

	/**
	 * Each select method closes the dialog with its argument as the dialog's result.
	 */
	public void selectProject(ProjectTreeNode projectTreeNode) {
		UIUtilities.closeDialog(projectTreeNode);
	}

	public void selectProject(String projectName) {
		UIUtilities.closeDialog(projectName);
	}

	public void selectFolder(String folderPath) {
		UIUtilities.closeDialog(folderPath);
	}

	public boolean isLoaded() {
		return loaded;
	}

	public boolean isFoldersOnly() {
		return foldersOnly;
	}

	public boolean isShowLoadingProjects() {
		return showLoadingProjects;
	}

	public boolean isReturnNode() {
		return returnNode;
	}

	/**
	 * Looks up the message in the ProjectBrowser bundle for the current language; a missing key
	 * throws MissingResourceException.
	 */
	private static String getBundleString(String key) {
		return ResourceBundle.getBundle(
				"com.evtenia.ga.ui.admin.tools.ProjectBrowser",
				AdminClientUIUtilities.getCurrentLanguage()).getString(key);
	}
}

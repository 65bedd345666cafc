package com.evtenia.ga.ui.admin.services.config;

import com.evtenia.commons.XMLUtilities;
import com.evtenia.dpa.ValidationException;
import com.evtenia.dpa.jsf.TableUtilities;
import com.evtenia.dpa.system.SystemWorkerDispatcher;
import com.evtenia.dpa.system.workers.WorkerResponse;
import com.evtenia.dpa.dao.DAOException;
import com.evtenia.ga.core.agent.AgentSettings;
import com.evtenia.ga.core.services.ServiceSettings;
import com.evtenia.ga.core.services.ServicesAPI;
import com.evtenia.ga.core.services.admin.AdminClientSettings;
import com.evtenia.ga.core.services.gftp.GFTPSettings;
import com.evtenia.ga.core.services.gftps.GFTPSSettings;
import com.evtenia.ga.core.services.ghttps.GHTTPSSettings;
import com.evtenia.ga.core.services.gofast.GoFastServiceSettings;
import com.evtenia.ga.core.services.gsftp.GSFTPSettings;
import com.evtenia.ga.core.services.pesit.PesitServiceSettings;
import com.evtenia.ga.ui.admin.services.config.admin.AdminLanguagesPreferences;
import com.evtenia.ga.ui.admin.services.config.agent.AgentGeneral;
import com.evtenia.ga.ui.admin.services.config.agent.AgentRegistrationRules;
import com.evtenia.ga.ui.admin.services.config.ftp.GFTPSGeneral;
import com.evtenia.ga.ui.admin.services.config.ftp.GFTPSUploadRestrictions;
import com.evtenia.ga.ui.admin.services.config.ftp.GFTPUploadRestrictions;
import com.evtenia.ga.ui.admin.services.config.gofast.GoFastGeneral;
import com.evtenia.ga.ui.admin.services.config.gofast.GoFastUploadRestrictions;
import com.evtenia.ga.ui.admin.services.config.http.GHTTPSAS2;
import com.evtenia.ga.ui.admin.services.config.http.GHTTPSAS4;
import com.evtenia.ga.ui.admin.services.config.http.GHTTPSGeneral;
import com.evtenia.ga.ui.admin.services.config.http.GHTTPSHttps;
import com.evtenia.ga.ui.admin.services.config.http.GHTTPSWebClient;
import com.evtenia.ga.ui.admin.services.config.pesit.PesitGeneral;
import com.evtenia.ga.ui.admin.services.config.sftp.GSFTPUploadRestrictions;
import com.evtenia.ga.ui.core.UIUtilities;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.faces.event.ActionEvent;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * The configuration pages of one service (ManageServicesForm.editSystemServer loads it into the
 * session): the components of each system's settings file, then the pages of the service's
 * settings that the database holds (a copy of them, edited in place), one of them edited at a time,
 * components added and deleted, and the save that writes the files back through the system workers
 * and stores the settings.
 */
public class ConfigureServerForm
{
	private static final Logger LOGGER = LoggerFactory.getLogger(ConfigureServerForm.class);

	/**
	 * The configuration the nodes were built from. Save and cancel set it to null, so the next
	 * getNodes call reloads even for the same session object.
	 */
	private ServiceConfiguration serviceConfiguration = null;
	private List<ServerConfigTreeNode> nodes = null;
	private ServerComponent selectedComponent = null;
	/**
	 * The cloned settings the preference pages edit; null when the service type has none.
	 */
	private ServiceSettings settings = null;
	private List<ServerComponent> preferences = null;

	/**
	 * The components are built once for each configuration the session holds: getChildren makes new
	 * components from the settings file at each call, and the edits live in these.
	 */
	public List<ServerConfigTreeNode> getNodes()
	{
		// Compared by identity: any other object in the session, even an equal one, reloads the
		// pages and rebuilds the nodes.
		ServiceConfiguration current = ServerConfigUtils.getServiceConfiguration();
		if (current != serviceConfiguration)
		{
			serviceConfiguration = current;
			// A null configuration loads type 0, which matches no branch and leaves no pages.
			loadPreferences(current == null ? 0 : current.getType());
			// Builds the nodes and selects the first one.
			select(null);
		}
		return nodes;
	}

	/**
	 * The pages of the service's database settings: HTTPS (type 1), FTP (2), FTPS (4), SFTP (8),
	 * GoFast (32), Agents (64), PeSIT (512) and the admin server (-1, AdminServerForm.editServer).
	 */
	private void loadPreferences(int type)
	{
		// Reset first, so a type without pages leaves settings null and the list empty instead of
		// keeping the previous service's values.
		settings = null;
		preferences = new ArrayList<ServerComponent>();
		try
		{
			if (type == 1)
			{
				// A clone, so the edits stay off the current settings until save stores them;
				// leaving without saving just drops the clone.
				GHTTPSSettings https = (GHTTPSSettings) GHTTPSSettings.getCurrentSettings().clone();
				settings = https;
				preferences.addAll(Arrays.asList(new GHTTPSGeneral(https), new GHTTPSHttps(https), new GHTTPSWebClient(https),
						new GHTTPSAS2(https), new GHTTPSAS4(https)));
			}
			else if (type == 2)
			{
				GFTPSettings ftp = (GFTPSettings) GFTPSettings.getCurrentSettings().clone();
				settings = ftp;
				preferences.add(new GFTPUploadRestrictions(ftp));
			}
			else if (type == 4)
			{
				GFTPSSettings ftps = (GFTPSSettings) GFTPSSettings.getCurrentSettings().clone();
				settings = ftps;
				preferences.addAll(Arrays.asList(new GFTPSGeneral(ftps), new GFTPSUploadRestrictions(ftps)));
			}
			else if (type == 8)
			{
				GSFTPSettings sftp = (GSFTPSettings) GSFTPSettings.getCurrentSettings().clone();
				settings = sftp;
				preferences.add(new GSFTPUploadRestrictions(sftp));
			}
			else if (type == 32)
			{
				GoFastServiceSettings goFast = (GoFastServiceSettings) GoFastServiceSettings.getCurrentSettings().clone();
				settings = goFast;
				preferences.addAll(Arrays.asList(new GoFastGeneral(goFast), new GoFastUploadRestrictions(goFast)));
			}
			else if (type == 64)
			{
				AgentSettings agent = AgentSettings.getCurrentSettings().clone();
				settings = agent;
				preferences.addAll(Arrays.asList(new AgentGeneral(agent), new AgentRegistrationRules(agent)));
			}
			else if (type == 512)
			{
				PesitServiceSettings pesit = (PesitServiceSettings) PesitServiceSettings.getCurrentSettings().clone();
				settings = pesit;
				preferences.add(new PesitGeneral(pesit));
			}
			else if (type == -1)
			{
				AdminClientSettings admin = (AdminClientSettings) AdminClientSettings.getInstance().clone();
				settings = admin;
				preferences.add(new AdminLanguagesPreferences(admin));
			}
		}
		catch (CloneNotSupportedException e)
		{
			// Unchecked, so getNodes and its callers declare no exception.
			throw new IllegalStateException(e);
		}
	}

	/**
	 * The nodes anew: the components of the files are read again from their documents.
	 */
	private void buildNodes()
	{
		// File components first, in configuration order, then the preference pages; the default
		// selection is therefore the first file's root when there is one.
		nodes = new ArrayList<ServerConfigTreeNode>();
		if (serviceConfiguration != null)
		{
			for (ServerConfiguration configuration : serviceConfiguration.getConfigurations())
				addNodes(configuration.getRootComponent());
		}
		for (ServerComponent preference : preferences)
			addNodes(preference);
	}

	/**
	 * The settings of the service's preference pages, or null when it has none.
	 */
	public ServiceSettings getSettings()
	{
		// getNodes first, so the settings belong to the configuration now in the session.
		getNodes();
		return settings;
	}

	private void addNodes(ServerComponent component)
	{
		// Depth first, each parent before its children, so the flat list reads in tree order.
		nodes.add(new ServerConfigTreeNode(component));
		List<ServerComponent> children = component.getChildren();
		// A null child list counts as none.
		if (children != null)
		{
			for (ServerComponent child : children)
				addNodes(child);
		}
	}

	public String getLabel()
	{
		getNodes();
		return serviceConfiguration == null ? null : serviceConfiguration.getLabel();
	}

	public ServerComponent getSelectedComponent()
	{
		getNodes();
		return selectedComponent;
	}

	public void componentClicked(ActionEvent event)
	{
		// A click that resolves to no row keeps the current selection.
		ServerConfigTreeNode node = (ServerConfigTreeNode) TableUtilities.getSelectedRowObject(event);
		if (node != null)
			selectedComponent = node.getServerComponent();
	}

	/**
	 * Adds a child (a listener, an SSL element, an AS2 recipient) to the component being edited and
	 * edits it; the edits made so far are kept.
	 */
	public void addChild()
	{
		getNodes();
		// Checked before updateAll, so a refused add writes nothing into the documents.
		if (selectedComponent == null || !selectedComponent.isAddAllowed())
			return;
		// Writes every page's form values into its element first: select rebuilds all components
		// from the documents, which would lose edits not yet written.
		updateAll();
		ServerComponent child = selectedComponent.createChild();
		if (child != null)
			select(child);
	}

	/**
	 * Deletes the component being edited; the edits made so far are kept.
	 */
	public void deleteComponent()
	{
		getNodes();
		if (selectedComponent == null || !selectedComponent.isDeleteAllowed())
			return;
		// Same reason as in addChild; delete runs before select so the rebuilt tree no longer
		// holds the component.
		updateAll();
		selectedComponent.delete();
		select(null);
	}

	private void updateAll()
	{
		for (ServerConfigTreeNode node : nodes)
			node.getServerComponent().update();
	}

	/**
	 * Builds the nodes again and edits the component (the one of the same element), or the first.
	 */
	private void select(ServerComponent component)
	{
		buildNodes();
		// Defaults to the first node; a later match in the loop overrides it, and the last match
		// wins.
		selectedComponent = nodes.isEmpty() ? null : nodes.get(0).getServerComponent();
		for (ServerConfigTreeNode node : nodes)
		{
			ServerComponent candidate = node.getServerComponent();
			// Rebuilt components are new objects, so a match is usually by element. The null test
			// stops element-less preference pages from matching each other on null == null.
			if (component != null && (candidate == component || candidate.getElement() != null && candidate.getElement() == component.getElement()))
				selectedComponent = candidate;
		}
	}

	public String save()
	{
		getNodes();
		if (serviceConfiguration == null)
			return "manageServers";
		// Form values are written into the elements first, so validation checks what the user
		// entered.
		updateAll();
		try
		{
			// Everything is validated before anything is written. The first root or page that
			// throws ends validation, so only its messages are shown.
			for (ServerConfiguration configuration : serviceConfiguration.getConfigurations())
				configuration.getRootComponent().validate(true);
			for (ServerComponent preference : preferences)
				preference.validate(true);
		}
		catch (ValidationException e)
		{
			UIUtilities.addMessages(e.getMessages());
			return null;
		}
		boolean saved = true;
		// Every system's file is sent even after an earlier one failed; saved stays true only if
		// all succeed.
		for (ServerConfiguration configuration : serviceConfiguration.getConfigurations())
		{
			try
			{
				String xml = XMLUtilities.getXML(configuration.getDom(), XMLUtilities::getPrettyPrintXSLInputStream);
				WorkerResponse response = SystemWorkerDispatcher.saveServiceXml(
						ServicesAPI.isSystemRemote(configuration.getSystemName()), configuration.getSystemAddress(),
						serviceConfiguration.getLabel(), serviceConfiguration.getType(), xml);
				UIUtilities.addMessage(response);
				// A response that carries an exception counts as failed, though nothing is thrown
				// here.
				saved = saved && response.getException() == null;
			}
			catch (Exception e)
			{
				LOGGER.error(e.getMessage(), e);
				UIUtilities.addError(e);
				saved = false;
			}
		}
		// The database settings are stored only after every file was written; files already
		// written stay written if a later step fails.
		if (saved && settings != null)
		{
			try
			{
				settings.save();
			}
			catch (DAOException e)
			{
				LOGGER.error(e.getMessage(), e);
				UIUtilities.addError(e);
				saved = false;
			}
		}
		// A null outcome stays on the page and keeps serviceConfiguration, so the edits remain for
		// another try.
		if (!saved)
			return null;
		serviceConfiguration = null;
		return "manageServers";
	}

	public String cancel()
	{
		// Nothing is written; the next getNodes call reloads and drops the settings clone.
		serviceConfiguration = null;
		return "manageServers";
	}
}

package com.evtenia.ga.ui.admin.services.config;

import com.evtenia.commons.XMLUtilities;
import com.evtenia.dpa.ValidationException;
import com.evtenia.dpa.jsf.TableUtilities;
import com.evtenia.dpa.system.SystemWorkerDispatcher;
import com.evtenia.dpa.system.workers.WorkerResponse;
import com.evtenia.ga.core.services.ServicesAPI;
import com.evtenia.ga.ui.core.UIUtilities;

import java.util.ArrayList;
import java.util.List;

import javax.faces.event.ActionEvent;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * The configuration pages of one service (ManageServicesForm.editSystemServer loads it into the
 * session): the components of each system's settings file, one of them edited at a time, and the
 * save that writes the files back through the system workers.
 */
public class ConfigureServerForm
{
	private static final Logger LOGGER = LoggerFactory.getLogger(ConfigureServerForm.class);

	private ServiceConfiguration serviceConfiguration = null;
	private List<ServerConfigTreeNode> nodes = null;
	private ServerComponent selectedComponent = null;

	/**
	 * The components are built once for each configuration the session holds: getChildren makes new
	 * components from the settings file at each call, and the edits live in these.
	 */
	public List<ServerConfigTreeNode> getNodes()
	{
		ServiceConfiguration current = ServerConfigUtils.getServiceConfiguration();
		if (current != serviceConfiguration)
		{
			serviceConfiguration = current;
			nodes = new ArrayList<ServerConfigTreeNode>();
			selectedComponent = null;
			if (current != null)
			{
				for (ServerConfiguration configuration : current.getConfigurations())
					addNodes(configuration.getRootComponent());
			}
			if (!nodes.isEmpty())
				selectedComponent = nodes.get(0).getServerComponent();
		}
		return nodes;
	}

	private void addNodes(ServerComponent component)
	{
		nodes.add(new ServerConfigTreeNode(component));
		List<ServerComponent> children = component.getChildren();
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
		ServerConfigTreeNode node = (ServerConfigTreeNode) TableUtilities.getSelectedRowObject(event);
		if (node != null)
			selectedComponent = node.getServerComponent();
	}

	public String save()
	{
		getNodes();
		if (serviceConfiguration == null)
			return "manageServers";
		for (ServerConfigTreeNode node : nodes)
			node.getServerComponent().update();
		try
		{
			for (ServerConfiguration configuration : serviceConfiguration.getConfigurations())
				configuration.getRootComponent().validate(true);
		}
		catch (ValidationException e)
		{
			UIUtilities.addMessages(e.getMessages());
			return null;
		}
		boolean saved = true;
		for (ServerConfiguration configuration : serviceConfiguration.getConfigurations())
		{
			try
			{
				String xml = XMLUtilities.getXML(configuration.getDom(), XMLUtilities::getPrettyPrintXSLInputStream);
				WorkerResponse response = SystemWorkerDispatcher.saveServiceXml(
						ServicesAPI.isSystemRemote(configuration.getSystemName()), configuration.getSystemAddress(),
						serviceConfiguration.getLabel(), serviceConfiguration.getType(), xml);
				UIUtilities.addMessage(response);
				saved = saved && response.getException() == null;
			}
			catch (Exception e)
			{
				LOGGER.error(e.getMessage(), e);
				UIUtilities.addError(e);
				saved = false;
			}
		}
		if (!saved)
			return null;
		serviceConfiguration = null;
		return "manageServers";
	}

	public String cancel()
	{
		serviceConfiguration = null;
		return "manageServers";
	}
}

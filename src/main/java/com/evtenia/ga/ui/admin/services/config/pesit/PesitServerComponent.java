package com.evtenia.ga.ui.admin.services.config.pesit;

import com.evtenia.commons.StringUtilities;
import com.evtenia.dpa.Message;
import com.evtenia.dpa.ValidationException;
import com.evtenia.dpa.util.SystemInfo;
import com.evtenia.ga.ui.admin.AdminClientUIUtilities;
import com.evtenia.ga.ui.admin.services.config.ServerComponent;
import com.evtenia.ga.ui.admin.services.config.ServerConfigUtils;
import com.evtenia.ga.ui.admin.services.config.ServiceConfigMessages;

import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.List;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/**
 * Root node of the PeSIT server configuration. The PeSIT service reads only its listener elements
 * (name, port, localAddress, domain, and an optional ssl element), so the server node itself has
 * no settings; its children are the listeners. An ssl element of a listener is kept as it is.
 */
public class PesitServerComponent implements ServerComponent
{
	public static final String TAG_NAME = "server"; //$NON-NLS-1$

	private Element serverElement = null;
	private String serverName = null;

	public PesitServerComponent(Element serverElement, String serverName)
	{
		this.serverElement = serverElement;
		this.serverName = serverName;
	}

	public String getTagName()
	{
		return TAG_NAME;
	}

	public String getLabel()
	{
		return "Server"; //$NON-NLS-1$
	}

	public String getDisplayString()
	{
		String s = ServiceConfigMessages.getUIString("label.server", AdminClientUIUtilities.getCurrentLanguage()); //$NON-NLS-1$
		// The server name is shown only in a cluster.
		if (SystemInfo.isClusterEnabled())
			s += ": " + serverName; //$NON-NLS-1$
		return s;
	}

	public Element getElement()
	{
		return serverElement;
	}

	public ServerComponent getParent()
	{
		return null;
	}

	public List<ServerComponent> getChildren()
	{
		// New wrappers on every call, each loading its fields from the element.
		List<ServerComponent> children = new ArrayList<ServerComponent>(1);
		NodeList nl = serverElement.getElementsByTagName(Listener.TAG_NAME);
		for (int i = 0; i < nl.getLength(); i++)
			children.add(new Listener(this, (Element) nl.item(i)));
		return children;
	}

	/**
	 * The server element has no attributes of its own, so loadConfig and update have nothing to
	 * do.
	 */
	public void loadConfig()
	{
	}

	public void update()
	{
	}

	/**
	 * At least one listener is required; names and port/address pairs must be unique.
	 */
	public void validate(boolean deep) throws ValidationException
	{
		List<Message> messages = new ArrayList<Message>();
		List<ServerComponent> listeners = getChildren();
		// With no listeners the error is added, and the uniqueness checks still run on empty
		// arrays.
		if (listeners.size() < 1)
		{
			String message = MessageFormat.format(ServiceConfigMessages.getUIString("error.tooFewSubelements", //$NON-NLS-1$
					AdminClientUIUtilities.getCurrentLanguage()), TAG_NAME, Listener.TAG_NAME);
			messages.add(new Message(Message.Severity.ERROR, message));
		}
		messages.addAll(validateChildren(listeners, deep));
		if (messages.size() > 0)
			throw new ValidationException(messages);
	}

	/**
	 * A null list means the listeners are read again from the DOM. With deep false no listener is
	 * validated, which is what lets Listener.validate call this without recursing.
	 */
	protected List<Message> validateChildren(List<ServerComponent> children, boolean deep)
	{
		List<Message> messages = new ArrayList<Message>();
		if (children == null)
			children = getChildren();
		int size = children.size();
		// The three arrays share an index, so entry i of each belongs to the same listener.
		String[] ports = new String[size];
		String[] addresses = new String[size];
		String[] names = new String[size];
		int i = 0;
		for (ServerComponent component : children)
		{
			try
			{
				if (deep)
					component.validate(deep);
				// Every child must be a Listener, or this cast throws.
				ports[i] = ((Listener) component).getPort();
				addresses[i] = ((Listener) component).getLocalAddress();
				names[i] = ((Listener) component).getName();
			}
			catch (ValidationException e)
			{
				messages.addAll(e.getMessages());
			}
			// The index advances even when a listener fails, so its entries stay null and the
			// other listeners keep their positions.
			i++;
		}
		messages.addAll(ServerConfigUtils.validateUniqueness(Listener.TAG_NAME, "name", names, //$NON-NLS-1$
				AdminClientUIUtilities.getCurrentLanguage()));
		messages.addAll(ServerConfigUtils.validatePortAndAddressUniqueness(Listener.TAG_NAME, "port", ports, //$NON-NLS-1$
				"localAddress", addresses, AdminClientUIUtilities.getCurrentLanguage())); //$NON-NLS-1$
		return messages;
	}

	/**
	 * The root can't be deleted; isDeleteAllowed always returns false.
	 */
	public void delete()
	{
	}

	public boolean isDeleteAllowed()
	{
		return false;
	}

	public boolean isAddAllowed()
	{
		return !SystemInfo.isRestrictedMode();
	}

	public boolean createChildAsFirstSibling()
	{
		return false;
	}

	public String getAddLabel()
	{
		return ServiceConfigMessages.getUIString("linkAddConnector", AdminClientUIUtilities.getCurrentLanguage()); //$NON-NLS-1$
	}

	public String getComponentType()
	{
		return "pesitServerConfig"; //$NON-NLS-1$
	}

	public ServerComponent createChild()
	{
		Document doc = serverElement.getOwnerDocument();
		// The new listener has no attributes, so its fields load as empty strings.
		Element listener = doc.createElement(Listener.TAG_NAME);
		serverElement.appendChild(listener);
		return new Listener(this, listener);
	}

	/**
	 * One PeSIT listener, backed by its listener element.
	 */
	public static class Listener implements ServerComponent
	{
		public static final String TAG_NAME = "listener"; //$NON-NLS-1$

		private PesitServerComponent parent = null;
		private Element element = null;
		private String name = null;
		private String port = null;
		private String localAddress = null;
		private String domain = null;

		public Listener(PesitServerComponent parent, Element element)
		{
			this.parent = parent;
			this.element = element;
			loadConfig();
		}

		public String getName()
		{
			return name;
		}

		public void setName(String name)
		{
			this.name = name;
		}

		public String getPort()
		{
			return port;
		}

		public void setPort(String port)
		{
			this.port = port;
		}

		public String getLocalAddress()
		{
			return localAddress;
		}

		public void setLocalAddress(String localAddress)
		{
			this.localAddress = localAddress;
		}

		public String getDomain()
		{
			return domain;
		}

		public void setDomain(String domain)
		{
			this.domain = domain;
		}

		public String getTagName()
		{
			return TAG_NAME;
		}

		public String getLabel()
		{
			return "Listener"; //$NON-NLS-1$
		}

		public String getDisplayString()
		{
			String label = ServiceConfigMessages.getUIString("label.listener", AdminClientUIUtilities.getCurrentLanguage()); //$NON-NLS-1$
			return StringUtilities.isEmpty(name) ? label : label + ": " + name; //$NON-NLS-1$
		}

		public Element getElement()
		{
			return element;
		}

		public PesitServerComponent getParent()
		{
			return parent;
		}

		public List<ServerComponent> getChildren()
		{
			// A listener has no editable children.
			return new ArrayList<ServerComponent>();
		}

		public void loadConfig()
		{
			if (element == null)
				return;
			name = element.getAttribute("name"); //$NON-NLS-1$
			port = element.getAttribute("port"); //$NON-NLS-1$
			localAddress = element.getAttribute("localAddress"); //$NON-NLS-1$
			domain = element.getAttribute("domain"); //$NON-NLS-1$
		}

		public void update()
		{
			ServerConfigUtils.updateAttribute(element, "name", name); //$NON-NLS-1$
			ServerConfigUtils.updateAttribute(element, "port", port); //$NON-NLS-1$
			ServerConfigUtils.updateAttribute(element, "localAddress", localAddress); //$NON-NLS-1$
			ServerConfigUtils.updateAttribute(element, "domain", domain); //$NON-NLS-1$
		}

		/**
		 * Uniqueness spans all listeners, so the server checks them together.
		 */
		public void validate(boolean deep) throws ValidationException
		{
			// A deep validation leaves the listener itself unchecked, since the server's
			// validateChildren checks uniqueness after it.
			if (!deep)
			{
				List<Message> messages = parent.validateChildren(null, false);
				if (messages.size() > 0)
					throw new ValidationException(messages);
			}
		}

		public void delete()
		{
			// removeChild throws a DOMException if this element is not a child of the server
			// element.
			parent.getElement().removeChild(element);
		}

		public boolean isDeleteAllowed()
		{
			return !SystemInfo.isRestrictedMode();
		}

		public boolean isAddAllowed()
		{
			return false;
		}

		public boolean createChildAsFirstSibling()
		{
			return false;
		}

		public String getAddLabel()
		{
			return null;
		}

		public String getComponentType()
		{
			return "pesitListenerConfig"; //$NON-NLS-1$
		}

		public ServerComponent createChild()
		{
			return null;
		}
	}
}

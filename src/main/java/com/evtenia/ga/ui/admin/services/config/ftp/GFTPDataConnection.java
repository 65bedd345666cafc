package com.evtenia.ga.ui.admin.services.config.ftp;

import com.evtenia.dpa.Message;
import com.evtenia.dpa.ValidationException;
import com.evtenia.ga.ui.admin.AdminClientUIUtilities;
import com.evtenia.ga.ui.admin.services.config.ServerComponent;
import com.evtenia.ga.ui.admin.services.config.ServerConfigUtils;
import com.evtenia.ga.ui.admin.services.config.ServiceConfigMessages;

import java.util.ArrayList;
import java.util.List;

import javax.faces.model.SelectItem;

import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/**
 * The data connection settings of an FTP listener, backed by its dataConnection element: idle
 * timeout, forceSSL and implicitSSL on the element, and the active mode settings (enabled,
 * localAddress, localPort, validateIP) on its active child element. The passive settings are a
 * child component. It cannot be added or deleted on its own.
 */
public class GFTPDataConnection implements ServerComponent
{
    public static final String TAG_NAME = "dataConnection"; //$NON-NLS-1$

    public static final String LABEL = "Data Connection"; //$NON-NLS-1$

    private static final String ACTIVE_TAG_NAME = "active"; //$NON-NLS-1$

    private Element dataConnectionElement = null;
    private ServerComponent parent = null;
    private String idleTimeout = null;
    private String forceSSL = null;
    private String implicitSSL = null;
    private String activeEnabled = null;
    private String activeLocalAddress = null;
    private String activeLocalPort = null;
    private String activeValidateIP = null;
    private List<SelectItem> localAddresses = null;

    public GFTPDataConnection(ServerComponent parent, Element dataConnectionElement)
    {
        this.parent = parent;
        this.dataConnectionElement = dataConnectionElement;
        loadConfig();
    }

    /**
     * The passive element, as a new wrapper on every call.
     */
    public List<ServerComponent> getChildren()
    {
        List<ServerComponent> children = new ArrayList<ServerComponent>(1);
        NodeList nl = dataConnectionElement.getElementsByTagName(GFTPPassive.TAG_NAME);
        for (int t = 0; t < nl.getLength(); t++)
            children.add(new GFTPPassive(this, (Element) nl.item(t)));
        return children;
    }

    public String getDisplayString()
    {
        return ServiceConfigMessages.getUIString("label.dataConnection", //$NON-NLS-1$
                AdminClientUIUtilities.getCurrentLanguage());
    }

    public String getTagName()
    {
        return TAG_NAME;
    }

    public String getLabel()
    {
        return LABEL;
    }

    public Element getElement()
    {
        return dataConnectionElement;
    }

    public String getIdleTimeout()
    {
        return idleTimeout;
    }

    public void setIdleTimeout(String idleTimeout)
    {
        this.idleTimeout = idleTimeout;
    }

    /**
     * "true" when data connections must be secured.
     */
    public String getForceSSL()
    {
        return forceSSL;
    }

    public void setForceSSL(String forceSSL)
    {
        this.forceSSL = forceSSL;
    }

    public String getImplicitSSL()
    {
        return implicitSSL;
    }

    public void setImplicitSSL(String implicitSSL)
    {
        this.implicitSSL = implicitSSL;
    }

    public String getActiveEnabled()
    {
        return activeEnabled;
    }

    public void setActiveEnabled(String activeEnabled)
    {
        this.activeEnabled = activeEnabled;
    }

    public String getActiveLocalAddress()
    {
        return activeLocalAddress;
    }

    public void setActiveLocalAddress(String activeLocalAddress)
    {
        this.activeLocalAddress = activeLocalAddress;
    }

    public String getActiveLocalPort()
    {
        return activeLocalPort;
    }

    public void setActiveLocalPort(String activeLocalPort)
    {
        this.activeLocalPort = activeLocalPort;
    }

    private Element getActiveElement(boolean create)
    {
        NodeList nl = dataConnectionElement.getElementsByTagName(ACTIVE_TAG_NAME);
        if (nl.getLength() > 0)
            return (Element) nl.item(0);
        if (!create)
            return null;
        Element active = dataConnectionElement.getOwnerDocument().createElement(ACTIVE_TAG_NAME);
        dataConnectionElement.appendChild(active);
        return active;
    }

    public void update()
    {
        ServerConfigUtils.updateAttribute(dataConnectionElement, "idleTimeout", idleTimeout); //$NON-NLS-1$
        ServerConfigUtils.updateAttribute(dataConnectionElement, "forceSSL", forceSSL); //$NON-NLS-1$
        ServerConfigUtils.updateAttribute(dataConnectionElement, "implicitSSL", implicitSSL); //$NON-NLS-1$
        Element active = getActiveElement(true);
        ServerConfigUtils.updateAttribute(active, "enabled", activeEnabled); //$NON-NLS-1$
        ServerConfigUtils.updateAttribute(active, "localAddress", activeLocalAddress); //$NON-NLS-1$
        ServerConfigUtils.updateAttribute(active, "localPort", activeLocalPort); //$NON-NLS-1$
        ServerConfigUtils.updateAttribute(active, "validateIP", activeValidateIP); //$NON-NLS-1$
    }

    /**
     * An absent attribute reads back as an empty string from the DOM.
     */
    public void loadConfig()
    {
        if (dataConnectionElement == null)
            return;
        idleTimeout = dataConnectionElement.getAttribute("idleTimeout"); //$NON-NLS-1$
        forceSSL = dataConnectionElement.getAttribute("forceSSL"); //$NON-NLS-1$
        implicitSSL = dataConnectionElement.getAttribute("implicitSSL"); //$NON-NLS-1$
        Element active = getActiveElement(false);
        if (active != null)
        {
            activeEnabled = active.getAttribute("enabled"); //$NON-NLS-1$
            activeLocalAddress = active.getAttribute("localAddress"); //$NON-NLS-1$
            activeLocalPort = active.getAttribute("localPort"); //$NON-NLS-1$
            activeValidateIP = active.getAttribute("validateIP"); //$NON-NLS-1$
        }
    }

    public void validate(boolean recursive) throws ValidationException
    {
        List<Message> messages = new ArrayList<Message>();
        if (recursive)
        {
            for (ServerComponent child : getChildren())
            {
                try
                {
                    child.validate(recursive);
                }
                catch (ValidationException e)
                {
                    messages.addAll(e.getMessages());
                }
            }
        }
        if (messages.size() > 0)
            throw new ValidationException(messages);
    }

    /**
     * The cast fails if the parent given to the constructor is not a GFTPListener.
     */
    public GFTPListener getParent()
    {
        return (GFTPListener) parent;
    }

    public void delete()
    {
        parent.getElement().removeChild(dataConnectionElement);
    }

    public boolean isDeleteAllowed()
    {
        return false;
    }

    public boolean isAddAllowed()
    {
        return false;
    }

    public String getAddLabel()
    {
        return null;
    }

    public ServerComponent createChild()
    {
        return null;
    }

    public boolean createChildAsFirstSibling()
    {
        return false;
    }

    /**
     * Built once and cached.
     */
    public List<SelectItem> getLocalAddresses()
    {
        if (localAddresses == null)
        {
            localAddresses = new ArrayList<SelectItem>();
            for (String address : ServerConfigUtils.getAvailableLocalAddresses())
                localAddresses.add(new SelectItem(address, address));
        }
        return localAddresses;
    }

    public String getComponentType()
    {
        return "gftpDataConnectionConfig"; //$NON-NLS-1$
    }
}

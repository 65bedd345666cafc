package com.evtenia.ga.ui.admin.services.config.ftp;

import com.evtenia.commons.StringUtilities;
import com.evtenia.dpa.Message;
import com.evtenia.dpa.ValidationException;
import com.evtenia.dpa.util.SystemInfo;
import com.evtenia.ga.core.domain.DomainAPI;
import com.evtenia.ga.data.db.domain.DomainVO;
import com.evtenia.ga.ui.admin.AdminClientUIUtilities;
import com.evtenia.ga.ui.admin.services.config.ServerComponent;
import com.evtenia.ga.ui.admin.services.config.ServerConfigUtils;
import com.evtenia.ga.ui.admin.services.config.ServiceConfigMessages;
import com.evtenia.ga.ui.core.UIUtilities;
import com.evtenia.ga.ui.core.comparator.DomainNameComparator;

import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import javax.faces.model.SelectItem;

import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/**
 * One listener of an FTP or FTPS server configuration, backed by a listener element. Its
 * attributes are the ones the FTP services read (name, port, localAddress, idleTimeout, forceSSL,
 * domain, encoding); its children are the data connection and, when present, the SSL settings.
 */
public class GFTPListener implements ServerComponent
{
    /**
     * Listener elements are matched by this tag name, both under the server and when a new one is
     * created.
     */
    public static final String TAG_NAME = "listener"; //$NON-NLS-1$

    public static final String LABEL = "Listener"; //$NON-NLS-1$

    private Element listenerElement = null;
    private String name = null;
    private String port = null;
    private String localAddress = null;
    private String idleTimeout = null;
    private String forceSSL = null;
    private String domain = null;
    private String encoding = null;
    private List<SelectItem> localAddresses = null;
    private List<SelectItem> domains = null;
    private ServerComponent parent = null;

    /**
     * Fields are filled from the element at once, so the form starts with the stored values.
     */
    public GFTPListener(ServerComponent parent, Element listenerElement)
    {
        // The parent must hold listenerElement as a child, since delete removes the element from
        // the parent's element.
        this.parent = parent;
        this.listenerElement = listenerElement;
        // Fields are read before any getter runs, so the form never starts with nulls unless the
        // element is null.
        loadConfig();
    }

    /**
     * New wrappers on every call: the data connection elements, then the ssl elements.
     */
    public List<ServerComponent> getChildren()
    {
        // The wrappers keep their own field values until update writes them, so a list from an
        // earlier call won't see edits made through this one.
        List<ServerComponent> children = new ArrayList<ServerComponent>(2);
        NodeList nl = listenerElement.getElementsByTagName(GFTPDataConnection.TAG_NAME);
        for (int t = 0; t < nl.getLength(); t++)
            children.add(new GFTPDataConnection(this, (Element) nl.item(t)));
        nl = listenerElement.getElementsByTagName(GFTPSsl.TAG_NAME);
        for (int t = 0; t < nl.getLength(); t++)
            children.add(new GFTPSsl(this, (Element) nl.item(t)));
        return children;
    }

    public String getDisplayString()
    {
        // With a name "ftp1" this gives the localized label, then ": ftp1"; an empty name gives
        // the label alone.
        String label = ServiceConfigMessages.getUIString("label.listener", //$NON-NLS-1$
                AdminClientUIUtilities.getCurrentLanguage());
        if (!StringUtilities.isEmpty(name))
            return label + ": " + name; //$NON-NLS-1$
        return label;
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
        return listenerElement;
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

    /**
     * Seconds; empty means the service default (300).
     */
    public String getIdleTimeout()
    {
        return idleTimeout;
    }

    public void setIdleTimeout(String idleTimeout)
    {
        this.idleTimeout = idleTimeout;
    }

    /**
     * "true" when the control connection must be secured with AUTH TLS/SSL.
     */
    public String getForceSSL()
    {
        return forceSSL;
    }

    public void setForceSSL(String forceSSL)
    {
        this.forceSSL = forceSSL;
    }

    public String getDomain()
    {
        return domain;
    }

    public void setDomain(String domain)
    {
        this.domain = domain;
    }

    public String getEncoding()
    {
        return encoding;
    }

    public void setEncoding(String encoding)
    {
        this.encoding = encoding;
    }

    public void update()
    {
        // All seven attributes are written on every call, whether or not the field changed.
        ServerConfigUtils.updateAttribute(listenerElement, "name", name); //$NON-NLS-1$
        ServerConfigUtils.updateAttribute(listenerElement, "port", port); //$NON-NLS-1$
        ServerConfigUtils.updateAttribute(listenerElement, "localAddress", localAddress); //$NON-NLS-1$
        ServerConfigUtils.updateAttribute(listenerElement, "idleTimeout", idleTimeout); //$NON-NLS-1$
        ServerConfigUtils.updateAttribute(listenerElement, "forceSSL", forceSSL); //$NON-NLS-1$
        ServerConfigUtils.updateAttribute(listenerElement, "domain", domain); //$NON-NLS-1$
        ServerConfigUtils.updateAttribute(listenerElement, "encoding", encoding); //$NON-NLS-1$
    }

    /**
     * An absent attribute reads back as an empty string from the DOM.
     */
    public void loadConfig()
    {
        // With no element the fields keep their current values.
        if (listenerElement == null)
            return;
        name = listenerElement.getAttribute("name"); //$NON-NLS-1$
        port = listenerElement.getAttribute("port"); //$NON-NLS-1$
        localAddress = listenerElement.getAttribute("localAddress"); //$NON-NLS-1$
        idleTimeout = listenerElement.getAttribute("idleTimeout"); //$NON-NLS-1$
        forceSSL = listenerElement.getAttribute("forceSSL"); //$NON-NLS-1$
        domain = listenerElement.getAttribute("domain"); //$NON-NLS-1$
        encoding = listenerElement.getAttribute("encoding"); //$NON-NLS-1$
    }

    public void delete()
    {
        // removeChild throws a DOMException if the listener element is not a child of the parent's
        // element.
        parent.getElement().removeChild(listenerElement);
    }

    /**
     * A deep validation checks the children; a shallow one lets the server check all listeners
     * together, since names and port/address pairs must be unique among them.
     */
    public void validate(boolean deep) throws ValidationException
    {
        // Messages from every child are gathered before throwing, so one exception reports all of
        // them.
        List<Message> messages = new ArrayList<Message>();
        if (deep)
        {
            for (ServerComponent child : getChildren())
            {
                try
                {
                    child.validate(deep);
                }
                catch (ValidationException e)
                {
                    messages.addAll(e.getMessages());
                }
            }
        }
        else
            messages.addAll(getParent().validateChildren(null, false));
        if (messages.size() > 0)
            throw new ValidationException(messages);
    }

    /**
     * The cast fails if the parent given to the constructor is not a GFTPServer.
     */
    public GFTPServer getParent()
    {
        return (GFTPServer) parent;
    }

    public boolean isDeleteAllowed()
    {
        return !SystemInfo.isRestrictedMode();
    }

    /**
     * A listener takes one ssl element (explicit TLS on the FTP service).
     */
    public boolean isAddAllowed()
    {
        // Must agree with the check in createChild; otherwise the add link would be offered and
        // then refused.
        return !SystemInfo.isRestrictedMode() && listenerElement.getElementsByTagName(GFTPSsl.TAG_NAME).getLength() == 0;
    }

    public String getAddLabel()
    {
        return null;
    }

    /**
     * Adds the ssl element; only one is allowed, a second attempt reports an error and returns
     * null.
     */
    public ServerComponent createChild()
    {
        if (listenerElement.getElementsByTagName(GFTPSsl.TAG_NAME).getLength() > 0)
        {
            UIUtilities.addError(MessageFormat.format(ServiceConfigMessages.getUIString("error.elementAlreadyExists", //$NON-NLS-1$
                    AdminClientUIUtilities.getCurrentLanguage()), GFTPSsl.TAG_NAME));
            return null;
        }
        // The element is appended last and starts without attributes.
        Element element = listenerElement.getOwnerDocument().createElement(GFTPSsl.TAG_NAME);
        listenerElement.appendChild(element);
        return new GFTPSsl(this, element);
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
        // The cache lives as long as this object, so addresses that appear later are not offered
        // until a new wrapper is built.
        if (localAddresses == null)
        {
            localAddresses = new ArrayList<SelectItem>();
            for (String address : ServerConfigUtils.getAvailableLocalAddresses())
                localAddresses.add(new SelectItem(address, address));
        }
        return localAddresses;
    }

    /**
     * Built once and cached, sorted by domain name.
     */
    public List<SelectItem> getDomains()
    {
        if (domains == null)
        {
            // The list from DomainAPI is sorted in place; each item uses the domain name as both
            // value and label.
            List<DomainVO> list = DomainAPI.getDomains();
            Collections.sort(list, new DomainNameComparator());
            domains = new ArrayList<SelectItem>();
            for (DomainVO vo : list)
                domains.add(new SelectItem(vo.getName(), vo.getName()));
        }
        return domains;
    }

    /**
     * In restricted mode port, local address and domain are hidden, and listeners can't be deleted
     * or get an ssl element.
     */
    public boolean isPortRendered()
    {
        return !SystemInfo.isRestrictedMode();
    }

    public boolean isLocalAddressRendered()
    {
        return !SystemInfo.isRestrictedMode();
    }

    public boolean isDomainRendered()
    {
        return !SystemInfo.isRestrictedMode();
    }

    public String getComponentType()
    {
        return "gftpListenerConfig"; //$NON-NLS-1$
    }
}

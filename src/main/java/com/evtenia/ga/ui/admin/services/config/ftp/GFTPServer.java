/*
 * Edits the top-level FTP server settings stored in a "server" DOM element and acts as the root of
 * the FTP configuration tree, so getParent returns null and delete does nothing. loadConfig reads
 * the numeric limits as strings, converting the login failure delay from milliseconds to seconds,
 * and reads the welcome and quit texts from a nested messages element. update reverses this and
 * rebuilds the messages element each time. Each "listener" descendant becomes a GFTPListener
 * child; createChild appends a new listener skeleton, and validate demands at least one listener
 * and checks that their names and port and address pairs are unique.
 */
package com.evtenia.ga.ui.admin.services.config.ftp;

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

public class GFTPServer implements ServerComponent
{
    public static final String TAG_NAME = "server";
    
    public static final String LABEL = "Server";
    
    /**
     * The DOM node that loadConfig reads and update writes; setServerElement replaces it without
     * reloading the fields.
     */
    private Element serverElement = null;

    private String maxLogins = null;
    
    /**
     * Held in seconds for the page, while the attribute stores milliseconds.
     */
    private String loginFailureDelay = null;
    
    private String maxLoginFailures = null;
    
    private String maxThreads = null;

    private String welcomeMessage = null;
    
    private String quitMessage = null;
    
    /**
     * Used only in the display string, and only when clustering is enabled.
     */
    private String serverName = null;

    public GFTPServer(Element serverElement, String serverName)
    {
        this.serverElement = serverElement;
        this.serverName = serverName;
        // Fields are filled from the element here, so the page starts with the stored values.
        loadConfig();
    }
    
    /**
     * 
     * @see com.evtenia.ga.ui.admin.services.config.ServerComponent#getTagName()
     */
    public String getTagName()
    {
        return TAG_NAME;
    }

    /**
     * 
     * @see com.evtenia.ga.ui.admin.services.config.ServerComponent#getLabel()
     */
    public String getLabel()
    {
        return LABEL;
    }

    /**
     * 
     * @see com.evtenia.ga.ui.admin.services.config.ServerComponent#getDisplayString()
     */
    public String getDisplayString()
    {
        String s = ServiceConfigMessages.getUIString("label.server",
                AdminClientUIUtilities.getCurrentLanguage());
         
        // In a cluster the name tells servers apart, e.g. the label followed by ": node1".
        if (SystemInfo.isClusterEnabled())
            s += ": " + serverName;
        return s;
    }

    /**
     * 
     * @see com.evtenia.ga.ui.admin.services.config.ServerComponent#getElement()
     */
    public Element getElement()
    {
        return serverElement;
    }

    /**
     * 
     * @see com.evtenia.ga.ui.admin.services.config.ServerComponent#isDeleteAllowed()
     */
    public boolean isDeleteAllowed()
    {
        return false;
    }

    /**
     * 
     * @see com.evtenia.ga.ui.admin.services.config.ServerComponent#isAddAllowed()
     */
    public boolean isAddAllowed()
    {
        // Adding listeners is blocked in restricted mode and allowed otherwise.
        if (SystemInfo.isRestrictedMode())
            return false;
        return true;
    }

    /**
     * 
     * @see com.evtenia.ga.ui.admin.services.config.ServerComponent#getAddLabel()
     */
    public String getAddLabel()
    {
        return ServiceConfigMessages.getUIString("linkAddConnector",
                AdminClientUIUtilities.getCurrentLanguage());
    }

    /**
     * @param serverElement the serverElement to set
     */
    public void setServerElement(Element serverElement)
    {
        this.serverElement = serverElement;
    }

    /**
     * @param maxLogins the maxLogins to set
     */
    public void setMaxLogins(String maxLogins)
    {
        this.maxLogins = maxLogins;
    }

    /**
     * @return the maxLogins
     */
    public String getMaxLogins()
    {
        return maxLogins;
    }

    /**
     * @param loginFailureDelay the loginFailureDelay to set
     */
    public void setLoginFailureDelay(String loginFailureDelay)
    {
        this.loginFailureDelay = loginFailureDelay;
    }

    /**
     * @return the loginFailureDelay
     */
    public String getLoginFailureDelay()
    {
        return loginFailureDelay;
    }

    /**
     * @param maxLoginFailures the maxLoginFailures to set
     */
    public void setMaxLoginFailures(String maxLoginFailures)
    {
        this.maxLoginFailures = maxLoginFailures;
    }

    /**
     * @return the maxLoginFailures
     */
    public String getMaxLoginFailures()
    {
        return maxLoginFailures;
    }

    /**
     * @return the maxThreads
     */
    public String getMaxThreads()
    {
        return maxThreads;
    }

    /**
     * @param maxThreads the maxThreads to set
     */
    public void setMaxThreads(String maxThreads)
    {
        this.maxThreads = maxThreads;
    }

    /**
     * @return the welcomeMessage
     */
    public String getWelcomeMessage()
    {
        return welcomeMessage;
    }
    
    public void setWelcomeMessage(String welcomeMessage)
    {
        this.welcomeMessage = welcomeMessage;
    }

    /**
     * @return the quitMessage
     */
    public String getQuitMessage()
    {
        return quitMessage;
    }

    public void setQuitMessage(String quitMessage)
    {
        this.quitMessage = quitMessage;
    }

    /**
     * @see com.evtenia.ga.ui.admin.services.config.ServerComponent#update()
     */
    public void update()
    {
        // Empty or unchanged values are passed straight to the helper; only the delay is
        // converted.
        ServerConfigUtils.updateAttribute(serverElement, 
                "maxLogins", maxLogins);
        String s = null;
        
        //Delay is shown in seconds but stored in milliseconds
        if (!StringUtilities.isEmpty(loginFailureDelay))
            s = String.valueOf(Integer.parseInt(loginFailureDelay) * 1000); 

        ServerConfigUtils.updateAttribute(serverElement, 
                "loginFailureDelay", s);
        ServerConfigUtils.updateAttribute(serverElement, 
                "maxLoginFailures", maxLoginFailures);
        ServerConfigUtils.updateAttribute(serverElement,    
                "maxThreads", maxThreads);
        
        Document doc = serverElement.getOwnerDocument();
        
        // A fresh messages element is built on each update, so both message types are always
        // written, even when empty.
        Element messages = doc.createElement("messages");
        
        Element welcome = doc.createElement("message");
        welcome.setAttribute("type", "welcome");
        
        Element quit = doc.createElement("message");
        quit.setAttribute("type", "quit");

        // CDATA keeps the message text as entered, and the normalizer drops carriage returns and
        // turns a null message into an empty string.
        welcome.appendChild(doc.createCDATASection(getNormalizeMessage(welcomeMessage)));
        quit.appendChild(doc.createCDATASection(getNormalizeMessage(quitMessage)));
        
        messages.appendChild(welcome);
        messages.appendChild(quit);
        
        // getElementsByTagName searches all descendants, so the first match in document order is
        // the one replaced.
        NodeList tmp =
            serverElement.getElementsByTagName("messages");

        // With no messages element yet, the new one is appended; otherwise the first is replaced,
        // so repeated updates do not pile up copies.
        if ((tmp == null) || (tmp.getLength() == 0))
            serverElement.appendChild(messages);
        else
            serverElement.replaceChild(messages, tmp.item(0));

    }
    
    /*
     * Eliminate \r from message
     */
    private static String getNormalizeMessage(String message)
    {
        // Every '\r' is dropped and '\n' is kept, e.g. "Hi\r\nBye" becomes "Hi\nBye"; null yields
        // "".
        if (message != null)
        {
            int len = message.length();
            StringBuilder sb = new StringBuilder(len);
            char x;
            
            for (int t = 0;t < len;t++)
            {
                x = message.charAt(t);
                
                if ((int)x != (int)'\r')
                    sb.append(x);
            }
            message = sb.toString();
        }
        else
            message = "";
        return message;
    }
    
    /**
     * 
     * @see com.evtenia.ga.ui.admin.services.config.ServerComponent#loadConfig()
     */
    public void loadConfig()
    {
        if (serverElement == null)
            return;
        
        // DOM getAttribute returns an empty string for a missing attribute, so these fields are
        // never null after loading.
        maxLogins = serverElement.getAttribute("maxLogins");
        
        String s = serverElement.getAttribute("loginFailureDelay");
        
        // Milliseconds to whole seconds with integer division, e.g. "2500" becomes "2"; an empty
        // attribute leaves the field unchanged.
        if (!StringUtilities.isEmpty(s))
            loginFailureDelay = String.valueOf(Integer.parseInt(s) / 1000); 
        
        maxLoginFailures = serverElement.getAttribute("maxLoginFailures");
        maxThreads = serverElement.getAttribute("maxThreads");
        loadMessages();
    }

    private void loadMessages()
    {
        NodeList nl = serverElement.getElementsByTagName(
                "messages");
        
        // Without a messages element the welcome and quit fields keep their current values.
        if ((nl == null) || (nl.getLength() == 0))
            return;
        
        // Only message elements under the first messages element are read.
        nl = ((Element)nl.item(0)).getElementsByTagName(
                "message");
        
        if ((nl == null) || (nl.getLength() == 0))
            return;
        
        Element e = null;
        int len = nl.getLength();
        String type = null, message = null;
        
        for (int t = 0;t < len;t++)
        {
            e = (Element)nl.item(t);
            type = e.getAttribute("type");
            
            // Entries with no type are skipped, and types other than welcome or quit are ignored;
            // a later entry of the same type overwrites an earlier one.
            if (!StringUtilities.isEmpty(type))
            {
                // getTextContent joins all text and CDATA inside the element into one string.
                message = e.getTextContent();
                
                if ("welcome".equals(type))
                    welcomeMessage = message;
                else
                    if ("quit".equals(type))
                        quitMessage = message;
            }
        }
    }
    
    /**
     * 
     * @see com.evtenia.ga.ui.admin.services.config.ServerComponent#getChildren()
     */
    public List<ServerComponent> getChildren()
    {
        // New GFTPListener wrappers are created on every call, one per listener element in
        // document order.
        List<ServerComponent> list = new ArrayList<ServerComponent>(1);
        NodeList nl = serverElement.getElementsByTagName(
               "listener");
        
        int len = nl.getLength();
        
        for (int t = 0;t < len;t++)
            list.add(new GFTPListener(this, (Element)nl.item(t)));
        return list;
    }
    
    /**
     * 
     * @see com.evtenia.ga.ui.admin.services.config.ServerComponent#createChild()
     */
    public ServerComponent createChild()
    {
        // Builds a listener holding a dataConnection with empty active and passive elements,
        // appended as the last child of the server element.
        Document doc = serverElement.getOwnerDocument();
        Element listener = doc.createElement("listener");
        serverElement.appendChild(listener);
        //DataConnection
        Element data = doc.createElement("dataConnection");
        listener.appendChild(data);
        //Active
        Element active = doc.createElement("active");
        //Passive
        Element passive = doc.createElement("passive");
        
        data.appendChild(active);
        data.appendChild(passive);
        
        //Only service type 4 gets an ssl element
        if (ServerConfigUtils.getServiceType() == 4)
            listener.appendChild(doc.createElement("ssl"));
        
        return new GFTPListener(this, listener);
    }
    
    /**
     * 
     * @see com.evtenia.ga.ui.admin.services.config.ServerComponent#createChildAsFirstSibling()
     */
    public boolean createChildAsFirstSibling()
    {
        return false;
    }
    
    /**
     * 
     * @see com.evtenia.ga.ui.admin.services.config.ServerComponent#validate(boolean)
     */
    public void validate(boolean recursive) throws ValidationException
    {
        List<Message> messages = new ArrayList<Message>();
    
        List<ServerComponent> list = getChildren();
        
        // A server with no listener is an error; the message names the server and listener tags.
        if (list.size() < 1)
        {
            String label = ServiceConfigMessages.getUIString("error.tooFewSubelements",
                    AdminClientUIUtilities.getCurrentLanguage());
            label = MessageFormat.format(label, TAG_NAME, "listener");
            messages.add(new Message(Message.Severity.ERROR, label));
        }
        //Validate listener
        List<Message> tmp = validateChildren(list, recursive);
        
        if (tmp != null)
            messages.addAll(tmp);    
        
        // Throws one exception carrying every message collected from the count, child and
        // uniqueness checks.
        if (messages.size() > 0)
            throw new ValidationException(messages);
    }
    
    /**
     * A null list is replaced by fresh children from the element. Every entry is cast to
     * GFTPListener.
     */
    protected List<Message> validateChildren(List<ServerComponent> list, boolean recursive)
    {
        List<Message> messages = new ArrayList<Message>();
        
        if (list == null)
            list = getChildren();
        
        int t = 0, size = list.size();
    
        // Parallel arrays: index t holds the port, local address and name of the t-th listener.
        String ports[] = new String[size],
               addrs[] = new String[size],
               names[] = new String[size];
        
        for (ServerComponent cp : list)
        {
            try
            {
               // Each child validates itself only when recursive is true; the port, address and
               // name are read only if that check did not throw.
               if (recursive)
                  cp.validate(recursive);
               ports[t] = ((GFTPListener)cp).getPort();
               addrs[t] = ((GFTPListener)cp).getLocalAddress();
               names[t] = ((GFTPListener)cp).getName();
            }
            catch(ValidationException ve)
            {
                messages.addAll(ve.getMessages());
            }
            // t advances even after a failure, so indexes stay aligned and a failed listener
            // leaves nulls in its slots.
            t++;
        }
        //Validate unique name among listener
        messages.addAll(ServerConfigUtils.validateUniqueness("listener", 
                "name", names, AdminClientUIUtilities.getCurrentLanguage()));

        // Checks the port values together with the local addresses across all listeners.
        messages.addAll(ServerConfigUtils.validatePortAndAddressUniqueness(
                "listener", "port", ports, 
                "localAddress", addrs,
                    AdminClientUIUtilities.getCurrentLanguage()));
        return messages;
    }
    
    /**
     * 
     * @see com.evtenia.ga.ui.admin.services.config.ServerComponent#getParent()
     */
    public ServerComponent getParent()
    {
        // The server is the root of this tree, so it has no parent.
        return null;
    }

    /**
     * 
     * @see com.evtenia.ga.ui.admin.services.config.ServerComponent#delete()
     */
    public void delete()
    {}

    /**
     * @see com.evtenia.ga.ui.admin.services.config.ServerComponent#getComponentType()
     */
    public String getComponentType()
    {
        return "gftpServerConfig";
    }
}

/*
 * Edits the passive-mode settings of an FTP data connection, held as attributes of a DOM element.
 * The constructor calls loadConfig, which copies the localAddress, externalAddress, validateIP and
 * ports attributes into string fields. UI setters then edit those fields, and update writes them
 * back to the same element. The component has no children, cannot be added or deleted through the
 * tree flags, and hides its address and port fields in restricted mode.
 */
package com.evtenia.ga.ui.admin.services.config.ftp;

import com.evtenia.dpa.Message;
import com.evtenia.dpa.ValidationException;
import com.evtenia.dpa.util.SystemInfo;
import com.evtenia.ga.ui.admin.AdminClientUIUtilities;
import com.evtenia.ga.ui.admin.services.config.ServerComponent;
import com.evtenia.ga.ui.admin.services.config.ServerConfigUtils;
import com.evtenia.ga.ui.admin.services.config.ServiceConfigMessages;

import java.util.ArrayList;
import java.util.List;

import javax.faces.model.SelectItem;

import org.w3c.dom.Element;

public class GFTPPassive implements ServerComponent
{
    public static final String TAG_NAME = "passive";

    public static final String LABEL = "Passive";
    
    /**
     * The DOM node that loadConfig reads from and update writes to; setPassiveElement swaps it
     * without reloading the fields.
     */
    private Element passiveElement = null;
    
    private String localAddress = null;
    
    private String externalAddress = null;

    private String validateIP = null;
    
    /**
     * Choices for the local address field, built on the first getLocalAddresses call and then
     * reused for the life of this object.
     */
    private List<SelectItem> localAddresses = null;
    
    private String ports = null;
    
    /**
     * The component this one hangs under; delete removes our element from its element.
     */
    private ServerComponent parent = null;
    
    public GFTPPassive(ServerComponent parent, Element passiveElement)
    {
        this.passiveElement = passiveElement;
        this.parent = parent;
        // Fields are filled here, so the getters return the stored values from the start.
        loadConfig();
    }
    
    public List<ServerComponent> getChildren() 
    {
        return new ArrayList<ServerComponent>();
    }

    public String getDisplayString() 
    {
        return ServiceConfigMessages.getUIString("label.passive",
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
    
    /**
     * @param passiveElement the passiveElement to set
     */
    public void setPassiveElement(Element passiveElement)
    {
        this.passiveElement = passiveElement;
    }

    /**
     * @see com.evtenia.ga.ui.admin.services.config.ServerComponent#getElement()
     */
    public Element getElement()
    {
        return passiveElement;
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
    
    public void setLocalAddress(String localAddress)
    {
        this.localAddress = localAddress;
    }
    
    public String getLocalAddress()
    {
        return localAddress;
    }

    public void setExternalAddress(String externalAddress)
    {
        this.externalAddress = externalAddress;
    }
    
    public String getExternalAddress()
    {
        return externalAddress;
    }

    public void setPorts(String ports)
    {
        this.ports = ports;
    }
    
    public String getPorts()
    {
        return ports;
    }
    
    /**
     * @param validateIP the validateIP to set
     */
    public void setValidateIP(String validateIP)
    {
        this.validateIP = validateIP;
    }

    /**
     * @return the validateIP
     */
    public String getValidateIP()
    {
        return validateIP;
    }
    
    public void validate(boolean recursive) throws ValidationException
    {
        // Messages gathered from children; with no children here this stays empty, so validate
        // never throws.
        List<Message> messages = new ArrayList<Message>();
        
        if (recursive)
        {
            for (ServerComponent component : getChildren())
            {
                try
                {
                    component.validate(recursive);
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

    public void update()
    {
        ServerConfigUtils.updateAttribute(passiveElement, 
                "localAddress", localAddress);
        ServerConfigUtils.updateAttribute(passiveElement,
                "externalAddress", externalAddress);
        ServerConfigUtils.updateAttribute(passiveElement,
                "validateIP", validateIP);

        // ports must be non-null here; line breaks from a multi-line text field are dropped before
        // storing, so "2000,\r\n2001" is written as "2000,2001".
        String ports2write = ports.replaceAll("\n", "");
        ports2write = ports2write.replaceAll("\r", "");  
        
        ServerConfigUtils.updateAttribute(passiveElement,
                "ports", ports2write);
    }

    public void loadConfig()
    {
        // With no element the fields keep their current values, which are null after construction.
        if (passiveElement == null)
            return;
        
        // DOM getAttribute returns an empty string, not null, for a missing attribute, so the
        // fields are never null after this runs.
        localAddress = passiveElement.getAttribute("localAddress");
        externalAddress = passiveElement.getAttribute("externalAddress");
        validateIP = passiveElement.getAttribute("validateIP");
        ports = passiveElement.getAttribute("ports");    
    }

    public GFTPDataConnection getParent()
    {
        // The parent passed to the constructor must be a GFTPDataConnection, or this cast throws
        // ClassCastException.
        return (GFTPDataConnection)parent;
    }
    
    public void delete()
    {
        // Our element must be a direct child of the parent's element for removeChild to succeed.
        parent.getElement().removeChild(passiveElement);
    }

    public ServerComponent createChild()
    {
        return null;
    }

    public boolean createChildAsFirstSibling()
    {
        return false;
    }
    
    public List<SelectItem> getLocalAddresses()
    {
        if (localAddresses == null)
        {
            // The address list is asked for only once per object, since later calls return the
            // cached list.
            List<String> addresses = ServerConfigUtils.getAvailableLocalAddresses();
            
            localAddresses = new ArrayList<SelectItem>();

            for (String address : addresses) 
                localAddresses.add(new SelectItem(address, address));
        }
        return localAddresses;
    }
    
    public boolean isPortsRendered()
    {
       // All three render flags depend only on restricted mode, so these fields are shown or
       // hidden together.
       return !SystemInfo.isRestrictedMode();
    }

    public boolean isLocalAddressRendered()
    {
        return !SystemInfo.isRestrictedMode();
    }

    public boolean isExternalAddressRendered()
    {
        return !SystemInfo.isRestrictedMode();
    }

    /**
     * @see com.evtenia.ga.ui.admin.services.config.ServerComponent#getComponentType()
     */
    public String getComponentType()
    {
        return "gftpPassiveConfig";
    }

}

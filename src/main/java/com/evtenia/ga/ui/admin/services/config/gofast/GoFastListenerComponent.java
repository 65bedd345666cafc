/*
 * Edits one listener element of a GoFast server configuration held in a DOM tree, keeping its
 * name, control port, local address and domain as string fields. The constructor copies the
 * element's attributes into the fields through loadConfig, the UI changes the fields through the
 * setters, and update writes them back. Within this class, loadConfig and update are the only
 * paths between the fields and the DOM. Each ssl element below the listener becomes a
 * GoFastSslComponent child. Validation either descends into those children or hands off to the
 * owning GoFastServerComponent, which checks all sibling listeners together.
 */
package com.evtenia.ga.ui.admin.services.config.gofast;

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
 * 	Pojo bean used to edit listener parameters.
 *  
 */
public class GoFastListenerComponent implements ServerComponent {

	public static final String TAG_NAME	= "listener"; //$NON-NLS-1$

	/**
	 * The DOM element this component reads from and writes to; delete detaches it from the
	 * parent's element.
	 */
	private Element					listenerElement	= null;
	private String					name			= null;
	private String					controlPort		= null;
	private String					localAddress	= null;
	/**
	 * Filled on first use and cached; see getLocalAddresses.
	 */
	private List<SelectItem>		localAddresses	= null;
	private String					domain			= null;
	private List<SelectItem>		domains			= null;
	/**
	 * Owning server component; getParent casts it to GoFastServerComponent, so any other
	 * ServerComponent type here makes getParent and non-deep validate throw ClassCastException.
	 */
	private ServerComponent			parent			= null;

	public GoFastListenerComponent(ServerComponent parent, Element listenerElement) {
		this.listenerElement = listenerElement;
		this.parent = parent;
		loadConfig();
	}
	
	public List<ServerComponent> getChildren() {

		List<ServerComponent> children = new ArrayList<ServerComponent>(1);
		// getElementsByTagName matches descendants at any depth, not only direct children, and a
		// new GoFastSslComponent is built for each match on every call.
		NodeList subelements = listenerElement.getElementsByTagName("ssl"); //$NON-NLS-1$
			
		for (int i = 0; i < subelements.getLength(); i++)
			children.add(new GoFastSslComponent(this, (Element) subelements.item(i)));
				
		return children;
	}
	
	public String getDisplayString() {
		
		String listenerDisplay = ServiceConfigMessages.getUIString("label.listener", AdminClientUIUtilities.getCurrentLanguage()); //$NON-NLS-1$
		
		// With name "main" this gives the localized listener label followed by ": main"; an empty
		// or absent name attribute leaves just the label.
		if (!StringUtilities.isEmpty(name))
			return listenerDisplay + ": " + name; //$NON-NLS-1$
		else
			return listenerDisplay;
	}		
	
	public String getTagName() {
		return TAG_NAME;
	}
	
	public String getLabel() {
		return ServiceConfigMessages.getUIString("label.component.gofast.listener", AdminClientUIUtilities.getCurrentLanguage());
	}
	

	public Element getElement() {
		return listenerElement;
	}
	
	/**
	 * Listeners cannot be removed while the system runs in restricted mode.
	 */
	public boolean isDeleteAllowed() {

		if (SystemInfo.isRestrictedMode() == true)
			return false;
		else
			return true;
	}
	
	public boolean isAddAllowed() {
		return false;
	}

	public String getAddLabel() {
		return null;
	}
	
	public void setName(String name) {
		this.name = name;
	}

	public String getName() {
		return name;
	}

	public void setControlPort(String controlPort) {
		this.controlPort = controlPort;
	}

	public String getControlPort() {
		return controlPort;
	}

	public void setLocalAddress(String localAddress) {
		this.localAddress = localAddress;
	}
	
	public String getLocalAddress() {
		return localAddress;
	}
	
	public String getDomain() {
		return domain;
	}
	
	public void setDomain(String domain) {
		this.domain = domain;
	}
	
	/**
	 * Pushes the field values into the element's attributes; until this runs, setter edits are
	 * invisible to the DOM and to any new component built from the same element.
	 */
	public void update() {
		
		ServerConfigUtils.updateAttribute(listenerElement, "name", name); //$NON-NLS-1$
		ServerConfigUtils.updateAttribute(listenerElement, "controlPort", controlPort); //$NON-NLS-1$
		ServerConfigUtils.updateAttribute(listenerElement, "localAddress", localAddress); //$NON-NLS-1$
		ServerConfigUtils.updateAttribute(listenerElement, "domain", domain); //$NON-NLS-1$
		
	}

	public void loadConfig() {
		
		if (listenerElement == null)
			return;
			
		// getAttribute returns an empty string, not null, for an absent attribute, so after
		// loading from an element these fields are never null.
		name = listenerElement.getAttribute("name"); //$NON-NLS-1$
		controlPort = listenerElement.getAttribute("controlPort"); //$NON-NLS-1$
		localAddress = listenerElement.getAttribute("localAddress"); //$NON-NLS-1$
		domain = listenerElement.getAttribute("domain"); //$NON-NLS-1$
	}	

	public void delete() {
		// removeChild requires the element to be a direct child of the parent's element, otherwise
		// the DOM raises an exception.
		parent.getElement().removeChild(listenerElement);
	}

	public void validate(boolean deep)
	  throws ValidationException {
	  
		List<Message> messages = new ArrayList<Message>();
		
		// On a deep validation, validate each sub-component; otherwise let the parent
		// validate all of its listeners together
		if (deep == true) {
			
			for (ServerComponent subcomp : this.getChildren()) {
				try {
					subcomp.validate(deep);
				} catch (ValidationException ex) {
					messages.addAll(ex.getMessages());
				}
			}
		} else {
			// The parent rebuilds its listener components from the DOM, so this check sees
			// attribute values as last written by update rather than this instance's unsaved
			// fields, and it also reports problems in sibling listeners.
			messages.addAll(this.getParent().validateChildren(null, false));
		}			
	  
		// Messages from all children or siblings are gathered first and raised in one exception
		// rather than stopping at the first failure.
		if (messages.size() > 0)
			throw new ValidationException(messages);		
		
	}
	
	public List<SelectItem> getLocalAddresses() {
		
		// Built once per instance on first request and then reused, so addresses that appear later
		// are not offered by this component.
		if (this.localAddresses == null) {
			List<String> addresses = ServerConfigUtils.getAvailableLocalAddresses();
			
			this.localAddresses = new ArrayList<SelectItem>();
			
			for (String addr : addresses) {
				localAddresses.add(new SelectItem(addr, addr));
			}					 
		}
		
		return this.localAddresses;
	}	
	
	public List<SelectItem> getDomains() {
		
		if (this.domains == null) {
			List<DomainVO> domains = DomainAPI.getDomains();
			DomainNameComparator comparator = new DomainNameComparator();
			
			// Sorts the list returned by DomainAPI in place by name before the select items are
			// built, and each item uses the domain name as both value and label.
			Collections.sort(domains, comparator);
			
			this.domains = new ArrayList<SelectItem>();
			
			for (DomainVO domain : domains) {
				
				this.domains.add(new SelectItem(domain.getName(), domain.getName()));
			}					 
		}
		
		return this.domains;
	}
	
	public GoFastServerComponent getParent() {
		return (GoFastServerComponent)parent;
	}
	
	public ServerComponent createChild() {

		NodeList existingSubelements = listenerElement.getElementsByTagName("ssl"); //$NON-NLS-1$
		
		// A listener may hold only one ssl element; a second request posts a localized error to
		// the UI and returns null, so callers must handle a null child.
		if (existingSubelements.getLength() > 0) {
			
			String msg = MessageFormat.format(ServiceConfigMessages.getUIString("error.elementAlreadyExists", AdminClientUIUtilities.getCurrentLanguage()), "ssl"); //$NON-NLS-1$ //$NON-NLS-2$
			UIUtilities.addError(msg);
			return null;
		}		
				
		// The new element starts with no attributes and is appended after any existing children.
		Element element = listenerElement.getOwnerDocument().createElement("ssl"); //$NON-NLS-1$
		listenerElement.appendChild(element);
		
		return new GoFastSslComponent(this, element);
	}
	
	public boolean createChildAsFirstSibling() {
		return false;
	}
	
	/**
	 * Port, local address and domain fields are hidden in restricted mode, in line with the ban on
	 * deleting listeners there.
	 */
	public boolean isPortRendered() {
		return (SystemInfo.isRestrictedMode() == false);
	}

	public boolean isLocalAddressRendered() {
		return (SystemInfo.isRestrictedMode() == false);
	}	
	
	public String getComponentType() {
		return "gofastListenerConfig"; //$NON-NLS-1$
	}
	
	public boolean isDomainRendered() {
		return (SystemInfo.isRestrictedMode() == false);
	}					
}

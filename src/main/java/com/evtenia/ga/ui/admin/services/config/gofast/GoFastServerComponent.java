/*
 * Edits the root server element of a GoFast configuration: maximum logins, maximum login failures,
 * transfer threads, login failure delay, session timeout and the UDP data port range, all held as
 * strings. loadConfig copies attributes into fields at construction, setters change the fields,
 * and update writes them back. Listener elements below the server become GoFastListenerComponent
 * children, and createChild adds a new listener together with an empty ssl element. validate
 * requires at least one listener and, through validateChildren, gathers child results and the
 * uniqueness checks on listener names and address/port pairs.
 */
package com.evtenia.ga.ui.admin.services.config.gofast;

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
 *  Pojo bean used to edit GoFast Server general settings
 */

public class GoFastServerComponent implements ServerComponent {

	public static final String TAG_NAME = "server"; //$NON-NLS-1$
	
	private Element 	serverElement			= null;
	private String		maxLoginFailures		= null;
	private String		maxLogins				= null;
	private String		maxTransferThreads		= null;
	private String		loginFailureDelay		= null;
	private String		sessionTimeout			= null;
	private String 		udpDataPortRange		= null;	
	/**
	 * Shown in the display string only when clustering is enabled.
	 */
	private String		serverName				= null;
	
	public GoFastServerComponent(Element serverElement, String serverName) {
		this.serverElement = serverElement;
		this.serverName = serverName;
		loadConfig();
	}
	
	public String getTagName() {
		return TAG_NAME;
	}
	
	public String getLabel() {
		return ServiceConfigMessages.getUIString("label.component.gofast.server", AdminClientUIUtilities.getCurrentLanguage());
	}	

	public String getDisplayString() {
		
		String serverDisplay = ServiceConfigMessages.getUIString("label.server", AdminClientUIUtilities.getCurrentLanguage());
		
		// In a cluster the name tells servers apart, for example the label followed by ": node1";
		// otherwise only the label is shown.
		if (SystemInfo.isClusterEnabled() == true)
			return serverDisplay + ": " + serverName; //$NON-NLS-1$
		else
			return serverDisplay;
	}

	public Element getElement() {
		return serverElement;
	}		
	
	/**
	 * The server element is the root of this component tree and is never removed; delete is a
	 * no-op to match.
	 */
	public boolean isDeleteAllowed() {
		return false;
	}
	
	/**
	 * Adding listeners is blocked in restricted mode.
	 */
	public boolean isAddAllowed() {
		
		if (SystemInfo.isRestrictedMode() == true)
			return false;
		else
			return true;		
	}
	
	public String getAddLabel() {
		return ServiceConfigMessages.getUIString("linkAddConnector", AdminClientUIUtilities.getCurrentLanguage()); //$NON-NLS-1$
	}

	public void setServerElement(Element serverElement) {
		this.serverElement = serverElement;
	}

	public void setSessionTimeout(String sessionTimeout) {
		this.sessionTimeout = sessionTimeout;
	}
	
	public String getSessionTimeout() {
		return this.sessionTimeout;
	}

	/**
	 * This accessor pair exposes the udpDataPortRange attribute under the bean property name
	 * udpDataPort.
	 */
	public String getUdpDataPort() {
		 return udpDataPortRange;
	}
	
	public void setUdpDataPort(String udpDataPortRange) {
		this.udpDataPortRange = udpDataPortRange;
	}
	
	public void setMaxLoginFailures(String maxLoginFailures) {
		this.maxLoginFailures = maxLoginFailures;
	}
	
	public String getMaxLoginFailures() {
		return this.maxLoginFailures;
	}

	public String getMaxLogins() {
		return maxLogins;
	}

	public void setMaxLogins(String maxLogins) {
		this.maxLogins = maxLogins;
	}

	public String getMaxTransferThreads() {
		return maxTransferThreads;
	}
	
	public void setMaxTransferThreads(String maxTransferThreads) {
		this.maxTransferThreads = maxTransferThreads;
	}

	public String getLoginFailureDelay() {
		return loginFailureDelay;
	}

	public void setLoginFailureDelay(String loginFailureDelay) {
		this.loginFailureDelay = loginFailureDelay;
	}	
	
	/**
	 * Each field goes to the attribute of the same name, including udpDataPortRange, which the
	 * bean exposes as udpDataPort.
	 */
	public void update() {
		ServerConfigUtils.updateAttribute(serverElement, "maxLogins", maxLogins); //$NON-NLS-1$	
		ServerConfigUtils.updateAttribute(serverElement, "maxTransferThreads", maxTransferThreads); //$NON-NLS-1$	
		ServerConfigUtils.updateAttribute(serverElement, "loginFailureDelay", loginFailureDelay); //$NON-NLS-1$	
		ServerConfigUtils.updateAttribute(serverElement, "maxLoginFailures", maxLoginFailures); //$NON-NLS-1$	
		ServerConfigUtils.updateAttribute(serverElement, "sessionTimeout", sessionTimeout); //$NON-NLS-1$	
		ServerConfigUtils.updateAttribute(serverElement, "udpDataPortRange", udpDataPortRange); //$NON-NLS-1$	
	}

	public void loadConfig() {
		
		// With a null element all fields stay null rather than becoming empty strings.
		if (serverElement == null)
			return;
			
		sessionTimeout = serverElement.getAttribute("sessionTimeout"); //$NON-NLS-1$		
		this.maxLoginFailures = serverElement.getAttribute("maxLoginFailures"); //$NON-NLS-1$
		maxLogins = serverElement.getAttribute("maxLogins"); //$NON-NLS-1$
		maxTransferThreads = serverElement.getAttribute("maxTransferThreads"); //$NON-NLS-1$
		loginFailureDelay = serverElement.getAttribute("loginFailureDelay"); //$NON-NLS-1$
		udpDataPortRange = serverElement.getAttribute("udpDataPortRange");		 //$NON-NLS-1$
	}			

	public List<ServerComponent> getChildren() {

		List<ServerComponent> children = new ArrayList<ServerComponent>(1);
		// Matches listener elements at any depth below the server, and the components are rebuilt
		// from the DOM on each call, so they reflect attributes written by update, not pending
		// edits held in earlier instances.
		NodeList subelements = serverElement.getElementsByTagName(GoFastListenerComponent.TAG_NAME);
			
		for (int i = 0; i < subelements.getLength(); i++)
			children.add(new GoFastListenerComponent(this, (Element) subelements.item(i)));
				
		return children;
	}
	
	public ServerComponent createChild() {
		
		Document doc = serverElement.getOwnerDocument();
		
		// The listener starts with no attributes, so its name, port, address and domain load as
		// empty strings. Its ssl child is created at the same time, so
		// GoFastListenerComponent.createChild will refuse to add a second one.
		Element reslistener = doc.createElement(GoFastListenerComponent.TAG_NAME);		
		serverElement.appendChild(reslistener);
		
		Element sslElement = doc.createElement("ssl"); //$NON-NLS-1$
		reslistener.appendChild(sslElement);		
		
		return new GoFastListenerComponent(this, reslistener);
	}
	
	public boolean createChildAsFirstSibling() {
		return false;
	}
	
	public void validate(boolean deep)
	  throws ValidationException {
	  
		List<Message> messages = new ArrayList<Message>();
		
		List<ServerComponent> listenerComponents = this.getChildren();
		
		// There must be at least one listener element
		if (listenerComponents.size() < 1) {
			// The message names the server tag and the listener tag.
			String message = MessageFormat.format(ServiceConfigMessages.getUIString("error.tooFewSubelements", AdminClientUIUtilities.getCurrentLanguage()), TAG_NAME, 
			  GoFastListenerComponent.TAG_NAME); //$NON-NLS-1$
			messages.add(new Message(Message.Severity.ERROR, message));
		}
		
		// Child checks run even when the count check has failed, so every problem is reported in
		// the same exception.
		messages.addAll(this.validateChildren(listenerComponents, deep));					
	  
		if (messages.size() > 0)
			throw new ValidationException(messages);		
	}
	
	/**
	 * A listener's non-deep validate calls this with null children, in which case the list is
	 * rebuilt from the DOM. Each child is cast to GoFastListenerComponent, so the list must hold
	 * only listeners. The three arrays are parallel and indexed by list position: with three
	 * listeners, the second listener's name sits in names[1] beside its port and address.
	 */
	@SuppressWarnings("deprecation") //$NON-NLS-1$
	protected List<Message> validateChildren(List<ServerComponent> children, boolean deep) {

		List<Message> 	messages = new ArrayList<Message>();
		
		if (children == null)
			children = this.getChildren();
			
		int i = 0;
		
		int size = children.size();

		String controlPorts[] = new String[size];
		String localAddresses[] = new String[size];
		String names[] = new String[size];
		
		for (ServerComponent component : children) {
			
			// When deep validation of a listener throws, its messages are kept but the getters
			// after validate are skipped, so its array slots stay null; i still advances so later
			// listeners keep their positions.
			try {
				if (deep == true)
					component.validate(deep);
				controlPorts[i] = ((GoFastListenerComponent)component).getControlPort();
				localAddresses[i] = ((GoFastListenerComponent)component).getLocalAddress();
				names[i] = ((GoFastListenerComponent)component).getName();
			} catch (ValidationException e1) {
				messages.addAll(e1.getMessages());
			}
			
			i++;		
		}
		
		// Make sure that the listener names are unique also.
		messages.addAll(ServerConfigUtils.validateUniqueness(GoFastListenerComponent.TAG_NAME, "name", names, AdminClientUIUtilities.getCurrentLanguage())); //$NON-NLS-1$
		
		// Make sure that the address/port combinations are all unique
		messages.addAll(ServerConfigUtils.validatePortAndAddressUniqueness(GoFastListenerComponent.TAG_NAME, "controlPort", controlPorts, 
		  "localAddress", localAddresses, AdminClientUIUtilities.getCurrentLanguage())); //$NON-NLS-1$
		
		// Messages are returned rather than thrown, so validate can merge them with the listener
		// count error, and a listener's non-deep validate can raise them as its own.
		return messages;		
	}		
	
	/**
	 * A null parent marks this as the top of the component tree.
	 */
	public ServerComponent getParent() {
		return null;
	}
	
	public void delete() {
		// Should never be deleting this object.
	}

	public String getComponentType() {
		return "gofastServerConfig"; //$NON-NLS-1$
	}
	
	/**
	 * The UDP port range field is hidden in restricted mode.
	 */
	public boolean isPortRangeRendered() {
		return (SystemInfo.isRestrictedMode() == false);
	}
	
}

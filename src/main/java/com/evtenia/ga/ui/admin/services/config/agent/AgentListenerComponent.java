/*
 * Editable view of one listener element in an agent's server configuration XML. Through
 * loadConfig, the constructor copies the element's name, port and localAddress attributes into
 * fields. Setters change only those fields, so update must be called to write them back into the
 * element, while loadConfig re-reads the element and drops unsaved edits. The component is a leaf:
 * it has no children and cannot add any, and delete detaches its element from the parent
 * component's element.
 */
package com.evtenia.ga.ui.admin.services.config.agent;

import com.evtenia.commons.StringUtilities;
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

public class AgentListenerComponent implements ServerComponent {
	
	public static final String TAG_NAME = "listener";
	private Element listenerElement = null;
	
	private String name = null;
	private String port = null;
	private String localAddress = null;
	private List<SelectItem> localAddresses = null;
	private ServerComponent parent = null;
	
	public AgentListenerComponent(ServerComponent parent, Element listenerElement){
		this.listenerElement = listenerElement;
		this.parent = parent;
		loadConfig();
	}
	
	public List<ServerComponent> getChildren() {
		return new ArrayList<ServerComponent>();
	}
	
	public String getDisplayString(){
		String label = ServiceConfigMessages.getUIString("label.listener", AdminClientUIUtilities.getCurrentLanguage());
		// With a name of main, the result is the label, a colon, a space and main; an empty or
		// null name gives the bare label.
		if (StringUtilities.isEmpty(this.name)){
			return label;
		}
		return label + ": " + this.name;
	}
	
	public String getTagName(){
		return TAG_NAME;
	}
	
	public String getLabel(){
		return ServiceConfigMessages.getUIString("label.component.listener", AdminClientUIUtilities.getCurrentLanguage());
	}
	
	public Element getElement(){
		return this.listenerElement;
	}
	
	/**
	 * Restricted mode forbids deleting; the same mode also hides the port and local address
	 * fields.
	 */
	public boolean isDeleteAllowed(){
		if (SystemInfo.isRestrictedMode()){
			return false;
		}
		
		return true;
	}

	public boolean isAddAllowed(){
		return false;
	}
	
	public String getAddLabel(){
		return null;
	}
	
	public void setName(String name) {
		this.name = name;
	}

	public String getName() {
		return name;
	}

	public void setPort(String port) {
		this.port = port;
	}


	public String getPort() {
		return port;
	}
	
	public void setLocalAddress(String localAddress) {
		this.localAddress = localAddress;
	}

	public String getLocalAddress() {
		return this.localAddress;
	}

	public void update(){
		ServerConfigUtils.updateAttribute(listenerElement, "name", this.name);
		ServerConfigUtils.updateAttribute(listenerElement, "port", this.port);
		ServerConfigUtils.updateAttribute(listenerElement, "localAddress", this.localAddress);
	}
	
	public void loadConfig(){
		// With no element the fields stay as they are, which is null when called from the
		// constructor.
		if (this.listenerElement == null){
			return;
		}
		
		this.name = this.listenerElement.getAttribute("name");
		this.port = this.listenerElement.getAttribute("port");
		this.localAddress = this.listenerElement.getAttribute("localAddress");
	}
	
	public void delete(){
		// Needs a non-null parent whose element directly contains this listener element.
		this.parent.getElement().removeChild(this.listenerElement);
	}
	
	public void validate(boolean validateChildren) throws ValidationException{
		List<Message> errorMessages = new ArrayList<Message>();
		// getChildren always returns an empty list, so nothing is collected here and this method,
		// as written, never throws.
		if (validateChildren){
			for (ServerComponent child : getChildren()){
				try{
					child.validate(validateChildren);
				}catch(ValidationException e) {
					errorMessages.addAll(e.getMessages());
				}
			}
		}
		
		if (errorMessages.size() > 0){
			throw new ValidationException(errorMessages);
		}
	}
	
	public List<SelectItem> getLocalAddresses() {
		// Built once from the addresses ServerConfigUtils finds and then cached, so the choices
		// reflect the moment of first use; each item uses the address as both value and label.
		if (this.localAddresses == null){
			List<String> addresses = ServerConfigUtils.getAvailableLocalAddresses();
			this.localAddresses = new ArrayList<SelectItem>();
			for (String address : addresses){
				this.localAddresses.add(new SelectItem(address, address));
			}
		}
		return localAddresses;
	}
	
	/**
	 * Casts the stored parent, so it fails with ClassCastException if the parent is not an
	 * AgentServerComponent.
	 */
	public AgentServerComponent getParent() {
		return (AgentServerComponent) this.parent;
	}

	public ServerComponent createChild() {
		return null;
	}
	
	public boolean createChildAsFirstSibling(){
		return false;
	}
	
	public boolean isPortRendered(){
		return !SystemInfo.isRestrictedMode();
	}

	public boolean isLocalAddressRendered(){
		return !SystemInfo.isRestrictedMode();
	}
	
	public String getComponentType()
	{
		return "agentListenerConfig";
	}
}

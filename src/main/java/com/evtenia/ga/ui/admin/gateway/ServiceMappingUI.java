/*
 * Wraps one ServiceMapping from a gateway configuration for a form row, mostly passing reads and
 * writes straight through to the mapping. It also keeps listener state: when the mapping is
 * service-managed and has a service id, the listeners of that service on the given system are
 * loaded through ServicesAPI to feed an autocomplete. The chosen listener's name is written into
 * the mapping's port resolver name. Service ids are integers resolved through Server.parse.
 */
package com.evtenia.ga.ui.admin.gateway;

import com.evtenia.commons.StringUtilities;
import com.evtenia.dpa.services.Server;
import com.evtenia.dpa.services.Service;
import com.evtenia.ga.core.services.ListenerInfo;
import com.evtenia.ga.core.services.ServicesAPI;
import com.evtenia.ga.ui.core.UIUtilities;
import com.evtenia.gag.client.config.ServiceMapping;

import java.io.Serializable;
import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.List;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import org.jgroups.Address;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ServiceMappingUI implements Serializable {
	
	private static Logger LOGGER = LoggerFactory.getLogger(ServiceMappingUI.class);
	
	private static final long serialVersionUID = -754091739631293267L;

	/**
	 * Every setter writes into this object, which is the instance passed to the constructor, not a
	 * copy.
	 */
	private final ServiceMapping serviceMapping;
	
	private final String systemName;
	private final Address systemAddress;
	
	/**
	 * Autocomplete candidates; the list starts empty and is replaced or cleared by
	 * serviceSelected.
	 */
	private List<ListenerInfo> serviceListeners = null;
	
	/**
	 * Starts as a new ListenerInfo that holds only the mapping's port resolver name (or "" when it
	 * has none), so the current value shows before any listeners are loaded.
	 */
	private ListenerInfo listener = null;
		
	public ServiceMappingUI(String systemName, Address systemAddress, ServiceMapping serviceMapping) {
		this.systemName=systemName;
		this.systemAddress=systemAddress;
		this.serviceMapping=serviceMapping;
		serviceListeners = new ArrayList<>();
		listener = new ListenerInfo();
		
		if(StringUtilities.isNotEmpty(serviceMapping.getPortResolverName())){
			listener.setName(serviceMapping.getPortResolverName());
		} else {
			listener.setName("");
		}
		
		// Read in the listener objects if relevant 
		if(serviceMapping.isServiceManaged() && StringUtilities.isNotEmpty(serviceMapping.getServiceId())){
			serviceSelected();
		}
	}
	
	/**
	 * Loads the listeners for the current service id, and empties the list when there is no id. If
	 * the lookup throws, the error is shown in the UI and the previous list is kept.
	 */
	public void serviceSelected(){
		if(StringUtilities.isNotEmpty(serviceMapping.getServiceId())){
			try {				
				serviceListeners = ServicesAPI.getServiceListeners(getService(), systemName, systemAddress);
			} catch (Exception e) {
				UIUtilities.addError(e);
			}
		} else {
			serviceListeners.clear();
		}
	}
	
	public ListenerInfo getListener() {
		return listener;
	}
	
	/**
	 * A null listener is stored, but it leaves the mapping's port resolver name unchanged.
	 */
	public void setListener(ListenerInfo listener){
		
		this.listener = listener;
		
		if(listener != null){
			serviceMapping.setPortResolverName(listener.getName());
		}
	}
	
	/**
	 * Returns null for an empty id or for any failure while resolving it; for example, id "abc"
	 * makes Integer.valueOf throw. The cause is logged at debug level only.
	 */
	public Service getService(){
		try {
			
			if(!StringUtilities.isNotEmpty(serviceMapping.getServiceId())) {
				return null;
			}
			
			return Server.parse(Integer.valueOf(serviceMapping.getServiceId())).getService();
		} catch (Exception e) {
			if(LOGGER.isDebugEnabled()) {
				LOGGER.debug("Error looking up service: " + serviceMapping.getServiceId(), e);
			}
			return null;
		}
	}
	
	/**
	 * Case-sensitive prefix match from String.startsWith, so query "ht" keeps "http" but not
	 * "HTTP". An empty query returns every loaded listener.
	 */
	public List<ListenerInfo> completeListener(String query){
		Stream<ListenerInfo> stream = serviceListeners.stream();
		if(StringUtilities.isNotEmpty(query)) {
			stream = stream.filter(t -> t.getName().startsWith(query));
		}
		return stream.collect(Collectors.toList());
	}

	
	public boolean isListenerAssociation() {
		return serviceMapping.isServiceManaged();
	}
	
	/**
	 * Turning association on with a service id already set loads its listeners at once; turning it
	 * off keeps the loaded list.
	 */
	public void setListenerAssociation(boolean listenerAssociation) {
		serviceMapping.setServiceManaged(listenerAssociation);
		if(listenerAssociation && StringUtilities.isNotEmpty(serviceMapping.getServiceId())){
			serviceSelected();
		}
	}
	public void setLabel(String label) {
		serviceMapping.setLabel(label);
	}

	public String getLabel() {
		return serviceMapping.getLabel();
	}
	
	
	/**
	 * Returns a single space when no id is set; unlike getService, a failure to parse or resolve
	 * the id propagates to the caller.
	 */
	public String getServiceLabel(){
		if(StringUtilities.isEmpty(serviceMapping.getServiceId())) return " ";
		
		return  Server.parse(Integer.valueOf(serviceMapping.getServiceId())).getService().getLabel();
	}
	
	public String getFromAddress() {
		return serviceMapping.getFromAddress();
	}
	
	public void setFromAddress(String fromAddress) {
		serviceMapping.setFromAddress(fromAddress);
	}

	public int getFromPort() {
		return serviceMapping.getFromPort();
	}

	public void setFromPort(int fromPort) {
		serviceMapping.setFromPort(fromPort);
	}

	public String getToAddress() {
		return serviceMapping.getToAddress();
	}
	
	public void setToAddress(String toAddress) {
		serviceMapping.setToAddress(toAddress);
	}

	public int getToPort() {
		return serviceMapping.getToPort();
	}

	public void setToPort(int toPort) {
		serviceMapping.setToPort(toPort);
	}

	public String getListenerName(){
		return serviceMapping.getPortResolverName();
	}
	
	public void setListenerName(String listenerName){
		serviceMapping.setPortResolverName(listenerName);
	}
	
	/**
	 * Stores the resolved IP address as text, not a host name, together with the port.
	 */
	public void setFromSocketAddress(InetSocketAddress socketAddress) {
		serviceMapping.setFromAddress(socketAddress.getAddress().getHostAddress());
		serviceMapping.setFromPort(socketAddress.getPort());
	}
	
	/**
	 * InetSocketAddress rejects ports outside 0 to 65535 with IllegalArgumentException and may try
	 * to resolve a host name.
	 */
	public InetSocketAddress getFromSocketAddress() {
		return new InetSocketAddress(serviceMapping.getFromAddress(), serviceMapping.getFromPort());
	}

	public void setToSocketAddress(InetSocketAddress socketAddress) {
		serviceMapping.setToAddress(socketAddress.getAddress().getHostAddress());
		serviceMapping.setToPort(socketAddress.getPort());
	}
	
	public InetSocketAddress getToSocketAddress() {
		return new InetSocketAddress(serviceMapping.getToAddress(), serviceMapping.getToPort());
	}
	
	public String getRule() {
		return serviceMapping.getRule();
	}
	
	public void setRule(String rule) {
		serviceMapping.setRule(rule);
	}
	
	public boolean isSslTermination() {
		return serviceMapping.isSslTermination();
	}
	
	/**
	 * Turning termination off also clears rewrap, so this setter never leaves rewrap on without
	 * termination.
	 */
	public void setSslTermination(boolean sslTermination) {
		serviceMapping.setSslTermination(sslTermination);
		if(!sslTermination) {
			serviceMapping.setRewrapSsl(false);
		}
	}
	
	public boolean isRewrapSsl() {
		return serviceMapping.isRewrapSsl();
	}
	
	public void setRewrapSsl(boolean rewrapSsl) {
		serviceMapping.setRewrapSsl(rewrapSsl);
	}

	public String getServiceId() {
		return serviceMapping.getServiceId();
	}
	
	public void setServiceId(String serviceId) {
		serviceMapping.setServiceId(serviceId);
	}
	
	public ServiceMapping getServiceMapping() {
		return serviceMapping;
	}

	public String getSystemName() {
		return systemName;
	}

	public Address getSystemAddress() {
		return systemAddress;
	}
}

/*
 * Wraps one listener element of the SFTP server configuration as an editable node. The constructor
 * copies the element's name, port, local address, domain and allowed auth type into string fields
 * through loadConfig. Setters change only those fields, and update writes all five back to the
 * element. The owning server is kept as parent: delete uses it to detach the element, and the
 * shallow validate uses it. The local address and domain choice lists are built on first request
 * and cached.
 */
package com.evtenia.ga.ui.admin.services.config.sftp;

import com.evtenia.commons.StringUtilities;
import com.evtenia.dpa.Message;
import com.evtenia.dpa.ValidationException;
import com.evtenia.dpa.util.SystemInfo;
import com.evtenia.ga.core.domain.DomainAPI;
import com.evtenia.ga.data.db.domain.DomainVO;
import com.evtenia.ga.ui.admin.services.config.ServerComponent;
import com.evtenia.ga.ui.admin.services.config.ServerConfigUtils;
import com.evtenia.ga.ui.core.comparator.DomainNameComparator;

import java.util.ArrayList;
import java.util.List;

import javax.faces.model.SelectItem;

import org.w3c.dom.Element;

public class GSFTPListener implements ServerComponent
{
   	public static final String TAG_NAME="listener"; //$NON-NLS-1$
	public static final String LABEL="Listener"; //$NON-NLS-1$

	private Element element=null;
	private String name=null;
	private String port=null;
	private String localAddress=null;
	private String allowedAuthType=null;
	/**
	 * Built by getLocalAddresses on first call and not rebuilt afterwards.
	 */
	private List<SelectItem> localAddresses=null;
	private String domain=null;
	private List<SelectItem> domains=null;
	private ServerComponent parent=null;

	public GSFTPListener(ServerComponent parent,Element element)
	{
		this.element=element;
		this.parent=parent;
		// Runs loadConfig at once so the fields mirror the element; with a null element every
		// field stays null.
		loadConfig();
	}

	/**
	 * A listener has no child nodes, so the deep branch of validate loops over an empty list.
	 */
	public List<ServerComponent> getChildren(){
		return new ArrayList<ServerComponent>();
	}

	public String getDisplayString(){
		if (!StringUtilities.isEmpty(name))
			return LABEL+": "+name; //$NON-NLS-1$
		return LABEL;
	}

	public String getTagName(){
		return TAG_NAME;
	}

	public String getLabel(){
		return LABEL;
	}

	public Element getElement(){
		return element;
	}

	public void setName(String name){
		this.name = name;
	}

	public String getName(){
		return this.name;
	}

	public void setPort(String port){
		this.port = port;
	}

	public String getPort(){
		return this.port;
	}

	public void setLocalAddress(String localAddress){
		this.localAddress = localAddress;
	}

	public String getLocalAddress(){
		return this.localAddress;
	}

	public void update()
	{
		ServerConfigUtils.updateAttribute(element,"name",name); //$NON-NLS-1$
		ServerConfigUtils.updateAttribute(element,"port",port); //$NON-NLS-1$
		ServerConfigUtils.updateAttribute(element,"localAddress",localAddress); //$NON-NLS-1$
		ServerConfigUtils.updateAttribute(element,"allowedAuthType",allowedAuthType); //$NON-NLS-1$
		ServerConfigUtils.updateAttribute(element,"domain",domain); //$NON-NLS-1$
	}

	public void loadConfig()
	{
		if (element==null)
			return;
		// DOM getAttribute returns an empty string, not null, for an absent attribute, so the
		// loaded fields are empty rather than null.
		name=element.getAttribute("name"); //$NON-NLS-1$
		port=element.getAttribute("port"); //$NON-NLS-1$
		localAddress=element.getAttribute("localAddress"); //$NON-NLS-1$
		domain=element.getAttribute("domain"); //$NON-NLS-1$
		allowedAuthType=element.getAttribute("allowedAuthType"); //$NON-NLS-1$
	}

	public void delete() {
		// The parent's element must directly contain this element, or removeChild throws a
		// DOMException.
		parent.getElement().removeChild(element);
	}

	public void validate(boolean deepValidation)throws ValidationException
	{
		List<Message> messages=new ArrayList<Message>();
		// The deep path only gathers child errors, and there are none here. The shallow path has
		// the parent server check all its children together, so clashes between sibling listeners
		// are reported from here.
		if (deepValidation)	{
			for (ServerComponent sc : getChildren()){
				try{
					sc.validate(deepValidation);
				}catch (ValidationException ve){
					messages.addAll(ve.getMessages());
				}
			}
		}else
			messages.addAll(getParent().validateChildren(null,false));
		if (messages.size()>0) throw new ValidationException(messages);
	}

	@Override
	public GSFTPServer getParent()
	{
		// The constructor's parent must be a GSFTPServer; any other ServerComponent makes this
		// cast throw ClassCastException.
		return (GSFTPServer)parent;
	}

	@Override
	public boolean isDeleteAllowed()
	{
		// In restricted mode delete is blocked, and the port, local address and domain fields are
		// hidden by the render checks below.
		if (SystemInfo.isRestrictedMode()) {
			return false;
		}
		return true;
	}

	@Override
	public boolean isAddAllowed()
	{
		return false;
	}

	@Override
	public String getAddLabel()
	{
		return null;
	}

	@Override
	public ServerComponent createChild()
	{
		return null;
	}

	@Override
	public boolean createChildAsFirstSibling() {
		return false;
	}

	public List<SelectItem> getLocalAddresses(){
    	if (localAddresses==null){
    		List<String> addrs=ServerConfigUtils.getAvailableLocalAddresses();
    		localAddresses=new ArrayList<SelectItem>();
    		for (String addr : addrs){
    			localAddresses.add(new SelectItem(addr,addr));
    		}
    	}
    	return localAddresses;
    }

    @Override
    public String getComponentType()
    {
    	return "gsftpListenerConfig";
    }

	public String getAllowedAuthType() {
		return allowedAuthType;
	}

	public void setAllowedAuthType(String allowedAuthType) {
		this.allowedAuthType = allowedAuthType;
	}

	public String getDomain() {
		return domain;
	}

	public void setDomain(String domain) {
		this.domain = domain;
	}

	public List<SelectItem> getDomains(){
    	if (domains==null){
    		List<DomainVO> dms=DomainAPI.getDomains();
    		// Sorts the list from DomainAPI in place; each item uses the domain name as both value
    		// and label.
    		dms.sort(new DomainNameComparator());
    		domains=new ArrayList<SelectItem>();
    		for (DomainVO dm : dms){
    			domains.add(new SelectItem(dm.getName(),dm.getName()));
    		}
    	}
    	return domains;
	}

	public boolean isPortRendered() {
		return !SystemInfo.isRestrictedMode();
	}

	public boolean isLocalAddressRendered() {
		return !SystemInfo.isRestrictedMode();
	}

	public boolean isDomainRendered() {
		return !SystemInfo.isRestrictedMode();
	}
}

package com.evtenia.ga.ui.admin.tools;

import com.evtenia.commons.SortOrder;
import com.evtenia.commons.StringUtilities;
import com.evtenia.commons.crypto.CryptoException;
import com.evtenia.commons.file.FileSizeFormatter;
import com.evtenia.dpa.DPASettings;
import com.evtenia.dpa.dao.DAOException;
import com.evtenia.dpa.j2ee.forms.filemanager.SortColumn;
import com.evtenia.dpa.jsf.JSFUtilities;
import com.evtenia.ga.core.domain.DomainAPI;
import com.evtenia.ga.core.resource.ResourceAPI;
import com.evtenia.ga.data.db.domain.DomainVO;
import com.evtenia.ga.data.db.resource.ResourceVO;
import com.evtenia.ga.projects.resources.Resource;
import com.evtenia.ga.ui.admin.AdminClientUIUtilities;
import com.evtenia.ga.ui.admin.action.AdminClientActions;
import com.evtenia.ga.ui.admin.tools.filecatalyst.ChooserFormFileType;
import com.evtenia.ga.ui.core.UIUtilities;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.ResourceBundle;

import javax.faces.context.FacesContext;
import javax.faces.event.ActionEvent;

import org.primefaces.event.data.SortEvent;
import org.slf4j.Logger;

/**
 * Implements a base class for the ensuing forms.
 *
 * @param <T>
 */
public abstract class ResourceChooserFormBase<T extends Resource> {
	protected String 					name            = null;
	protected String 					resourceName    = null;
	protected String 					resourceType 	= null;
	protected int                       agentId         = 0;
	protected int                       agentGroupId    = 0;
	protected boolean 					initialized     = false;
	protected boolean                   connected       = false;
	protected ChooserFormFileType 		formType        = null;
	protected List<DomainVO> 			domains         = null;	
	protected List<ResourceVO> 			resources       = null;
	protected T                         resourceImpl   	= null;
	protected ResourceVO                selectedResource= null;
	protected ResourceBundle            resourceBundle  = null;
	protected SortColumn				sortColumn      = null;
	protected SortOrder 				sortOrder       = null;
	public static final String PARAM_RESOURCE_NAME     = "resourceName";
	public static final String PARAM_CHOOSER_TYPE 		= "chooserType";
	public static final String PARAM_DOMAIN 	        = "domain";
	public static final String PARAM_AGENT_ID          = "agent_id";
	public static final String PARAM_AGENT_GROUP_ID    = "agent_group_id";
	/**
	 * CTOR
	 */
	protected ResourceChooserFormBase(String type){
		resourceType = type;
		Map<String,String> request =
				FacesContext.getCurrentInstance().getExternalContext().getRequestParameterMap();
		//Retrieve the chooser file type from the request.
		formType = ChooserFormFileType.valueOf(retrieveFromMapWithDefault(request,PARAM_CHOOSER_TYPE,ChooserFormFileType.FILE.name()));
        /*
         * The domains associated with the user. We can filter our data based on the domains we support
		 * for the user.
		 */
		domains = new ArrayList<DomainVO>(1);
		// Without a domain parameter the list stays empty. A non-numeric value throws
		// NumberFormatException.
		String domId = request.get(PARAM_DOMAIN);
		if ( domId != null ){
			domains.add(DomainAPI.getDomain(Integer.valueOf(domId)));
		}
		/*
		 * We allow the agent/agent group to be optionally supplied if the form
		 * only needs to display resources associated with the agent.
		 */
		agentId      = Integer.parseInt(retrieveFromMapWithDefault(request,PARAM_AGENT_ID,"0"));
		agentGroupId = Integer.parseInt(retrieveFromMapWithDefault(request,PARAM_AGENT_GROUP_ID,"0"));		
		//The resource name...
		resourceName = retrieveFromMapWithDefault(request,PARAM_RESOURCE_NAME,"");
		/*
		 * The resource bundle to use.
		 */
		resourceBundle = getBundle();
		/*
		 * Default columns/order.
		 */
		sortColumn = SortColumn.NAME;
		sortOrder  = SortOrder.ASCENDING;
	}
    private String retrieveFromMapWithDefault(Map<String,String> map,String key,String defVal){
    	String rc = map.get(key);
    	if ( rc != null ){
    		return rc;
    	}
    	return defVal;
    }
	/**
     * Performs initialization for this form. In this case, we retrieve the available resources from the 
     * database.
     */
	public void init(){    		    
    	// Guarded so repeated calls from the page do not reload. The flag is set even after a
    	// DAOException, so a failed load is not retried.
    	if (!initialized){ 
    		//Load the resources...
    		try {
    			resources = ResourceAPI.getResources(AdminClientUIUtilities.getAdminUserSession(),resourceType,domains,agentId,agentGroupId);    			
    			//Was there any resources found?
    			if ( resources == null || resources.isEmpty()){
    				UIUtilities.addError(getBundle().getString("message.noresources"));
    			}
    		}catch(DAOException de){
    			AdminClientActions.handleUnexpectedError();
    			getLogger().error("Error retrieving resources",de);    			
    		}
    		//If we were supplied a resource name at startup, connect to it ...
    		if ( StringUtilities.isNotEmpty(resourceName)){
    			connectToResource();
    		}
    		//Mark as initialized.
    		initialized = true;
    	}
    }
	/**
	 * Goes up one directory.
	 */
	public void upDirectory(){
		loadParentDirectory();
	}
	/**
	 * Gets the message to display when the list of resources is empty
	 * @return The message.
	 */
	public String getNoResourcesMessage(){
		return resourceBundle.getString("message.noresources");
	}
	public void refreshDirectory(){
		loadDirectory();
	}
	public void changeDirectory(){
		loadDirectory();
	}	
	/**
	 * Returns the selected resource.
	 * @return
	 */
	public ResourceVO getSelectedResource(){
		return selectedResource;
	}
	public void setSelectedResource(ResourceVO vo){
		this.selectedResource = vo;
		// Keeps resourceName in step with the selection so a later connectToResource opens the
		// chosen resource.
		this.resourceName     = vo.getName();
	}
	public boolean isFolderSelection(){
		return ChooserFormFileType.DIRECTORY.equals(formType) || ChooserFormFileType.FILE_OR_DIRECTORY.equals(formType);
	}
	public boolean isFileSelection(){
		return ChooserFormFileType.FILE.equals(formType) || ChooserFormFileType.FILE_OR_DIRECTORY.equals(formType);	
	}
	/**
	 * Implements a listener that will connect to a resource.
	 */
	public void connectToResource(){
		// Any current connection is closed before a new resource is looked up, even if the lookup
		// then fails.
		disconnect();
		//Load the resource...
		resourceImpl = loadResource(resourceName,resourceType);
		//Did we find it?
		if ( resourceImpl != null ) {
			try {
				//Connect to it ...
				connect();
				//Refresh the directory listing
				refreshDirectory();
				// Set only after both connect and the first directory load succeed. Any Throwable
				// is logged and its message shown instead.
				connected = true;
			}catch(Throwable exc){
				getLogger().error("Error connecting to resource",exc);
			    UIUtilities.addError(exc.getMessage());
			}
		}
	}
	public String getDisplaySize(long size) {
		return FileSizeFormatter.format(DPASettings.getCurrentSettings().getLocale(),size,false,true);
	}
	protected T loadResource(String resName,String resType){
		/*
		 * Find the resource in the list by name (case insensitive).
		 */
		ResourceVO actual = null;
		// The match ignores case, and the first match wins.
		for ( ResourceVO vo: resources){
			if ( vo.getName().equalsIgnoreCase(resName)){
				actual = vo;
				break;
			}
		}
		/*
		 * If we found the resource, load its details and return the
		 * resource object.
		 */
		if ( actual != null ){			
			try {
				// The cast is unchecked. A resource object of another type fails only where T is
				// used.
				return (T)ResourceAPI.getDetails(AdminClientUIUtilities.getAdminUserSession(),actual).getResourceObject();
			}catch(Throwable exc){
				getLogger().error("Error loading resource",exc);
			    UIUtilities.addError(exc.getMessage());
			}
		}
		//It either wasn't found or an error occurred.
		return null;
	}
	public void select(){
		// The connection is closed before the dialog returns its path.
		disconnect();
		// Builds the returned path. For example, "/data" and "a.txt" with separator "/" give
		// "/data/a.txt". "/data/" gets no second separator, and an empty name returns the
		// directory alone.
		StringBuilder sb = new StringBuilder(getWorkingDirectory());		
		if ( !StringUtilities.isEmpty(name)){
			if ( !sb.toString().endsWith(getSeparator())){
				sb.append(getSeparator());
			}
			sb.append(name);
		}
		UIUtilities.closeDialog(sb.toString());
	}
	public ChooserFormFileType getFormType() {
		return formType;
	}
	public void setFormType(ChooserFormFileType formType) {
		this.formType = formType;
	}
	public String getName() {
		return name;
	}
	public void setName(String name) {
		this.name = name;
	}
	public List<ResourceVO> getResources() {
		return resources;
	}
	public void setResources(List<ResourceVO> resources) {
		this.resources = resources;
	}
	public boolean isConnected(){
		return connected;
	}
	public void setConnected(boolean b){
		connected= b;
	}
	/**
	 * Called when the sort event occurs in the table
	 * @param event
	 */
	public void onSort(SortEvent event){
		// Only the column changes here. sortOrder keeps its current value.
		sortColumn = SortColumn.parse(JSFUtilities.getSortColumn(event));
	}
	protected abstract String getSeparator();
	protected abstract Logger getLogger();
	protected abstract ResourceBundle getBundle();
	protected abstract int getCount();
	public abstract int sort(Object arg0,Object arg1);
	protected abstract void loadModel() throws IOException;
	protected abstract void loadParentDirectory();
	protected abstract void loadDirectory();	
	public abstract void openDirectory();
	protected abstract void connect()
		throws CryptoException,IOException,Exception;
    protected abstract void disconnect();		
	public abstract void rowClicked(ActionEvent ae);
	public abstract void optionSelected(ActionEvent ae);
	public abstract String getWorkingDirectory();
	public abstract void setWorkingDirectory(String dir);
}

/*
 * Backs a wizard that turns a stored SOAP resource into a sample request message. The user picks a
 * resource, and its WSDL is fetched over an HTTP client built from that resource's connection
 * settings. The form then lists the bindings, then the operations of the chosen binding, and
 * generate() builds the input message for the selected operation. The steps run in order:
 * resourceSelected(), then load() (which fills bindings and, through bindingSelected(),
 * operations), then generate(). Each step relies on fields set by the one before:
 * selectedSOAPResource, then parser and context, then builder.
 */
package com.evtenia.ga.ui.admin.tools.soapwizard;

import com.evtenia.commons.StringUtilities;
import com.evtenia.dpa.dao.DAOException;
import com.evtenia.ga.core.conmanager.ExpiringEntryManager;
import com.evtenia.ga.core.conmanager.ManagedEntry;
import com.evtenia.ga.core.domain.DomainAPI;
import com.evtenia.ga.core.resource.ResourceAPI;
import com.evtenia.ga.data.db.domain.DomainVO;
import com.evtenia.ga.data.db.resource.ResourceVO;
import com.evtenia.ga.projects.resources.SOAPResource;
import com.evtenia.ga.projects.tasks.webservices.WebServiceTaskUtils;
import com.evtenia.ga.ui.admin.AdminClientUIUtilities;
import com.evtenia.ga.ui.admin.action.AdminClientActions;
import com.evtenia.ga.ui.core.UIUtilities;
import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.utils.HttpClientUtils;
import com.evtenia.soap.builder.SoapBuilder;
import com.evtenia.soap.builder.SoapContext;
import com.evtenia.soap.builder.SoapOperation;
import com.evtenia.soap.builder.SoapOperationBuilder;
import com.evtenia.soap.builder.SoapWSDLClient;
import com.evtenia.soap.builder.core.Wsdl;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import javax.faces.context.FacesContext;
import javax.xml.namespace.QName;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class SOAPWizardForm {

    private static final Logger LOGGER = LoggerFactory.getLogger(SOAPWizardForm.class);

    public static final String PARAM_RESOURCE_NAME = "resourceName";

    public static final String PARAM_DOMAIN = "domain";

    public static final String PARAM_AGENT_ID = "agent_id";

    public static final String PARAM_AGENT_GROUP_ID = "agent_group_id";

    /**
     * Guards preRenderView so its selection logic runs only on the first pre-render of this form
     * instance.
     */
    private boolean preRenderInitialized = false;
    
    private ResourceVO selectedResource = null;
    
    private SOAPResource selectedSOAPResource = null;
    
    /**
     * Lazily filled cache of SOAP resources; null means not fetched yet, or that the last fetch
     * failed.
     */
    private List<ResourceVO> availableResources = null;   
    
    /**
     * True only after a WSDL was parsed and its bindings were listed without error.
     */
    private boolean wsdlLoaded = false;
    
    private List<String> availableBindings = null;
    
    private String selectedBinding = null;
    
    private List<String> availableOperations = null;
    
    private String selectedOperation = null;
    
    private String soapMessage = null;
    
    private Wsdl parser = null;
    
    /**
     * Owns the HTTP client used for WSDL fetches; it is replaced on each load, and the previous
     * one's client is closed first.
     */
    private SoapContext context = null;
    
    /**
     * Builder for the selected binding, replaced by bindingSelected(); generate() needs it to be
     * set.
     */
    private SoapBuilder builder = null;
    
    /**
     * Value of the resourceName request parameter, matched case-insensitively against resource
     * names in preRenderView.
     */
    private String resourceParam = null;
    
    private List<DomainVO> domains = null;
    
    /**
     * Wizard step index for the view: reset to 0 by load() and set to 1 only when the WSDL loaded.
     */
    private int activeIndex = 0;
    
    /**
     * Both stay 0 unless given as request parameters, and they are passed as they are to the
     * resource query.
     */
    private int agentId = 0;
    
    private int agentGroupId = 0;
    
    /**
     * Reads the parameters of the current JSF request, so it must run inside one; a non-numeric
     * domain, agent_id or agent_group_id throws NumberFormatException.
     */
    public SOAPWizardForm(){
        Map <String, String> params = FacesContext.getCurrentInstance().getExternalContext().getRequestParameterMap();
        if (params.containsKey(PARAM_RESOURCE_NAME)) {
            resourceParam = params.get(PARAM_RESOURCE_NAME);
        }
        
        // A domain parameter limits the search to that single domain; otherwise the domains
        // selected in the admin client are used.
        if (params.containsKey(PARAM_DOMAIN)) {
            domains = new ArrayList<DomainVO>(1);
            String temp = params.get(PARAM_DOMAIN);
            DomainVO domain = DomainAPI.getDomain(Integer.valueOf(temp));
            domains.add(domain);
        }
        else {
            domains = AdminClientUIUtilities.getSelectedDomains();
        }

        if (params.containsKey(PARAM_AGENT_ID)) {
            agentId = Integer.parseInt(params.get(PARAM_AGENT_ID));
        }

        if (params.containsKey(PARAM_AGENT_GROUP_ID)) {
            agentGroupId = Integer.parseInt(params.get(PARAM_AGENT_GROUP_ID));
        }

        activeIndex = 0;
    }
    
    
    /**
     * Runs once before the view is first rendered and selects the initial resource.
     */
    public void preRenderView() {
        if (!preRenderInitialized) {
            preRenderInitialized = true;
            if (!StringUtilities.isEmpty(resourceParam)) {
                //Attempt to preselect the resource
                List<ResourceVO> resources = getAvailableResources();              
                if (resources != null)
                for (ResourceVO vo : resources) {
                    if (vo.getName().equalsIgnoreCase(resourceParam)) {
                        selectedResource = vo;
                        resourceSelected();
                        load();
                        break;
                    }
                }
            }
            else {
                // Without a name, the first resource is preselected and resolved, but its WSDL is
                // not fetched until load() is called.
                List<ResourceVO> resources = getAvailableResources();
                
                if (resources != null && resources.size() > 0) {
                    selectedResource = resources.get(0);
                    resourceSelected();
                }
            }
        }
    }
    
    /**
     * Clears the earlier bindings and operations before reloading, so a failed load shows no stale
     * lists.
     */
    public void load() {
        wsdlLoaded = false;
        activeIndex = 0;
        if (availableBindings != null) {
            availableBindings.clear();
        }
        if (availableOperations != null) {
            availableOperations.clear();
        }
        // Sets wsdlLoaded only on success, and that flag decides the step index below.
        loadWSDLFromResource();
        if (wsdlLoaded) {
            activeIndex = 1;
        }
    }
    
    private void loadWSDLFromResource() {
        try {
            // Closes the previous context's client so that reloading does not leave its
            // connections open.
            if (context != null) {
                context.closeClient();
            }
            
            // The client is built from the selected resource's connection info; a null
            // selectedSOAPResource throws here and is reported like any other failure.
            HttpClient client = WebServiceTaskUtils.buildHttpClient(selectedSOAPResource.buildConnectionInfo(), true);
            HttpManagedEntry entry = new HttpManagedEntry(client);
            // Registers the entry with the expiring-entry manager, passing 120000 as its lifetime
            // argument; expiring the entry closes the client through expire().
            ExpiringEntryManager.getInstance().addEntry(entry, 120000l);
            // The entry is passed to the context; it implements SoapWSDLClient, whose
            // getSchemaDefinition downloads documents with the same client.
            context = new SoapContext(entry, selectedSOAPResource.getWSDLURL().toString(), false, true, true, true, true);
            parser = new Wsdl(context);
            
            loadBindings();
            
            // Reached only if building the context, parsing and listing the bindings threw
            // nothing.
            wsdlLoaded = true;
            
        } catch (Throwable e) {
            UIUtilities.addError(e.getMessage());
            LOGGER.error("Error loading WSDL From Resource", e);
        }
    }
    
    /**
     * Resolves the chosen ResourceVO into its SOAPResource details using the admin session; on
     * failure the previous selectedSOAPResource is kept and a generic error is raised.
     */
    public void resourceSelected() {
        try {
            selectedSOAPResource = (SOAPResource) ResourceAPI.getDetails(AdminClientUIUtilities.getAdminUserSession(),
                    selectedResource).getResourceObject();
        }
        catch (Exception e) {
            AdminClientActions.handleUnexpectedError();
            LOGGER.error("Error loading resource", e);
        }
    }
    
    /**
     * Lists bindings as QName strings in {namespace}local form, sorted alphabetically, and selects
     * the first so operations are filled at once; with no bindings nothing is selected and the
     * operations stay cleared.
     */
    private void loadBindings() {
        availableBindings = new ArrayList<String>(5);
        List<QName> bindings = parser.getBindings();
        for (QName binding : bindings) {
            availableBindings.add(binding.toString());
        }
        Collections.sort(availableBindings);
        
        if (availableBindings.size() > 0) {
            selectedBinding = availableBindings.get(0);
            bindingSelected();
        }
    }
    
    /**
     * Needs parser and context from a successful load; it replaces builder and rebuilds the sorted
     * operation list, preselecting the first operation, both after a load and when the user picks
     * another binding.
     */
    public void bindingSelected() {
        builder = parser.binding().name(selectedBinding).find(context);
        availableOperations = new ArrayList<String>(5);
        List<SoapOperation> operations = builder.getOperations();
        for (SoapOperation operation : operations) {
            availableOperations.add(operation.getOperationName());
        }
        Collections.sort(availableOperations);
        if (availableOperations.size() > 0) {
            selectedOperation = availableOperations.get(0);
        }
    }
    
    /**
     * Looks up the selected operation on the current binding's builder and stores its generated
     * input message; any failure, such as no binding being loaded, is shown as a UI error and
     * soapMessage is left unchanged.
     */
    public void generate() {
        try{
            SoapOperationBuilder op = builder.operation().name(selectedOperation).find();
            soapMessage = builder.buildInputMessage(op);
        }catch(Exception ex){
            UIUtilities.addError(ex.getMessage());
        }
    }
    
    /**
     * Hands the generated message to UIUtilities.closeDialog as the dialog's result.
     */
    public void copy(){
        UIUtilities.closeDialog(soapMessage);
    }
    
    public void close(){
        if (context != null) {
            context.close();
        }
    }

    public ResourceVO getSelectedResource() {
        return selectedResource;
    }

    public void setSelectedResource(ResourceVO selectedResource) {
        this.selectedResource = selectedResource;
    }
    
    /**
     * Null until a resource has been resolved by resourceSelected().
     */
    public String getSelectedResourceURL() {
        String urlString = null;
        if (selectedSOAPResource != null) {
            urlString = selectedSOAPResource.getWSDLURL().toString();
        }
        return urlString;
    }
     
    /**
     * Fetches the SOAP resources for the domains, agent and agent group once and caches them; a
     * DAOException is logged and returns a fresh empty list without caching it, so the next call
     * retries.
     */
    public List<ResourceVO> getAvailableResources() {
        if (availableResources == null) {
            try {
                availableResources = ResourceAPI.getResources(AdminClientUIUtilities.getAdminUserSession(),
                        "soap", domains, agentId, agentGroupId);
            }
            catch (DAOException e) {
                LOGGER.error(e.getMessage(), e);
                return new ArrayList<ResourceVO>();
            }
        }

        return availableResources;
    }
    
    public boolean isWsdlLoaded() {
        return wsdlLoaded;
    }
    
    public List<String> getAvailableBindings() {
        return availableBindings;
    }
    
    /**
     * Null-safe: both this and isSingleBinding return false when no bindings are loaded.
     */
    public boolean isMultipleBindings() {
        boolean multiple = false;
        if (availableBindings != null && availableBindings.size() > 1) {
            multiple = true;
        }
        return multiple;
    }
    
    public boolean isSingleBinding() {
        boolean single = false;
        if (availableBindings != null && availableBindings.size() == 1) {
            single = true;
        }
        return single;
    }

    public String getSelectedBinding() {
        return selectedBinding;
    }

    public void setSelectedBinding(String selectedBinding) {
        this.selectedBinding = selectedBinding;
    }
    
    public List<String> getAvailableOperations() {
        return availableOperations;
    }

    public String getSelectedOperation() {
        return selectedOperation;
    }

    public void setSelectedOperation(String selectedOperation) {
        this.selectedOperation = selectedOperation;
    }

    public String getSoapMessage() {
        return soapMessage;
    }

    public void setSoapMessage(String soapMessage) {
        this.soapMessage = soapMessage;
    }
    
    public int getActiveIndex() {
        return activeIndex;
    }

    public void setActiveIndex(int activeIndex) {
        this.activeIndex = activeIndex;
    }
    
    /**
     * Inner class wrapping one HttpClient, so the expiring-entry manager can close it and the SOAP
     * library can download documents through it.
     */
    public class HttpManagedEntry implements ManagedEntry, SoapWSDLClient{

        private HttpClient client = null;
        
        public HttpManagedEntry(HttpClient client){
            this.client = client;
        }
        
        public HttpClient getClient(){
            return client;
        }
        
        /**
         * Runs a GET on url and returns the response body stream for any 2xx status, and the
         * caller must close that stream; any other status throws ClientProtocolException carrying
         * the status line, such as "HTTP/1.1 404 Not Found".
         */
        public InputStream getSchemaDefinition(String url) throws IOException {
            HttpGet get = new HttpGet(url);
            HttpResponse response = client.execute(get);
            int httpStatus = response.getStatusLine().getStatusCode();
            InputStream in = null;
            if( httpStatus >= 200 && httpStatus < 300 ){
                in = response.getEntity().getContent();
            }
            else{
                throw new ClientProtocolException(response.getStatusLine().toString());
            }
            return in;
        }
        
        @Override
        public void expire() {
            if (client != null) {
                HttpClientUtils.closeQuietly(client);
            }
        }

        /**
         * Closing and expiring do the same thing: both close the client quietly.
         */
        public void close() {
            expire();
        }
    }
}

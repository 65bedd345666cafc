/*
 * Imports a resource that is described as an XML string. validate decodes the XML into a Resource
 * and looks up any stored resource with the same stored type and name among the user's domains. It
 * then checks the target domain, the replace flag and the caller's permissions, fills a ResourceVO
 * and runs import validation. execute inserts or updates that ResourceVO, so it depends on the
 * resource, resourceVO and domainVO fields that a successful validate leaves behind. Validation
 * problems that carry no errors are kept as a warning and, by default, appended to the success
 * message.
 */
package com.evtenia.dpa.commandcenter.action;

import com.evtenia.commons.StringUtilities;
import com.evtenia.commons.security.DefaultPrincipal;
import com.evtenia.commons.util.NoDataFoundException;
import com.evtenia.commons.xmlbeans.AbstractXMLBean;
import com.evtenia.commons.xmlbeans.DecodingException;
import com.evtenia.commons.xmlbeans.EncodingException;
import com.evtenia.dpa.BasicValidationException;
import com.evtenia.dpa.DPASettings;
import com.evtenia.dpa.ExecutionException;
import com.evtenia.dpa.ValidationException;
import com.evtenia.dpa.commandcenter.CommandAuthorizationException;
import com.evtenia.dpa.commandcenter.CommandCenterUtilities;
import com.evtenia.dpa.commandcenter.CommandValidationException;
import com.evtenia.dpa.dao.DAOException;
import com.evtenia.dpa.iam.config.IAMAction;
import com.evtenia.dpa.iam.security.AuthorizationAPI;
import com.evtenia.dpa.iam.security.AuthorizationContext;
import com.evtenia.dpa.services.UserSession;
import com.evtenia.ga.core.domain.DomainAPI;
import com.evtenia.ga.core.domain.DomainAccessResourceException;
import com.evtenia.ga.core.resource.ResourceAPI;
import com.evtenia.ga.data.db.domain.DomainVO;
import com.evtenia.ga.data.db.resource.ResourceVO;
import com.evtenia.ga.projects.resources.CloudConnectorResource;
import com.evtenia.ga.projects.resources.Resource;
import com.evtenia.projects.context.DomainContext;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.text.MessageFormat;
import java.util.HashMap;
import java.util.Map;
import java.util.ResourceBundle;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Import action definition
 */
public class ImportResourceAction extends AbstractXMLBean implements BaseActionInterface {

    private final static String TAG_NAME="command";
    
    /**
     * Protected so that subclasses such as the file-based import can log through the same logger.
     */
    protected static Logger LOGGER=LoggerFactory.getLogger(ImportResourceAction.class);
    
    /**
     * Holds the resource XML exactly as received; it is decoded only inside validate.
     */
    protected String resourceXML;
    /**
     * Holds the type as the caller gave it; getStoredResourceType maps it to the stored type
     * before any lookup or insert.
     */
    protected String resourceType;
    protected boolean replaceResource;
    protected boolean fromPromote;

    /**
     * These four fields are written by validate and read by execute; domain is the caller's domain
     * name, which is resolved into domainVO.
     */
    private Resource resource=null;
    private ResourceVO resourceVO=null;
    private DomainVO domainVO=null;
    private String domain=null;
    
    /**
     * Set only when import validation throws a ValidationException that carries no errors; execute
     * may append it to the result message.
     */
    private String warningMessage=null;
    
    public String getWarningMessage(){
       return warningMessage; 
    }
    
    /**
     * Concat warning messages to success messages on execution
     */
    private boolean concatWarnings=false;
    
    /**
     * Create an ImportResourceAction instance
     */
    public ImportResourceAction() {
        super();
        this.replaceResource=false;
        this.fromPromote=false;
        // The constructor overrides the field initializer, so warnings are appended by default
        // until setConcatWarnings(false) is called.
        concatWarnings=true;
    }

    /**
     * Validate action
     * Check attributes: resource xml, resource type
     * @param principal The principal
     * @param userSession The user session
     * @throws CommandValidationException validation exception
     * @throws CommandAuthorizationException authorization exception
     */
    @Override
    public void validate(DefaultPrincipal principal,
            UserSession userSession) throws CommandValidationException,
            CommandAuthorizationException {
        try {
            //Decode XML string
            resource=decodeResourceXML(userSession,resourceXML);  //Decode XML string
            // Runs before the name check and the lookup, so a promote import can prepare the
            // decoded resource first.
            resource.initializeFromImport(this.fromPromote);
            
            // The stored-resource lookup below is keyed by this name, so an empty name is rejected
            // before any lookup runs.
            if (StringUtilities.isEmpty(resource.getResourceName()))
                throw new CommandValidationException(getBundleString("error.resourceNameEmpty")); //$NON-NLS-1$
            
            //Check if resource already exists and if replace parameter is valid
            resourceVO=getResourceVO(getStoredResourceType(),resource.getResourceName(),userSession);
            
            // validate domain parameter
            domainVO = CommandCenterUtilities.validateDomain(principal, domain,
                    MessageFormat.format(getBundleString("error.domainAccessDenied"), resource.getResourceName(), domain));
            
            // A stored resource with the same type and name was found among the user's domains, so
            // this import counts as a replacement.
            if (resourceVO!=null){
                if (!replaceResource){  //Duplicate
                    String message=MessageFormat.format(getBundleString("error.resourceAlreadyExists"), resourceVO.getName(),resourceType); //$NON-NLS-1$
                    throw new CommandValidationException(message);
                }

                // For a replacement, edit permission on the existing resource and manage
                // permission in its current domain are both required.
                AuthorizationContext context = new AuthorizationContext( principal.getId());    
                boolean authorized = AuthorizationAPI.isResourceActionAllowed(IAMAction.RESOURCES_EDIT, context, resourceVO) &&
                                     AuthorizationAPI.isActionAllowedInDomain(IAMAction.RESOURCES_MANAGE,resourceVO.getDomain(), context);

                if (!authorized){ 
                    String message=MessageFormat.format(getBundleString("error.accessDenied"), resourceVO.getName(),resourceType); //$NON-NLS-1$
                    throw new CommandAuthorizationException(message);
                }
            }            
            
            //create a domain context according to user permissions
            DomainContext domainContext = DomainAPI.createContext(domainVO);
            // The domain context has to be on the resource before initResourceVO stores the
            // resource object in the VO.
            resource.setDomainContext(domainContext);
        
            //create resource VO object
            initResourceVO(principal);

            // check creation authorization in domain
            boolean creationAuthorized = AuthorizationAPI.isActionAllowedInDomain(IAMAction.RESOURCES_CREATE, resourceVO.getDomain(), 
                                                                               new AuthorizationContext( principal.getId()));
            // After initResourceVO, resourceVO.getDomain() is the target domain, so create
            // permission in the target domain is also required for a replacement.
            if (!creationAuthorized)
                throw new CommandAuthorizationException();
            
            //Validate for import
            ResourceAPI.validateForImport(resource,DPASettings.getCurrentSettings().getSystemLogLocale());
            
        }catch (ValidationException e){
            // A ValidationException with only warnings lets validate finish normally and keeps the
            // text for execute.
            if (e.containsError())
                throw new CommandValidationException(e.getMessage(),e);
            else
                this.warningMessage=e.getMessage();
        }catch (CommandValidationException e){
            // Rethrown as they are, so the generic Exception handler below does not wrap them a
            // second time.
            throw e;
        }catch (CommandAuthorizationException e){
            throw e;
        }catch (DomainAccessResourceException e) {
            // Domain access failures keep only their message and are reported as validation
            // errors.
            throw new CommandValidationException(e.getMessage());
        }
        catch (Exception e){
            // Any other failure, including a decode error, becomes a validation error that wraps
            // the cause.
            throw new CommandValidationException(e);    
        }
        
    }

    
    
    /**
     * Import resource
     * @param principal The principal
     * @param userSession The user session
     * @return Result message
     * @throws ExecutionException execution exception
     */
    @Override
    public String execute(DefaultPrincipal principal,
            UserSession userSession) throws ExecutionException {        
        String result="";
        // Read outside the try block, so execute has to follow a successful validate that has set
        // resource.
        String resourceName=resource.getResourceName();
        try {
            
            // Inserts or updates the VO that validate prepared; see importResource.
            importResource(resourceVO,userSession);
            
            String message=MessageFormat.format(getBundleString("info.import"), resourceVO.getName(),resourceType); //$NON-NLS-1$

            // A non-empty warning is combined with the success text through the add.warning
            // pattern, with the success text as argument {0} and the warning as {1}.
            if (StringUtilities.isNotEmpty(warningMessage)&&this.concatWarnings)
                message=MessageFormat.format(getBundleString("add.warning"), message,warningMessage);
            
            String logMessage=MessageFormat.format(getBundleString("info.logImport"), resourceName,principal); //$NON-NLS-1$
            LOGGER.info(logMessage);
            result=message;
        }catch (Exception e) {
            // Failures are logged with the resource name and principal and rethrown as an
            // ExecutionException that carries only the original message.
            String message=MessageFormat.format(getBundleString("error.logImport"), resourceName,principal,e.getMessage());  //$NON-NLS-1$
            LOGGER.error(message);
            throw new ExecutionException(e.getMessage());
        }
        return result;
    }

    /**
     * <p>
     * Return tag name
     * </p>
     *
     * @return a {@link java.lang.String} object.
     */
    @Override
    public String getTagName() {
        return TAG_NAME;  //$NON-NLS-1$
    }
    
    /**
     * Return resource xml
     * @return The resource xml
     */
    public String getResourceXMLElement(){
        return resourceXML;
    }
    
    /**
     * Set resource xml
     * @param resourceXML The resource xml
     */
    public void setResourceXMLElement(String resourceXML){
        this.resourceXML=resourceXML;
    }
    
    public String getResourceTypeElement(){
        return resourceType;
    }
    
    public void setResourceTypeElement(String resourceType){
        this.resourceType=resourceType;
    }

    /**
     * Get replace resource flag
     * @return true replace resource
     */
    public String getReplaceResourceElement(){
        // Exposes the flag as "true" or "false" for the XML element form.
        return String.valueOf(replaceResource);    
    };
    
    public void setReplaceResourceElement(String value){
        // Boolean.parseBoolean yields true only for "true" in any letter case; null or any other
        // text clears the flag.
        replaceResource=Boolean.parseBoolean(value);
    }
    
    public String getDomainElement() {
        return domain;
    }

    public void setDomainElement(String domain) {
        this.domain = domain;
    }
    
    public String getResourceXML() {
        return resourceXML;
    }

    public void setResourceXML(String resourceXML) {
        this.resourceXML = resourceXML;
    }

    public String getResourceType() {
        return resourceType;
    }

    public void setResourceType(String resourceType) {
        this.resourceType = resourceType;
    }

    public boolean isReplaceResource() {
        return replaceResource;
    }

    public void setReplaceResource(boolean replaceResource) {
        this.replaceResource = replaceResource;
    }
    
    public boolean isFromPromote() {
        return fromPromote;
    }

    public void setFromPromote(boolean fromPromote) {
        this.fromPromote = fromPromote;
    }
    
    public String getFromPromoteElement(){
        return String.valueOf(fromPromote);
    }
    
    public void setFromPromoteElement(String value){
        fromPromote=Boolean.parseBoolean(value);
    }

    /**
     * Searches only the consolidated domain ids of the session user, and turns
     * NoDataFoundException into null to mean that no stored resource exists.
     */
    private static ResourceVO getResourceVO(String type,String name,UserSession userSession) throws DAOException {
        ResourceVO result;        
        try
        {
            result=ResourceAPI.getDetails(userSession, type, name,
                    DomainAPI.getConsolidatedDomainIdsForUser(userSession.getUserId()));
        }catch (NoDataFoundException e) {
            result=null;    
        }
        
        return result;    
        
    }
    
    private Resource decodeResourceXML(UserSession userSession, String xml) throws DecodingException, UnsupportedEncodingException, EncodingException {
        return ResourceAPI.decode(userSession, xml);
    }
    
    private static void importResource(ResourceVO vo, UserSession userSession) throws IOException, DAOException, BasicValidationException {
        // An id of 0 is taken to mean the VO has not been stored yet, so it is inserted; any other
        // id updates the stored row.
        if (vo.getId()==0)
            ResourceAPI.insert(userSession,vo);
        else
            ResourceAPI.update(userSession,vo);     
    }

    
    /**
     * For a new resource, creates the VO with type, name and creator; a found VO keeps those and
     * only gets its mutable fields refreshed.
     */
    private void initResourceVO(DefaultPrincipal principal) throws Exception{
        String resourceType=getStoredResourceType();

        if (resourceVO==null){
            resourceVO=new ResourceVO();
            resourceVO.setType(resourceType);
            resourceVO.setName(this.resource.getResourceName());
            resourceVO.setCreatedBy(principal.getName());
        }

        // These lines always overwrite the existing values, so a replacement also moves the
        // resource into the validated target domain.
        resourceVO.setDescription(resource.getResourceDescription());
        resourceVO.setModifiedBy(principal.getName());
        resourceVO.setResourceObject(this.resource);
        resourceVO.setDomain(domainVO);

        // Cloud connector resources also record their connector UUID on the VO.
        if (resource instanceof CloudConnectorResource)
            resourceVO.setAddonUUID(((CloudConnectorResource)resource).getConnectorUUID());    


    }

    /**
     * Maps caller types to stored types, ignoring case: "SFTP" or "scp" become "ssh", "gamft"
     * becomes "gadirector", and any other value is returned unchanged.
     */
    private String getStoredResourceType(){
        String resourceType=this.resourceType;

        if (this.resourceType.equalsIgnoreCase("sftp") || this.resourceType.equalsIgnoreCase("scp"))
            resourceType="ssh";

        if (this.resourceType.equalsIgnoreCase("gamft"))
            resourceType="gadirector";
        return resourceType;
    }

    public void setConcatWarnings(boolean concatWarnings) {
        this.concatWarnings = concatWarnings;
    }

    /**
     * Loads the message bundle in the system log locale on every call; a missing key throws
     * MissingResourceException.
     */
    protected static String getBundleString(String key) {
        return ResourceBundle.getBundle("com.evtenia.dpa.commandcenter.action.ImportResourceActionMessages",DPASettings.getCurrentSettings().getSystemLogLocale()).getString(key); //$NON-NLS-1$
    }

    @Override
    public Map<String, String> getResponseProperties() {
        // This action returns no extra response properties, only a new empty map on each call.
        return new HashMap<>();
    }
}

/*
 * Monitor definition that watches a folder through a named FTP resource. validate combines the
 * base checks with a required folder, a required resource name, and a check that the set user may
 * use that resource in the given group, agent or domain scope; only when every check passes does
 * it regenerate the XML. clone copies the settings into a fresh instance, and requiresNewSnapshot
 * also treats a change of resource name as a change.
 */
package com.evtenia.ga.core.monitors;

import com.evtenia.commons.StringUtilities;
import com.evtenia.dpa.Message;
import com.evtenia.dpa.ValidationException;
import com.evtenia.dpa.iam.config.IAMAction;
import com.evtenia.dpa.iam.security.AuthorizationAPI;
import com.evtenia.dpa.iam.security.AuthorizationContext;
import com.evtenia.dpa.services.SystemSession;
import com.evtenia.ga.core.resource.ResourceAPI;
import com.evtenia.ga.data.db.resource.ResourceVO;
import com.evtenia.ga.data.db.user.UserVO;
import com.evtenia.ga.projects.resources.AbstractFTPResource;

import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.List;

public class FTPMonitorDefinition extends MonitorDefinition
{
    public static final String TAG_NAME                = "ftpMonitorDefinition";

    private String                 resourceName        = null;
    private String                 resourceType        = null;
    private AbstractFTPResource    resource            = null;
    private UserVO                 user                = null;

    /**
     * Copies field by field; the resource object is shared by reference with the original, not
     * duplicated.
     */
    public FTPMonitorDefinition clone()
    {
        FTPMonitorDefinition def = new FTPMonitorDefinition();

        def.resourceName        = this.resourceName;
        def.resource            = this.resource;
        def.fileEventType       = this.fileEventType;
        def.folder              = this.folder;
        def.patternType         = this.patternType;
        def.fileNamePattern     = this.fileNamePattern;
        def.recursive           = this.recursive;
        def.stopChecking        = this.stopChecking;
        def.onFailureEmailList  = this.onFailureEmailList;
        def.noFilesFoundEmailList = this.noFilesFoundEmailList;
        def.dualListDelay       = this.dualListDelay;

        return def;

    }

    /**
     * All errors, including those from super.validate, are collected and thrown together. Whenever
     * a resource name is given, setUser must have been called first, because the authorization
     * context uses the user's id.
     */
    public void validate( int domainId, int groupId, int agentId ) throws ValidationException
    {
        List<Message> messages = new ArrayList<Message>();
        try
        {
            super.validate( domainId, groupId, agentId );
        }
        catch( ValidationException v )
        {
            messages.addAll( v.getMessages() );
        }

        MonitorUtilities.validateString( MonitorMessages.getSystemString( "value.folder" ), folder, true, false, messages );

        if( StringUtilities.isEmpty( resourceName ) )
        {
            messages.add( new Message( Message.Severity.ERROR, MonitorMessages.getSystemString( "error.resourceRequired" ) ) );
        }
        else
        {
            try
            {
                ResourceVO      rvo = ResourceAPI.getDetails( new SystemSession(), resourceType, resourceName,
                                                              domainId, groupId, agentId );
                AuthorizationContext context;

                // A non-zero group id wins, then a non-zero agent id, and otherwise a user-only
                // context is used. For example, group 0 and agent 7 checks against agent 7.
                if( groupId != 0 )
                {
                    context = new AuthorizationContext( user.getId(), true, groupId );
                }
                else
                if( agentId != 0 )
                {
                    context = new AuthorizationContext( user.getId(), false, agentId );
                }
                else
                {
                    context = new AuthorizationContext( user.getId() );
                }

                if( !AuthorizationAPI.isResourceActionAllowed( IAMAction.RESOURCES_USE, context, rvo ) )
                {
                    String msg = MessageFormat.format( MonitorMessages.getSystemString( "error.unauthorizedToResource" ),
                                                       resourceName );
                    messages.add( new Message( msg ) );
                }
            }
            catch( Throwable t )
            {
                // A lookup or authorization failure becomes a validation message instead of ending
                // validation early.
                messages.add( new Message( t ) );
            }
        }

        if ( messages.size() > 0 )
        {
            throw new ValidationException( messages );
        }
        else
        {
            // The XML is rebuilt only after every check has passed.
            inflateXML();
        }
    }

    /**
     * Assumes def is also an FTPMonitorDefinition and that this resource name is non-null. Names
     * are compared ignoring case, so ftpA and FTPA count as the same resource.
     */
    public boolean requiresNewSnapshot( MonitorDefinition def )
    {
        boolean different = super.requiresNewSnapshot( def );

        if ( !getResourceName().equalsIgnoreCase( ( (FTPMonitorDefinition) def ).getResourceName() ) )
        {
            different = true;
        }

        return different;
    }

    public AbstractFTPResource getResource() {
        return resource;
    }

    public void setResource(AbstractFTPResource resource) {
        this.resource = resource;
    }

    public void setUser(UserVO user) {
        this.user = user;
    }

    public String getResourceName()
    {
        return resourceName;
    }

    public void setResourceName( String resourceName ) {
        this.resourceName = resourceName;
    }

    /**
     * The Element accessors read and write the same fields as getResourceName and getResourceType.
     */
    public String getResourceNameElement() {
        return resourceName;
    }

    public void setResourceNameElement( String resourceName ) {
        this.resourceName = resourceName;
    }

    public String getResourceType() {
        return resourceType;
    }

    public void setResourceType(String resourceType) {
        this.resourceType = resourceType;
    }

    public String getResourceTypeElement() {
        return resourceType;
    }

    public void setResourceTypeElement(String resourceType) {
        this.resourceType = resourceType;
    }

    public String getTagName()
    {
        return TAG_NAME;
    }
}

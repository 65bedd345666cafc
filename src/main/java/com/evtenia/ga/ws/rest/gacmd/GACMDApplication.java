/*
 * Builds the handler registration for the GACMD REST application. The constructor fills a set of
 * handler classes once, getClasses hands that set out, and getSingletons returns a set that stays
 * empty. authenticate adds no logic of its own and passes every request to the static
 * WebServiceAdminSecurityHandler.authenticate, returning whatever map that produces. A handler
 * class is only part of this application if it is added in the constructor and imported above.
 */
package com.evtenia.ga.ws.rest.gacmd;

import com.evtenia.dpa.security.LoginException;
import com.evtenia.ga.ws.BasicOrBearerAuthenticationRequiredException;
import com.evtenia.ga.ws.WebServiceAdminSecurityHandler;
import com.evtenia.ga.ws.rest.RestApplication;
import com.evtenia.ga.ws.rest.gacmd.handler.ActiveJobsHandler;
import com.evtenia.ga.ws.rest.gacmd.handler.ActiveSessionsHandler;
import com.evtenia.ga.ws.rest.gacmd.handler.AddressBookContactHandler;
import com.evtenia.ga.ws.rest.gacmd.handler.AdminUserHandler;
import com.evtenia.ga.ws.rest.gacmd.handler.AdminUserPromoteHandler;
import com.evtenia.ga.ws.rest.gacmd.handler.AdminUsersHandler;
import com.evtenia.ga.ws.rest.gacmd.handler.AgentHandler;
import com.evtenia.ga.ws.rest.gacmd.handler.AgentsHandler;
import com.evtenia.ga.ws.rest.gacmd.handler.BlackListedIpsHandler;
import com.evtenia.ga.ws.rest.gacmd.handler.BlockedIpsHandler;
import com.evtenia.ga.ws.rest.gacmd.handler.CertificatesHandler;
import com.evtenia.ga.ws.rest.gacmd.handler.CloudConnectorHandler;
import com.evtenia.ga.ws.rest.gacmd.handler.CloudConnectorPromoteHandler;
import com.evtenia.ga.ws.rest.gacmd.handler.CloudConnectorsHandler;
import com.evtenia.ga.ws.rest.gacmd.handler.CompletedJobsSummaryHandler;
import com.evtenia.ga.ws.rest.gacmd.handler.EncryptedFolderHandler;
import com.evtenia.ga.ws.rest.gacmd.handler.ExpiringOpenPGPKeysHandler;
import com.evtenia.ga.ws.rest.gacmd.handler.ExpiringSSLCertsHandler;
import com.evtenia.ga.ws.rest.gacmd.handler.FileTransferSummaryHandler;
import com.evtenia.ga.ws.rest.gacmd.handler.GoDriveUsersByDiskUsageHandler;
import com.evtenia.ga.ws.rest.gacmd.handler.JobHandler;
import com.evtenia.ga.ws.rest.gacmd.handler.JobStatisticsHandler;
import com.evtenia.ga.ws.rest.gacmd.handler.JobStatusHandler;
import com.evtenia.ga.ws.rest.gacmd.handler.JobsHandler;
import com.evtenia.ga.ws.rest.gacmd.handler.MonitorHandler;
import com.evtenia.ga.ws.rest.gacmd.handler.MonitorPromoteHandler;
import com.evtenia.ga.ws.rest.gacmd.handler.MonitorsHandler;
import com.evtenia.ga.ws.rest.gacmd.handler.PGPHandler;
import com.evtenia.ga.ws.rest.gacmd.handler.ProductInfoHandler;
import com.evtenia.ga.ws.rest.gacmd.handler.ProjectsHandler;
import com.evtenia.ga.ws.rest.gacmd.handler.RecentCompletedJobsHandler;
import com.evtenia.ga.ws.rest.gacmd.handler.RecentFileActivityHandler;
import com.evtenia.ga.ws.rest.gacmd.handler.RecentSecureMailActivityHandler;
import com.evtenia.ga.ws.rest.gacmd.handler.RecentTriggersHandler;
import com.evtenia.ga.ws.rest.gacmd.handler.RecentWebUserActivityHandler;
import com.evtenia.ga.ws.rest.gacmd.handler.RecentWebUserLoginsHandler;
import com.evtenia.ga.ws.rest.gacmd.handler.ResourceHandler;
import com.evtenia.ga.ws.rest.gacmd.handler.ResourcePromoteHandler;
import com.evtenia.ga.ws.rest.gacmd.handler.ResourcesHandler;
import com.evtenia.ga.ws.rest.gacmd.handler.RunScheduleHandler;
import com.evtenia.ga.ws.rest.gacmd.handler.SSHHandler;
import com.evtenia.ga.ws.rest.gacmd.handler.SSHKeyHandler;
import com.evtenia.ga.ws.rest.gacmd.handler.SSHKeysHandler;
import com.evtenia.ga.ws.rest.gacmd.handler.ScheduleHandler;
import com.evtenia.ga.ws.rest.gacmd.handler.SchedulePromoteHandler;
import com.evtenia.ga.ws.rest.gacmd.handler.SchedulesHandler;
import com.evtenia.ga.ws.rest.gacmd.handler.SecureFormHandler;
import com.evtenia.ga.ws.rest.gacmd.handler.SecureFormPromoteHandler;
import com.evtenia.ga.ws.rest.gacmd.handler.SecureFormsHandler;
import com.evtenia.ga.ws.rest.gacmd.handler.SecureMailPackagesByDiskUsageHandler;
import com.evtenia.ga.ws.rest.gacmd.handler.SecureMailPackagesBySizeHandler;
import com.evtenia.ga.ws.rest.gacmd.handler.ServiceStatisticsHandler;
import com.evtenia.ga.ws.rest.gacmd.handler.ServiceStatusHandler;
import com.evtenia.ga.ws.rest.gacmd.handler.SessionsSummaryHandler;
import com.evtenia.ga.ws.rest.gacmd.handler.SystemClusterInfoHandler;
import com.evtenia.ga.ws.rest.gacmd.handler.SystemGatewayInfoHandler;
import com.evtenia.ga.ws.rest.gacmd.handler.SystemInfoHandler;
import com.evtenia.ga.ws.rest.gacmd.handler.SystemStatusHandler;
import com.evtenia.ga.ws.rest.gacmd.handler.TriggerHandler;
import com.evtenia.ga.ws.rest.gacmd.handler.TriggersHandler;
import com.evtenia.ga.ws.rest.gacmd.handler.TriggersPromoteHandler;
import com.evtenia.ga.ws.rest.gacmd.handler.UnresolvedJobsHandler;
import com.evtenia.ga.ws.rest.gacmd.handler.WebGroupHandler;
import com.evtenia.ga.ws.rest.gacmd.handler.WebGroupPromoteHandler;
import com.evtenia.ga.ws.rest.gacmd.handler.WebGroupVirtualFileHandler;
import com.evtenia.ga.ws.rest.gacmd.handler.WebGroupVirtualFolderHandler;
import com.evtenia.ga.ws.rest.gacmd.handler.WebGroupsHandler;
import com.evtenia.ga.ws.rest.gacmd.handler.WebUserExportSearchHandler;
import com.evtenia.ga.ws.rest.gacmd.handler.WebUserHandler;
import com.evtenia.ga.ws.rest.gacmd.handler.WebUserIPFilterHandler;
import com.evtenia.ga.ws.rest.gacmd.handler.WebUserPromoteHandler;
import com.evtenia.ga.ws.rest.gacmd.handler.WebUserResetPasswordHandler;
import com.evtenia.ga.ws.rest.gacmd.handler.WebUserSSHKeyHandler;
import com.evtenia.ga.ws.rest.gacmd.handler.WebUserVirtualFileHandler;
import com.evtenia.ga.ws.rest.gacmd.handler.WebUserVirtualFolderHandler;
import com.evtenia.ga.ws.rest.gacmd.handler.WebUsersByTransfersHandler;
import com.evtenia.ga.ws.rest.gacmd.handler.WebUsersGroupsHandler;
import com.evtenia.ga.ws.rest.gacmd.handler.WebUsersHandler;

import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import javax.servlet.http.HttpServletRequest;

public class GACMDApplication implements RestApplication
{
	/**
	 * Returned by reference from getClasses, so a caller that changes the returned set changes the
	 * registration itself.
	 */
	private Set<Class<?>> classes = null;
    /**
     * Created empty and never filled, so getSingletons always returns an empty set.
     */
    private Set<Object> singletons = null;

    public GACMDApplication()
	{
		// The capacity of 1 is only a sizing hint; HashSet grows as the handler classes below are
		// added.
		classes = new HashSet<Class<?>>(1);
		singletons = new HashSet<Object>(1);
		
    	//Trigger
    	classes.add(TriggerHandler.class);
    	// Because classes is a set, adding the same handler twice registers it once, and the order
    	// of the additions carries no meaning. The Trigger group lists plural, singular and
    	// promote handlers. WebGroup, Resource, Monitor, Schedule, SecureForm, CloudConnector and
    	// AdminUser follow the same three-part pattern below.
    	classes.add(TriggersHandler.class);
    	classes.add(TriggersPromoteHandler.class);
    	  	
    	//WebUser
    	classes.add(WebUsersHandler.class);
    	// Nine WebUser handler classes are registered one by one. Dropping a line here removes
    	// that handler from what getClasses returns, with no error at startup from this class.
    	classes.add(WebUserHandler.class);
    	classes.add(WebUserExportSearchHandler.class);    		
		classes.add(WebUserResetPasswordHandler.class);
    	classes.add(WebUserPromoteHandler.class);   		
    	classes.add(WebUserSSHKeyHandler.class);   		
    	classes.add(WebUserVirtualFileHandler.class);    		
    	classes.add(WebUserVirtualFolderHandler.class);   	
    	classes.add(WebUsersGroupsHandler.class);    	   

    	//WebGroup
    	classes.add(WebGroupsHandler.class);       	
    	// WebGroup has the three-part set plus virtual file and folder handlers, matching those of
    	// WebUser. It has no SSH key, password reset or export search handlers.
    	classes.add(WebGroupHandler.class);   		
    	classes.add(WebGroupPromoteHandler.class);
    	classes.add(WebGroupVirtualFileHandler.class);    		
    	classes.add(WebGroupVirtualFolderHandler.class);	 
    	
    	//Resource
    	classes.add(ResourcesHandler.class);    		
    	// Resource and Monitor each register exactly the three-part set and nothing more.
    	classes.add(ResourceHandler.class);    		
    	classes.add(ResourcePromoteHandler.class);  	

    	//Monitor
    	classes.add(MonitorsHandler.class);  
    	classes.add(MonitorHandler.class);  
    	classes.add(MonitorPromoteHandler.class); 
    	
    	// RunScheduleHandler sits beside the schedule trio. The project and SSH key handlers that
    	// follow have no promote counterpart.
    	classes.add(RunScheduleHandler.class); 
    	classes.add(SchedulesHandler.class); 
    	classes.add(ScheduleHandler.class); 
		classes.add(SchedulePromoteHandler.class);
		classes.add(ProjectsHandler.class);
		classes.add(SSHKeyHandler.class);
		classes.add(SSHKeysHandler.class);

		// Jobs, Job and JobStatus are registered without any promote variant.
		classes.add(JobsHandler.class);
		classes.add(JobHandler.class);
		

		classes.add(JobStatusHandler.class);
		
		classes.add(SecureFormsHandler.class); 
		classes.add(SecureFormHandler.class); 
		classes.add(SecureFormPromoteHandler.class); 

		// This run of handlers, from SystemInfo through ProductInfo, has no plural, singular or
		// promote grouping. Each class stands alone, named for system information, statistics,
		// recent activity, expiring items or usage rankings.
		classes.add(SystemInfoHandler.class); 
		classes.add(ActiveSessionsHandler.class); 
		classes.add(ServiceStatisticsHandler.class); 
		classes.add(FileTransferSummaryHandler.class); 
		classes.add(JobStatisticsHandler.class); 
		classes.add(RecentCompletedJobsHandler.class); 
		classes.add(BlackListedIpsHandler.class); 
		classes.add(BlockedIpsHandler.class); 
		classes.add(SystemStatusHandler.class); 
		classes.add(SystemClusterInfoHandler.class); 
		classes.add(SystemGatewayInfoHandler.class); 
		classes.add(ServiceStatusHandler.class); 
		classes.add(ActiveJobsHandler.class); 
		classes.add(UnresolvedJobsHandler.class); 
		classes.add(RecentFileActivityHandler.class); 
		classes.add(RecentWebUserLoginsHandler.class); 
		classes.add(RecentWebUserActivityHandler.class); 
		classes.add(RecentSecureMailActivityHandler.class); 
		classes.add(RecentTriggersHandler.class); 
		classes.add(ExpiringSSLCertsHandler.class); 
		classes.add(ExpiringOpenPGPKeysHandler.class); 
		classes.add(SessionsSummaryHandler.class); 
		classes.add(SecureMailPackagesBySizeHandler.class); 
		classes.add(SecureMailPackagesByDiskUsageHandler.class); 
		classes.add(WebUsersByTransfersHandler.class); 
		classes.add(GoDriveUsersByDiskUsageHandler.class);
		classes.add(CompletedJobsSummaryHandler.class); 
		classes.add(ProductInfoHandler.class);

		// CloudConnector gets the three-part set; the certificate, PGP and SSH handlers after it
		// are single registrations.
		classes.add(CloudConnectorsHandler.class);
		classes.add(CloudConnectorHandler.class);
		classes.add(CloudConnectorPromoteHandler.class);
		classes.add(CertificatesHandler.class);
		classes.add(PGPHandler.class);
		classes.add(SSHHandler.class);

		classes.add(EncryptedFolderHandler.class);
		classes.add(WebUserIPFilterHandler.class);

		// AdminUser gets the three-part set; AddressBookContact is registered by itself.
		classes.add(AdminUserHandler.class);
		classes.add(AdminUsersHandler.class);
		classes.add(AdminUserPromoteHandler.class);

		classes.add(AddressBookContactHandler.class);

		// Agent has singular and plural handlers but no promote handler.
		classes.add(AgentHandler.class);
		classes.add(AgentsHandler.class);

	}
	@Override
	public Set<Class<?>> getClasses(){
		// Returns the live set built in the constructor, not a copy.
		return classes;
	}

	@Override
	public Set<Object> getSingletons() {
		return singletons;
	}
	@Override
	public Map<String, Object> authenticate(HttpServletRequest request) throws LoginException, BasicOrBearerAuthenticationRequiredException
	{
		// Any LoginException or BasicOrBearerAuthenticationRequiredException from the security
		// handler propagates unchanged to the caller.
		return WebServiceAdminSecurityHandler.authenticate(request);
	}
}

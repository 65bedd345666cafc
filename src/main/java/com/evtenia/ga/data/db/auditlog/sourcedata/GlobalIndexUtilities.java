/*
 * Filters lists of audit-log modules or protocols down to the entries a given user may view. Both
 * methods build one AuthorizationContext for the user id and walk the input list in order. Each
 * entry is mapped through a switch to an IAMAction view permission and copied into a new list only
 * when AuthorizationWorker.isActionAllowed approves that permission. Some entries share one
 * permission, so a single grant can expose several of them together. The input list is never
 * modified.
 */
package com.evtenia.ga.data.db.auditlog.sourcedata;

import com.evtenia.dpa.iam.config.IAMAction;
import com.evtenia.dpa.iam.security.AuthorizationContext;
import com.evtenia.dpa.iam.security.AuthorizationWorker;

import java.util.ArrayList;
import java.util.List;

public class GlobalIndexUtilities {
	
	/**
	 * Returns a new list holding each module the user may view, in input order. An empty input
	 * gives an empty list, and an allowed module that appears twice is kept twice. A null list or
	 * a null element throws NullPointerException from the loop or the switch.
	 */
	public static List<GlobalIndexModule> getAuthorizedModuleList(List<GlobalIndexModule> modules, int userId) {
		List<GlobalIndexModule> authorized = new ArrayList<GlobalIndexModule>();
		
		// One context is built and reused for every check, but the permission check itself is
		// repeated for each entry rather than cached.
		AuthorizationContext context = new AuthorizationContext(userId);
		
		for(GlobalIndexModule module : modules)
		{
			// There is no default branch, so a module without a case here is left out of the
			// result.
			switch(module)
			{
				case AS2:
				{
					if(AuthorizationWorker.isActionAllowed(IAMAction.AS2LOGS_VIEW, context)) {
						authorized.add(module);
					}
					
					break;
				}
				
				case AS4:
				{
					if(AuthorizationWorker.isActionAllowed(IAMAction.AS4LOGS_VIEW, context)) {
						authorized.add(module);
					}
					
					break;
				}
				
				case FTP:
				{
					if(AuthorizationWorker.isActionAllowed(IAMAction.FTPLOGS_VIEW, context)) {
						authorized.add(module);
					}
					
					break;
				}
				
				case FTPS:
				{
					if(AuthorizationWorker.isActionAllowed(IAMAction.FTPSLOGS_VIEW, context)) {
						authorized.add(module);
					}
					
					break;
				}
				
				case SFTP:
				{
					if(AuthorizationWorker.isActionAllowed(IAMAction.SFTPLOGS_VIEW, context)) {
						authorized.add(module);
					}
					
					break;
				}
				
				case GOFAST:
				{
					if(AuthorizationWorker.isActionAllowed(IAMAction.GOFASTLOGS_VIEW, context)) {
						authorized.add(module);
					}
					
					break;
				}
				
				case GODRIVE:
				{
					if(AuthorizationWorker.isActionAllowed(IAMAction.GODRIVELOGS_VIEW, context)) {
						authorized.add(module);
					}
					
					break;
				}
				
				// SECUREMAIL, SECUREFOLDERS and SECUREFORMS are all gated by HTTPSLOGS_VIEW, so a
				// user sees all three of them or none.
				case SECUREMAIL:
				{
					if(AuthorizationWorker.isActionAllowed(IAMAction.HTTPSLOGS_VIEW, context)) {
						authorized.add(module);
					}
					
					break;
				}
				
				case SECUREFOLDERS:
				{
					if(AuthorizationWorker.isActionAllowed(IAMAction.HTTPSLOGS_VIEW, context)) {
						authorized.add(module);
					}
					
					break;
				}
				
				// PROJECTS is gated by the job view permission, not by a logs permission of its
				// own.
				case PROJECTS:
				{
					if(AuthorizationWorker.isActionAllowed(IAMAction.JOBS_VIEW, context)) {
						authorized.add(module);
					}
					
					break;
				}
				
				case TRIGGERS:
				{
					if(AuthorizationWorker.isActionAllowed(IAMAction.TRIGGERLOGS_VIEW, context)) {
						authorized.add(module);
					}
					
					break;
				}
				
				case SECUREFORMS:
				{
					if(AuthorizationWorker.isActionAllowed(IAMAction.HTTPSLOGS_VIEW, context)) {
						authorized.add(module);
					}
					
					break;
				}
				
				case SERVICE_LEVEL_AGREEMENTS:{
					if(AuthorizationWorker.isActionAllowed(IAMAction.SERVICE_LEVEL_AGREEMENT_LOGS_VIEW, context)) {
						authorized.add(module);
					}
					
					break;
				}
				
				case PESIT:
				{
					if(AuthorizationWorker.isActionAllowed(IAMAction.PESITLOGS_VIEW, context)) {
						authorized.add(module);
					}
					
					break;
				}
				
				case ANTIVIRUS:{
					if(AuthorizationWorker.isActionAllowed(IAMAction.ANTIVIRUSLOGS_VIEW, context)) {
						authorized.add(module);
					}
					
					break;
				}
			}
		}
		
		return authorized;
	}
	
	/**
	 * Applies the same filtering to protocols: input order and duplicates are kept, and a protocol
	 * with no case below is dropped.
	 */
	public static List<GlobalIndexProtocol> getAuthorizedProtocolList(List<GlobalIndexProtocol> protocols, int userId) {
		List<GlobalIndexProtocol> authorized = new ArrayList<GlobalIndexProtocol>();
		
		AuthorizationContext context = new AuthorizationContext(userId);
		
		for(GlobalIndexProtocol protocol : protocols)
		{
			switch(protocol)
			{
				case AS2:
				{
					if(AuthorizationWorker.isActionAllowed(IAMAction.AS2LOGS_VIEW, context)) {
						authorized.add(protocol);
					}
					
					break;
				}
				
				case AS4:
				{
					if(AuthorizationWorker.isActionAllowed(IAMAction.AS4LOGS_VIEW, context)) {
						authorized.add(protocol);
					}
					
					break;
				}
				
				case FTP:
				{
					if(AuthorizationWorker.isActionAllowed(IAMAction.FTPLOGS_VIEW, context)) {
						authorized.add(protocol);
					}
					
					break;
				}
				
				case FTPS:
				{
					if(AuthorizationWorker.isActionAllowed(IAMAction.FTPSLOGS_VIEW, context)) {
						authorized.add(protocol);
					}
					
					break;
				}
				
				case SFTP:
				{
					if(AuthorizationWorker.isActionAllowed(IAMAction.SFTPLOGS_VIEW, context)) {
						authorized.add(protocol);
					}
					
					break;
				}
				
				case GOFAST:
				{
					if(AuthorizationWorker.isActionAllowed(IAMAction.GOFASTLOGS_VIEW, context)) {
						authorized.add(protocol);
					}
					
					break;
				}
				
				// GoDrive records report HTTPS as their protocol, so filtering them by protocol
				// checks HTTPSLOGS_VIEW. Filtering them by module checks GODRIVELOGS_VIEW instead,
				// and the two filters can disagree for the same record.
				case HTTPS:
				{
					if(AuthorizationWorker.isActionAllowed(IAMAction.HTTPSLOGS_VIEW, context)) {
						authorized.add(protocol);
					}
					
					break;
				}
				
				case PESIT:
				{
					if(AuthorizationWorker.isActionAllowed(IAMAction.PESITLOGS_VIEW, context)) {
						authorized.add(protocol);
					}
					
					break;
				}
			}
		}
		
		return authorized;
	}
}

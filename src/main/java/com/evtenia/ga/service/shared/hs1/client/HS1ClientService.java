package com.evtenia.ga.service.shared.hs1.client;

import com.evtenia.ga.data.db.domain.DomainVO;
import com.evtenia.ga.data.db.user.GroupVO;
import com.evtenia.ga.data.db.user.RoleVO;
import com.evtenia.ga.service.ServiceException;

import java.util.List;
import java.util.Map;
import java.util.Set;

import org.opensaml.saml2.core.Assertion;

/**
 * Lifecycle contract for the HS1 client: init supplies identity and the permission objects, then
 * start, stop and destroy follow.
 */
public interface HS1ClientService {
	/*************************************************************
	 * Get the registration key ID for the specified application.
	 * 
	 * @param appID the application ID
	 * @return the registration key ID
	 * @throws ServiceException
	 */
	public String getRegistrationKeyID(String appID) throws ServiceException;
	
	/*************************************************************
	 * Initialize the HS1 client
	 * 
	 * @param appID the application ID
	 * @param appAlias the application alias
	 * @param coreUIAddress the HS1 Core UI Address
	 * @param roles the list of roles
	 * @param domains the list of domains
	 * @param groups the list of groups
	 * @throws ServiceException
	 */
	public void init(String appID, String appAlias, String coreUIAddress, List<RoleVO> roles, List<DomainVO> domains, List<GroupVO> groups) throws ServiceException; 

	/**************************************************************
	 * Start the HS1 client service
	 * @throws ServiceException
	 */
	public void start() throws ServiceException;

	/*************************************************************
	 * Stop the HS1 client service
	 *
	 * @throws ServiceException
	 */
	public void stop() throws ServiceException;

	/*************************************************************
	 * Destroy the HS1 client service
	 *
	 * @throws ServiceException
	 */
	public void destroy() throws ServiceException;

	/*************************************************************
	 * Return {@code true} if there is a HelpSystems One connection; {@code false} otherwise.
	 *
	 * @return {@code true} if there is a HelpSystems One connection; {@code false} otherwise.
	 */
	public boolean isConnectionActive();

	/*************************************************************
	 * Retrieve HelpSystems One information
	 * 
	 * @return HelpSystems One information
	 * @throws ServiceException
	 */
	public HS1Info getInfo() throws ServiceException;
	
	/*************************************************************
	 * Update the permission scheme
	 * 
	 * @param roles the list of roles
	 * @param domains the list of domains
	 * @param groups the list of groups
	 * @throws ServiceException
	 */
	public void updatePermissionScheme(List<RoleVO> roles, List<DomainVO> domains, List<GroupVO> groups) throws ServiceException;

	/*************************************************************
	 * Add a connection handler
	 * 
	 * @param connectionHandler the {@code HS1ConnectionHandler}
	 */
	public void addConnectionHandler(HS1ConnectionHandler connectionHandler);
	
	/*************************************************************
	 * Get the HelpSystems One IDP metadata
	 * 
	 * @return the HelpSystems One IDP metadata
	 * @throws ServiceException
	 */
	public String requestIDPMetadata() throws ServiceException;
	
	/**************************************************************
	 * Get the roles from HS1
	 * 
	 * @param assertion the {@code Assertion}
	 * @return the roles from HS1
	 * @throws ServiceException
	 */
	public Map<HS1PermissionObjectType, Set<Integer>> getHS1Roles(Assertion assertion) throws ServiceException;
	
	/*************************************************************
	 * Authenticate user
	 * 
	 * @param username the user name
	 * @param token the authentication token
	 * @return the roles assigned to the user
	 * @throws ServiceException
	 */
	public Map<HS1PermissionObjectType, Set<Integer>> authenticate(String username, String token) throws ServiceException;
}

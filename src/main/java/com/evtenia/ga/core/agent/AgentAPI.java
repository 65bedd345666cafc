package com.evtenia.ga.core.agent;

import com.evtenia.agent.common.messages.AbstractRequestMessage;
import com.evtenia.agent.common.version.AgentProtocolVersion;
import com.evtenia.commons.crypto.CryptoException;
import com.evtenia.commons.file.FileSystemException;
import com.evtenia.commons.filters.BaseFilter;
import com.evtenia.commons.util.NoDataFoundException;
import com.evtenia.commons.util.Version;
import com.evtenia.dpa.dao.DAOException;
import com.evtenia.dpa.services.UserSession;
import com.evtenia.ga.core.domain.DomainAccessResourceException;
import com.evtenia.ga.data.agent.AgentNotificationVO;
import com.evtenia.ga.data.agent.AgentRegRuleVO;
import com.evtenia.ga.data.agent.AgentSearchRequest;
import com.evtenia.ga.data.agent.AgentSearchResponse;
import com.evtenia.ga.data.agent.AgentTemplateVO;
import com.evtenia.ga.data.agent.AgentUpgradeStatus;
import com.evtenia.ga.data.agent.AgentVO;
import com.evtenia.ga.data.db.domain.DomainVO;
import com.evtenia.ga.data.db.kms.cert.CertificateKeyVO;
import com.evtenia.ga.data.db.software.SoftwareVO;
import com.evtenia.ga.service.AuthorizationException;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.security.NoSuchProviderException;
import java.security.SignatureException;
import java.security.cert.CertificateException;
import java.security.spec.InvalidKeySpecException;
import java.util.List;

import org.bouncycastle.operator.OperatorCreationException;

/**
 * API class used by different services.
 */
public class AgentAPI {

	/**
	 * Add agent.
	 * @param request {@link AddAgentRequest}
	 * @throws Exception in case of error
	 */
	public static void add(final AddAgentRequest request) throws Exception {

		// The request has already passed Builder.build() validation, so the domain, name and
		// registration code are present.
		AgentController.add(request);
	}

	/**
	 * Saves agent.
	 *
	 * @param session  {@link UserSession}
	 * @param agentVO {@link AgentVO}
	 * @throws Exception in case of error
	 */
	public static void saveAgent(final UserSession session, final AgentVO agentVO) throws Exception {

		AgentController.saveAgent(session, agentVO);
	}

	/**
	 * Validates that the agent is not a webdocs agent.
	 *
	 * @param session {@link UserSession}
	 * @param vo {@link AgentVO}
	 * @throws DomainAccessResourceException in case of validation failure
	 */
	public static void 	   validateAgentNotWebdocs(final UserSession session,AgentVO vo) throws DomainAccessResourceException
	{
		AgentController.validateAgentNotWebdocs(session, vo);
	}

	/**
	 * Records an agent connection.
	 *
	 * @param agentId int
	 * @param protocolVersion {@link AgentProtocolVersion}
	 * @param agentVersion {@link Version}
	 * @param remoteInetSocketAddress {@link InetSocketAddress}
	 * @throws DAOException in case of error
	 */
	public static void agentConnected(int agentId, AgentProtocolVersion protocolVersion, Version agentVersion, InetSocketAddress remoteInetSocketAddress) throws DAOException
	{
		AgentController.agentConnected(agentId, protocolVersion, agentVersion, remoteInetSocketAddress);
	}

	/**
	 * Get agents using a search request implementation.
	 * @param request {@link AgentSearchRequest}
	 * @return {@link AgentSearchResponse}
	 */
	public static AgentSearchResponse getAgents(final AgentSearchRequest request) {

		return AgentController.getAgents(request);
	}

	/**
	 * Get all agents from database.
	 * @return {@link List} of {@link AgentVO}
	 */
	public static List<AgentVO> getAllAgents() {

		return AgentController.getAllAgents();
	}


	/**
	 * Get all agents that belong to a list of domains.
	 * @param domains {@link List} of {@link DomainVO}
	 * @return {@link List} of {@link AgentVO}
	 * @throws DAOException
	 */
	public static List<AgentVO> getAgents(List<DomainVO> domains) throws DAOException {

		return AgentController.getAgents(domains);
	}

	/**
	 * Get agents that belong to a list of domains, using filters.
	 * @param domains {@link List} of {@link DomainVO}
	 * @param filter {@link List} of {@link BaseFilter}
	 * @return {@link List} of {@link AgentVO}
	 * @throws DAOException in case of error
	 */
	public static List<AgentVO> getAgents(final List<DomainVO> domains, final List<BaseFilter> filter) throws DAOException {

		return AgentController.getAgents(domains, filter);
	}

	/**
	 * Get total agent count.
	 * @return int count
	 */
	public static int getAgentCount() {

		return AgentController.getAgentCount();
	}

	/**
	 * Get outdated agent count.
	 *
	 * @param currentVersion {@link Version}
	 * @return int outdated agent count
	 */
	public static int getOutdatedAgentCount(final Version currentVersion) {

		return AgentController.getOutdatedAgentCount(currentVersion);
	}

	/**
	 * Get outdated agent count.
	 *
	 * @param includeDebug include debug flag
	 * @param currentVersion {@link Version}
	 * @return int outdated agent count
	 */
	public static int getOutdatedAgentCount(final boolean includeDebug, final Version currentVersion) {

		return AgentController.getOutdatedAgentCount(includeDebug, currentVersion);
	}

	/**
	 * Get outdated agent count for a list of domains.
	 *
	 * @param domains {@link List} of {@link DomainVO}
	 * @param currentVersion {@link Version}
	 * @return int outdated agent count
	 */
	public static int getOutdatedAgentCount( final List<DomainVO> domains, final Version currentVersion) {

		return AgentController.getOutdatedAgentCount(domains, currentVersion);
	}

	/**
	 * Get outdated agents for a list of domains.
	 *
	 * @param domains {@link List} of {@link DomainVO}
	 * @param currentAgentVersion {@link Version}
	 * @return {@link List} of {@link AgentVO}
	 * @throws DAOException in case of error
	 */
	public static List<AgentVO> getOutdatedAgents(List<DomainVO> domains, final Version currentAgentVersion) throws DAOException {

		return AgentController.getOutdatedAgents(domains, currentAgentVersion);
	}

	/**
	 * Apply software upgrade to agents.
	 *
	 * @param session {@link UserSession}
	 * @param software {@link SoftwareVO}
	 * @param agents {@link List} of {@link AgentVO}
	 * @throws DAOException in case of error
	 * @throws FileSystemException in case of error
	 * @throws IOException in case of error
	 */
	public static void applyUpgrade(UserSession session, SoftwareVO software, List<AgentVO> agents) throws DAOException, FileSystemException, IOException {

		AgentController.applyUpgrade(session, software, agents);
	}

	/**
	 * Update status of agent (while upgrade)
	 *
	 * @param agentId int
	 * @param status {@link AgentUpgradeStatus}
	 * @throws DAOException in case of error
	 */
	public static void updateAgentUpgradeStatus(final int agentId, final AgentUpgradeStatus status) throws DAOException {

		AgentController.updateAgentUpgradeStatus(agentId, status);
	}

	/**
	 * Load an agent instance.
	 * @param agentId int agent id
	 * @param getTags flag to load tags
	 * @param getAlert flag to load the alert
	 * @return {@link AgentVO}
	 */
	public static AgentVO getAgent(final int agentId, final boolean getTags, final boolean getAlert) {

		return AgentController.getAgent(agentId, getTags, getAlert);
	}

	/**
	 * Get an agent by id, with load tags flag.
	 * @param agentId int agent id
	 * @param getTags boolean tag loading flag
	 * @return {@link AgentVO}
	 */
	public static AgentVO getAgent(final int agentId, final boolean getTags) {

		// The alert is never loaded through this overload.
		return AgentController.getAgent(agentId, getTags, false);
	}

	/**
	 * Gets agent name by id.
	 *
	 * @param agentId int
	 * @return String agent name
	 * @throws DAOException in case of error
	 */
	public static String getAgentName(final int agentId) throws DAOException {

		return AgentController.getAgentName(agentId);
	}

	/**
	 * Find agent by domain id and name, without tags, location or contacts.
	 * @param domainId int id
	 * @param name {@link String}
	 * @return {@link AgentVO}
	 * @throws DAOException
	 */
	public static AgentVO findAgent(final int domainId, final String name) throws DAOException {

		// Loads the bare agent only: no tags, no location and no contacts.
		return AgentController.findAgent(domainId, name,false, false, false);
	}

	/**
	 * Find agent by domain id and name.
	 * @param domainId int id
	 * @param name {@link String}
	 * @param getTags boolean tag loading flag
	 * @param getLocation boolean location loading flag
	 * @param getContacts boolean contact loading flag
	 * @return {@link AgentVO}
	 * @throws DAOException DAO exception
	 */
	public static AgentVO findAgent(final int domainId, final String name, final boolean getTags, final boolean getLocation, final boolean getContacts) throws DAOException {

		return AgentController.findAgent(domainId, name, getTags, getLocation, getContacts);
	}

	/**
	 * Find agent by fingerprint.
	 *
	 * @param fingerprint {@link String}
	 * @param getTags boolean tag loading flag
	 * @return {@link AgentVO}
	 * @throws DAOException in case of error
	 */
	public static AgentVO findAgent(final String fingerprint,final boolean getTags) throws DAOException
	{
		return AgentController.findAgent(fingerprint, getTags);
	}

	/**
	 * Find agent by name within a domain.
	 *
	 * @param name {@link String}
	 * @param domainId int
	 * @param withTags boolean tag loading flag
	 * @return {@link AgentVO}
	 * @throws NoDataFoundException if no agent is found
	 * @throws DAOException in case of error
	 */
	public static AgentVO findAgentByName(final String name, final int domainId, final boolean withTags) throws NoDataFoundException, DAOException
	{
		// Unlike the findAgent overloads, a miss here is reported as NoDataFoundException.
		return AgentController.findByName(name, domainId, withTags);
	}

	/**
	 * Delete an agent.
	 *
	 * @param session {@link UserSession}
	 * @param vo {@link AgentVO}
	 * @throws AuthorizationException in case of authorization failure
	 * @throws DAOException in case of error
	 */
	public static void deleteAgent(final UserSession session, final AgentVO vo) throws AuthorizationException, DAOException {

		AgentController.deleteAgent(session, vo);
	}

	/**
	 * Delete an agent by domain and name.
	 *
	 * @param session {@link UserSession}
	 * @param domain {@link DomainVO}
	 * @param name {@link String}
	 * @throws DAOException in case of error
	 * @throws AuthorizationException in case of authorization failure
	 */
	public static void deleteAgent(final UserSession session, final DomainVO domain, final String name) throws DAOException, AuthorizationException
	{
		AgentController.deleteAgent(session, domain, name);
	}

	/**
	 * Delete a list of agents.
	 * @param session {@link UserSession}
	 * @param agents {@link List} of {@link AgentVO}
	 * @return int number of deleted agents
	 */
	public static int deleteAgents(UserSession session, List<AgentVO> agents) {

		return AgentController.deleteAgents(session, agents);
	}

	/**
	 * Update an agent's registration code.
	 *
	 * @param agentId int
	 * @param registrationCode {@link String} (optional)
	 * @param userName {@link String}
	 * @return {@link String}
	 */
	public static String updateRegistrationCode(final int agentId, final String registrationCode, final String userName) {

		return AgentController.updateRegistrationCode(agentId, registrationCode, userName);
	}

	/**
	 * Unregister an agent.
	 *
	 * @param session {@link UserSession}
	 * @param vo {@link AgentVO}
	 * @return boolean true if operation has success
	 */
	public static boolean unregisterAgent(UserSession session, AgentVO vo) {

		return AgentController.unregisterAgent(session, vo);
	}

	/**
	 * Approve an agent registration.
	 *
	 * @param vo {@link AgentVO}
	 * @param operator {@link String}
	 * @return boolean true if the agent has been approved
	 */
	public static boolean approveAgent(final AgentVO vo, final String operator) {

		// Approval is handled by the registration controller, not the general agent controller,
		// like the other registration calls below.
		return AgentRegistrationController.approveAgent(vo, operator);
	}

	/**
	 * Validate registration codes.
	 *
	 * @param rules List<AgentRegRuleVO>
	 * @return {@link RegCodeValidationResponse}
	 * @throws DAOException in case of error
	 */
	public static RegCodeValidationResponse validateRegistrationCodes(List<AgentRegRuleVO> rules) throws DAOException {

		// Only checks the given rules; updateRegistrationRules is the separate call that stores
		// them.
		return AgentRegistrationController.validateRegistrationCodes(rules);
	}

	/**
	 * Update rules.
	 *
	 * @param rules List<AgentRegRuleVO> rules
	 * @throws DAOException in case of error
	 */
	public static void updateRegistrationRules(List<AgentRegRuleVO> rules) throws DAOException {

		AgentRegistrationController.updateRegistrationRules(rules);
	}

	/**
	 * Save a template configuration to DB.
	 * @param session {@link UserSession}
	 * @param vo {@link AgentTemplateVO}
	 * @throws Exception exception
	 */
	public static void saveTemplate(UserSession session, AgentTemplateVO vo) throws Exception {

		AgentTemplateController.saveTemplate(session, vo);
	}

	/**
	 * Deletes an agent template.
	 *
	 * @param vo {@link AgentTemplateVO}
	 * @throws DAOException DAO level exception
	 */
	public static void deleteTemplate(AgentTemplateVO vo) throws DAOException {

		AgentTemplateController.deleteTemplate(vo);
	}

	/**
	 * Gets all agent templates from DB.
	 *
	 * @param domainList List<DomainVO>
	 * @return List<AgentTemplateVO> templates list
	 * @throws DAOException in case of error
	 */
	public static List<AgentTemplateVO> getTemplates(List<DomainVO> domainList) throws DAOException {

		return AgentTemplateController.getTemplates(domainList);
	}

	/**
	 * Load template by id.
	 *
	 * @param templateId int
	 * @param deep boolean deep flag
	 * @return {@link AgentTemplateVO} instance
	 * @throws DAOException DAO exception
	 */
	public static AgentTemplateVO getTemplate(int templateId, boolean deep) throws DAOException {

		return AgentTemplateController.getTemplate(templateId, deep);
	}

	/**
	 * Load rules.
	 * @return {@link List} of {@link AgentRegRuleVO}
	 * @throws DAOException
	 */
	protected static List<AgentRegRuleVO> loadRules() throws DAOException
	{
		// Protected, so only this package and subclasses can force a load; outside callers use
		// getRules().
		return AgentRegistrationController.loadRules();
	}

	/**
	 * Get registration rules.
	 * @return {@link List} of {@link AgentRegRuleVO}
	 */
	public static List<AgentRegRuleVO> getRules()
	{
		return AgentRegistrationController.getRules();
	}

	/**
	 * Fully register an agent.
	 *
	 * @param registrationCode registration code
	 * @param agentName agent name
	 * @param remoteAddress agent socket address
	 * @param session user session
	 * @return encrypted keys
	 * @throws DAOException database exception
	 * @throws AgentAPIException authentication or authorization exception
	 */
	public static RegistrationKeys registerAgent(String registrationCode, String agentName, InetSocketAddress remoteAddress, UserSession session) throws DAOException, AgentAPIException
	{
		return AgentRegistrationController.registerAgent(registrationCode, agentName, remoteAddress, session);
	}

	/**
	 * Get agent notifications.
	 *
	 * @param agentId int
	 * @param unreadOnly boolean
	 * @param size int
	 * @return {@link List} of {@link AgentNotificationVO}
	 * @throws DAOException in case of error
	 */
	public static List<AgentNotificationVO> getNotifications(final int agentId, final boolean unreadOnly, final int size) throws DAOException
	{
		return AgentNotificationController.getNotifications(agentId, unreadOnly, size);
	}

	/**
	 * Add a notification.
	 *
	 * @param vo {@link AgentNotificationVO}
	 * @throws DAOException in case of error
	 */
	public static void addNotification(AgentNotificationVO vo) throws DAOException
	{
		AgentNotificationController.addNotification(vo);
	}

	/**
	 * Delete notification by id.
	 *
	 * @param notificationId long
	 */
	public static void deleteNotification(long notificationId) throws DAOException
	{
		AgentNotificationController.delete(notificationId);
	}

	/**
	 * Delete all notifications of an agent.
	 *
	 * @param agentId int
	 */
	public static void deleteAgentNotifications(final int agentId) throws DAOException
	{
		AgentNotificationController.deleteAgentNotifications(agentId);
	}

	//---------------------------------------------------------------------------------------------------------------------------
	/**
	 * Gets agent certificates from data base.
	 *
	 * @return {@link AgentServerCertificates}
	 * @throws DAOException DB exception
	 * @throws CertificateException certificate exception
	 */
	public static AgentServerCertificates getAgentServerCertificates() throws DAOException, CertificateException, InvalidKeySpecException, NoSuchAlgorithmException {

		return AgentCertificateController.getAgentServerCertificates();
	}

	/**
	 * Verify agent certificates.
	 *
	 * @throws DAOException database exception
	 * @throws InvalidKeyException in case of invalid key
	 * @throws NoSuchAlgorithmException in case of invalid algorithm
	 * @throws InvalidAlgorithmParameterException invalid algorithm parameters
	 * @throws NoSuchProviderException invalid provider
	 * @throws SignatureException
	 * @throws CryptoException
	 * @throws IOException
	 * @throws OperatorCreationException
	 * @throws CertificateException
	 * @throws InvalidKeySpecException
	 */
	public static void verifyAgentServerCertificates() throws DAOException, InvalidKeyException, NoSuchAlgorithmException, InvalidAlgorithmParameterException, NoSuchProviderException, SignatureException, CryptoException, IOException, OperatorCreationException, InvalidKeySpecException, CertificateException {

		AgentCertificateController.verifyAgentServerCertificates();
	}

	/**
	 * Delete existing agent certificates.
	 *
	 * @return int deleted agent certificates.
	 * @throws DAOException database exception
	 */
	public static int deleteAgentCertificates() throws DAOException {

		return AgentCertificateController.deleteAgentCertificates();
	}

	/**
	 * Saves new server certificate (no pwd).
	 * @param vo {@link CertificateKeyVO}
	 * @throws Throwable
	 */
	public static void saveAgentServerCertificate(CertificateKeyVO vo) throws Throwable {

		// Passes a null password, so this is the same as the two-argument overload with no
		// password.
		AgentCertificateController.saveAgentServerCertificate(vo, null);
	}

	/**
	 * Save a new agent server certificate.
	 *
	 * @param vo {@link CertificateKeyVO}
	 * @param password {@link String}
	 * @throws Throwable
	 */
	public static void saveAgentServerCertificate(CertificateKeyVO vo, String password) throws Throwable {

		AgentCertificateController.saveAgentServerCertificate(vo, password);
	}

	/**
	 * Serializes a request message.
	 *
	 * @param message {@link AbstractRequestMessage}
	 * @return byte array
	 */
	public static byte[] getRequestMessageBytes(AbstractRequestMessage message) {

		// Serialization of request messages is done by the notification controller;
		// getRequestMessage is the reverse of this call.
		return AgentNotificationController.getRequestMessageBytes(message);
	}

	/**
	 * Deserializes a request message.
	 *
	 * @param requestAsBytes byte array
	 * @return {@link AbstractRequestMessage}
	 * @throws IOException in case of error
	 */
	public static AbstractRequestMessage getRequestMessage( final byte[] requestAsBytes) throws IOException
	{
		// Expects bytes in the form produced by getRequestMessageBytes.
		return AgentNotificationController.getRequestMessage(requestAsBytes);
	}
}

package com.evtenia.ga.core.agent;

import com.evtenia.agent.common.messages.FeatureSetRequest;
import com.evtenia.agent.common.messages.MonitorDefinitionRequest;
import com.evtenia.agent.common.messages.MonitorSchedulerStatusRequest;
import com.evtenia.commons.StringUtilities;
import com.evtenia.commons.crypto.CryptoException;
import com.evtenia.commons.util.AdminRoleType;
import com.evtenia.commons.util.DataIntegrityException;
import com.evtenia.commons.util.NoDataFoundException;
import com.evtenia.dpa.dao.DAOException;
import com.evtenia.dpa.dao.rdbms.RDBMSDataSource;
import com.evtenia.dpa.email.mailers.AbstractEmail;
import com.evtenia.dpa.email.mailers.AgentPendingApprovalEmail;
import com.evtenia.dpa.email.mailers.AgentRegisteredEmail;
import com.evtenia.dpa.scheduler.SchedulerPreferences;
import com.evtenia.dpa.services.UserSession;
import com.evtenia.dpa.system.SystemWorkerDispatcher;
import com.evtenia.dpa.system.messages.CacheType;
import com.evtenia.ga.agent.AgentUtilities;
import com.evtenia.ga.agent.server.AgentConnectionManager;
import com.evtenia.ga.core.user.UserWorker;
import com.evtenia.ga.data.agent.AgentDAO;
import com.evtenia.ga.data.agent.AgentGroupPermissionDAO;
import com.evtenia.ga.data.agent.AgentGroupVO;
import com.evtenia.ga.data.agent.AgentNotificationVO;
import com.evtenia.ga.data.agent.AgentRegRuleVO;
import com.evtenia.ga.data.agent.AgentRegistrationDAO;
import com.evtenia.ga.data.agent.AgentRegistrationStatus;
import com.evtenia.ga.data.agent.AgentTemplateDAO;
import com.evtenia.ga.data.agent.AgentTemplateVO;
import com.evtenia.ga.data.agent.AgentUserPermissionDAO;
import com.evtenia.ga.data.agent.AgentVO;
import com.evtenia.ga.data.db.alert.AlertComponentType;
import com.evtenia.ga.data.db.alert.AlertNotificationDAO;
import com.evtenia.ga.data.db.alert.AlertType;
import com.evtenia.ga.data.db.monitors.MonitorDAO;
import com.evtenia.ga.data.db.monitors.MonitorVO;
import com.evtenia.ga.data.db.role.AgentPermission;
import com.evtenia.ga.data.db.role.RoleWorker;
import com.evtenia.security.crypto.x509.CertificateInfo;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.security.NoSuchProviderException;
import java.security.SignatureException;
import java.security.cert.CertificateEncodingException;
import java.security.cert.CertificateParsingException;
import java.sql.Connection;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.bouncycastle.operator.OperatorCreationException;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Controller to manage agent self-registration 
 * rules, data and processes.
 *
 */
public class AgentRegistrationController
{
	private static final Logger LOGGER = LoggerFactory.getLogger(AgentRegistrationController.class);	
	
	/**
	 * Loads all agent self-registration rules stored in the
	 * database into memory.
	 * 
	 * @return A list of all agent self-registration rules as
	 * <code>AgentRegRuleVO</code> objects.
	 * 
	 * @throws DAOException
	 */
	protected static List<AgentRegRuleVO> loadRules()
		throws DAOException
	{
		Connection conn = null;
		List<AgentRegRuleVO> rules = new ArrayList<AgentRegRuleVO>();;
		
		try
		{
			conn = RDBMSDataSource.getConnection();
			rules = AgentRegistrationDAO.getRules(conn);
		}
		finally
		{
			RDBMSDataSource.closeConnection(conn);
		}
		
		return rules;
	}
	
	/**
	 * Returns all agent self-registration rules.
	 * 
	 * @return A list of all agent self-registration rules as
	 * <code>AgentRegRuleVO</code> objects.
	 */
	protected static List<AgentRegRuleVO> getRules()
	{
		return AgentSettings.getCurrentSettings().getRegistrationRules();
	}
		
	/**
	 * Updates the agent self-registration rules with the provided
	 * rule list.
	 * 
	 * @param registrationRules - A list of agent self-registration 
	 * rules as <code>AgentRegRuleVO</code> objects.
	 * 
	 * @throws DAOException
	 */
	protected static void updateRegistrationRules(List<AgentRegRuleVO> registrationRules)
		throws DAOException
	{
		Connection conn = null;
		
		try
		{
			// Autocommit is off so that deleting the old rules and inserting the new ones commit
			// together; if any insert fails the rollback below restores the previous rule set.
			conn = RDBMSDataSource.getConnection(false);
			AgentRegistrationDAO.deleteRules(conn);
			// An empty list is allowed and leaves no rules stored once committed.
			for(AgentRegRuleVO rule : registrationRules)
			{
				AgentRegistrationDAO.insertRule(conn, rule);
			}
			RDBMSDataSource.commit(conn);
		}
		catch(DAOException e)
		{
			RDBMSDataSource.rollback(conn);
			throw e;
		}
		finally
		{
			RDBMSDataSource.closeConnection(conn);
		}
	}

	/**
	 * Validates the registration codes for consistency. Returns a
	 * <code>RegCodeValidationResponse</code> containing details of
	 * any errors found.
	 * 
	 * @param registrationRules - A list of agent self-registration rules
	 * as <code>AgentRegRuleVO</code> objects.
	 * 
	 * @return <code>RegCodeValidationResponse</code> containing details about
	 * any issues with the rule set.
	 * 
	 * @throws DAOException
	 */
	protected static RegCodeValidationResponse validateRegistrationCodes(List<AgentRegRuleVO> registrationRules)
		throws DAOException
	{
		// Problems are collected rather than thrown, so one call reports every invalid pattern and
		// duplicate code at once.
		RegCodeValidationResponse response = new RegCodeValidationResponse();
		Connection conn = null;
		
		try
		{
			conn = RDBMSDataSource.getConnection();
			
			// Check for invalid name pattern
			for(AgentRegRuleVO rule : registrationRules)
			{
				if(!AgentUtilities.isValidName(rule.getNamePattern()))
				{
					response.addInvalidNamePattern(rule.getNamePattern());
				}
			}
			
			// Check for duplicate registration codes
			Set<String> existingCodes = new HashSet<String>(registrationRules.size());
			// A code that appears three times is reported twice, once for each repeat after the
			// first.
			for(AgentRegRuleVO rule : registrationRules)
			{
				if(existingCodes.contains(rule.getRegistrationCode()))
				{
					response.addInternalDuplicateCode(rule.getRegistrationCode());
				}
				else
				{
					existingCodes.add(rule.getRegistrationCode());
				}
			}
						
			// Check for agent registration codes
			List<String> registrationCodes = new ArrayList<String>(registrationRules.size());
			for(AgentRegRuleVO rule : registrationRules)
			{
				registrationCodes.add(rule.getRegistrationCode());				
			}
			// Compares the submitted codes with codes already held by agents; only a non-empty
			// result is attached to the response.
			Map<String, String> duplicateCodes = AgentDAO.validateRegistrationCodes(conn, registrationCodes);
			if(duplicateCodes.size() > 0)
			{
				response.setExternalDuplicateCodes(duplicateCodes);
			}
		}
		finally
		{
		    RDBMSDataSource.closeConnection(conn);
		}
		
		return response;
	}
	
	/**
	 * Given a registration code, returns agent registration key data.
	 * This method invokes logic that either looks up the existence of
	 * an agent matching the provided the registration code or generates
	 * data based on the registration rules.
	 * 
	 * @param registrationCode - A one time use code as a <code>String</code>.
	 * @param agentName - A name for the agent being registered as <code>String</code>.
	 * @param remoteAddress - The client's caller IP as <code>InetSocketAddress</code>.
	 * @param userSession - <code>UserSession</code> under which the registration is
	 * being submitted.
	 * 
	 * @return <code>RegistrationKeys</code> containing agent security data.
	 * 
	 * @throws DAOException
	 * @throws AgentAPIException
	 */
	protected static RegistrationKeys registerAgent(String registrationCode, 
													String agentName,
													InetSocketAddress remoteAddress,
													UserSession userSession) 
		throws DAOException, 
				AgentAPIException
	{
		AgentNotificationVO vo;
		AbstractEmail m = null;
		Connection conn = null;
		RegistrationKeys regKeys = null;

		// Runs before the transactional connection is opened and uses its own connection, so the
		// agent id it reserves and the keys it creates are not undone by a rollback below.
		RegistrationData registrationData = determineRegistrationData(registrationCode);
		
		try
		{
			// Autocommit is off: the agent row, fingerprint, roles and every queued agent
			// notification commit as a single unit or not at all.
			conn = RDBMSDataSource.getConnection(false);
			if(registrationData.isRuleBased())
			{
				//This will handle all the details we need to register a new/unique agent.
				regKeys = registerRuleBasedAgent(conn, registrationData.getAgentServerCertificates(), 
												 registrationData.getRegistrationKeys(), registrationData.getRule(), 
												 registrationData.getAgentId(), agentName, userSession);
				
				//Determine if we need to send an e-mail notification which will be done after we commit.
				if(registrationData.getRule().isNotifyManagers())
				{
					//See if we have anyone to notify
					String toAddress = UserWorker.getNotifiableManagers(conn, 
																		AdminRoleType.AGENT_MANGER.getId(), 
																		regKeys.getAgent().getDomain().getId());
				
					if(!StringUtilities.isEmpty(toAddress))
					{
						if(registrationData.getRule().isRequireApproval())
						{
							// The email is only built here and sent after the commit, so a failed
							// registration never notifies managers.
							m = new AgentPendingApprovalEmail(toAddress, regKeys.getAgent().getName(),
																		 System.currentTimeMillis(),
																		 remoteAddress.getHostString());
						}
						else
						{
							m = new AgentRegisteredEmail(toAddress, regKeys.getAgent().getName(),
																		 System.currentTimeMillis(),
																		 remoteAddress.getHostString());
						}
					}
				}
			}
			else
			{
				//This is a prebuilt agent.
				regKeys = registerPrebuildAgent(conn, registrationData.getAgentServerCertificates(), 
												 registrationData.getRegistrationKeys(), registrationData.getPrebuiltAgent());
			}
			
			/*
			 * Create the message to send to the agent for it
			 */
			vo = new AgentNotificationVO();
			// The feature set message is queued first and with priority 1; the monitor and
			// scheduler messages that follow have no priority set.
			vo.setAgentId(regKeys.getAgent().getId());
			FeatureSetRequest fr = new FeatureSetRequest(regKeys.getAgent().getFeatureSet());
			vo.setMessage(AgentWorker.getRequestMessageBytes(fr));
			vo.setPriority(1);
			AgentNotificationWorker.addNotification(conn, vo);
		
			// Monitors assigned directly to the agent and those of each of its groups are merged
			// without removing duplicates, so a monitor reached both ways is queued twice.
			List<MonitorVO> monitors = MonitorDAO.getMonitorsForAgent(conn, regKeys.getAgent().getId());
			List<AgentGroupVO> groups = regKeys.getAgent().getGroups();
			for(AgentGroupVO group : groups)
			{
				monitors.addAll(MonitorDAO.getMonitorsForAgentGroup(conn, group.getId()));
			}
			for(MonitorVO monitor : monitors)
			{
				MonitorDefinitionRequest mdr = new MonitorDefinitionRequest(MonitorDefinitionRequest.MonitorDefRequestType.ADD, 
																			monitor.getId(), 
																			monitor.getName(), 
																			monitor.getStatus(),
																			monitor.getMonitorType().getCode(), 
																			monitor.getTriggerDefinition(),
																			false,
																			false,
																			monitor.getMonitorDefinitionXml());		
			
				vo = new AgentNotificationVO();
				vo.setAgentId(regKeys.getAgent().getId());
				vo.setMessage(AgentWorker.getRequestMessageBytes(mdr));
				AgentNotificationWorker.addNotification(conn, vo);
			}
			
			//Send the monitor scheduler status to the agent.
			MonitorSchedulerStatusRequest mssr = new MonitorSchedulerStatusRequest(SchedulerPreferences.getCurrentPreferences().isMonitorSchedulerEnabled());
			vo = new AgentNotificationVO();
			vo.setAgentId(regKeys.getAgent().getId());
			vo.setMessage(AgentWorker.getRequestMessageBytes(mssr));
			AgentNotificationWorker.addNotification(conn, vo);
			
			//Once everything is complete we commit.
			RDBMSDataSource.commit(conn);
		}
		catch(DAOException e)
		{
			RDBMSDataSource.rollback(conn);
			throw e;
		}
		catch(AgentAPIException e)
		{
			RDBMSDataSource.rollback(conn);
			throw e;
		}
		catch(Exception e)
		{
			RDBMSDataSource.rollback(conn);
			throw new AgentAPIException("Error registering agent",e);
		}
		finally
		{
		    RDBMSDataSource.closeConnection(conn);
		}	
		
		// A failed email is only logged, because the registration is already committed and must
		// not be reported as failed.
		try
		{
			if(m != null)
			{
				m.send();
			}	
		}
		catch(Exception e)
		{
			LOGGER.error("Error sending agent registration approval email", e);
		}
		
		// Runs only after a successful commit, since every failure above leaves the method with an
		// exception.
		SystemWorkerDispatcher.refreshCache(CacheType.POLICY_CACHE);
		
		return regKeys;
	}
	
	/**
	 * Determines which registration data to use based on the provided registration code.
	 * 
	 * @param registrationCode - A one time use code as a <code>String</code>.
	 * 
	 * @return A class containing data related to  keys, feature set and other data.
	 * @throws DAOException
	 * @throws AgentAPIException
	 */
	private static RegistrationData determineRegistrationData(String registrationCode)
		throws DAOException,
				AgentAPIException
	{
		Connection conn = null;
		RegistrationData registrationData = new RegistrationData();
		
		try
		{
			conn = RDBMSDataSource.getConnection();
			
			//Load the agent server certificates and signing key
			registrationData.setAgentServerCertificates(AgentCertificateWorker.getAgentServerCertificates(conn));
			
			// A code that matches a prebuilt agent takes precedence; only when none is found are
			// the rules consulted.
			try
			{
				registrationData.setPrebuiltAgent(AgentDAO.findPrebuiltAgent(conn, registrationCode));
			}
			catch(NoDataFoundException e)
			{
				registrationData.setRuleBased(true);
			}
			
			try
			{
				if(registrationData.isRuleBased())
				{
					registrationData.setRule(AgentRegistrationDAO.getRule(conn, registrationCode));
				}
			}
			catch(NoDataFoundException e)
			{
				// A code matching neither a prebuilt agent nor a rule is rejected with a generic
				// message.
				throw new AgentAPIException("Not allowed to register at this time");
			}
		}
		catch(DAOException e)
		{
			throw e;	
		}
		catch(AgentAPIException e)
		{
			throw e;
		}
		catch(Exception e)
		{
			throw new AgentAPIException("Error registering agent",e);
		}
		finally
		{
		    RDBMSDataSource.closeConnection(conn);
		}

		//See if we need to get the next agent and increment the sequence
		if(registrationData.isRuleBased())
		{
			//Requesting a unique agent at this point will allow us to derive the rest of the registration
			//data without needing to keep it in memory.
			registrationData.setAgentId(AgentDAO.getNextAgentId());
		}
		
		//Create a certificate for a new/registration attempt
		try
		{
			// The agent id is passed as a decimal string, for example 42 becomes "42".
			registrationData.setRegistrationKeys(AgentCertificateWorker.createAgentRegistrationKeys(registrationData.getAgentServerCertificates(), 
																									Integer.toString(registrationData.getAgentId())));
		}
		catch(Exception e)
		{
			throw new AgentAPIException("Error registering agent",e);
		}
		
		return registrationData;
	}

	/**
	 * Handles the logic for completing the registration of a prebuilt <code>AgentVO</code>.
	 * 
	 * @param conn - The active <code>Connection</code> in a transaction.
	 * @param agentServerCertificates - The <code>AgentServerCertificate</code>s representing the
	 * Agent CA used to sign all CSRs.
	 * @param regKeys - A <code>RegistrationKeys</code> instance containing the new registration keys.
	 * @param prebuiltAgent - The existing <code>AgentVO</code> matching the provided registration 
	 * code.
	 * 
	 * @return A <code>RegistrationKeys</code> instance containing the new agent keys but for 
	 * an existing agent.
	 * 
	 * @throws DAOException
	 * @throws InvalidKeyException
	 * @throws CertificateEncodingException
	 * @throws NoSuchAlgorithmException
	 * @throws InvalidAlgorithmParameterException
	 * @throws NoSuchProviderException
	 * @throws SignatureException
	 * @throws CryptoException
	 * @throws CertificateParsingException
	 * @throws IOException
	 * @throws OperatorCreationException
	 */
	private static RegistrationKeys registerPrebuildAgent(Connection conn,
														  AgentServerCertificates agentServerCertificates, 
														  RegistrationKeys regKeys,
														  AgentVO prebuiltAgent)
		throws DAOException,
				InvalidKeyException,
				CertificateEncodingException,
				NoSuchAlgorithmException,
				InvalidAlgorithmParameterException,
				NoSuchProviderException,
				SignatureException,
				CryptoException,
				CertificateParsingException,
				IOException,
				OperatorCreationException
	{
		/*
		 * Generate the key pair used for the communication tunnel.
		 */
		prebuiltAgent.setRegistrationStatus(AgentRegistrationStatus.YES);
		// The fingerprint is stored under the id of the existing agent before the registration
		// code is cleared.
		regKeys = buildUniqueRegistrationKeys(conn, agentServerCertificates, regKeys, prebuiltAgent.getId());
		
		//Clear/NULL the registration key and the status so no one uses it again.
		AgentDAO.updateRegistrationCode(conn, prebuiltAgent.getId(), null, "system");
		AgentDAO.updateRegistrationStatus(conn, prebuiltAgent.getId(), AgentRegistrationStatus.YES, "system");
		
		regKeys.setAgent(prebuiltAgent);
		
		return regKeys;
	}
	
	/**
	 * Creates and stores a unique agent and the data necessary to be stored in related tables
	 * for the new unique <code>AgentVO</code>.
	 * 
	 * @param conn - <code>Connection</code> being used in a transactional context.
	 * @param agentServerCertificates - The <code>AgentServerCertificate</code>s representing the
	 * Agent CA used to sign all CSRs.
	 * @param regKeys - A <code>RegistrationKeys</code> instance containing the new registration keys.
	 * @param agentId - The unique ID value to assign to the new agent.
	 * @param agentName - An optional name for the new agent as a <code>String</code>. If null or empty
	 * value is supplied it uses the registration rule name pattern and assigns this value as the 
	 * agent name.
	 * @param userSession - The user session under which the registration is being executed.
	 * 
	 * @return A unique <code>RegistrationKeys<code> that has yet to be assigned, validated or
	 * used by the agent. In addition the <code>RegistrationKeys<code> will also contain the 
	 * new <code>AgentVO</code>.
	 * 
	 * @throws AgentAPIException
	 * @throws DAOException
	 * @throws InvalidKeyException
	 * @throws CertificateEncodingException
	 * @throws NoSuchAlgorithmException
	 * @throws InvalidAlgorithmParameterException
	 * @throws NoSuchProviderException
	 * @throws SignatureException
	 * @throws CryptoException
	 * @throws CertificateParsingException
	 * @throws IOException
	 * @throws OperatorCreationException
	 */
	private static RegistrationKeys registerRuleBasedAgent(Connection conn, 
														   AgentServerCertificates agentServerCertificates,
														   RegistrationKeys regKeys,
														   AgentRegRuleVO rule, 
														   int agentId,
														   String agentName,
														   UserSession userSession)
		throws AgentAPIException,
				DAOException,
				InvalidKeyException,
				CertificateEncodingException,
				NoSuchAlgorithmException,
				InvalidAlgorithmParameterException,
				NoSuchProviderException,
				SignatureException,
				CryptoException,
				CertificateParsingException,
				IOException,
				OperatorCreationException
	{
		//Build the new agent from a template.
		AgentTemplateVO template = AgentTemplateDAO.getTemplate(conn, rule.getAgentTemplateId(), true);			
		AgentWorker.loadAlert(conn, template.getId(), AlertComponentType.AGENT_TEMPLATE, AlertType.AGENT_OFFLINE, 
								template::setOfflineAlert);
		AgentVO vo = AgentWorker.applyTemplate(template);
		
		vo.setName(agentName);
		// When no name is given, the rule pattern plus the next sequence is used; for example
		// pattern "web" with sequence 7 gives "web7".
		if(StringUtilities.isEmpty(agentName))
		{
			//No agent name provided, use the naming pattern
			int sequence = AgentDAO.getNextSequence(vo.getDomain().getId(), rule.getNamePattern());
			vo.setName(rule.getNamePattern() + sequence);
		}
		
		// Both a supplied name and a generated one must pass the same check that is applied to
		// rule patterns.
		if(!AgentUtilities.isValidName(vo.getName()))
		{
			String errString = MessageFormat.format(AgentMessages.getSystemString("error.agentNameInvalid"), vo.getName());	
						
			throw new AgentAPIException(errString);
		}
		
		String uid = userSession.getUserName();
		vo.setEnabled(true);
		vo.setCreatedBy(uid);
		vo.setModifiedBy(uid);
		vo.setRegistrationStatus(AgentRegistrationStatus.YES);
		if(rule.isRequireApproval())
		{
			vo.setRegistrationStatus(AgentRegistrationStatus.PENDING_APPROVAL);
		}
		
		//Verify that we can add the agent
		AgentWorker.validateLicense(conn, vo.getFeatureSet());

		//Add the agent, appending a numeric suffix to the name while the insert conflicts
		boolean inserted = false;
		String origName = vo.getName();
		int suffix = 0;			
		while(!inserted)
		{
		    try
		    {
				// A name clash makes the insert throw DataIntegrityException; the name then
				// becomes origName plus " 1", then " 2" and so on until an insert succeeds.
				AgentDAO.insertAgent(conn, agentId, vo);
				inserted = true;
		    }
		    catch(DataIntegrityException e)
		    {
			vo.setName(origName + " " + ++suffix);
			// This rollback also undoes earlier uncommitted work on this connection, and the loop
			// has no upper bound on retries.
			RDBMSDataSource.rollback(conn);
		    }			
		}	
		
		/*
		 * Generate the key pair used for the communication tunnel.
		 */
		regKeys = buildUniqueRegistrationKeys(conn, agentServerCertificates, regKeys, agentId);
		
		//Get the permissions assigned to the template and stamp the new agent.
		List<AgentPermission> userPermissions = AgentUserPermissionDAO.getPermissions(conn, template.getId());
		List<AgentPermission> groupPermissions = AgentGroupPermissionDAO.getPermissions(conn, template.getId());
		
		//Create the roles and add the user and role relationships to the new agent.
		for(AgentPermission userPermission : userPermissions)
		{
			// The final argument is passed as true for every role created from the template
			// permissions.
			RoleWorker.createAgentRoleForUser(conn, userPermission, agentId, true, userSession);
		}		
		for(AgentPermission groupPermission : groupPermissions)
		{
			RoleWorker.createAgentRoleForGroup(conn, groupPermission, agentId, true, userSession);
		}
		
		//Stamp the newly created alert with the agent id.
		AlertNotificationDAO.updateNotification(conn, vo.getOfflineAlert(), agentId);
		
		regKeys.setAgent(vo);
		
		return regKeys;
	}
	

	/**
	 * Builds a unique channel for secure data transfer for an unassigned/new registration. This method
	 * loops since it is possible that a new CSR will produce a fingerprint that causes primary key
	 * violations. 
	 * 
	 * @param conn - The <code>Connection</code> being used in a transactional context.
	 * @param agentServerCertificates - The <code>AgentServerCertificate</code>s representing the
	 * Agent CA used to sign all CSRs.
	 * @param regKeys - A <code>RegistrationKeys</code> instance containing the new registration keys.
	 * @param agentId - The new agent id that the secure channel/registration keys should be bound to.
	 * 
	 * @return <code>RegistrationKeys</code> that uniquely represent a new agents 
	 * certificate 'signing request'.
	 *  
	 * @throws DAOException
	 * @throws InvalidKeyException
	 * @throws NoSuchAlgorithmException
	 * @throws InvalidAlgorithmParameterException
	 * @throws NoSuchProviderException
	 * @throws SignatureException
	 * @throws CryptoException
	 * @throws CertificateEncodingException
	 * @throws CertificateParsingException
	 * @throws IOException
	 * @throws OperatorCreationException
	 */
	private static RegistrationKeys buildUniqueRegistrationKeys(Connection conn, 
													  AgentServerCertificates agentServerCertificates, 
														 RegistrationKeys regKeys,
														 int agentId)
		throws DAOException,
				InvalidKeyException,
				NoSuchAlgorithmException,
				InvalidAlgorithmParameterException,
				NoSuchProviderException,
				SignatureException,
				CryptoException,
				CertificateEncodingException,
				CertificateParsingException,
				IOException,
				OperatorCreationException
	{
		CertificateInfo ci = null;
		
		//We use a do loop to keep trying if we end up with a duplicate sha-512 fingerprint
		boolean success = false;
		do
		{
			// Every pass takes the fingerprint of the current certificate, so the keys are
			// regenerated after each clash.
			ci = new CertificateInfo(regKeys.getCertificate());
			try
			{
				AgentDAO.insertFingerprint(conn, agentId, ci.getSha512Fingerprint());
				success = true;
			}
			catch(DataIntegrityException e)
			{
				success = false;
				if(LOGGER.isTraceEnabled())
				{
					LOGGER.trace(e.getMessage(), e);
				}
			}
			if(!success)
			{
				regKeys = AgentCertificateWorker.createAgentRegistrationKeys(agentServerCertificates, 
																			 Integer.toString(agentId));
			}
		}
		while(!success);
		
		return regKeys;
	}	
	
	/**
	 * Approval is reported through the return value: a DAOException is logged and yields false
	 * instead of being thrown.
	 */
	protected static boolean approveAgent(AgentVO agent, String approvedBy)
	{
		boolean success = false;
		Connection conn = null;
		
		try
		{
			conn = RDBMSDataSource.getConnection();
			
			AgentDAO.approveAgent(conn, agent.getId(), approvedBy);
			success = true;
		}
		catch(DAOException e)
		{
			LOGGER.error(e.getMessage(), e);
		}
		finally
		{
			RDBMSDataSource.closeConnection(conn);
		}
		
		// A notice is dispatched only when the update succeeded and the agent is connected at that
		// moment.
		if(success && AgentConnectionManager.getInstance().isAgentConnected(agent.getId()))
		{
			SystemWorkerDispatcher.agentRegistrationChanged(agent.getId(), AgentRegistrationStatus.YES);
		}
		
		return success;
	}
}

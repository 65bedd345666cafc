package com.evtenia.ga.core.agent;

import com.evtenia.dpa.BasicValidationException;
import com.evtenia.dpa.dao.DAOException;
import com.evtenia.dpa.services.UserSession;
import com.evtenia.ga.data.agent.AgentDAO;
import com.evtenia.ga.data.agent.AgentRegRuleVO;

import java.sql.Connection;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class AgentRegistrationWorker
{
	/**
	 * Validates the registration codes for consistency. Returns a
	 * <code>RegCodeValidationResponse</code> containing details of
	 * any errors found.
	 * 
	 * @param conn - The active <code>Connection</code> used to query the RDBMS.
	 * @param registrationRules - A list of agent self-registration rules
	 * as <code>AgentRegRuleVO</code> objects.
	 * 
	 * @return <code>RegCodeValidationResponse</code> containing details about
	 * any issues with the rule set.
	 * 
	 * @throws DAOException
	 */
	public static RegCodeValidationResponse validateRegistrationCodes(Connection conn, List<AgentRegRuleVO> registrationRules)
		throws DAOException
	{
		// Unlike the controller version, this does not check name patterns and uses the caller's
		// connection without closing it.
		RegCodeValidationResponse response = new RegCodeValidationResponse();
		
		// Check for duplicate registration codes
		Set<String> existingCodes = new HashSet<String>(registrationRules.size());
		// A code repeated within the list is reported once for each occurrence after the first.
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
		// Codes that are already held by agents are attached to the response only when at least
		// one is found.
		Map<String, String> duplicateCodes = AgentDAO.validateRegistrationCodes(conn, registrationCodes);
		if(duplicateCodes.size() > 0)
		{
			response.setExternalDuplicateCodes(duplicateCodes);
		}
		
		return response;
	}
	
	/**
	 * Checks the whitelist rules and agent table to see if a registration code
	 * already exists and/or is in use. If so it will throw a BasicValidationException
	 * with a message of 'error.invalidRegistrationCode'. 
	 * 
	 * @param session - The <code>UserSession</code> of the current user needed to get the
	 * correct user interface string.
	 * @param conn - The active <code>Connection</code> used to query the RDBMS.
	 * @param registrationCode - The Agent Registration Code represented as a <code>String</code>.
	 * 
	 * @throws DAOException - Data error.
	 * @throws BasicValidationException - Usually thrown when a generic validation error occurs.
	 */
	public static void verifyUniqueRegistrationCode(UserSession session, Connection conn, String registrationCode)
		throws DAOException,
				BasicValidationException
	{
		String errMsg;
		
		// Throws instead of returning, so callers only continue when the code is free.
		if(isRegistrationCodeUsed(conn, registrationCode))
		{
			errMsg = MessageFormat.format(AgentMessages.getUIString("error.invalidRegistrationCode", session.getLocale()), 
										  registrationCode);
			throw new BasicValidationException(errMsg);
		}
	}	
	
	/**
	 * Checks the whitelist rules and agent table to see if a registration code
	 * already exists and/or is in use. If so it will return true.
	 * 
	 * @param conn - The active data base connection.
	 * @param registrationCode - The Agent Registration Code represented as a <code>String</code>.
	 * @return true if the registration code is used, false otherwise.
	 * @throws DAOException - Data error.
	 */
	public static boolean isRegistrationCodeUsed(Connection conn, String registrationCode)
			throws DAOException 
	{	
		// The in-memory rule settings are checked first; the database is queried only when no rule
		// uses the code.
		if(AgentSettings.getCurrentSettings().isRegistrationCodeUsed(registrationCode))
		{
			return true;
		}
		
		List<String> registrationCodes = new ArrayList<String>(1);
		registrationCodes.add(registrationCode);
		// A single-element list reuses the bulk check; any hit means an agent already holds the
		// code.
		Map<String, String> duplicateCodes = AgentDAO.validateRegistrationCodes(conn, registrationCodes);
		if(duplicateCodes.size() > 0)
		{
			return true;
		}
		
		return false;
	}
}

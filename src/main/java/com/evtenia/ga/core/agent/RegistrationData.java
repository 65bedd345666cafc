package com.evtenia.ga.core.agent;

import com.evtenia.ga.data.agent.AgentRegRuleVO;
import com.evtenia.ga.data.agent.AgentVO;

/**
 * It is the objects responsibility to collect all the necessary data to register an agent. 
 *
 */
public class RegistrationData {
	private AgentServerCertificates agentServerCertificates = null;
	private RegistrationKeys registrationKeys = null;
	/**
	 * Once an agent is registered, it is set here. It only applies to "prebuilt" agents that were pre-configured 
	 * and set in the Agents table.
	 */
	private AgentVO prebuiltAgent = null;
	/**
	 * Once an agent is registered (and a registration rule was used), the AgentRegRuleVO is set here. 
	 */
	private AgentRegRuleVO rule = null;
	private boolean ruleBased = false;
	/**
	 * Stays null until an agent is registered or set explicitly.
	 */
	private Integer agentId = null;
	
	public RegistrationData(){
		
	}

	/**
	 * @return the agentServerCertificates
	 */
	public AgentServerCertificates getAgentServerCertificates() {
		return agentServerCertificates;
	}

	/**
	 * @param agentServerCertificates the agentServerCertificates to set
	 */
	public void setAgentServerCertificates(
			AgentServerCertificates agentServerCertificates) {
		this.agentServerCertificates = agentServerCertificates;
	}

	/**
	 * @return the registrationKeys
	 */
	public RegistrationKeys getRegistrationKeys() {
		return registrationKeys;
	}

	/**
	 * @param registrationKeys the registrationKeys to set
	 */
	public void setRegistrationKeys(RegistrationKeys registrationKeys) {
		this.registrationKeys = registrationKeys;
	}

	/**
	 * @return the prebuiltAgent
	 */
	public AgentVO getPrebuiltAgent() {
		return prebuiltAgent;
	}

	/**
	 * @param prebuiltAgent the prebuiltAgent to set
	 */
	public void setPrebuiltAgent(AgentVO prebuiltAgent) {
		// Also copies the agent's id, so a later setAgentId call overrides it; passing null throws
		// NullPointerException.
		this.prebuiltAgent = prebuiltAgent;
		this.agentId = prebuiltAgent.getId();
	}

	/**
	 * @return the rule
	 */
	public AgentRegRuleVO getRule() {
		return rule;
	}

	/**
	 * @param rule the rule to set
	 */
	public void setRule(AgentRegRuleVO rule) {
		this.rule = rule;
	}

	/**
	 * @return the ruleBased
	 */
	public boolean isRuleBased() {
		return ruleBased;
	}

	/**
	 * @param ruleBased the ruleBased to set
	 */
	public void setRuleBased(boolean ruleBased) {
		this.ruleBased = ruleBased;
	}

	/**
	 * @return the agentId
	 */
	public Integer getAgentId() {
		return agentId;
	}

	/**
	 * @param agentId the agentId to set
	 */
	public void setAgentId(Integer agentId) {
		this.agentId = agentId;
	}

}

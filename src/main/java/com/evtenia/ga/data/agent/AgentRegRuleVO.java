/*
 * Holds one agent registration rule: a registration code, a template id, a name pattern, and flags
 * for approval and manager notification, both true by default. Rules sort by rule id alone. clone
 * builds a new object by copying each field through the setters; the String fields refer to the
 * same instances.
 */
package com.evtenia.ga.data.agent;

public class AgentRegRuleVO implements Comparable<AgentRegRuleVO>, Cloneable {
	private int ruleId = 0;
	private String registrationCode = null;
	private int agentTemplateId = 0;
	private boolean requireApproval = true;
	private String namePattern = null;
	private boolean notifyManagers = true;

	public int getRuleId() {
		return ruleId;
	}

	public void setRuleId(int id) {
		this.ruleId = id;
	}

	public String getRegistrationCode() {
		return registrationCode;
	}

	public void setRegistrationCode(String name) {
		this.registrationCode = name;
	}

	public int getAgentTemplateId() {
		return agentTemplateId;
	}

	public void setAgentTemplateId(int id) {
		this.agentTemplateId = id;
	}

	public boolean isRequireApproval() {
		return requireApproval;
	}

	public void setRequireApproval(boolean requireApproval) {
		this.requireApproval = requireApproval;
	}

	public String getNamePattern() {
		return namePattern;
	}

	public void setNamePattern(String namePattern) {
		this.namePattern = namePattern;
	}

	public boolean isNotifyManagers() {
		return notifyManagers;
	}

	public void setNotifyManagers(boolean notifyManagers) {
		this.notifyManagers = notifyManagers;
	}

	@Override
	public int compareTo(AgentRegRuleVO o) {
		// Integer.compare avoids the overflow that subtracting ids of opposite sign could cause.
		return Integer.compare(getRuleId(), o.getRuleId());
	}

	@Override
	public AgentRegRuleVO clone() {
		AgentRegRuleVO vo = new AgentRegRuleVO();

		vo.setRuleId(getRuleId());
		vo.setRegistrationCode(getRegistrationCode());
		vo.setAgentTemplateId(getAgentTemplateId());
		vo.setRequireApproval(isRequireApproval());
		vo.setNamePattern(getNamePattern());
		vo.setNotifyManagers(isNotifyManagers());

		return vo;
	}
}

package com.evtenia.ga.core.agent;

import com.evtenia.ga.data.agent.AgentVO;

import java.security.PrivateKey;
import java.security.cert.X509Certificate;

/**
 * The result of an agent registration: the registered agent, and the private key and the
 * CA-signed certificate that the agent uses from then on.
 */
public class RegistrationKeys {

	private AgentVO agent = null;
	private PrivateKey privateKey = null;
	private X509Certificate certificate = null;

	public AgentVO getAgent() {
		return agent;
	}

	public void setAgent(AgentVO agent) {
		this.agent = agent;
	}

	public PrivateKey getPrivateKey() {
		return privateKey;
	}

	public void setPrivateKey(PrivateKey privateKey) {
		this.privateKey = privateKey;
	}

	public X509Certificate getCertificate() {
		return certificate;
	}

	public void setCertificate(X509Certificate certificate) {
		this.certificate = certificate;
	}
}

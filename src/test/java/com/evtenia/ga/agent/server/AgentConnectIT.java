package com.evtenia.ga.agent.server;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.evtenia.agent.common.messages.AbstractMessage;
import com.evtenia.agent.common.messages.AbstractReplyMessage;
import com.evtenia.agent.common.messages.BasicReply;
import com.evtenia.agent.common.messages.PipelineSetupRequest;
import com.evtenia.agent.common.messages.RegistrationReply;
import com.evtenia.agent.common.messages.RegistrationRequest;
import com.evtenia.agent.common.messages.util.MessageDecoder;
import com.evtenia.agent.common.messages.util.MessageEncoder;
import com.evtenia.dpa.services.SystemSession;
import com.evtenia.ga.core.agent.AgentAPI;
import com.evtenia.ga.core.domain.DomainAPI;
import com.evtenia.ga.core.license.LicensedServer;
import com.evtenia.ga.data.agent.AgentFeatureSet;
import com.evtenia.ga.data.agent.AgentRegistrationStatus;
import com.evtenia.ga.data.agent.AgentVO;

import java.io.DataInputStream;
import java.io.OutputStream;
import java.nio.ByteBuffer;
import java.security.KeyStore;

import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocket;
import javax.net.ssl.TrustManagerFactory;

import org.junit.jupiter.api.Test;

/**
 * The Agents service as the program starts it, with an agent that connects over TLS as the
 * agent does: a registration pipeline, then its registration code and name.
 */
class AgentConnectIT {

	private static SSLSocket connect() throws Exception {
		// The agent trusts the agent CA that signed the server's certificate.
		KeyStore trust = KeyStore.getInstance(KeyStore.getDefaultType());
		trust.load(null, null);
		trust.setCertificateEntry("ca", AgentAPI.getAgentServerCertificates().getCertificateAuthorityCertificate());
		TrustManagerFactory tmf = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
		tmf.init(trust);
		SSLContext context = SSLContext.getInstance("TLS");
		context.init(null, tmf.getTrustManagers(), null);
		SSLSocket socket = (SSLSocket) context.getSocketFactory().createSocket("localhost", LicensedServer.port("config/agent.xml"));
		socket.setSoTimeout(60000);
		socket.startHandshake();
		return socket;
	}

	private static AbstractMessage exchange(SSLSocket socket, AbstractMessage request) throws Exception {
		OutputStream out = socket.getOutputStream();
		out.write(MessageEncoder.encode(request).array());
		out.flush();
		DataInputStream in = new DataInputStream(socket.getInputStream());
		int length = in.readInt();
		byte[] frame = new byte[4 + length];
		ByteBuffer.wrap(frame).putInt(length);
		in.readFully(frame, 4, length);
		return (AbstractMessage) MessageDecoder.decode(frame);
	}

	@Test
	void agentRegistersWithItsCodeAndShowsInTheList() throws Exception {
		LicensedServer.start();
		String name = "agent" + System.currentTimeMillis();
		String code = "code-" + name;
		AgentVO prebuilt = new AgentVO();
		prebuilt.setName(name);
		prebuilt.setEnabled(true);
		prebuilt.setDomain(DomainAPI.getDomain(1));
		prebuilt.setRegistrationCode(code);
		prebuilt.setFeatureSet(AgentFeatureSet.STANDARD);
		AgentAPI.saveAgent(new SystemSession(), prebuilt);

		try (SSLSocket socket = connect()) {
			PipelineSetupRequest setup = new PipelineSetupRequest((byte) 1, (byte) 1);
			AbstractReplyMessage setupReply = (AbstractReplyMessage) exchange(socket, setup);
			assertTrue(setupReply instanceof BasicReply);
			assertEquals(setup.getId(), setupReply.getId());
			assertEquals(0, setupReply.getStatus(), setupReply.getMessage());

			RegistrationRequest wrong = new RegistrationRequest("not a code", name);
			AbstractReplyMessage refused = (AbstractReplyMessage) exchange(socket, wrong);
			assertEquals(-11, refused.getStatus());

			RegistrationRequest registration = new RegistrationRequest(code, name);
			AbstractReplyMessage reply = (AbstractReplyMessage) exchange(socket, registration);
			assertTrue(reply instanceof RegistrationReply);
			assertEquals(registration.getId(), reply.getId());
			assertEquals(0, reply.getStatus(), reply.getMessage());
		}

		AgentVO listed = AgentAPI.getAllAgents().stream().filter(a -> name.equals(a.getName())).findFirst().orElseThrow();
		assertEquals(AgentRegistrationStatus.YES, listed.getRegistrationStatus());
	}
}

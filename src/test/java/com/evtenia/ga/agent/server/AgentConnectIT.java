package com.evtenia.ga.agent.server;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.evtenia.agent.common.messages.AbstractMessage;
import com.evtenia.agent.common.messages.AbstractReplyMessage;
import com.evtenia.agent.common.messages.AbstractRequestMessage;
import com.evtenia.agent.common.messages.BasicReply;
import com.evtenia.agent.common.messages.PipelineSetupRequest;
import com.evtenia.agent.common.messages.ProtocolNegotiationReply;
import com.evtenia.agent.common.messages.ProtocolNegotiationRequest;
import com.evtenia.agent.common.messages.ReadyRequest;
import com.evtenia.agent.common.messages.RegistrationReply;
import com.evtenia.agent.common.messages.RegistrationRequest;
import com.evtenia.agent.common.messages.util.MessageDecoder;
import com.evtenia.agent.common.messages.util.MessageEncoder;
import com.evtenia.agent.common.messages.util.MessageType;
import com.evtenia.dpa.services.SystemSession;
import com.evtenia.ga.core.agent.AgentAPI;
import com.evtenia.ga.core.domain.DomainAPI;
import com.evtenia.ga.core.license.LicensedServer;
import com.evtenia.ga.data.agent.AgentFeatureSet;
import com.evtenia.ga.data.agent.AgentRegistrationStatus;
import com.evtenia.ga.data.agent.AgentVO;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.OutputStream;
import java.nio.ByteBuffer;
import java.security.KeyFactory;
import java.security.KeyStore;
import java.security.cert.Certificate;
import java.security.cert.CertificateFactory;
import java.security.spec.PKCS8EncodedKeySpec;
import java.util.ArrayList;
import java.util.List;

import javax.net.ssl.KeyManager;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocket;
import javax.net.ssl.TrustManagerFactory;

import org.bouncycastle.asn1.x509.AuthorityKeyIdentifier;
import org.bouncycastle.cert.X509CertificateHolder;
import org.junit.jupiter.api.Test;

/**
 * The Agents service as the program starts it, with an agent that connects over TLS as the
 * agent does: a registration pipeline with its registration code and name, then, with the key
 * and certificate it was given, its control pipeline.
 */
class AgentConnectIT {

	private static SSLSocket connect(KeyManager[] agentKeys) throws Exception {
		// The agent trusts the agent CA that signed the server's certificate.
		KeyStore trust = KeyStore.getInstance(KeyStore.getDefaultType());
		trust.load(null, null);
		trust.setCertificateEntry("ca", AgentAPI.getAgentServerCertificates().getCertificateAuthorityCertificate());
		TrustManagerFactory tmf = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
		tmf.init(trust);
		SSLContext context = SSLContext.getInstance("TLS");
		context.init(agentKeys, tmf.getTrustManagers(), null);
		SSLSocket socket = (SSLSocket) context.getSocketFactory().createSocket("localhost", LicensedServer.port("config/agent.xml"));
		socket.setSoTimeout(60000);
		socket.startHandshake();
		return socket;
	}

	private static void send(SSLSocket socket, AbstractMessage request) throws Exception {
		OutputStream out = socket.getOutputStream();
		out.write(MessageEncoder.encode(request).array());
		out.flush();
	}

	private static AbstractMessage exchange(SSLSocket socket, AbstractMessage request) throws Exception {
		send(socket, request);
		return receive(socket);
	}

	private static AbstractMessage receive(SSLSocket socket) throws Exception {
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

		RegistrationReply keys;
		try (SSLSocket socket = connect(null)) {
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
			keys = (RegistrationReply) reply;
		}

		AgentVO listed = AgentAPI.getAllAgents().stream().filter(a -> name.equals(a.getName())).findFirst().orElseThrow();
		assertEquals(AgentRegistrationStatus.YES, listed.getRegistrationStatus());

		// The agent connects again with the key and certificate it was given and opens its
		// control pipeline, which the server authenticates by the certificate.
		Certificate certificate = CertificateFactory.getInstance("X.509").generateCertificate(new ByteArrayInputStream(keys.getCertificate()));
		// Its authority key identifier names the agent CA, so a chain can be built from it.
		AuthorityKeyIdentifier authorityKey = AuthorityKeyIdentifier.fromExtensions(new X509CertificateHolder(keys.getCertificate()).getExtensions());
		assertEquals(AgentAPI.getAgentServerCertificates().getCertificateAuthorityCertificate().getSerialNumber(), authorityKey.getAuthorityCertSerialNumber());
		KeyStore store = KeyStore.getInstance("PKCS12");
		store.load(null, null);
		store.setKeyEntry("agent", KeyFactory.getInstance("RSA").generatePrivate(new PKCS8EncodedKeySpec(keys.getPrivateKey())),
			new char[0], new Certificate[] { certificate });
		KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
		kmf.init(store, new char[0]);
		try (SSLSocket socket = connect(kmf.getKeyManagers())) {
			ProtocolNegotiationRequest negotiation = new ProtocolNegotiationRequest(new byte[] { 1, 2, 3 });
			AbstractReplyMessage negotiated = (AbstractReplyMessage) exchange(socket, negotiation);
			assertTrue(negotiated instanceof ProtocolNegotiationReply);
			assertEquals(0, negotiated.getStatus(), negotiated.getMessage());

			PipelineSetupRequest control = new PipelineSetupRequest((byte) 2, (byte) 1);
			AbstractReplyMessage controlReply = (AbstractReplyMessage) exchange(socket, control);
			assertEquals(0, controlReply.getStatus(), controlReply.getMessage());
			assertTrue(AgentService.getInstance().getServer().getSessions().stream()
				.anyMatch(s -> s.isAuthenticated() && name.equals(s.getAgentName())));

			// Ready is not answered: the server records the agent as connected.
			send(socket, new ReadyRequest("1.0.0"));
			long until = System.currentTimeMillis() + 20000;
			while (!AgentConnectionManager.getInstance().isAgentConnected(listed.getId()) && System.currentTimeMillis() < until) {
				Thread.sleep(200);
			}
			assertTrue(AgentConnectionManager.getInstance().isAgentConnected(listed.getId()));

			// The server then hands the connected agent what registration queued for it (the
			// monitor scheduler's status and the feature set), each answered by the agent.
			List<MessageType> pushed = new ArrayList<MessageType>();
			while (!pushed.contains(MessageType.FEATURE_SET_REQUEST) && pushed.size() < 5) {
				AbstractRequestMessage request = (AbstractRequestMessage) receive(socket);
				pushed.add(request.getType());
				send(socket, new BasicReply(request, (byte) 0, "OK"));
			}
			assertTrue(pushed.contains(MessageType.FEATURE_SET_REQUEST), pushed.toString());
		}
	}
}

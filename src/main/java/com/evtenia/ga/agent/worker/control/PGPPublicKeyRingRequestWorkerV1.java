/*
 * Answers an agent's request for a PGP public key ring and sends exactly one reply on the same
 * channel. The agent is found through the session registered for the channel's remote address. Its
 * domain id and the requested vault name then select the ring, which is encoded to bytes. Success
 * gives status 0 with the bytes, KMSVaultNotFoundException gives -46, and any other exception
 * gives 1 with its message.
 */
package com.evtenia.ga.agent.worker.control;

import com.evtenia.agent.common.messages.PGPPublicKeyRingReply;
import com.evtenia.agent.common.messages.PGPPublicKeyRingRequest;
import com.evtenia.commons.exception.kms.KMSVaultNotFoundException;
import com.evtenia.commons.io.IOUtils;
import com.evtenia.ga.agent.server.AgentSessionManager;
import com.evtenia.ga.agent.worker.AbstractServerRequestWorker;
import com.evtenia.ga.core.agent.AgentAPI;
import com.evtenia.ga.data.agent.AgentVO;
import com.evtenia.projects.context.PGPPublicKeyRingContext;
import com.evtenia.projects.context.ProjectContext;

import io.netty.channel.Channel;

import java.io.ByteArrayOutputStream;

public class PGPPublicKeyRingRequestWorkerV1 extends AbstractServerRequestWorker {
    private PGPPublicKeyRingRequest request = null;

    public PGPPublicKeyRingRequestWorkerV1(Channel channel, PGPPublicKeyRingRequest request) {
        super(channel);
        this.request = request;
    }

    @Override
    public void run() {
        PGPPublicKeyRingReply reply = null;
        PGPPublicKeyRingContext container = null;
        AgentVO vo = null;
        ByteArrayOutputStream bout = null;

        try {
            // The session must already be registered under this remote address, because the agent
            // id comes from it; the agent's domain id then scopes the vault lookup.
            vo = AgentAPI.getAgent(AgentSessionManager.getInstance().get(getRemoteAddress()).getAgentId(),
                    false);
            container = ProjectContext.getInstance().getPGPPublicKeyRing(vo.getDomain().getId(),
                    request.getVaultName());

            // encode the pgp rings into bytes
            bout = new ByteArrayOutputStream();
            // The ring collection is written into the in-memory buffer, and toByteArray copies
            // those bytes into the reply.
            container.getPublicKeys().encode(bout);

            reply = new PGPPublicKeyRingReply(request, (byte) 0, "", bout.toByteArray());
        } catch (KMSVaultNotFoundException e) {
            reply = new PGPPublicKeyRingReply(request, (byte) -46, e.getMessage());
        } catch (Exception e) {
            reply = new PGPPublicKeyRingReply(request, (byte) 1, e.getMessage());
        } finally {
            // Runs on success and on failure; when the failure came before the buffer was created,
            // bout is still null at this point.
            IOUtils.closeQuietly(bout);
        }
        sendMessage(reply);
    }
}

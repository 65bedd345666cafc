/*
 * Answers an agent's request for a PGP secret key pair. It uses the same
 * session-to-agent-to-domain lookup as the public ring worker, but also passes the key name and
 * the caller's password to the project context. On success the reply carries status 0, the
 * password returned by the key context and the encoded secret key ring. Each KMS failure maps to
 * its own status byte (-46 missing vault, -47 missing key, -48 password required, -49 invalid
 * password), and any other exception gives 1 with its message.
 */
package com.evtenia.ga.agent.worker.control;

import com.evtenia.agent.common.messages.PGPSecretKeyPairReply;
import com.evtenia.agent.common.messages.PGPSecretKeyPairRequest;
import com.evtenia.commons.exception.kms.KMSInvalidPasswordException;
import com.evtenia.commons.exception.kms.KMSKeyNotFoundException;
import com.evtenia.commons.exception.kms.KMSKeyPasswordRequiredException;
import com.evtenia.commons.exception.kms.KMSVaultNotFoundException;
import com.evtenia.commons.io.IOUtils;
import com.evtenia.ga.agent.server.AgentSessionManager;
import com.evtenia.ga.agent.worker.AbstractServerRequestWorker;
import com.evtenia.ga.core.agent.AgentAPI;
import com.evtenia.ga.data.agent.AgentVO;
import com.evtenia.projects.context.PGPKeyPairContext;
import com.evtenia.projects.context.ProjectContext;

import io.netty.channel.Channel;

import java.io.ByteArrayOutputStream;

public class PGPSecretKeyPairRequestWorkerV1 extends AbstractServerRequestWorker {
    private PGPSecretKeyPairRequest request = null;

    public PGPSecretKeyPairRequestWorkerV1(Channel channel, PGPSecretKeyPairRequest request) {
        super(channel);
        this.request = request;
    }

    @Override
    public void run() {
        PGPSecretKeyPairReply reply = null;
        PGPKeyPairContext container = null;
        AgentVO vo = null;
        ByteArrayOutputStream bout = null;

        try {
            vo = AgentAPI.getAgent(AgentSessionManager.getInstance().get(getRemoteAddress()).getAgentId(),
                    false);
            // The argument order differs from the other key lookups: key name comes first, then
            // domain id, vault name and password.
            container = ProjectContext.getInstance().getPGPSecretKeyPair(request.getKeyName(),
                    vo.getDomain().getId(), request.getVaultName(), request.getPassword());

            bout = new ByteArrayOutputStream();
            // Only the secret key ring of the pair (getSkr) is encoded, so the reply holds those
            // bytes and not the pair object.
            container.getKeyPair().getSkr().encode(bout);

            // The password sent back is the one held by the returned context, not the one echoed
            // from the request.
            reply = new PGPSecretKeyPairReply(request, (byte) 0, "",
                    container.getPassword(),
                    bout.toByteArray());
        } catch (KMSVaultNotFoundException e) {
            reply = new PGPSecretKeyPairReply(request, (byte) -46,
                    e.getMessage());
        } catch (KMSKeyNotFoundException e) {
            reply = new PGPSecretKeyPairReply(request, (byte) -47,
                    e.getMessage());
        } catch (KMSKeyPasswordRequiredException e) {
            reply = new PGPSecretKeyPairReply(request, (byte) -48,
                    e.getMessage());
        } catch (KMSInvalidPasswordException e) {
            reply = new PGPSecretKeyPairReply(request, (byte) -49,
                    e.getMessage());
        } catch (Exception e) {
            // This catch must stay after the KMS catches, because Java rejects a subclass catch
            // placed after its superclass catch; anything not mapped above ends here with status
            // 1.
            reply = new PGPSecretKeyPairReply(request, (byte) 1, e.getMessage());
        } finally {
            IOUtils.closeQuietly(bout);
        }
        sendMessage(reply);
    }
}

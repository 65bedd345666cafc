/*
 * Answers an agent's request for an SSH private key. The agent is found through the session
 * registered for the remote address, and the key is fetched from the agent's domain by vault name,
 * key name and password. Success replies with status 0 plus the key name, the private key password
 * and the key bytes, which are taken straight from the context with no stream encoding. KMS
 * failures map to -46 (missing vault), -47 (missing key) and -49 (invalid password); any other
 * exception gives 1.
 */
package com.evtenia.ga.agent.worker.control;

import com.evtenia.agent.common.messages.SSHPrivateKeyReply;
import com.evtenia.agent.common.messages.SSHPrivateKeyRequest;
import com.evtenia.commons.exception.kms.KMSInvalidPasswordException;
import com.evtenia.commons.exception.kms.KMSKeyNotFoundException;
import com.evtenia.commons.exception.kms.KMSVaultNotFoundException;
import com.evtenia.ga.agent.server.AgentSessionManager;
import com.evtenia.ga.agent.worker.AbstractServerRequestWorker;
import com.evtenia.ga.core.agent.AgentAPI;
import com.evtenia.ga.data.agent.AgentVO;
import com.evtenia.projects.context.ProjectContext;
import com.evtenia.projects.context.SSHKeyContext;

import io.netty.channel.Channel;

public class SSHPrivateKeyRequestWorkerV1 extends AbstractServerRequestWorker {
    private SSHPrivateKeyRequest request = null;

    public SSHPrivateKeyRequestWorkerV1(Channel channel, SSHPrivateKeyRequest request) {
        super(channel);
        this.request = request;
    }

    @Override
    public void run() {
        SSHPrivateKeyReply reply = null;
        SSHKeyContext container = null;
        AgentVO vo = null;

        try {
            vo = AgentAPI.getAgent(AgentSessionManager.getInstance().get(getRemoteAddress()).getAgentId(),
                    false);
            // Unlike the PGP secret lookup, the domain id comes first here, followed by vault
            // name, key name and password.
            container = ProjectContext.getInstance().getSSHPrivateKey(vo.getDomain().getId(),
                    request.getVaultName(), request.getKeyName(),
                    request.getPassword());

            reply = new SSHPrivateKeyReply(request, (byte) 0, "", container.getName(),
                    container.getPrivateKeyPassword(), container.getKeyBytes());
        } catch (KMSVaultNotFoundException e) {
            reply = new SSHPrivateKeyReply(request, (byte) -46, e.getMessage());
        } catch (KMSKeyNotFoundException e) {
            reply = new SSHPrivateKeyReply(request, (byte) -47, e.getMessage());
        } catch (KMSInvalidPasswordException e) {
            reply = new SSHPrivateKeyReply(request, (byte) -49, e.getMessage());
        } catch (Exception e) {
            // Any other exception, including runtime ones raised by the session or agent lookups,
            // gives status 1 with its message, so execution still reaches sendMessage.
            reply = new SSHPrivateKeyReply(request, (byte) 1, e.getMessage());
        }
        sendMessage(reply);
    }
}

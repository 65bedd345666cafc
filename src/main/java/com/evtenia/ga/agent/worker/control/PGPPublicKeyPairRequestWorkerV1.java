/*
 * Returns the encoded public key ring of a named PGP key pair from a vault in the calling agent's
 * domain. The agent comes from the session for this channel's remote address. The pair is resolved
 * through the project context, and only its public key ring is encoded into the reply bytes. The
 * status is -46 for a missing vault, -47 for a missing key and 1 for any other failure.
 */
package com.evtenia.ga.agent.worker.control;

import com.evtenia.agent.common.messages.PGPPublicKeyPairReply;
import com.evtenia.agent.common.messages.PGPPublicKeyPairRequest;
import com.evtenia.commons.exception.kms.KMSKeyNotFoundException;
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

public class PGPPublicKeyPairRequestWorkerV1 extends AbstractServerRequestWorker
{
    private PGPPublicKeyPairRequest request = null;

    public PGPPublicKeyPairRequestWorkerV1(Channel channel,PGPPublicKeyPairRequest request)
    {
        super(channel);
        this.request = request;
    }

    @Override
    public void run()
    {
        PGPPublicKeyPairReply reply = null;
        AgentVO agent = null;
        PGPKeyPairContext pair = null;
        ByteArrayOutputStream baos = null;

        try
        {
            agent = AgentAPI.getAgent(AgentSessionManager.getInstance().get(getRemoteAddress()).getAgentId(),false);
            // The argument order here is key name, domain id, vault name, unlike
            // getPGPPublicKeyID, which takes the domain id first.
            pair = ProjectContext.getInstance().getPGPPublicKeyPair(request.getKeyName(),agent.getDomain().getId(),request.getVaultName());
            baos = new ByteArrayOutputStream();
            // Only the public key ring part of the pair is encoded, so no secret key material is
            // placed in the buffer.
            pair.getKeyPair().getPkr().encode(baos);
            reply = new PGPPublicKeyPairReply(request,(byte)0,"",baos.toByteArray());
        }
        catch(KMSVaultNotFoundException e)
        {
            reply = new PGPPublicKeyPairReply(request,(byte)-46,e.getMessage());
        }
        catch(KMSKeyNotFoundException e)
        {
            reply = new PGPPublicKeyPairReply(request,(byte)-47,e.getMessage());
        }
        catch(Exception ex)
        {
            reply = new PGPPublicKeyPairReply(request,(byte)1,ex.getMessage());
        }
        finally
        {
            // The buffer is closed on every path after the reply has been built.
            IOUtils.closeQuietly(baos);
        }

        sendMessage(reply);
    }
}

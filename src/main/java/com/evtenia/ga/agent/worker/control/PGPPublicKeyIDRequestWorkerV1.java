/*
 * Finds the id of a named PGP public key in a vault of the calling agent's domain and returns it
 * as a Long. The status is 0 on success, -46 for a missing vault, -47 for a missing key and 1 for
 * any other failure. Each non-zero status carries the exception message.
 */
package com.evtenia.ga.agent.worker.control;

import com.evtenia.agent.common.messages.PGPPublicKeyIDReply;
import com.evtenia.agent.common.messages.PGPPublicKeyIDRequest;
import com.evtenia.commons.exception.kms.KMSKeyNotFoundException;
import com.evtenia.commons.exception.kms.KMSVaultNotFoundException;
import com.evtenia.ga.agent.server.AgentSessionManager;
import com.evtenia.ga.agent.worker.AbstractServerRequestWorker;
import com.evtenia.ga.core.agent.AgentAPI;
import com.evtenia.ga.data.agent.AgentVO;
import com.evtenia.projects.context.ProjectContext;

import io.netty.channel.Channel;

public class PGPPublicKeyIDRequestWorkerV1 extends AbstractServerRequestWorker
{
    private PGPPublicKeyIDRequest request = null;

    public PGPPublicKeyIDRequestWorkerV1(Channel channel,PGPPublicKeyIDRequest request)
    {
        super(channel);
        this.request = request;
    }

    @Override
    public void run()
    {
        PGPPublicKeyIDReply reply = null;
        AgentVO agent = null;
        Long keyID = null;

        try
        {
            // The domain used for the lookup comes from the agent bound to this channel's session;
            // the request supplies only the vault and key names.
            agent = AgentAPI.getAgent(AgentSessionManager.getInstance().get(getRemoteAddress()).getAgentId(),false);
            // Arguments go in the order domain id, vault name, key name.
            keyID = ProjectContext.getInstance().getPGPPublicKeyID(agent.getDomain().getId(),request.getVaultName(),request.getKeyName());
            reply = new PGPPublicKeyIDReply(request,(byte)0,"",keyID);
        }
        catch(KMSVaultNotFoundException e)
        {
            reply = new PGPPublicKeyIDReply(request,(byte)-46,e.getMessage());
        }
        catch(KMSKeyNotFoundException e)
        {
            reply = new PGPPublicKeyIDReply(request,(byte)-47,e.getMessage());
        }
        catch(Exception ex)
        {
            // The specific KMS catches come first, so only the remaining exceptions get status 1.
            reply = new PGPPublicKeyIDReply(request,(byte)1,ex.getMessage());
        }

        sendMessage(reply);
    }
}

/*
 * Exports the PGP key ring of a vault in the calling agent's domain and returns it as bytes. The
 * agent is found from the session for this channel's remote address. The project context resolves
 * the key ring by domain id and vault name, and its secret and public keys are exported together
 * into one byte array. A missing vault gets status -46 and any other failure gets status 1, each
 * with the exception message.
 */
package com.evtenia.ga.agent.worker.control;

import com.evtenia.agent.common.messages.PGPKeyRingReply;
import com.evtenia.agent.common.messages.PGPKeyRingRequest;
import com.evtenia.commons.exception.kms.KMSVaultNotFoundException;
import com.evtenia.dpa.crypto.pgp.PGPExportUtilities;
import com.evtenia.ga.agent.server.AgentSessionManager;
import com.evtenia.ga.agent.worker.AbstractServerRequestWorker;
import com.evtenia.ga.core.agent.AgentAPI;
import com.evtenia.ga.data.agent.AgentVO;
import com.evtenia.projects.context.PGPKeyRingContext;
import com.evtenia.projects.context.ProjectContext;

import io.netty.channel.Channel;

public class PGPKeyRingRequestWorkerV1 extends AbstractServerRequestWorker
{
    private PGPKeyRingRequest request = null;

    public PGPKeyRingRequestWorkerV1(Channel channel,PGPKeyRingRequest request)
    {
        super(channel);
        this.request = request;
    }

    @Override
    public void run()
    {
        PGPKeyRingReply reply = null;
        AgentVO agent = null;
        PGPKeyRingContext pgpKeyRing = null;
        byte[] exportedKeyRingBytes = null;

        try
        {
            // The caller's identity, and therefore its domain, comes from the session bound to the
            // remote address rather than from the request.
            agent = AgentAPI.getAgent(AgentSessionManager.getInstance().get(getRemoteAddress()).getAgentId(),false);
            pgpKeyRing = ProjectContext.getInstance().getPGPKeyRing(agent.getDomain().getId(),request.getVaultName(),null);
            // Secret and public keys go into one exported array, so a single reply carries the
            // whole key ring.
            exportedKeyRingBytes = PGPExportUtilities.exportKeyPairs(pgpKeyRing.getSecretKeys(),pgpKeyRing.getPublicKeys());
            reply = new PGPKeyRingReply(request,(byte)0,"",exportedKeyRingBytes);
        }
        catch(KMSVaultNotFoundException e)
        {
            reply = new PGPKeyRingReply(request,(byte)-46,e.getMessage());
        }
        catch(Exception ex)
        {
            reply = new PGPKeyRingReply(request,(byte)1,ex.getMessage());
        }

        sendMessage(reply);
    }
}

/*
 * Returns the PGP key ring passwords of a key vault to the connected agent as a Java-serialized
 * Map. The agent is identified from its session by remote address, and its domain scopes the
 * vault: an empty vault name selects the domain's default vault, and any other name is searched
 * for in that domain. A missing named vault gets status -46 and any other failure gets status 1,
 * both carrying the exception message.
 */
package com.evtenia.ga.agent.worker.control;

import com.evtenia.agent.common.messages.PGPKeyRingPasswordsReply;
import com.evtenia.agent.common.messages.PGPKeyRingPasswordsRequest;
import com.evtenia.commons.StringUtilities;
import com.evtenia.commons.exception.kms.KMSException;
import com.evtenia.commons.exception.kms.KMSVaultNotFoundException;
import com.evtenia.commons.io.IOUtils;
import com.evtenia.commons.util.NoDataFoundException;
import com.evtenia.dpa.dao.DAOException;
import com.evtenia.ga.agent.server.AgentSessionManager;
import com.evtenia.ga.agent.worker.AbstractServerRequestWorker;
import com.evtenia.ga.core.agent.AgentAPI;
import com.evtenia.ga.core.domain.DomainAPI;
import com.evtenia.ga.core.kms.KeyVaultAPI;
import com.evtenia.ga.core.kms.key.pgp.PGPKeyAPI;
import com.evtenia.ga.data.agent.AgentVO;

import io.netty.channel.Channel;

import java.io.ByteArrayOutputStream;
import java.io.ObjectOutputStream;
import java.util.Map;

public class PGPKeyRingPasswordsRequestWorkerV1 extends AbstractServerRequestWorker
{
    private PGPKeyRingPasswordsRequest request = null;

    public PGPKeyRingPasswordsRequestWorkerV1(Channel channel,PGPKeyRingPasswordsRequest request)
    {
        super(channel);
        this.request = request;
    }

    @Override
    public void run()
    {
        PGPKeyRingPasswordsReply reply = null;
        AgentVO agent = null;
        String keyVaultID = null;
        Map passwords = null;
        ByteArrayOutputStream os = null;

        try
        {
            // The agent id comes from the session registered for this channel's remote address,
            // not from the request.
            agent = AgentAPI.getAgent(AgentSessionManager.getInstance().get(getRemoteAddress()).getAgentId(),false);

            // Without a vault name the domain's default key vault is used
            if(StringUtilities.isEmpty(request.getVaultName()))
            {
                keyVaultID = DomainAPI.getDomain(agent.getDomain().getId()).getDefaultKeyVault();
            }
            else
            {
                try
                {
                    // NoDataFoundException becomes KMSVaultNotFoundException so the outer catch
                    // replies -46. A DAOException becomes KMSException, which falls through to
                    // status 1.
                    keyVaultID = KeyVaultAPI.findKeyVault(agent.getDomain().getId(),request.getVaultName()).getId();
                }
                catch(NoDataFoundException nf)
                {
                    throw new KMSVaultNotFoundException();
                }
                catch(DAOException dae)
                {
                    throw new KMSException(dae);
                }
            }
            passwords = PGPKeyAPI.getPGPKeyRingPasswords(keyVaultID);
            os = new ByteArrayOutputStream();
            // The map is written with Java serialization, so the receiver must read the bytes with
            // an ObjectInputStream.
            ObjectOutputStream oos = new ObjectOutputStream(os);
            oos.writeObject(passwords);
            reply = new PGPKeyRingPasswordsReply(request,(byte)0,"",os.toByteArray());
        }
        catch(KMSVaultNotFoundException e)
        {
            reply = new PGPKeyRingPasswordsReply(request,(byte)-46,e.getMessage());
        }
        catch(Exception ex)
        {
            reply = new PGPKeyRingPasswordsReply(request,(byte)1,ex.getMessage());
        }
        finally
        {
            // This runs on success and on every failure path.
            IOUtils.closeQuietly(os);
        }

        sendMessage(reply);
    }
}

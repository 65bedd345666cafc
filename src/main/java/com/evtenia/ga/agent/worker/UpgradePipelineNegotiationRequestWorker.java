/*
 * Negotiates the upgrade pipeline version by choosing the highest offered version not above the
 * server's supported upgrade pipeline version. That version is returned in the reply, and nothing
 * is stored on the session.
 */
package com.evtenia.ga.agent.worker;

import com.evtenia.agent.common.messages.BasicReply;
import com.evtenia.agent.common.messages.UpgradePipelineNegotiationReply;
import com.evtenia.agent.common.messages.UpgradePipelineNegotiationRequest;
import com.evtenia.agent.common.version.UpgradePipelineVersion;
import com.evtenia.dpa.ProductInformation;

import io.netty.channel.Channel;

public class UpgradePipelineNegotiationRequestWorker extends AbstractServerRequestWorker
{
	private UpgradePipelineNegotiationRequest request = null;

	public UpgradePipelineNegotiationRequestWorker(Channel channel, UpgradePipelineNegotiationRequest request)
	{
		super(channel);
		this.request = request;
	}

	@Override
	public void run()
	{
		try
		{
			byte[] pipleVersions = this.request.getSupportedPipelineVersions();

			UpgradePipelineVersion pipelineVersion = null;

			for (byte pipeVersion : pipleVersions)
			{
				// Unlike protocol negotiation, there is no per-byte catch or validity check here.
				// If parse throws, the exception reaches the outer catch, which replies with
				// status -11 and closes the channel.
				UpgradePipelineVersion offeredVersion = UpgradePipelineVersion.parse(pipeVersion);
				if (offeredVersion.getVersion() <= ProductInformation.SUPPORTED_AGENT_UPGRADE_PIPELINE_VERSION.getVersion())
				{
					// Keeps the larger version; e.g. offers 2, 1 with a server limit of 2 pick 2.
					pipelineVersion = pipelineVersion != null ? (offeredVersion.getVersion() > pipelineVersion.getVersion() ? offeredVersion : pipelineVersion) : offeredVersion;
				}
			}

			if (pipelineVersion != null)
			{
				sendMessage(new UpgradePipelineNegotiationReply(this.request, (byte) 0, "Pipeline Negotiated", pipelineVersion.getVersion()));
			}
			else
			{
				LOGGER.error("No supported upgrade pipeline version for agent");
				// Status 1 and version -1 signal that no common version exists, and the channel is
				// then closed.
				sendMessage(new UpgradePipelineNegotiationReply(this.request, (byte) 1, "Pipeline Failed Negotiation", (byte) -1));
				closeChannel();
			}
		}
		catch (Exception ex)
		{
			LOGGER.error("Unable to negotiate pipeline version", ex);
			sendMessage(new BasicReply(this.request, (byte) -11, ex.getMessage()));
			closeChannel();
		}
	}

}

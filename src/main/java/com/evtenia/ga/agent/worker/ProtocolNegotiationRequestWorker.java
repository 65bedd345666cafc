/*
 * Negotiates the agent protocol version by picking the highest valid version the agent offers that
 * does not exceed the server's supported version. It stores that version on the session and
 * replies with it.
 */
package com.evtenia.ga.agent.worker;

import com.evtenia.agent.common.messages.BasicReply;
import com.evtenia.agent.common.messages.ProtocolNegotiationReply;
import com.evtenia.agent.common.messages.ProtocolNegotiationRequest;
import com.evtenia.agent.common.version.AgentProtocolVersion;
import com.evtenia.dpa.ProductInformation;

import io.netty.channel.Channel;

public class ProtocolNegotiationRequestWorker extends AbstractServerRequestWorker
{
	private ProtocolNegotiationRequest request = null;

	public ProtocolNegotiationRequestWorker(Channel channel, ProtocolNegotiationRequest request)
	{
		super(channel);
		this.request = request;
	}

	@Override
	public void run()
	{
		try
		{
			byte[] protoVersions = this.request.getSupportedProtocolVersions();

			AgentProtocolVersion supportedVersion = null;
			for (byte protoVersion : protoVersions)
			{
				try
				{
					// Bytes that parse rejects with IllegalArgumentException are skipped, and the
					// rest of the list is still examined.
					AgentProtocolVersion offeredVersion = AgentProtocolVersion.parse(protoVersion);
					if (offeredVersion.getProtocolVersion() <= ProductInformation.SUPPORTED_AGENT_PROTOCOL_VERSION.getProtocolVersion())
					{

						if (offeredVersion.isValid())
						{
							// Keeps the larger of the current pick and this offer; e.g. offers 1,
							// 3, 2 with a server limit of 2 pick 1, skip 3, then take 2.
							supportedVersion = supportedVersion != null ? (offeredVersion.getProtocolVersion() > supportedVersion.getProtocolVersion() ? offeredVersion : supportedVersion) : offeredVersion;
						}
					}
				}
				catch (IllegalArgumentException ex)
				{
					// Invalid protocol version, ignore it and try the next one
				}
			}

			if (supportedVersion != null)
			{
				getSession().setProtocolVersion(supportedVersion);
				sendMessage(new ProtocolNegotiationReply(this.request, (byte) 0, "Protocol Negotiated", supportedVersion.getProtocolVersion()));
			}
			else
			{
				LOGGER.error("No supported protocol version for agent");
				// The failure reply uses status 1 and version -1, and the connection is then
				// closed because no common protocol exists.
				sendMessage(new ProtocolNegotiationReply(this.request, (byte) 1, "Protocol Negotiated", (byte) -1));
				closeChannel();
			}
		}
		catch (Exception ex)
		{
			LOGGER.error("Unable to negotiate protocol version", ex);
			// Any other error is reported as a BasicReply with status -11 and the exception text
			// before the channel is closed.
			sendMessage(new BasicReply(this.request, (byte) -11, ex.getMessage()));
			closeChannel();
		}
	}
}

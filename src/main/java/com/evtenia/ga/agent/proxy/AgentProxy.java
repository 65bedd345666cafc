/*
 * Holds the Netty client bootstrap that opens outbound connections for the agent proxy, together
 * with a channel group that collects those connections. start builds the event loop group and the
 * bootstrap, and it must run before connection tasks call getBootstrap. shutdown closes every
 * channel in the group and releases the event loop threads. Each new channel gets a pipeline of
 * idle detection, an SSL handler, message decoding and encoding, and then
 * ProxyPipelineSetupHandler.
 */
package com.evtenia.ga.agent.proxy;

import com.evtenia.agent.common.messages.util.MessageDecoder;
import com.evtenia.agent.common.messages.util.MessageEncoder;
import com.evtenia.commons.CustomThreadFactory;
import com.evtenia.ga.agent.proxy.configuration.AgentProxyConfiguration;
import com.evtenia.ga.agent.proxy.handler.ProxyPipelineSetupHandler;
import com.evtenia.ga.core.system.SystemProperty;

import io.netty.bootstrap.Bootstrap;
import io.netty.channel.ChannelInitializer;
import io.netty.channel.ChannelOption;
import io.netty.channel.ChannelPipeline;
import io.netty.channel.EventLoopGroup;
import io.netty.channel.group.ChannelGroup;
import io.netty.channel.group.DefaultChannelGroup;
import io.netty.channel.nio.NioEventLoopGroup;
import io.netty.channel.socket.SocketChannel;
import io.netty.channel.socket.nio.NioSocketChannel;
import io.netty.handler.timeout.IdleStateHandler;
import io.netty.util.concurrent.GlobalEventExecutor;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 *<p>This class is the <code>AgentProxy</code>
 * This instantiates the Agent proxy
 */
public class AgentProxy 
{
	private static Logger LOGGER = LoggerFactory.getLogger(AgentProxy.class);
	private Bootstrap bootstrap = null;
	private ChannelGroup channelGroup = null;
	private boolean shuttingDown = false;
	private AgentProxyConfiguration config = null;
	private EventLoopGroup workerGroup = null;
	
	public AgentProxy(AgentProxyConfiguration proxyConfiguration)
	{
		if(LOGGER.isTraceEnabled())
			LOGGER.trace("Instantiating {}",getClass().getName());
		// GlobalEventExecutor lets the group exist before start creates the event loop; Netty
		// drops channels from the group as they close.
		this.channelGroup = new DefaultChannelGroup("AgentClientProxy", GlobalEventExecutor.INSTANCE);
		this.config = proxyConfiguration;
	}
	
	public boolean isShuttingDown() {
		return shuttingDown;
	}

	protected void setShuttingDown(boolean shuttingDown) {
		this.shuttingDown = shuttingDown;
	}

	protected ChannelGroup getChannelGroup() {
		return channelGroup;
	}
	
	protected Bootstrap getBootstrap() {
		return bootstrap;
	}

	/**
	 * Starts the <code>AgentProxy</code>
	 * This sets up the client bootstrap used to open
	 * SSL connections through the proxy
	 * @throws Exception
	 */
	protected synchronized void start() throws Exception
	{
		final ProxySSLHandlerFactory sslHandlerFactory = new ProxySSLHandlerFactory(config);
		// The thread count comes from a system property that defaults to 0, which Netty treats as
		// its own default size; these threads are non-daemon.
		workerGroup = new NioEventLoopGroup(SystemProperty.AGENT_PROXY_THREADS.getIntValue(0),new CustomThreadFactory("agent-proxy", false));		
		this.bootstrap = new Bootstrap();
		bootstrap.group(workerGroup);
		bootstrap.channel(NioSocketChannel.class);
		// TCP_NODELAY sends small messages at once instead of coalescing them; SO_KEEPALIVE lets
		// the OS probe for dead peers.
		bootstrap.option(ChannelOption.TCP_NODELAY, true);
		bootstrap.option(ChannelOption.SO_KEEPALIVE, true);
		bootstrap.handler(new ChannelInitializer<SocketChannel>() 
		{
			@Override
			public void initChannel(SocketChannel channel) throws Exception 
			{
				final ChannelPipeline pipeline = channel.pipeline();
				// Fires reader-idle after 60 seconds without reads and writer-idle after 30
				// seconds without writes, with all-idle off; the events travel on to later
				// handlers.
				pipeline.addLast("idleTimer",new IdleStateHandler(60,30,0));
				// Fetched from the factory for each channel and placed before the codec, so bytes
				// are decrypted before decoding and encrypted after encoding.
				pipeline.addLast("ssl", sslHandlerFactory.getSslHandler());
				pipeline.addLast("decoder", new MessageDecoder());
				pipeline.addLast("encoder", new MessageEncoder());
				pipeline.addLast("receiver",new ProxyPipelineSetupHandler());
			}
		});
	}
	
	/**
	 * Stops the AgentProxy and releases network resources associated with connections
	 */
	protected synchronized void shutdown()
	{
		// Set first, so anything checking isShuttingDown while the channels below close already
		// sees true.
		shuttingDown=true;
		channelGroup.close();
		// Needs start to have run; workerGroup is null before that.
		workerGroup.shutdownGracefully();
	}
}

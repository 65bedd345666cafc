/*
 * Starts and stops the agent listening side. start builds one Netty NIO event loop group and a
 * server bootstrap, installs a pipeline on each connection, then binds every configured listener.
 * The pipeline runs an idle timer, SSL, the message encoder and decoder, and a setup handler.
 * Bound server channels go into a channel group so shutdown can close them together. shutdown then
 * stops the event loop, shuts down the session manager and reports this system's agents as
 * disconnected. Any failure during binding shuts everything down and is rethrown as
 * AgentException.
 */
package com.evtenia.ga.agent.server;

import com.evtenia.agent.common.AgentException;
import com.evtenia.agent.common.messages.util.MessageDecoder;
import com.evtenia.agent.common.messages.util.MessageEncoder;
import com.evtenia.commons.CustomThreadFactory;
import com.evtenia.dpa.system.SystemWorkerDispatcher;
import com.evtenia.dpa.util.SystemInfo;
import com.evtenia.ga.agent.server.handler.ServerPipelineSetupHandler;
import com.evtenia.ga.core.services.ListenerInfo;
import com.evtenia.ga.core.system.SystemProperty;

import io.netty.bootstrap.ServerBootstrap;
import io.netty.channel.ChannelFuture;
import io.netty.channel.ChannelInitializer;
import io.netty.channel.ChannelPipeline;
import io.netty.channel.EventLoopGroup;
import io.netty.channel.group.ChannelGroup;
import io.netty.channel.group.DefaultChannelGroup;
import io.netty.channel.nio.NioEventLoopGroup;
import io.netty.channel.socket.SocketChannel;
import io.netty.channel.socket.nio.NioServerSocketChannel;
import io.netty.handler.timeout.IdleStateHandler;
import io.netty.util.concurrent.GlobalEventExecutor;

import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class AgentServer
{
    private static Logger LOGGER= LoggerFactory.getLogger(AgentServer.class);
    /**
     * Holds the bound server channels. It is also passed to each connection's setup handler.
     */
    private ChannelGroup channelGroup= null;
    private EventLoopGroup workerGroup= null;
    private ServerBootstrap bootstrap;
    private AgentServerConfiguration config= null;
    /**
     * One entry per configured listener, in configuration order.
     */
    private InetSocketAddress[] boundAddresses= null;
    private List<ListenerInfo> startedListeners= null;
    
    public AgentServer(AgentServerConfiguration config) {
        this.config= config;
        startedListeners= new ArrayList<ListenerInfo>();
    }
    
    public boolean start() throws AgentException {
        // Cleared so that a repeated start does not keep listeners from an earlier run.
        startedListeners.clear();
        //create channel group for broadcasting or closing
        channelGroup= new DefaultChannelGroup("AgentServerGroup", GlobalEventExecutor.INSTANCE);
        // One group both accepts and serves connections, because only this group is given to the
        // bootstrap. The thread count comes from a system property with a default of 0, which
        // Netty treats as its own default count.
        workerGroup= new NioEventLoopGroup(SystemProperty.AGENT_SERVER_THREADS.getIntValue(0), new CustomThreadFactory("agent-server", false));
        // Created once and shared by all connections; each new channel gets its own handler from
        // it.
        final SslHandlerFactory sslHandlerFactory= new SslHandlerFactory(config.getSslConfiguration());
        //start listeners
        bootstrap= new ServerBootstrap();
        bootstrap.group(workerGroup);
        bootstrap.channel(NioServerSocketChannel.class);
        bootstrap.childHandler(new ChannelInitializer<SocketChannel>() {    
            @Override
            public void initChannel(SocketChannel ch) throws Exception
            {
                // Handler order matters. Inbound bytes pass the idle timer, SSL decryption and
                // decoding before reaching the receiver. Outbound messages are encoded and then
                // encrypted.
                ChannelPipeline pipeline= ch.pipeline();
                //reader idle after 60 seconds, writer idle after 30 seconds
                pipeline.addLast("idleTimer", new IdleStateHandler(60, 30, 0)); 
                pipeline.addLast("ssl", sslHandlerFactory.getSslHandler());
                pipeline.addLast("encoder", new MessageEncoder());
                pipeline.addLast("decoder", new MessageDecoder());
                pipeline.addLast("receiver", new ServerPipelineSetupHandler(channelGroup));
            }
       });
        try {
            boundAddresses= new InetSocketAddress[config.getListeners().size()];
            int idx= 0;
            for(AgentServerListenerConfiguration lc : config.getListeners()) {
                InetSocketAddress address= new InetSocketAddress(lc.getAddress(), lc.getPort());
                if(lc.getAddress().getHostAddress().equalsIgnoreCase("0.0.0.0")) {
                    InetAddress aa= InetAddress.getLocalHost();
                    boundAddresses[idx++]= new InetSocketAddress(aa, lc.getPort());
                } else {
                    boundAddresses[idx++]= address;    
                }
                // sync blocks until the bind completes and rethrows a bind failure, which then
                // reaches the catch below.
                ChannelFuture f= bootstrap.bind(address).sync(); 
                ListenerInfo listener= new ListenerInfo();
                // getHostName may perform a reverse name lookup on the address.
                listener.setAddress(address.getHostName());
                listener.setName(lc.getName());
                listener.setPort(lc.getPort());
                startedListeners.add(listener);
                channelGroup.add(f.channel());
                LOGGER.info("Agent Server successfully bound to "+ address);
            }
            return true;
        } catch (Exception e) {
            // Closes channels bound before the failure. The original message and cause are kept.
            shutdown();
            throw new AgentException((byte) 1, e.getMessage(), e); 
        }
    }
    
    public void shutdown()
    {
        LOGGER.debug("Shutting down agent server");
       
        // Closing the group first stops all listening channels; awaitUninterruptibly waits for
        // every close. shutdownGracefully is not awaited.
        channelGroup.close().awaitUninterruptibly();
        workerGroup.shutdownGracefully();
        
        AgentSessionManager.getInstance().shutdown();
        try {
            // Any error in this report is logged and swallowed so that shutdown still completes.
            SystemWorkerDispatcher.agentsDisconnected(SystemInfo.getName());
        } catch (Throwable e) {
            LOGGER.error("Error clearing connected agents for ", e);
        }
        LOGGER.debug("Agent Server shut down");
    }    
    
    public InetSocketAddress[] getBoundAddresses()
    {
        return boundAddresses;
    }

    public List<ListenerInfo> getStartedListeners()
    {
        // Returns the internal list, which the next start clears.
        return startedListeners;
    }

    public Collection<AgentSession> getSessions()
    {
        return AgentSessionManager.getInstance().getAll();
    }
}

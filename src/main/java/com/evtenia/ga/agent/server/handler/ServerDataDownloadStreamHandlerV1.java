/*
 * Inbound handler installed as the channel's receiver during a download by ServerDataHandlerV2. It
 * does not read data itself; it removes the session when the channel closes and records any
 * channel failure on the AgentChannelInputStream being sent. A write-idle period is treated as a
 * stalled download and fails it the same way.
 */
package com.evtenia.ga.agent.server.handler;

import com.evtenia.ga.agent.server.AgentSessionManager;
import com.evtenia.ga.core.agent.AgentMessages;
import com.evtenia.ga.core.filesystem.AgentChannelInputStream;

import io.netty.channel.Channel;
import io.netty.channel.ChannelHandlerContext;
import io.netty.channel.ChannelInboundHandlerAdapter;
import io.netty.handler.timeout.IdleState;
import io.netty.handler.timeout.IdleStateEvent;

import java.io.IOException;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ServerDataDownloadStreamHandlerV1 extends ChannelInboundHandlerAdapter 
{
	private static Logger LOGGER = LoggerFactory.getLogger(ServerDataDownloadStreamHandlerV1.class);
	/**
	 * Stream being downloaded; channel errors are stored on it through setExternalException rather
	 * than only logged.
	 */
	private AgentChannelInputStream inputStream = null;
			
	public ServerDataDownloadStreamHandlerV1(AgentChannelInputStream inputStream) 
	{
		this.inputStream = inputStream;
	}		
	
	@Override  
    public void channelInactive(ChannelHandlerContext context) throws Exception 
	{
		Channel channel = context.channel();
		if(LOGGER.isTraceEnabled())
			LOGGER.trace("Channel Inactive: {} {} {} {}",this.getClass().getName(),channel.id(),channel.remoteAddress(),channel.localAddress());
		// The inactive event is not passed further down the pipeline.
		AgentSessionManager.getInstance().removeSession(channel);
	}
	
	@Override
	public void exceptionCaught(ChannelHandlerContext context, Throwable e) throws Exception 
	{
		Channel channel = context.channel();
		LOGGER.error("Exception Caught: {} {} {} {}",this.getClass().getName(),channel.id(),channel.remoteAddress(),channel.localAddress(),e);
		// Wraps the cause in an IOException stating that a severed download cannot be resumed, and
		// records it on the stream before the channel is closed.
		this.inputStream.setExternalException(new IOException(AgentMessages.getSystemString("error.agentDownloadSeveredAutoResumeNotSupported"),e));
		channel.close();
	}	
	
    @Override
    public void userEventTriggered(ChannelHandlerContext context,Object msg) throws Exception  
    {   
    	if(msg instanceof IdleStateEvent)  
        {    		
            IdleStateEvent event = (IdleStateEvent)msg;  
            Channel channel = context.channel();
        	if(LOGGER.isDebugEnabled())
				LOGGER.debug("Channel Idle: {} {} {} {}",channel.id(),channel.remoteAddress(),channel.localAddress(),event.state());      	        
            // The IOException reaches exceptionCaught through Netty, which records it on the
            // stream and closes the channel; reader-idle events are swallowed with no action.
            if(event.state() == IdleState.WRITER_IDLE) 
        		throw new IOException(AgentMessages.getSystemString("error.agentDownloadIdle"));          		
        } 
        else  
            super.userEventTriggered(context,msg);  
    }
}

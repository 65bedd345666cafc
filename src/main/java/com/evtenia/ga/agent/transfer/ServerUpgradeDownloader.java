package com.evtenia.ga.agent.transfer;

import com.evtenia.agent.common.AgentIOException;
import com.evtenia.commons.io.IOUtils;

import io.netty.buffer.ByteBuf;
import io.netty.buffer.Unpooled;
import io.netty.channel.Channel;
import io.netty.channel.ChannelFuture;

import java.io.InputStream;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Pumps the data read from an input stream out over a channel to the agent.
 */
public class ServerUpgradeDownloader implements Runnable {

    /**
     * Sends the file to the agent. Unlike ServerDownloader, errors are only logged and not passed
     * on to any stream.
     */
    private static Logger LOGGER = LoggerFactory.getLogger(ServerUpgradeDownloader.class);
    
    // Non-final fields
	private Channel channel = null;
	private InputStream inputStream = null;
	
    public ServerUpgradeDownloader(Channel channel, InputStream inputStream)
    {
    	this.channel = channel;
    	this.inputStream = inputStream;
    }

    /**
     * Reads the input stream until it is exhausted and writes each chunk synchronously to the channel.
     */
    public void run()
    {
    	try
    	{
    	    int bytesRead = -1;
    	    byte[] buffer = new byte[16384];
    	    while ((bytesRead = inputStream.read(buffer)) != -1)
    	    {
    	    	ByteBuf byteBuffer = Unpooled.buffer(bytesRead);
    	    	byteBuffer.writeBytes(buffer, 0, bytesRead);

    			if (!channel.isActive())
    				throw new AgentIOException("Connection to Agent was lost");
    	    	else
    	    	{
	                ChannelFuture future = channel.writeAndFlush(byteBuffer);
	                // Waits for each write to finish before reading the next chunk.
	                future.sync();
    	    	}
    	    }
    	}
    	catch(Exception ex)
    	{
    		LOGGER.error("Error sending file to agent", ex);
    	}
		finally
    	{
			IOUtils.closeQuietly(inputStream);
    		
    		if (channel.isActive())
    			channel.close();
    	}
    }
}

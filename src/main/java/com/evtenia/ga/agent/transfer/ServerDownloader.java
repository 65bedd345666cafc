package com.evtenia.ga.agent.transfer;

import com.evtenia.agent.common.AgentIOException;
import com.evtenia.commons.Synchronizer;
import com.evtenia.commons.io.IOUtils;
import com.evtenia.ga.core.agent.AgentMessages;
import com.evtenia.ga.core.filesystem.AgentChannelInputStream;

import io.netty.buffer.ByteBuf;
import io.netty.buffer.Unpooled;
import io.netty.channel.Channel;
import io.netty.channel.ChannelFuture;
import io.netty.channel.ChannelFutureListener;

import java.io.IOException;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Pumps the data read from an AgentChannelInputStream out over a channel.
 */
public class ServerDownloader implements Runnable, ChannelFutureListener {

    private static Logger LOGGER = LoggerFactory.getLogger(ServerDownloader.class);
    
    // Non-final fields
	private Channel channel = null;
	private AgentChannelInputStream inputStream = null;
	private Synchronizer synchronizer  = null;
	
    public ServerDownloader(Channel channel, AgentChannelInputStream inputStream, Synchronizer synchronizer)
    {
    	this.channel = channel;
    	this.inputStream = inputStream;
    	this.synchronizer = synchronizer;
    	// When the channel closes, operationComplete runs, however the close happened.
    	this.channel.closeFuture().addListener(this);
    }
    
    /**
     * Reads the input stream until it is exhausted and writes each chunk synchronously to the channel.
     * Any failure is handed to the input stream as an external exception.
     */
    public void run()
    {
    	try
    	{
    	    int bytesRead = -1;
    	    // Chunks are 16 KiB; each is copied into a new Netty buffer because this array is
    	    // reused.
    	    byte[] buffer = new byte[16384];

    	    while ((bytesRead = inputStream.read(buffer)) != -1)
    	    {
    	    	ByteBuf byteBuffer = Unpooled.buffer(bytesRead);
    	    	byteBuffer.writeBytes(buffer, 0, bytesRead);

    	    	/**
    	    	 * Make sure that the client connection is still active before writing.
    	    	 */
    			if (!channel.isActive())
    				throw new AgentIOException(AgentMessages.getSystemString("error.agentDownloadSeveredAutoResumeNotSupported"));
    	    	else
    	    	{
	                ChannelFuture channelFuture = channel.writeAndFlush(byteBuffer);
	        	    // Waits for each write, so no more than one chunk is in flight and the writes
	        	    // are paced to the client; sync() throws if the write failed.
	        	    channelFuture.sync();
    	    	}
    	    }
    	}
    	catch(Exception ex)
    	{
    		// Every failure is wrapped, so the reader of the stream gets an IOException with the
    		// cause attached.
    		inputStream.setExternalException(new IOException(ex));
    	}
		finally
    	{
			IOUtils.closeQuietly(inputStream);
    		
    		if (channel.isActive())
    			channel.close();
    	}
    }

    /**
     * Called when the channel is closed. Marks the synchronizer as done and wakes up any thread
     * waiting on it. The synchronizer is null when no thread waits for completion.
     */
	public void operationComplete(ChannelFuture future) throws Exception
	{
		if (synchronizer != null)
		{
			synchronized(synchronizer)
			{
				synchronizer.setDone(true);
				synchronizer.notifyAll();
			}
		}
	}
}

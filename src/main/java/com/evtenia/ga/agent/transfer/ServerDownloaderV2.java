/*
 * Passes a null synchronizer to ServerDownloader, so closing the channel marks nothing as done and
 * wakes no waiting thread.
 */
package com.evtenia.ga.agent.transfer;

import com.evtenia.ga.core.filesystem.AgentChannelInputStream;

import io.netty.channel.Channel;

/**
 * A ServerDownloader that uses no synchronizer.
 */
public class ServerDownloaderV2 extends ServerDownloader {

    public ServerDownloaderV2(Channel channel, AgentChannelInputStream inputStream)
    {
    	super(channel, inputStream, null);
    }
}

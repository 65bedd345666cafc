package com.evtenia.ga.agent.server;

import java.net.InetSocketAddress;
import java.util.Date;
import java.util.concurrent.atomic.AtomicLong;

import io.netty.buffer.ByteBuf;
import io.netty.buffer.ByteBufHolder;
import io.netty.channel.Channel;
import io.netty.channel.ChannelDuplexHandler;
import io.netty.channel.ChannelHandlerContext;
import io.netty.channel.ChannelPromise;

/**
 * The network connection of an agent session: its channel, when it started and how many bytes
 * went each way. The bytes are counted on the wire, ahead of the SSL handler, from the moment the
 * session is created.
 */
public class Connection {

	/**
	 * Null means no counting and no socket addresses.
	 */
	private Channel channel = null;
	private Date startTime = null;
	private final AtomicLong totalBytesReceived = new AtomicLong();
	/**
	 * Atomic, because the I/O thread updates the counts while other threads read them.
	 */
	private final AtomicLong totalBytesSent = new AtomicLong();

	public Connection(Channel channel) {
		this.channel = channel;
		this.startTime = new Date();
		if (channel != null) {
			// addFirst puts the counter next to the socket, ahead of the SSL handler, so it counts
			// encrypted bytes. Netty rejects a second handler with the same name in one pipeline.
			channel.pipeline().addFirst("byteCounter", new ByteCounter());
		}
	}

	public Channel getChannel() {
		return channel;
	}

	public Date getStartTime() {
		return startTime;
	}

	/**
	 * The cast holds for socket channels; the address is null before connect or after close.
	 */
	public InetSocketAddress getLocalSocketAddress() {
		return (InetSocketAddress) channel.localAddress();
	}

	public InetSocketAddress getRemoteSocketAddress() {
		return (InetSocketAddress) channel.remoteAddress();
	}

	public long getTotalBytesReceived() {
		return totalBytesReceived.get();
	}

	public long getTotalBytesSent() {
		return totalBytesSent.get();
	}

	/**
	 * Messages other than buffers and buffer holders count as 0 bytes.
	 */
	private static long size(Object msg) {
		if (msg instanceof ByteBuf) {
			return ((ByteBuf) msg).readableBytes();
		}
		if (msg instanceof ByteBufHolder) {
			return ((ByteBufHolder) msg).content().readableBytes();
		}
		return 0;
	}

	/**
	 * Counts the bytes passing the channel and hands every message on unchanged.
	 */
	private class ByteCounter extends ChannelDuplexHandler {

		@Override
		public void channelRead(ChannelHandlerContext ctx, Object msg) throws Exception {
			totalBytesReceived.addAndGet(size(msg));
			super.channelRead(ctx, msg);
		}

		@Override
		public void write(ChannelHandlerContext ctx, Object msg, ChannelPromise promise) throws Exception {
			// Counted when the write is passed on, before it is flushed, so the count includes
			// writes that later fail.
			totalBytesSent.addAndGet(size(msg));
			super.write(ctx, msg, promise);
		}
	}
}

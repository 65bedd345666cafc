package com.evtenia.agent.common.messages.util;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.evtenia.agent.common.messages.AbstractMessage;
import com.evtenia.agent.common.messages.MonitorDefinitionRequest;
import com.evtenia.agent.common.messages.MonitorDefinitionRequest.MonitorDefRequestType;
import com.evtenia.agent.common.messages.ProxyRequest;
import com.evtenia.agent.common.messages.ServerDownloadTransferRequestV2;

import io.netty.buffer.ByteBuf;
import io.netty.buffer.Unpooled;
import io.netty.channel.ChannelHandlerContext;
import io.netty.channel.ChannelInboundHandlerAdapter;
import io.netty.channel.embedded.EmbeddedChannel;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectOutputStream;
import java.net.URI;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.Test;

class MessageEncoderTest {

	private static byte[] encodeOnChannel(AbstractMessage message) {
		EmbeddedChannel out = new EmbeddedChannel(new MessageEncoder());
		out.writeOutbound(message);
		ByteBuf buf = out.readOutbound();
		byte[] bytes = new byte[buf.readableBytes()];
		buf.readBytes(bytes);
		buf.release();
		return bytes;
	}

	@Test
	void messageSentOnChannelComesBackEqualEvenWhenSplitAcrossReads() {
		ServerDownloadTransferRequestV2 inner = new ServerDownloadTransferRequestV2(7, "/in", "a.txt", true, 60, 1024L, true);
		ProxyRequest sent = new ProxyRequest(7, true, false, inner);
		byte[] frame = encodeOnChannel(sent);

		EmbeddedChannel in = new EmbeddedChannel(new MessageDecoder());
		// a frame arrives in pieces; nothing is decoded before the last one
		in.writeInbound(Unpooled.wrappedBuffer(frame, 0, 3));
		in.writeInbound(Unpooled.wrappedBuffer(frame, 3, 40));
		assertNull(in.readInbound());
		in.writeInbound(Unpooled.wrappedBuffer(frame, 43, frame.length - 43));
		ProxyRequest received = in.readInbound();

		assertEquals(sent.getId(), received.getId());
		assertEquals(MessageType.PROXY_REQUEST, received.getType());
		assertEquals(7, received.getAgentId());
		assertTrue(received.isReplyExpected());
		ServerDownloadTransferRequestV2 got = (ServerDownloadTransferRequestV2) received.getRequest();
		assertEquals(inner.getId(), got.getId());
		assertEquals("/in", got.getPath());
		assertEquals(1024L, got.getOffset());
		assertTrue(got.isAppend());
		assertArrayEquals(frame, encodeOnChannel(received));
	}

	@Test
	void storedRequestDecodesAndCopiesUnderANewId() throws IOException {
		MonitorDefinitionRequest stored = new MonitorDefinitionRequest(MonitorDefRequestType.UPDATE, 12, "mon", "A", 1,
				"<trigger/>", true, false, "<monitor/>");
		byte[] bytes = MessageEncoder.encode(stored).array();

		MonitorDefinitionRequest read = (MonitorDefinitionRequest) MessageDecoder.decode(bytes);
		assertEquals(stored.getId(), read.getId());
		assertArrayEquals(bytes, MessageEncoder.encode(read).array());

		AbstractMessage copy = read.copyMessage();
		assertNotEquals(stored.getId(), copy.getId());
		assertEquals(MessageType.MONITOR_DEFINITION_REQUEST, copy.getType());
	}

	@Test
	void frameHoldingAnObjectThatIsNoMessageIsRefused() throws IOException {
		ByteArrayOutputStream body = new ByteArrayOutputStream();
		try (ObjectOutputStream out = new ObjectOutputStream(body)) {
			out.writeObject(URI.create("http://example.com/"));
		}
		byte[] frame = ByteBuffer.allocate(4 + body.size()).putInt(body.size()).put(body.toByteArray()).array();

		assertThrows(IOException.class, () -> MessageDecoder.decode(frame));
	}

	@Test
	void bytesAfterAMessageGoOnRawOnceTheDecoderIsRemoved() {
		final List<Object> read = new ArrayList<Object>();
		EmbeddedChannel channel = new EmbeddedChannel();
		channel.pipeline().addLast("decoder", new MessageDecoder());
		channel.pipeline().addLast("receiver", new ChannelInboundHandlerAdapter() {
			@Override
			public void channelRead(ChannelHandlerContext ctx, Object msg) {
				read.add(msg);
				// as the data handlers do when a transfer starts
				if (msg instanceof AbstractMessage)
					ctx.pipeline().remove("decoder");
			}
		});
		byte[] frame = encodeOnChannel(new ProxyRequest(1, false, false, null));
		byte[] data = "file data".getBytes(StandardCharsets.US_ASCII);
		channel.writeInbound(Unpooled.wrappedBuffer(frame, data));

		assertEquals(2, read.size());
		assertTrue(read.get(0) instanceof ProxyRequest);
		ByteBuf raw = (ByteBuf) read.get(1);
		assertEquals("file data", raw.toString(StandardCharsets.US_ASCII));
		raw.release();
	}
}

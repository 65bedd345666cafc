package com.evtenia.agent.common.messages.util;

import io.netty.buffer.ByteBuf;
import io.netty.channel.ChannelHandlerContext;
import io.netty.handler.codec.ByteToMessageDecoder;
import io.netty.handler.codec.CorruptedFrameException;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InvalidObjectException;
import java.io.ObjectInputFilter;
import java.io.ObjectInputStream;
import java.nio.ByteBuffer;
import java.util.List;

/**
 * Reads the frames that {@link MessageEncoder} writes: a 4 byte length, then the serialized
 * message. Once this decoder is removed from a pipeline, the bytes still buffered and all
 * that follow pass on undecoded, as raw file data.
 */
public class MessageDecoder extends ByteToMessageDecoder {

	/**
	 * Largest frame accepted; a longer length means the stream is out of step.
	 */
	private static final int MAX_FRAME_LENGTH = 64 * 1024 * 1024;

	/**
	 * The classes a message is made of: the messages and their parts, and the strings, numbers,
	 * enums, collections and arrays of their fields. A frame holding any other class is refused.
	 */
	private static final ObjectInputFilter MESSAGE_CLASSES = ObjectInputFilter.Config
			.createFilter("com.evtenia.agent.common.messages.**;java.lang.*;java.util.*;!*");

	@Override
	protected void decode(ChannelHandlerContext context, ByteBuf in, List<Object> out) throws Exception {
		if (in.readableBytes() < 4) {
			return;
		}
		int length = in.getInt(in.readerIndex());
		if (length < 0 || length > MAX_FRAME_LENGTH) {
			throw new CorruptedFrameException("Invalid message length: " + length);
		}
		if (in.readableBytes() < 4 + length) {
			return;
		}
		in.skipBytes(4);
		byte[] body = new byte[length];
		in.readBytes(body);
		out.add(readObject(body));
	}

	/**
	 * Decodes one frame as {@link MessageEncoder#encode} produced it.
	 */
	public static Object decode(byte[] frame) throws IOException {
		if (frame == null || frame.length < 4) {
			throw new InvalidObjectException("Message frame too short");
		}
		int length = ByteBuffer.wrap(frame).getInt();
		if (length < 0 || length != frame.length - 4) {
			throw new InvalidObjectException("Invalid message length: " + length);
		}
		byte[] body = new byte[length];
		System.arraycopy(frame, 4, body, 0, length);
		return readObject(body);
	}

	private static Object readObject(byte[] body) throws IOException {
		try (ObjectInputStream in = new ObjectInputStream(new ByteArrayInputStream(body))) {
			in.setObjectInputFilter(MESSAGE_CLASSES);
			return in.readObject();
		} catch (ClassNotFoundException e) {
			throw new InvalidObjectException("Unknown message class: " + e.getMessage());
		}
	}
}

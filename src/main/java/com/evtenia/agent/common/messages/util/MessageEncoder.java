package com.evtenia.agent.common.messages.util;

import com.evtenia.agent.common.messages.AbstractMessage;

import io.netty.buffer.ByteBuf;
import io.netty.buffer.Unpooled;
import io.netty.channel.ChannelHandlerContext;
import io.netty.handler.codec.MessageToByteEncoder;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectOutputStream;
import java.io.UncheckedIOException;

/**
 * Writes each message as one frame: a 4 byte length, then the serialized message. Anything that is
 * not a message (raw file data once a transfer has started) passes through unchanged.
 * {@link MessageDecoder} reads the same frames.
 */
public class MessageEncoder extends MessageToByteEncoder<AbstractMessage> {

	@Override
	protected void encode(ChannelHandlerContext context, AbstractMessage message, ByteBuf out) throws Exception {
		// The message is serialized into an array first, since its length has to precede it.
		out.writeBytes(toFrame(message));
	}

	/**
	 * Encodes a message into a frame outside of a channel, for example to store it.
	 * 
	 * @return a buffer whose backing array holds exactly the frame
	 */
	public static ByteBuf encode(AbstractMessage message) {
		return Unpooled.wrappedBuffer(toFrame(message));
	}

	private static byte[] toFrame(AbstractMessage message) {
		try {
			ByteArrayOutputStream bytes = new ByteArrayOutputStream(256);
			// room for the length, filled in below
			bytes.write(new byte[4]);
			// A new ObjectOutputStream per message writes its own stream header, which matches the
			// decoder opening a new ObjectInputStream per frame.
			try (ObjectOutputStream out = new ObjectOutputStream(bytes)) {
				out.writeObject(message);
			}
			// The try block closed the object stream, which flushed every byte into bytes before
			// this copy.
			byte[] frame = bytes.toByteArray();
			int length = frame.length - 4;
			// Big-endian, as ByteBuf.getInt and ByteBuffer.getInt read it. For example, length 300
			// becomes 00 00 01 2C.
			frame[0] = (byte) (length >>> 24);
			frame[1] = (byte) (length >>> 16);
			frame[2] = (byte) (length >>> 8);
			frame[3] = (byte) length;
			return frame;
		} catch (IOException e) {
			// only a field that cannot be serialized gets here
			throw new UncheckedIOException("Unable to encode " + message, e);
		}
	}
}

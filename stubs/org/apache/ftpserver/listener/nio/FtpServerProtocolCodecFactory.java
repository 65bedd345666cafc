/*
 * Stand-in replacing ftpserver-core 1.1.4's FtpServerProtocolCodecFactory (same public members):
 * commands are read and replies written in the character encoding of the session's listener
 * (Listener.getEncoding(), set by the replacement ListenerFactory's setEncoding, which the first
 * commit calls), instead of UTF-8 always. Written from the library's public API; it shadows the
 * jar's class on the class path.
 */
package org.apache.ftpserver.listener.nio;

import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;

import org.apache.ftpserver.impl.FtpIoSession;
import org.apache.ftpserver.listener.Listener;
import org.apache.mina.core.buffer.IoBuffer;
import org.apache.mina.core.session.IoSession;
import org.apache.mina.filter.codec.ProtocolCodecFactory;
import org.apache.mina.filter.codec.ProtocolDecoder;
import org.apache.mina.filter.codec.ProtocolEncoder;
import org.apache.mina.filter.codec.ProtocolEncoderAdapter;
import org.apache.mina.filter.codec.ProtocolEncoderOutput;
import org.apache.mina.filter.codec.textline.LineDelimiter;
import org.apache.mina.filter.codec.textline.TextLineDecoder;

public class FtpServerProtocolCodecFactory implements ProtocolCodecFactory {

	@Override
	public ProtocolDecoder getDecoder(IoSession session) throws Exception {
		return new TextLineDecoder(charset(session), LineDelimiter.AUTO);
	}

	@Override
	public ProtocolEncoder getEncoder(IoSession session) throws Exception {
		final Charset charset = charset(session);
		return new ProtocolEncoderAdapter() {
			@Override
			public void encode(IoSession s, Object message, ProtocolEncoderOutput out) throws Exception {
				byte[] bytes = message.toString().getBytes(charset);
				out.write(IoBuffer.wrap(bytes));
			}
		};
	}

	private static Charset charset(IoSession session) {
		Listener listener = session instanceof FtpIoSession ? ((FtpIoSession) session).getListener()
				: new FtpIoSession(session, null).getListener();
		if (listener == null) {
			return StandardCharsets.UTF_8;
		}
		return Charset.forName(listener.getEncoding());
	}
}

package com.evtenia.gofast.server;

import com.evtenia.gofast.common.ControlMessage;
import com.evtenia.gofast.common.GoFastException;
import com.evtenia.gofast.common.StringUtilities;
import com.evtenia.gofast.common.file.GoFastFile;
import com.evtenia.gofast.common.log.LogContext;
import com.evtenia.gofast.common.transfer.UDPTransfer;
import com.evtenia.gofast.server.impl.GoFastAuthManager;
import com.evtenia.gofast.server.impl.GoFastUser;

import io.netty.bootstrap.Bootstrap;
import io.netty.bootstrap.ServerBootstrap;
import io.netty.buffer.ByteBuf;
import io.netty.buffer.Unpooled;
import io.netty.channel.Channel;
import io.netty.channel.ChannelHandlerContext;
import io.netty.channel.ChannelInitializer;
import io.netty.channel.EventLoopGroup;
import io.netty.channel.SimpleChannelInboundHandler;
import io.netty.channel.nio.NioEventLoopGroup;
import io.netty.channel.socket.DatagramPacket;
import io.netty.channel.socket.SocketChannel;
import io.netty.channel.socket.nio.NioDatagramChannel;
import io.netty.channel.socket.nio.NioServerSocketChannel;
import io.netty.handler.codec.LineBasedFrameDecoder;
import io.netty.handler.codec.string.StringDecoder;
import io.netty.handler.codec.string.StringEncoder;
import io.netty.handler.ssl.SslHandler;
import io.netty.handler.timeout.IdleStateEvent;
import io.netty.handler.timeout.IdleStateHandler;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.SocketTimeoutException;
import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.Key;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.cert.Certificate;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Map;
import java.util.Queue;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;
import java.util.function.Consumer;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLEngine;
import javax.net.ssl.TrustManagerFactory;

import org.bouncycastle.jce.provider.BouncyCastleProvider;

/**
 * The GoFast server: TLS control connections on each listener, over which clients log in, list,
 * create, rename and delete files, and ask for transfers; each transfer runs over its own UDP data
 * connection (see {@link UDPTransfer}).
 * <p>
 * Control requests and replies are lines of {@link ControlMessage} tokens. Requests: LOGIN user
 * password, LOGOUT, LIST path, MKDIR path, DELETE path, RENAME path newPath, GET path, PUT path
 * append, QUIT. A transfer is answered twice: first with the data connection (address, port,
 * size, file id), then, when the data has moved, with the byte count.
 */
public class GoFastServer {

	private final GoFastServerConfiguration configuration;
	private final GoFastAuthManager authManager;
	private final Map<String, UserSession> sessions = new ConcurrentHashMap<String, UserSession>();
	private final List<Channel> listenerChannels = new ArrayList<Channel>();
	private EventLoopGroup bossGroup = null;
	private EventLoopGroup workerGroup = null;
	private ExecutorService commandExecutor = null;

	public GoFastServer(GoFastServerConfiguration configuration, GoFastAuthManager authManager) {
		this.configuration = configuration;
		this.authManager = authManager;
	}

	/**
	 * Binds every listener.
	 *
	 * @param startArgument the argument the hosting application starts the server with; it is
	 *            passed through unchanged and not interpreted here
	 * @return true if every listener is bound; false otherwise (the cause is logged)
	 */
	public synchronized boolean start(String startArgument) {
		if (configuration.getDataConnectionFactory() == null) {
			LogContext.getInstance().error("The GoFast server has no data connection factory", null);
			return false;
		}
		bossGroup = new NioEventLoopGroup(1);
		workerGroup = new NioEventLoopGroup();
		commandExecutor = Executors.newFixedThreadPool(Math.max(1, configuration.getMaxTransferThreads()));
		try {
			for (GoFastServerListenerConfiguration listener : configuration.getListeners()) {
				listenerChannels.add(bind(listener));
			}
			return true;
		} catch (Exception e) {
			LogContext.getInstance().error("The GoFast server could not start: " + e.getMessage(), e);
			shutdown();
			return false;
		}
	}

	/**
	 * Closes the listeners and every session.
	 */
	public synchronized void shutdown() {
		for (Channel channel : listenerChannels) {
			channel.close().awaitUninterruptibly();
		}
		listenerChannels.clear();
		for (UserSession session : sessions.values()) {
			session.kill();
		}
		if (commandExecutor != null) {
			commandExecutor.shutdownNow();
			commandExecutor = null;
		}
		if (bossGroup != null) {
			bossGroup.shutdownGracefully(0, 2, TimeUnit.SECONDS);
			workerGroup.shutdownGracefully(0, 2, TimeUnit.SECONDS);
			bossGroup = null;
			workerGroup = null;
		}
	}

	public Collection<UserSession> getSessions() {
		return new ArrayList<UserSession>(sessions.values());
	}

	private Channel bind(final GoFastServerListenerConfiguration listener) throws GeneralSecurityException, IOException, InterruptedException {
		final SSLContext sslContext = createSSLContext(listener);
		ServerBootstrap bootstrap = new ServerBootstrap();
		bootstrap.group(bossGroup, workerGroup).channel(NioServerSocketChannel.class).childHandler(new ChannelInitializer<SocketChannel>() {
			@Override
			protected void initChannel(SocketChannel channel) {
				SSLEngine engine = sslContext.createSSLEngine();
				engine.setUseClientMode(false);
				String auth = listener.getClientAuthentication() == null ? "" : listener.getClientAuthentication().trim().toUpperCase();
				if ("NEED".equals(auth) || "YES".equals(auth) || "TRUE".equals(auth)) {
					engine.setNeedClientAuth(true);
				} else if ("WANT".equals(auth)) {
					engine.setWantClientAuth(true);
				}
				if (listener.getEnabledSslProtocols() != null) {
					engine.setEnabledProtocols(listener.getEnabledSslProtocols());
				}
				if (listener.getEnabledCipherSuites() != null) {
					engine.setEnabledCipherSuites(listener.getEnabledCipherSuites());
				}
				channel.pipeline().addLast(new SslHandler(engine));
				if (configuration.getSessionTimeout() > 0) {
					channel.pipeline().addLast(new IdleStateHandler(0, 0, configuration.getSessionTimeout()));
				}
				channel.pipeline().addLast(new LineBasedFrameDecoder(65536));
				channel.pipeline().addLast(new StringDecoder(StandardCharsets.UTF_8));
				channel.pipeline().addLast(new StringEncoder(StandardCharsets.UTF_8));
				channel.pipeline().addLast(new ControlHandler());
			}
		});
		InetAddress address = listener.getControlAddress();
		InetSocketAddress socketAddress = address == null ? new InetSocketAddress(listener.getControlPort())
				: new InetSocketAddress(address, listener.getControlPort());
		return bootstrap.bind(socketAddress).sync().channel();
	}

	private static SSLContext createSSLContext(GoFastServerListenerConfiguration listener) throws GeneralSecurityException, IOException {
		KeyStore keyStore = loadKeyStore(listener.getKeyStoreFile(), listener.getKeyStorePassword(), listener.getKeyStoreType(),
				listener.getKeyStoreProvider());
		String keyPassword = listener.getKeyPassword() != null ? listener.getKeyPassword() : listener.getKeyStorePassword();
		char[] keyChars = keyPassword == null ? new char[0] : keyPassword.toCharArray();
		if (listener.getKeyAlias() != null) {
			// Only the configured key is offered to clients.
			Key key = keyStore.getKey(listener.getKeyAlias(), keyChars);
			Certificate[] chain = keyStore.getCertificateChain(listener.getKeyAlias());
			if (key == null || chain == null) {
				throw new GeneralSecurityException("The key store holds no key named " + listener.getKeyAlias());
			}
			KeyStore single = KeyStore.getInstance(KeyStore.getDefaultType());
			single.load(null, null);
			single.setKeyEntry("key", key, keyChars, chain);
			keyStore = single;
		}
		KeyManagerFactory keyManagers = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
		keyManagers.init(keyStore, keyChars);
		TrustManagerFactory trustManagers = null;
		if (listener.getTrustStoreFile() != null) {
			trustManagers = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
			trustManagers.init(loadKeyStore(listener.getTrustStoreFile(), listener.getTrustStorePassword(), listener.getTrustStoreType(),
					listener.getTrustStoreProvider()));
		}
		SSLContext context = SSLContext.getInstance(listener.getSslContextProtocol());
		context.init(keyManagers.getKeyManagers(), trustManagers == null ? null : trustManagers.getTrustManagers(), null);
		return context;
	}

	private static KeyStore loadKeyStore(String file, String password, String type, String provider) throws GeneralSecurityException, IOException {
		KeyStore keyStore;
		if (!StringUtilities.isEmpty(provider)) {
			keyStore = KeyStore.getInstance(type, provider);
		} else {
			try {
				keyStore = KeyStore.getInstance(type);
			} catch (KeyStoreException e) {
				// Types such as BCFKS come from Bouncy Castle, which may not be registered.
				keyStore = KeyStore.getInstance(type, new BouncyCastleProvider());
			}
		}
		try (InputStream in = new FileInputStream(file)) {
			keyStore.load(in, password == null ? null : password.toCharArray());
		}
		return keyStore;
	}

	private void fire(Consumer<EventListener> event) {
		EventListener listener = configuration.getEventListener();
		if (listener != null) {
			try {
				event.accept(listener);
			} catch (RuntimeException e) {
				LogContext.getInstance().error("A GoFast event listener failed: " + e.getMessage(), e);
			}
		}
	}

	/**
	 * Handles the control connection of one session; requests run on the command threads, one at
	 * a time per session.
	 */
	private class ControlHandler extends SimpleChannelInboundHandler<String> {
		private UserSession session;
		private volatile boolean transferring = false;
		private final Queue<String> pending = new ArrayDeque<String>();
		private boolean draining = false;

		@Override
		public void channelActive(ChannelHandlerContext ctx) {
			session = new UserSession(new Connection(ctx.channel()));
			sessions.put(session.getId(), session);
			UserSessionManager.getInstance().add(session);
			fire(l -> l.connect(session, System.currentTimeMillis()));
		}

		@Override
		public void channelInactive(ChannelHandlerContext ctx) {
			sessions.remove(session.getId());
			UserSessionManager.getInstance().remove(session);
			fire(l -> l.disconnect(session, System.currentTimeMillis()));
		}

		@Override
		public void userEventTriggered(ChannelHandlerContext ctx, Object event) {
			if (event instanceof IdleStateEvent && !transferring) {
				LogContext.getInstance().info("GoFast session " + session.getId() + " timed out");
				ctx.close();
			}
		}

		@Override
		public void exceptionCaught(ChannelHandlerContext ctx, Throwable cause) {
			LogContext.getInstance().debug("GoFast session " + session.getId() + " failed: " + cause.getMessage());
			ctx.close();
		}

		@Override
		protected void channelRead0(ChannelHandlerContext ctx, final String line) {
			session.getConnection().addBytesReceived(line.length() + 1);
			synchronized (pending) {
				pending.add(line);
				if (draining) {
					return;
				}
				draining = true;
			}
			commandExecutor.execute(() -> drain(ctx.channel()));
		}

		private void drain(Channel channel) {
			while (true) {
				String next;
				synchronized (pending) {
					next = pending.poll();
					if (next == null) {
						draining = false;
						return;
					}
				}
				synchronized (session) {
					handle(channel, ControlMessage.parse(next));
				}
			}
		}

		private void reply(Channel channel, Object... tokens) {
			String line = ControlMessage.format(tokens) + "\n";
			session.getConnection().addBytesSent(line.length());
			channel.writeAndFlush(line);
		}

		private void handle(Channel channel, String[] request) {
			if (request.length == 0) {
				return;
			}
			String command = request[0].toUpperCase();
			try {
				if ("LOGIN".equals(command)) {
					login(channel, arg(request, 1), arg(request, 2));
				} else if ("QUIT".equals(command)) {
					reply(channel, 0, "Goodbye");
					channel.close();
				} else {
					if (!session.isAuthenticated()) {
						throw new GoFastException((byte) -21, "Not logged in");
					}
					if ("LOGOUT".equals(command)) {
						String name = session.getUser().getName();
						session.setUser(null);
						fire(l -> l.afterLogout(session, System.currentTimeMillis(), name));
						reply(channel, 0, "Logged out");
					} else if ("LIST".equals(command)) {
						list(channel, arg(request, 1));
					} else if ("MKDIR".equals(command)) {
						mkdir(channel, arg(request, 1));
					} else if ("DELETE".equals(command)) {
						delete(channel, arg(request, 1));
					} else if ("RENAME".equals(command)) {
						rename(channel, arg(request, 1), arg(request, 2));
					} else if ("GET".equals(command)) {
						download(channel, arg(request, 1));
					} else if ("PUT".equals(command)) {
						upload(channel, arg(request, 1), Boolean.parseBoolean(arg(request, 2)));
					} else {
						throw new GoFastException((byte) -11, "Unknown command " + command);
					}
				}
			} catch (GoFastException e) {
				reply(channel, e.getCode(), e.getMessage());
			} catch (Exception e) {
				LogContext.getInstance().error("GoFast request " + command + " failed: " + e.getMessage(), e);
				reply(channel, -11, e.getMessage());
			}
		}

		private String arg(String[] request, int index) throws GoFastException {
			if (request.length <= index) {
				throw new GoFastException((byte) -11, "Missing argument " + index + " of " + request[0]);
			}
			return request[index];
		}

		private void login(Channel channel, String username, String password) throws InterruptedException {
			long eventTime = System.currentTimeMillis();
			try {
				if (configuration.getMaxLogins() > 0) {
					int loggedIn = 0;
					for (UserSession s : sessions.values()) {
						if (s.isAuthenticated()) {
							loggedIn++;
						}
					}
					if (loggedIn >= configuration.getMaxLogins()) {
						throw new GoFastException((byte) -21, "The maximum number of logins is reached");
					}
				}
				GoFastUser user = authManager.authenticate(username, password, session.getConnection());
				session.setUser(user);
				fire(l -> l.afterLogin(session, eventTime, username));
				reply(channel, 0, "Logged in");
			} catch (GoFastException e) {
				fire(l -> l.afterLogin(session, eventTime, username, e));
				if (configuration.getLoginFailureDelay() > 0) {
					Thread.sleep(configuration.getLoginFailureDelay());
				}
				reply(channel, e.getCode(), e.getMessage());
				if (configuration.getMaxLoginFailures() > 0 && session.addLoginFailure() >= configuration.getMaxLoginFailures()) {
					channel.close();
				}
			}
		}

		private GoFastFile file(String path) throws GoFastException {
			try {
				GoFastFile file = session.getUser().getFileSystem().getFile(path);
				if (file == null) {
					throw new GoFastException((byte) -41, path + " does not exist");
				}
				return file;
			} catch (IOException e) {
				throw new GoFastException((byte) -44, e.getMessage(), e);
			}
		}

		private void list(Channel channel, String path) throws GoFastException {
			GoFastFile dir = file(path);
			if (!dir.exists()) {
				throw new GoFastException((byte) -41, path + " does not exist");
			}
			if (!dir.isDirectory()) {
				throw new GoFastException((byte) -43, path + " is not a folder");
			}
			List<? extends GoFastFile> files = dir.listFiles();
			StringBuilder sb = new StringBuilder(ControlMessage.format(0, files.size())).append('\n');
			for (GoFastFile f : files) {
				sb.append(ControlMessage.format(f.isDirectory() ? "D" : "F", f.getSize(), f.getLastModified(), f.getName())).append('\n');
			}
			session.getConnection().addBytesSent(sb.length());
			channel.writeAndFlush(sb.toString());
		}

		private void mkdir(Channel channel, String path) throws GoFastException {
			fire(l -> l.beforeMkdir(session, path));
			try {
				if (!file(path).mkdirs()) {
					throw new GoFastException((byte) -11, "Could not create " + path);
				}
			} catch (GoFastException e) {
				fire(l -> l.afterMkdir(session, System.currentTimeMillis(), path, e));
				throw e;
			}
			fire(l -> l.afterMkdir(session, System.currentTimeMillis(), path));
			reply(channel, 0, "Created");
		}

		private void delete(Channel channel, String path) throws GoFastException {
			GoFastFile target = file(path);
			if (!target.exists()) {
				throw new GoFastException((byte) -41, path + " does not exist");
			}
			boolean folder = target.isDirectory();
			fire(l -> {
				if (folder) {
					l.beforeFolderDelete(session, path);
				} else {
					l.beforeFileDelete(session, path);
				}
			});
			try {
				if (!target.delete()) {
					throw new GoFastException((byte) -11, "Could not delete " + path);
				}
			} catch (GoFastException e) {
				fire(l -> {
					if (folder) {
						l.afterFolderDelete(session, System.currentTimeMillis(), path, e);
					} else {
						l.afterFileDelete(session, System.currentTimeMillis(), path, e);
					}
				});
				throw e;
			}
			fire(l -> {
				if (folder) {
					l.afterFolderDelete(session, System.currentTimeMillis(), path);
				} else {
					l.afterFileDelete(session, System.currentTimeMillis(), path);
				}
			});
			reply(channel, 0, "Deleted");
		}

		private void rename(Channel channel, String path, String newPath) throws GoFastException {
			GoFastFile source = file(path);
			if (!source.exists()) {
				throw new GoFastException((byte) -41, path + " does not exist");
			}
			boolean folder = source.isDirectory();
			fire(l -> {
				if (folder) {
					l.beforeFolderRename(session, path, newPath);
				} else {
					l.beforeFileRename(session, path, newPath);
				}
			});
			try {
				if (!source.move(file(newPath))) {
					throw new GoFastException((byte) -11, "Could not rename " + path + " to " + newPath);
				}
			} catch (GoFastException e) {
				fire(l -> {
					if (folder) {
						l.afterFolderRename(session, System.currentTimeMillis(), path, newPath, e);
					} else {
						l.afterFileRename(session, System.currentTimeMillis(), path, newPath, e);
					}
				});
				throw e;
			}
			fire(l -> {
				if (folder) {
					l.afterFolderRename(session, System.currentTimeMillis(), path, newPath);
				} else {
					l.afterFileRename(session, System.currentTimeMillis(), path, newPath);
				}
			});
			reply(channel, 0, "Renamed");
		}

		private void download(Channel channel, String path) throws GoFastException {
			GoFastFile source = file(path);
			source.validateBeforeDownload();
			fire(l -> l.beforeDownload(session, path));
			try {
				long bytes;
				try (InputStream in = source.getInputStream(true)) {
					bytes = transfer(channel, source.getSize(), endpoint -> UDPTransfer.send(in, endpoint));
				} catch (IOException e) {
					throw new GoFastException((byte) -11, e.getMessage(), e);
				}
				session.getConnection().addBytesSent(bytes);
				fire(l -> l.afterDownload(session, System.currentTimeMillis(), path));
				reply(channel, 0, bytes);
			} catch (GoFastException e) {
				fire(l -> l.afterDownload(session, System.currentTimeMillis(), path, e));
				throw e;
			}
		}

		private void upload(Channel channel, String path, boolean append) throws GoFastException {
			GoFastFile target = file(path);
			target.validateBeforeUpload(append);
			fire(l -> l.beforeUpload(session, path));
			try {
				long bytes;
				try (OutputStream out = target.getOutputStream(append, true)) {
					bytes = transfer(channel, -1, endpoint -> UDPTransfer.receive(out, endpoint, false));
				} catch (IOException e) {
					throw new GoFastException((byte) -11, e.getMessage(), e);
				}
				session.getConnection().addBytesReceived(bytes);
				fire(l -> l.afterUpload(session, System.currentTimeMillis(), path));
				reply(channel, 0, bytes);
			} catch (GoFastException e) {
				fire(l -> l.afterUpload(session, System.currentTimeMillis(), path, e));
				throw e;
			}
		}

		/**
		 * Opens a UDP data connection, tells the client where it is, and moves the data over it.
		 */
		private long transfer(Channel channel, long size, DataMover mover) throws GoFastException, IOException {
			final BlockingQueue<DatagramPacket> received = new LinkedBlockingQueue<DatagramPacket>();
			Bootstrap bootstrap = new Bootstrap().group(workerGroup).channel(NioDatagramChannel.class)
					.handler(new SimpleChannelInboundHandler<DatagramPacket>() {
						@Override
						protected void channelRead0(ChannelHandlerContext ctx, DatagramPacket packet) {
							received.offer(packet.retain());
						}
					});
			InetAddress localAddress = session.getConnection().getLocalSocketAddress().getAddress();
			DataConnectionContext data = configuration.getDataConnectionFactory().getDataConnectionContext(channel, bootstrap, localAddress,
					null, true);
			Channel dataChannel = data.getChannel();
			transferring = true;
			try {
				int port = data.getExternalPort() != 0 ? data.getExternalPort() : ((InetSocketAddress) dataChannel.localAddress()).getPort();
				InetAddress external = data.getExternalAddress();
				String host = external == null || external.isAnyLocalAddress() ? "" : external.getHostAddress();
				long fileId = configuration.getFileIdFactory() == null ? 0 : configuration.getFileIdFactory().getNextFileId();
				reply(channel, 0, host, port, size, fileId);
				return mover.move(new ServerEndpoint(dataChannel, received));
			} finally {
				transferring = false;
				dataChannel.close();
				configuration.getDataConnectionFactory().releasePort(data.getLocalPort());
				DatagramPacket left;
				while ((left = received.poll()) != null) {
					left.release();
				}
			}
		}
	}

	private interface DataMover {
		long move(UDPTransfer.Endpoint endpoint) throws IOException;
	}

	/**
	 * The server's side of a data connection; the peer is whoever sends the first datagram.
	 */
	private static class ServerEndpoint implements UDPTransfer.Endpoint {
		private static final long PEER_WAIT_MILLIS = 30000;

		private final Channel channel;
		private final BlockingQueue<DatagramPacket> received;
		private InetSocketAddress peer = null;
		private byte[] pending = null;

		ServerEndpoint(Channel channel, BlockingQueue<DatagramPacket> received) {
			this.channel = channel;
			this.received = received;
		}

		@Override
		public void send(byte[] packet) throws IOException {
			if (peer == null) {
				// The client announces itself before it receives anything.
				pending = receive(PEER_WAIT_MILLIS);
				if (peer == null) {
					throw new SocketTimeoutException("The client did not open the data connection");
				}
			}
			ByteBuf buffer = Unpooled.wrappedBuffer(packet);
			channel.writeAndFlush(new DatagramPacket(buffer, peer));
		}

		@Override
		public byte[] receive(long timeoutMillis) throws IOException {
			if (pending != null) {
				byte[] packet = pending;
				pending = null;
				return packet;
			}
			DatagramPacket packet;
			try {
				packet = received.poll(timeoutMillis, TimeUnit.MILLISECONDS);
			} catch (InterruptedException e) {
				Thread.currentThread().interrupt();
				throw new IOException("The transfer was interrupted", e);
			}
			if (packet == null) {
				return null;
			}
			try {
				if (peer == null) {
					peer = packet.sender();
				} else if (!peer.equals(packet.sender())) {
					return receive(timeoutMillis);
				}
				ByteBuf content = packet.content();
				byte[] bytes = new byte[content.readableBytes()];
				content.readBytes(bytes);
				return bytes;
			} finally {
				packet.release();
			}
		}
	}
}

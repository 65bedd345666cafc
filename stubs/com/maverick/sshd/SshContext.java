/*
 * Stand-in for an unserved SSH library (no registry serves it): written from its callers in this
 * project, handing on to Apache MINA SSHD.
 */
package com.maverick.sshd;

import com.maverick.nio.Daemon;
import com.maverick.ssh.SshException;
import com.maverick.ssh.components.ComponentFactory;
import com.maverick.ssh.components.SshCipher;
import com.maverick.ssh.components.SshHmac;
import com.maverick.ssh.components.SshKeyExchange;
import com.maverick.ssh.components.SshKeyPair;
import com.maverick.ssh.components.SshPublicKey;
import com.maverick.sshd.auth.DefaultAuthenticationMechanismFactory;
import com.maverick.sshd.platform.FileSystemFactory;
import com.sshtools.publickey.InvalidPassphraseException;
import com.sshtools.publickey.SshPrivateKeyFileFactory;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.lang.reflect.Constructor;
import java.net.SocketAddress;
import java.nio.charset.Charset;
import java.security.KeyPair;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.function.Function;

import org.apache.sshd.common.NamedFactory;
import org.apache.sshd.common.cipher.BuiltinCiphers;
import org.apache.sshd.common.cipher.Cipher;
import org.apache.sshd.common.compression.BuiltinCompressions;
import org.apache.sshd.common.compression.Compression;
import org.apache.sshd.common.compression.CompressionNone;
import org.apache.sshd.common.compression.CompressionZlib;
import org.apache.sshd.common.io.IoAcceptor;
import org.apache.sshd.common.io.IoServiceEventListener;
import org.apache.sshd.common.kex.BuiltinDHFactories;
import org.apache.sshd.common.kex.KeyExchangeFactory;
import org.apache.sshd.common.keyprovider.KeyPairProvider;
import org.apache.sshd.common.mac.BuiltinMacs;
import org.apache.sshd.common.mac.Mac;
import org.apache.sshd.common.session.Session;
import org.apache.sshd.common.session.SessionListener;
import org.apache.sshd.common.signature.BuiltinSignatures;
import org.apache.sshd.common.signature.Signature;
import org.apache.sshd.core.CoreModuleProperties;
import org.apache.sshd.server.ServerBuilder;
import org.apache.sshd.server.SshServer;
import org.apache.sshd.server.channel.ChannelSession;
import org.apache.sshd.server.command.Command;
import org.apache.sshd.server.forward.AcceptAllForwardingFilter;
import org.apache.sshd.server.forward.RejectAllForwardingFilter;
import org.apache.sshd.server.session.ServerSession;
import org.apache.sshd.server.shell.UnknownCommand;
import org.apache.sshd.server.subsystem.SubsystemFactory;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * The settings of an SSH server: algorithms, host keys, limits, logins, file system and commands.
 * The daemon makes one Apache MINA SSHD server from it for each listening interface.
 */
public class SshContext {
	private static final Logger LOGGER = LoggerFactory.getLogger(SshContext.class);

	/** Event ids of a connection made, closed, and logged in. */
	private static final int EVENT_CONNECTED = -16777215;
	private static final int EVENT_DISCONNECTED = -16776961;
	private static final int EVENT_AUTHENTICATED = -16777198;

	private final ComponentFactory<SshKeyExchange> keyExchanges = new ComponentFactory<>();
	private final ComponentFactory<SshCipher> ciphersCS = new ComponentFactory<>();
	private final ComponentFactory<SshCipher> ciphersSC = new ComponentFactory<>();
	private final ComponentFactory<SshHmac> macsCS = new ComponentFactory<>();
	private final ComponentFactory<SshHmac> macsSC = new ComponentFactory<>();
	private final ComponentFactory<Compression> compressionsCS = new ComponentFactory<>();
	private final ComponentFactory<Compression> compressionsSC = new ComponentFactory<>();
	private final ComponentFactory<SshPublicKey> publicKeys = new ComponentFactory<>();
	private String preferredKeyExchange = null;
	private String preferredCipherCS = null;
	private String preferredCipherSC = null;
	private String preferredPublicKey = null;

	private final List<SshKeyPair> hostKeys = new ArrayList<>();
	private final Map<String, Class<?>> commands = new LinkedHashMap<>();
	private ForwardingPolicy forwardingPolicy = new ForwardingPolicy();
	private ShellPolicy shellPolicy = new ShellPolicy();
	private IPPolicy ipPolicy = new IPPolicy();
	private DefaultAuthenticationMechanismFactory authenticationMechanismFactory = new DefaultAuthenticationMechanismFactory();
	private FileSystemFactory fileSystemProvider = null;
	private Charset sftpCharset = Charset.forName("UTF-8");

	private long keyExchangeTransferLimit = 1024L * 1024 * 1024;
	private long keyExchangePacketLimit = Integer.MAX_VALUE;
	private int keyExchangeExpirationLimit = -1;
	private int maximumSFTPWindowSpace = 0;
	private int channelLimit = 0;
	private String bannerMessage = "";
	private String softwareVersionComments = null;
	private int requiredAuthenticationMethods = 0;
	private boolean publicKeyVerificationIsFailedAuth = false;
	private boolean socketOptionKeepAlive = false;
	private boolean socketOptionTcpNoDelay = false;
	private boolean socketOptionReuseAddress = false;
	private int receiveBufferSize = 0;
	private int sendBufferSize = 0;
	private int maxAuthentications = 3;
	private int maximumPublicKeyVerificationAttempts = 3;
	private int maximumConnections = 0;
	private int maxConcurrentTransfers = 0;
	private int idleConnectionTimeoutSeconds = 0;
	private int sessionTimeout = 0;
	private int minDHGroupExchangeKeySize = 1024;
	private int maxDHGroupExchangeKeySize = 8192;
	private boolean allowDeniedKEX = false;
	private boolean remoteForwardingCancelKillsTunnels = false;

	private final AtomicInteger connections = new AtomicInteger();

	/**
	 * @param daemon the daemon whose listening interfaces will use this context
	 */
	public SshContext(Daemon daemon) {
		for (ComponentFactory<Compression> f : List.of(compressionsCS, compressionsSC)) {
			f.add("none", CompressionNone.class);
			f.add("zlib", CompressionZlib.class);
		}
	}

	// Algorithms

	public ComponentFactory<SshKeyExchange> supportedKeyExchanges() {
		return keyExchanges;
	}

	public ComponentFactory<SshCipher> supportedCiphersCS() {
		return ciphersCS;
	}

	public ComponentFactory<SshCipher> supportedCiphersSC() {
		return ciphersSC;
	}

	public ComponentFactory<SshHmac> supportedMacsCS() {
		return macsCS;
	}

	public ComponentFactory<SshHmac> supportedMacsSC() {
		return macsSC;
	}

	public ComponentFactory<Compression> supportedCompressionsCS() {
		return compressionsCS;
	}

	public ComponentFactory<Compression> supportedCompressionsSC() {
		return compressionsSC;
	}

	public ComponentFactory<SshPublicKey> supportedPublicKeys() {
		return publicKeys;
	}

	/** The key exchanges in order of preference, comma separated. */
	public String getKeyExchanges() {
		return keyExchanges.list();
	}

	public String getCiphersSC() {
		return ciphersSC.list();
	}

	public String getMacsSC() {
		return macsSC.list();
	}

	public String getPublicKeys() {
		return publicKeys.list();
	}

	public void setPreferredKeyExchange(String name) {
		this.preferredKeyExchange = name;
	}

	public void setPreferredCipherCS(String name) {
		this.preferredCipherCS = name;
	}

	public void setPreferredCipherSC(String name) {
		this.preferredCipherSC = name;
	}

	public void setPreferredPublicKey(String name) {
		this.preferredPublicKey = name;
	}

	public int getMinDHGroupExchangeKeySize() {
		return minDHGroupExchangeKeySize;
	}

	public void setMinDHGroupExchangeKeySize(int size) {
		this.minDHGroupExchangeKeySize = size;
	}

	public int getMaxDHGroupExchangeKeySize() {
		return maxDHGroupExchangeKeySize;
	}

	public void setMaxDHGroupExchangeKeySize(int size) {
		this.maxDHGroupExchangeKeySize = size;
	}

	/**
	 * Kept for the key exchange of a client that proposes none of the server's algorithms; the
	 * server's engine ends such a connection in any case.
	 */
	public void setAllowDeniedKEX(boolean allow) {
		this.allowDeniedKEX = allow;
	}

	// Host keys

	/**
	 * Reads a private key file (OpenSSH or PEM) for use as a host key.
	 */
	public SshKeyPair loadKey(File file, String passphrase) throws IOException, InvalidPassphraseException {
		return SshPrivateKeyFileFactory.parse(new FileInputStream(file)).toKeyPair(passphrase);
	}

	public void addHostKey(SshKeyPair key) throws IOException, SshException {
		if (key == null || key.getPrivateKey() == null)
			throw new SshException("A host key needs its private key");
		hostKeys.add(key);
	}

	// Policies, logins and file system

	public ForwardingPolicy getForwardingPolicy() {
		return forwardingPolicy;
	}

	public void setForwardingPolicy(ForwardingPolicy policy) {
		this.forwardingPolicy = policy;
	}

	public ShellPolicy getShellPolicy() {
		return shellPolicy;
	}

	public void setShellPolixy(ShellPolicy policy) {
		this.shellPolicy = policy;
	}

	public void setIPPolicy(IPPolicy policy) {
		this.ipPolicy = policy;
	}

	public DefaultAuthenticationMechanismFactory getAuthenticationMechanismFactory() {
		return authenticationMechanismFactory;
	}

	public void setAuthenicationMechanismFactory(DefaultAuthenticationMechanismFactory factory) {
		this.authenticationMechanismFactory = factory;
	}

	/**
	 * How many login methods must pass at the least (0 and 1 both mean one); the mechanism
	 * factory may require more by name.
	 */
	public void setRequiredAuthenticationMethods(int count) {
		this.requiredAuthenticationMethods = count;
	}

	int getRequiredAuthenticationMethods() {
		return requiredAuthenticationMethods;
	}

	/**
	 * Whether a public key that is refused counts (and is reported) as a failed login.
	 */
	public void setPublicKeyVerificationIsFailedAuth(boolean failedAuth) {
		this.publicKeyVerificationIsFailedAuth = failedAuth;
	}

	boolean isPublicKeyVerificationIsFailedAuth() {
		return publicKeyVerificationIsFailedAuth;
	}

	public void setMaximumPublicKeyVerificationAttempts(int attempts) {
		this.maximumPublicKeyVerificationAttempts = attempts;
	}

	int getMaximumPublicKeyVerificationAttempts() {
		return maximumPublicKeyVerificationAttempts;
	}

	/** The most login requests of a connection. */
	public void setMaxAuthentications(int max) {
		this.maxAuthentications = max;
	}

	public void setFileSystemProvider(FileSystemFactory factory) {
		this.fileSystemProvider = factory;
	}

	/** The factory of the SFTP and SCP sessions' file systems. */
	public FileSystemFactory getFileSystemProvider() {
		return fileSystemProvider;
	}

	public void setSFTPCharsetEncoding(String encoding) {
		this.sftpCharset = Charset.forName(encoding);
	}

	Charset getSFTPCharset() {
		return sftpCharset;
	}

	/**
	 * Adds an exec command, run when the client's command line starts with the name. The class
	 * needs a public constructor that takes the command line.
	 */
	public void addCommand(String name, Class<?> command) {
		commands.put(name, command);
	}

	// Limits and socket options

	public void setKeyExchangeTransferLimit(int bytes) {
		this.keyExchangeTransferLimit = bytes;
	}

	public void setKeyExchangePacketLimit(int packets) {
		this.keyExchangePacketLimit = packets;
	}

	/** Seconds between key exchanges; 0 or less for no time limit. */
	public void setKeyExchangeExpirationLimit(int seconds) {
		this.keyExchangeExpirationLimit = seconds;
	}

	public void setMaximumSFTPWindowSpace(int bytes) {
		this.maximumSFTPWindowSpace = bytes;
	}

	/** The most channels a connection may open. */
	public void setChannelLimit(int limit) {
		this.channelLimit = limit;
	}

	/** The text sent before login; empty for none. */
	public void setBannerMessage(String message) {
		this.bannerMessage = message;
	}

	/** The software version (and comments) of the server's identification line. */
	public void setSoftwareVersionComments(String softwareVersion) {
		this.softwareVersionComments = softwareVersion;
	}

	/**
	 * Whether cancelling a remote forwarding also closes its open tunnels; the server's engine
	 * always closes them.
	 */
	public void setRemoteForwardingCancelKillsTunnels(boolean kills) {
		this.remoteForwardingCancelKillsTunnels = kills;
	}

	public void setSocketOptionKeepAlive(boolean keepAlive) {
		this.socketOptionKeepAlive = keepAlive;
	}

	public void setSocketOptionTcpNoDelay(boolean noDelay) {
		this.socketOptionTcpNoDelay = noDelay;
	}

	public void setSocketOptionReuseAddress(boolean reuse) {
		this.socketOptionReuseAddress = reuse;
	}

	public void setReceiveBufferSize(int size) {
		this.receiveBufferSize = size;
	}

	public void setSendBufferSize(int size) {
		this.sendBufferSize = size;
	}

	/** The most connections at once over all listening interfaces; 0 or less for no limit. */
	public void setMaximumConnections(int max) {
		this.maximumConnections = max;
	}

	/**
	 * The most file transfers at once; the SFTP and SCP engines of this server run each session's
	 * requests one after another, so this is not a separate limit here.
	 */
	public void setMaxConcurrentTransfers(int max) {
		this.maxConcurrentTransfers = max;
	}

	/** Seconds without traffic after which a connection is closed; 0 for never. */
	public void setIdleConnectionTimeoutSeconds(int seconds) {
		this.idleConnectionTimeoutSeconds = seconds;
	}

	/** Seconds a client has to log in after connecting; 0 for the engine's default. */
	public void setSessionTimeout(int seconds) {
		this.sessionTimeout = seconds;
	}

	// The server

	/**
	 * Makes an Apache MINA SSHD server for one listening interface from these settings; the caller
	 * starts it.
	 */
	public SshServer createServer(String address, int port) throws IOException {
		SshServer server = SshServer.setUpDefaultServer();
		server.setHost(address);
		server.setPort(port);

		server.setKeyExchangeFactories(resolve("key exchange", keyExchanges, preferredKeyExchange,
				name -> ServerBuilder.DH2KEX.apply(BuiltinDHFactories.fromFactoryName(name))));
		server.setCipherFactories(this.<NamedFactory<Cipher>> resolve("cipher", ciphersSC, preferredCipherSC,
				BuiltinCiphers::fromFactoryName));
		// Only the server-to-client MACs are offered, and they are used for both directions. This
		// stub never reads supportedMacsCS, whereas the library proposes that list for the
		// client-to-server direction.
		server.setMacFactories(this.<NamedFactory<Mac>> resolve("MAC", macsSC, null, BuiltinMacs::fromFactoryName));
		// Compression works the same way: the server-to-client list serves both directions. This
		// stub never reads supportedCompressionsCS, whereas the library proposes it for the
		// client-to-server direction.
		server.setCompressionFactories(this.<NamedFactory<Compression>> resolve("compression", compressionsSC, null,
				BuiltinCompressions::fromFactoryName));
		server.setSignatureFactories(this.<NamedFactory<Signature>> resolve("public key", publicKeys, preferredPublicKey,
				BuiltinSignatures::fromFactoryName));
		if (!ciphersCS.names().equals(ciphersSC.names()) || (preferredCipherCS != null && !preferredCipherCS.equals(preferredCipherSC)))
			LOGGER.warn("The server offers the same ciphers both ways; the client to server list is not used");

		if (hostKeys.isEmpty())
			throw new IOException("The SSH server has no host key");
		List<KeyPair> keys = new ArrayList<>();
		for (SshKeyPair key : hostKeys)
			keys.add(new KeyPair(key.getPublicKey().getJCEPublicKey(), key.getPrivateKey()));
		server.setKeyPairProvider(KeyPairProvider.wrap(keys));

		CoreModuleProperties.REKEY_BYTES_LIMIT.set(server, Long.valueOf(keyExchangeTransferLimit));
		CoreModuleProperties.REKEY_PACKETS_LIMIT.set(server, Long.valueOf(keyExchangePacketLimit));
		// A negative interval switches the time limit off.
		CoreModuleProperties.REKEY_TIME_LIMIT.set(server,
				Duration.ofSeconds(keyExchangeExpirationLimit > 0 ? keyExchangeExpirationLimit : -1));
		CoreModuleProperties.PROP_DHGEX_SERVER_MIN_KEY.set(server, Integer.valueOf(minDHGroupExchangeKeySize));
		CoreModuleProperties.PROP_DHGEX_SERVER_MAX_KEY.set(server, Integer.valueOf(maxDHGroupExchangeKeySize));
		if (maximumSFTPWindowSpace > 0)
			CoreModuleProperties.WINDOW_SIZE.set(server, Long.valueOf(maximumSFTPWindowSpace));
		if (channelLimit > 0)
			CoreModuleProperties.MAX_CONCURRENT_CHANNELS.set(server, Integer.valueOf(channelLimit));
		if (bannerMessage != null && !bannerMessage.isEmpty())
			CoreModuleProperties.WELCOME_BANNER.set(server, bannerMessage);
		if (softwareVersionComments != null && !softwareVersionComments.isEmpty())
			CoreModuleProperties.SERVER_IDENTIFICATION.set(server, softwareVersionComments);
		CoreModuleProperties.SOCKET_KEEPALIVE.set(server, Boolean.valueOf(socketOptionKeepAlive));
		CoreModuleProperties.TCP_NODELAY.set(server, Boolean.valueOf(socketOptionTcpNoDelay));
		CoreModuleProperties.SOCKET_REUSEADDR.set(server, Boolean.valueOf(socketOptionReuseAddress));
		if (receiveBufferSize > 0)
			CoreModuleProperties.SOCKET_RCVBUF.set(server, Integer.valueOf(receiveBufferSize));
		if (sendBufferSize > 0)
			CoreModuleProperties.SOCKET_SNDBUF.set(server, Integer.valueOf(sendBufferSize));
		CoreModuleProperties.MAX_AUTH_REQUESTS.set(server, Integer.valueOf(maxAuthentications));
		CoreModuleProperties.IDLE_TIMEOUT.set(server, Duration.ofSeconds(Math.max(0, idleConnectionTimeoutSeconds)));
		if (sessionTimeout > 0)
			CoreModuleProperties.AUTH_TIMEOUT.set(server, Duration.ofSeconds(sessionTimeout));

		Authentication.configure(server, this);
		server.setSubsystemFactories(Collections.singletonList(new SubsystemFactory() {
			@Override
			public String getName() {
				return "sftp";
			}

			@Override
			public Command createSubsystem(ChannelSession channel) {
				return new SftpSubsystem(SshContext.this);
			}
		}));
		server.setCommandFactory(this::createCommand);
		server.setForwardingFilter(forwardingPolicy.isForwardingEnabled() ? AcceptAllForwardingFilter.INSTANCE
				: RejectAllForwardingFilter.INSTANCE);
		if (shellPolicy.contains(ShellPolicy.SHELL))
			LOGGER.info("The shell policy allows a shell, but this server runs none; shell requests are refused");

		server.setIoServiceEventListener(new IoServiceEventListener() {
			@Override
			public void connectionAccepted(IoAcceptor acceptor, SocketAddress local, SocketAddress remote,
					SocketAddress service) throws IOException {
				if (maximumConnections > 0 && connections.get() >= maximumConnections)
					throw new IOException("Connection from " + remote + " refused: " + maximumConnections
							+ " connections are open");
			}
		});
		server.addSessionListener(new SessionListener() {
			@Override
			public void sessionCreated(Session session) {
				// Refused here, before the server's identification: the engine closes the socket of
				// a session that fails to start, while a connection refused on accept stays open
				SocketAddress remote = session.getIoSession().getRemoteAddress();
				if (!ipPolicy.assertConnection(remote, session.getIoSession().getLocalAddress()))
					throw new IllegalStateException("Connection from " + remote + " refused by the IP policy");
				connections.incrementAndGet();
				Connection.attach((ServerSession) session, SshContext.this).fireEvent(null, EVENT_CONNECTED, true);
			}

			@Override
			public void sessionEvent(Session session, Event event) {
				Connection connection = Connection.of(session);
				if (event == Event.Authenticated && connection != null)
					connection.fireEvent(null, EVENT_AUTHENTICATED, true);
			}

			@Override
			public void sessionClosed(Session session) {
				Connection connection = Connection.of(session);
				if (connection != null) {
					connections.decrementAndGet();
					connection.fireEvent(null, EVENT_DISCONNECTED, true);
				}
			}
		});
		return server;
	}

	/**
	 * The engine's algorithms for a factory's names, the preferred one first; a name the engine
	 * does not know is left out.
	 */
	private <F> List<F> resolve(String kind, ComponentFactory<?> factory, String preferred, Function<String, F> lookup)
			throws IOException {
		List<String> names = factory.names();
		if (preferred != null && names.remove(preferred))
			names.add(0, preferred);
		List<F> list = new ArrayList<>();
		for (String name : names) {
			F f = lookup.apply(name);
			if (f != null)
				list.add(f);
			else
				LOGGER.warn("The SSH engine does not support the " + kind + " algorithm " + name);
		}
		if (list.isEmpty())
			throw new IOException("No " + kind + " algorithm is enabled");
		return list;
	}

	/**
	 * Makes the exec command registered under the first word of the command line; any other
	 * command line tells the client it is unknown and ends with a failure exit code.
	 */
	private Command createCommand(ChannelSession channel, String commandLine) throws IOException {
		String name = commandLine.trim().split("\\s+", 2)[0];
		Class<?> type = commands.get(name);
		if (type == null)
			return new UnknownCommand(commandLine);
		try {
			Constructor<?> constructor = type.getConstructor(String.class);
			return (Command) constructor.newInstance(commandLine);
		} catch (ReflectiveOperationException | ClassCastException ex) {
			throw new IOException("Unable to run command " + name + ": " + ex.getMessage(), ex);
		}
	}
}

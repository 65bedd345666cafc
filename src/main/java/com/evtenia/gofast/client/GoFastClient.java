package com.evtenia.gofast.client;

import com.evtenia.gofast.common.ControlMessage;
import com.evtenia.gofast.common.GoFastException;
import com.evtenia.gofast.common.StringUtilities;
import com.evtenia.gofast.common.transfer.UDPTransfer;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.SocketTimeoutException;
import java.nio.charset.StandardCharsets;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLParameters;
import javax.net.ssl.SSLSocket;

/**
 * A client of the GoFast server: a TLS control connection for requests, and a UDP data connection
 * for each transfer (see the server class for the requests).
 */
public class GoFastClient {

	private final ClientConfiguration configuration;
	private SSLSocket socket = null;
	private BufferedReader reader = null;
	private Writer writer = null;
	private boolean loggedIn = false;

	public GoFastClient(ClientConfiguration configuration) {
		this.configuration = configuration;
	}

	/**
	 * Opens the control connection.
	 *
	 * @param startArgument the argument the hosting application starts GoFast with; it is passed
	 *            through unchanged and not interpreted here
	 */
	public void connect(String startArgument) throws GoFastException {
		try {
			SSLContext context = configuration.getSslContext() != null ? configuration.getSslContext() : SSLContext.getDefault();
			socket = (SSLSocket) context.getSocketFactory().createSocket();
			// The default context trusts any known authority, so the host name must match; a
			// context of the caller's own decides trust itself (a pinned certificate, say).
			if (configuration.getSslContext() == null) {
				SSLParameters parameters = socket.getSSLParameters();
				parameters.setEndpointIdentificationAlgorithm("HTTPS");
				socket.setSSLParameters(parameters);
			}
			socket.connect(new InetSocketAddress(configuration.getHost(), configuration.getPort()), configuration.getConnectionTimeout());
			socket.setSoTimeout(configuration.getReadTimeout());
			socket.startHandshake();
			reader = new BufferedReader(new InputStreamReader(socket.getInputStream(), StandardCharsets.UTF_8));
			writer = new OutputStreamWriter(socket.getOutputStream(), StandardCharsets.UTF_8);
		} catch (IOException | NoSuchAlgorithmException e) {
			disconnect();
			throw new GoFastException((byte) -11, "Could not connect to " + configuration.getHost() + ":" + configuration.getPort() + ": "
					+ e.getMessage(), e);
		}
	}

	public boolean isConnected() {
		return socket != null && !socket.isClosed();
	}

	public boolean isLoggedIn() {
		return loggedIn;
	}

	/**
	 * Logs in with a password, or with the client certificate alone when the password is empty.
	 */
	public void login(String user, String password) throws GoFastException {
		request("LOGIN", user, password == null ? "" : password);
		loggedIn = true;
	}

	public void logout() throws GoFastException {
		request("LOGOUT");
		loggedIn = false;
	}

	/**
	 * Closes the control connection (telling the server first when it was opened and is still open).
	 */
	public void disconnect() {
		try {
			if (writer != null && isConnected()) {
				send("QUIT");
			}
		} catch (IOException e) {
			// the connection is closed below either way
		}
		try {
			if (socket != null) {
				socket.close();
			}
		} catch (IOException e) {
			// nothing more can be done
		}
		socket = null;
		loggedIn = false;
	}

	/**
	 * @return the files and folders of a folder
	 */
	public List<GoFastClientFile> list(String path) throws GoFastException {
		String[] reply = request("LIST", path);
		int count = Integer.parseInt(reply[1]);
		List<GoFastClientFile> files = new ArrayList<GoFastClientFile>(count);
		String folder = path.endsWith("/") ? path : path + "/";
		try {
			for (int i = 0; i < count; i++) {
				String[] entry = readReply();
				files.add(new GoFastClientFile(folder + entry[3], entry[0], Long.parseLong(entry[1]), Long.parseLong(entry[2])));
			}
		} catch (IOException e) {
			disconnect();
			throw new GoFastException((byte) -11, "The connection to the server failed: " + e.getMessage(), e);
		}
		return files;
	}

	/**
	 * Creates a folder.
	 */
	public void mkdir(String path) throws GoFastException {
		request("MKDIR", path);
	}

	/**
	 * Deletes a file or an empty folder.
	 */
	public void delete(String path) throws GoFastException {
		request("DELETE", path);
	}

	/**
	 * Renames or moves a file or folder.
	 */
	public void rename(String fromPath, String toPath) throws GoFastException {
		request("RENAME", fromPath, toPath);
	}

	/**
	 * Downloads a file of the server.
	 *
	 * @return the number of bytes received
	 */
	public long download(String remotePath, OutputStream out) throws GoFastException {
		String[] data = request("GET", remotePath);
		try (DatagramSocket udp = openDataConnection(data)) {
			long bytes = UDPTransfer.receive(out, new ClientEndpoint(udp), true);
			confirm(bytes);
			return bytes;
		} catch (IOException e) {
			throw new GoFastException((byte) -11, "Download of " + remotePath + " failed: " + e.getMessage(), e);
		}
	}

	/**
	 * Uploads a file to the server.
	 *
	 * @param append true to add to the end of an existing file
	 * @return the number of bytes sent
	 */
	public long upload(InputStream in, String remotePath, boolean append) throws GoFastException {
		String[] data = request("PUT", remotePath, append);
		try (DatagramSocket udp = openDataConnection(data)) {
			long bytes = UDPTransfer.send(in, new ClientEndpoint(udp));
			confirm(bytes);
			return bytes;
		} catch (IOException e) {
			throw new GoFastException((byte) -11, "Upload to " + remotePath + " failed: " + e.getMessage(), e);
		}
	}

	private DatagramSocket openDataConnection(String[] reply) throws IOException {
		String host = StringUtilities.isEmpty(reply[1]) ? configuration.getHost() : reply[1];
		DatagramSocket udp = new DatagramSocket();
		udp.connect(new InetSocketAddress(InetAddress.getByName(host), Integer.parseInt(reply[2])));
		return udp;
	}

	/**
	 * Reads the server's closing reply of a transfer and checks it counted the same bytes.
	 */
	private void confirm(long bytes) throws GoFastException, IOException {
		String[] reply = readReply();
		check(reply);
		if (Long.parseLong(reply[1]) != bytes) {
			throw new GoFastException((byte) -11, "The server counted " + reply[1] + " bytes, the client " + bytes);
		}
	}

	private String[] request(Object... tokens) throws GoFastException {
		if (!isConnected()) {
			throw new GoFastException((byte) -11, "Not connected");
		}
		try {
			send(tokens);
			String[] reply = readReply();
			check(reply);
			return reply;
		} catch (IOException e) {
			disconnect();
			throw new GoFastException((byte) -11, "The connection to the server failed: " + e.getMessage(), e);
		}
	}

	private void send(Object... tokens) throws IOException {
		writer.write(ControlMessage.format(tokens) + "\n");
		writer.flush();
	}

	private String[] readReply() throws IOException {
		String line = reader.readLine();
		if (line == null) {
			throw new IOException("The server closed the connection");
		}
		return ControlMessage.parse(line);
	}

	private static void check(String[] reply) throws GoFastException {
		byte code = Byte.parseByte(reply[0]);
		if (code != 0) {
			String message = reply.length > 1 ? String.join(" ", Arrays.copyOfRange(reply, 1, reply.length)) : "";
			throw new GoFastException(code, message);
		}
	}

	/**
	 * The client's side of a data connection.
	 */
	private static class ClientEndpoint implements UDPTransfer.Endpoint {
		private final DatagramSocket socket;
		private final byte[] buffer = new byte[UDPTransfer.PAYLOAD_SIZE + 64];

		ClientEndpoint(DatagramSocket socket) {
			this.socket = socket;
		}

		@Override
		public void send(byte[] packet) throws IOException {
			socket.send(new DatagramPacket(packet, packet.length));
		}

		@Override
		public byte[] receive(long timeoutMillis) throws IOException {
			socket.setSoTimeout((int) Math.max(1, timeoutMillis));
			DatagramPacket packet = new DatagramPacket(buffer, buffer.length);
			try {
				socket.receive(packet);
			} catch (SocketTimeoutException e) {
				return null;
			}
			return Arrays.copyOf(packet.getData(), packet.getLength());
		}
	}
}

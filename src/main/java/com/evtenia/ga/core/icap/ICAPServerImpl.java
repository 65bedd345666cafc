package com.evtenia.ga.core.icap;

import com.evtenia.commons.StringUtilities;
import com.evtenia.commons.net.Header;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.URI;
import java.net.URISyntaxException;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.LinkedHashMap;
import java.util.Locale;
import java.util.Map;

import javax.net.ssl.SSLParameters;
import javax.net.ssl.SSLSocket;
import javax.net.ssl.SSLSocketFactory;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * A client of one ICAP service (RFC 3507) that scans files with RESPMOD: the file is sent as the
 * body of an HTTP response to a GET of its name, and the server's answer tells whether it would
 * change (block) it. Use: initialize, connect, setOptions (which asks the server for its OPTIONS),
 * then scanFile for each file, and disconnect.
 */
public class ICAPServerImpl {

	private static final Logger LOGGER = LoggerFactory.getLogger(ICAPServerImpl.class);

	static final int DEFAULT_PORT = 1344;
	static final int DEFAULT_TLS_PORT = 11344;
	static final int CONNECT_TIMEOUT = 30000;
	static final int READ_TIMEOUT = 300000;

	private static final String CRLF = "\r\n";
	private static final int CHUNK_SIZE = 65536;
	/**
	 * Longest header line read; protects against a server that is not ICAP.
	 */
	private static final int MAX_LINE = 65536;

	private final ICAPConnectionInfo info;

	private String host = null;
	private int port = DEFAULT_PORT;
	private boolean tls = false;
	private String serviceUrl = null;

	private Socket socket = null;
	private InputStream in = null;
	private OutputStream out = null;
	private boolean keepAlive = true;

	private ICAPOptions options = new ICAPOptions();
	private String serverMethods = null;

	public ICAPServerImpl(ICAPConnectionInfo info) {
		this.info = info;
	}

	/**
	 * Reads the service URL.
	 * 
	 * @throws ICAPException when it is not an icap:// or icaps:// URL with a host
	 */
	public void initialize() throws ICAPException {
		String url = info.getIcapUrl();
		if (StringUtilities.isEmpty(url)) {
			throw new ICAPException("No ICAP server URL is configured.");
		}
		URI uri;
		try {
			uri = new URI(url.trim());
		} catch (URISyntaxException e) {
			throw new ICAPException("Invalid ICAP server URL " + url + ": " + e.getMessage(), e);
		}
		String scheme = uri.getScheme() == null ? "" : uri.getScheme().toLowerCase(Locale.ROOT);
		if (!"icap".equals(scheme) && !"icaps".equals(scheme)) {
			throw new ICAPException("The ICAP server URL must start with icap:// or icaps://: " + url);
		}
		if (uri.getHost() == null) {
			throw new ICAPException("The ICAP server URL has no host: " + url);
		}
		tls = "icaps".equals(scheme);
		host = uri.getHost();
		port = uri.getPort() > 0 ? uri.getPort() : (tls ? DEFAULT_TLS_PORT : DEFAULT_PORT);
		String path = uri.getRawPath() == null || uri.getRawPath().isEmpty() ? "/" : uri.getRawPath();
		serviceUrl = scheme + "://" + host + (uri.getPort() > 0 ? ":" + port : "") + path
				+ (uri.getRawQuery() == null ? "" : "?" + uri.getRawQuery());
	}

	/**
	 * Opens the connection to the server.
	 */
	public void connect() throws ICAPException {
		if (host == null) {
			initialize();
		}
		disconnect();
		try {
			Socket s = new Socket();
			s.connect(new InetSocketAddress(host, port), CONNECT_TIMEOUT);
			if (tls) {
				SSLSocket ssl = (SSLSocket) ((SSLSocketFactory) SSLSocketFactory.getDefault()).createSocket(s, host, port, true);
				SSLParameters params = ssl.getSSLParameters();
				params.setEndpointIdentificationAlgorithm("HTTPS");
				ssl.setSSLParameters(params);
				s = ssl;
			}
			s.setSoTimeout(READ_TIMEOUT);
			socket = s;
			in = new BufferedInputStream(s.getInputStream());
			out = new BufferedOutputStream(s.getOutputStream(), CHUNK_SIZE + 32);
			keepAlive = true;
		} catch (IOException e) {
			disconnect();
			throw new ICAPException("Unable to connect to the ICAP server " + host + ":" + port + ": " + e.getMessage(), e);
		}
	}

	/**
	 * Takes how scans are sent and checks the service with an OPTIONS request.
	 * 
	 * @throws ICAPException when the server does not answer 200 or does not offer RESPMOD
	 */
	public void setOptions(ICAPOptions options) throws ICAPException {
		this.options = options == null ? new ICAPOptions() : options;
		try {
			ensureConnected();
			StringBuilder request = new StringBuilder();
			request.append("OPTIONS ").append(serviceUrl).append(" ICAP/1.0").append(CRLF);
			request.append("Host: ").append(host).append(CRLF);
			request.append("Encapsulated: null-body=0").append(CRLF);
			request.append(CRLF);
			out.write(request.toString().getBytes(StandardCharsets.ISO_8859_1));
			out.flush();
			Reply reply = readReply();
			if (reply.status != 200) {
				throw new ICAPException("The ICAP server refused OPTIONS for " + serviceUrl + ": " + reply.status + " " + reply.text);
			}
			serverMethods = reply.headers.get("methods");
			if (this.options.isSupportsRespmod() && serverMethods != null
					&& !serverMethods.toUpperCase(Locale.ROOT).contains("RESPMOD")) {
				throw new ICAPException("The ICAP service " + serviceUrl + " does not offer RESPMOD (" + serverMethods + ").");
			}
		} catch (IOException e) {
			throw new ICAPException("The ICAP server " + host + ":" + port + " did not answer OPTIONS: " + e.getMessage(), e);
		}
	}

	/**
	 * The RESPMOD request for a file of this name.
	 */
	public ICAPFileScanRequest buildFileScanRequest(String fileName) {
		String name = fileName == null ? "file" : fileName;
		StringBuilder icap = new StringBuilder();
		icap.append("RESPMOD ").append(serviceUrl).append(" ICAP/1.0").append(CRLF);
		icap.append("Host: ").append(host).append(CRLF);
		icap.append("Allow: 204").append(CRLF);
		if (options.isPreviewEnabled()) {
			icap.append("Preview: ").append(Math.max(0, options.getPreviewSize())).append(CRLF);
		}
		appendHeader(icap, "X-Client-IP", info.getClientIp());
		appendHeader(icap, "X-Server-IP", info.getServerIp());
		appendHeader(icap, "X-Subscriber-ID", info.getSubscriberId());
		appendHeader(icap, "X-Authenticated-User", info.getAuthenticatedUser());
		appendHeader(icap, "X-Authenticated-Groups", info.getAuthenticatedGroups());
		for (Header h : info.getCustomHeaders()) {
			if (StringUtilities.isNotEmpty(h.getName())) {
				icap.append(clean(h.getName())).append(": ").append(clean(h.getValue() == null ? "" : h.getValue())).append(CRLF);
			}
		}
		String requestHost = StringUtilities.isEmpty(info.getRequestHost()) ? host : info.getRequestHost();
		String httpRequest = "GET /" + encodePath(name) + " HTTP/1.1" + CRLF + "Host: " + clean(requestHost) + CRLF + CRLF;
		String contentType = StringUtilities.isEmpty(info.getContentType()) ? "application/octet-stream" : info.getContentType();
		String httpResponse = "HTTP/1.1 200 OK" + CRLF + "Content-Type: " + clean(contentType) + CRLF + "Transfer-Encoding: chunked"
				+ CRLF + CRLF;
		return new ICAPFileScanRequest(name, icap.toString(), httpRequest, httpResponse);
	}

	/**
	 * Sends the content (read to its end) for scanning and returns the verdict. Should the server
	 * answer before all content is sent, the rest is still read (and dropped), so a writer feeding
	 * the stream is never blocked.
	 * 
	 * @throws IOException when the connection fails
	 * @throws ICAPException when the answer is not ICAP
	 */
	public ICAPResponse scanFile(ICAPFileScanRequest request, InputStream content) throws IOException, ICAPException {
		ensureConnected();
		byte[] reqHdr = request.getHttpRequestHeaders().getBytes(StandardCharsets.ISO_8859_1);
		byte[] resHdr = request.getHttpResponseHeaders().getBytes(StandardCharsets.ISO_8859_1);
		String head = request.getIcapHeaders() + "Encapsulated: req-hdr=0, res-hdr=" + reqHdr.length + ", res-body="
				+ (reqHdr.length + resHdr.length) + CRLF + CRLF;
		Reply reply = null;
		try {
			out.write(head.getBytes(StandardCharsets.ISO_8859_1));
			out.write(reqHdr);
			out.write(resHdr);
			if (options.isPreviewEnabled()) {
				reply = sendPreview(content, Math.max(0, options.getPreviewSize()));
			}
			if (reply == null) {
				sendChunks(content, Long.MAX_VALUE);
				out.write(("0" + CRLF + CRLF).getBytes(StandardCharsets.ISO_8859_1));
				out.flush();
				reply = readReply();
			}
		} catch (IOException e) {
			// The server may have answered (and closed) while the body was being sent.
			keepAlive = false;
			try {
				reply = readReply();
			} catch (IOException | ICAPException e2) {
				throw e;
			}
		}
		drain(content);
		if (reply.status == 100) {
			throw new ICAPException("Unexpected 100 Continue from the ICAP server.");
		}
		int httpStatus = reply.status == 204 ? 200 : reply.httpStatus;
		Map<String, String> headers = new LinkedHashMap<String, String>(reply.httpHeaders);
		headers.putAll(reply.originalHeaders);
		LOGGER.debug("ICAP scan of {}: {} {} (HTTP {})", request.getFileName(), reply.status, reply.text, httpStatus);
		return new ICAPResponse(reply.status, reply.text, httpStatus, headers);
	}

	/**
	 * Closes the connection; never throws.
	 */
	public void disconnect() {
		if (socket != null) {
			try {
				socket.close();
			} catch (IOException e) {
				LOGGER.trace("Closing the ICAP connection: {}", e.getMessage());
			}
		}
		socket = null;
		in = null;
		out = null;
	}

	/**
	 * Sends up to size bytes as the preview. Returns the final answer when the server gives one
	 * already (or the content ended within the preview), null after 100 Continue.
	 */
	private Reply sendPreview(InputStream content, int size) throws IOException, ICAPException {
		long sent = sendChunks(content, size);
		boolean ended = sent < size || peekEnd(content);
		out.write(("0" + (ended ? "; ieof" : "") + CRLF + CRLF).getBytes(StandardCharsets.ISO_8859_1));
		out.flush();
		Reply reply = readReply();
		if (reply.status == 100 && !ended) {
			return null;
		}
		return reply;
	}

	/**
	 * True when the content has no more bytes; a byte read to find out is kept for the next read.
	 */
	private boolean peekEnd(InputStream content) throws IOException {
		if (!content.markSupported()) {
			return false;
		}
		content.mark(1);
		int b = content.read();
		content.reset();
		return b < 0;
	}

	/**
	 * Sends content as chunks until it ends or max bytes were sent; returns the bytes sent.
	 */
	private long sendChunks(InputStream content, long max) throws IOException {
		byte[] buffer = new byte[CHUNK_SIZE];
		long sent = 0;
		while (sent < max) {
			int n = content.read(buffer, 0, (int) Math.min(buffer.length, max - sent));
			if (n < 0) {
				break;
			}
			if (n == 0) {
				continue;
			}
			out.write((Integer.toHexString(n) + CRLF).getBytes(StandardCharsets.ISO_8859_1));
			out.write(buffer, 0, n);
			out.write(CRLF.getBytes(StandardCharsets.ISO_8859_1));
			sent += n;
		}
		return sent;
	}

	private static void drain(InputStream content) {
		byte[] buffer = new byte[CHUNK_SIZE];
		try {
			while (content.read(buffer) >= 0) {
				// dropped: the verdict is known
			}
		} catch (IOException e) {
			LOGGER.trace("Draining the scanned content: {}", e.getMessage());
		}
	}

	private void ensureConnected() throws ICAPException {
		if (socket == null || socket.isClosed() || !keepAlive) {
			connect();
		}
	}

	/**
	 * An ICAP answer: status, ICAP headers (lower-case names, and as sent), and the status and
	 * headers of the encapsulated HTTP response, whose body is read and dropped.
	 */
	private static final class Reply {
		int status;
		String text;
		final Map<String, String> headers = new LinkedHashMap<String, String>();
		final Map<String, String> originalHeaders = new LinkedHashMap<String, String>();
		int httpStatus = 0;
		final Map<String, String> httpHeaders = new LinkedHashMap<String, String>();
	}

	private Reply readReply() throws IOException, ICAPException {
		Reply reply = new Reply();
		String line = readLine();
		while (line != null && line.isEmpty()) {
			line = readLine();
		}
		if (line == null) {
			throw new IOException("The ICAP server closed the connection without an answer.");
		}
		String[] parts = line.split(" ", 3);
		if (parts.length < 2 || !parts[0].startsWith("ICAP/")) {
			throw new ICAPException("Not an ICAP answer: " + line);
		}
		try {
			reply.status = Integer.parseInt(parts[1].trim());
		} catch (NumberFormatException e) {
			throw new ICAPException("Not an ICAP answer: " + line, e);
		}
		reply.text = parts.length > 2 ? parts[2] : "";
		readHeaders(reply.headers, reply.originalHeaders);
		if ("close".equalsIgnoreCase(reply.headers.get("connection"))) {
			keepAlive = false;
		}
		if (reply.status == 100) {
			return reply;
		}
		String encapsulated = reply.headers.get("encapsulated");
		if (encapsulated != null) {
			Map<String, Integer> parts2 = parseEncapsulated(encapsulated);
			if (parts2.containsKey("req-hdr")) {
				readHeaders(new LinkedHashMap<String, String>(), new LinkedHashMap<String, String>());
			}
			if (parts2.containsKey("res-hdr")) {
				String statusLine = readLine();
				if (statusLine != null) {
					String[] s = statusLine.split(" ", 3);
					if (s.length > 1) {
						try {
							reply.httpStatus = Integer.parseInt(s[1].trim());
						} catch (NumberFormatException e) {
							reply.httpStatus = 0;
						}
					}
				}
				readHeaders(new LinkedHashMap<String, String>(), reply.httpHeaders);
			}
			if (parts2.containsKey("res-body") || parts2.containsKey("req-body") || parts2.containsKey("opt-body")) {
				skipChunkedBody();
			}
		}
		return reply;
	}

	private static Map<String, Integer> parseEncapsulated(String value) {
		Map<String, Integer> result = new LinkedHashMap<String, Integer>();
		for (String part : value.split(",")) {
			int eq = part.indexOf('=');
			if (eq > 0) {
				try {
					result.put(part.substring(0, eq).trim().toLowerCase(Locale.ROOT), Integer.valueOf(part.substring(eq + 1).trim()));
				} catch (NumberFormatException e) {
					// an offset that is not a number is ignored
				}
			}
		}
		return result;
	}

	private void readHeaders(Map<String, String> lowerCase, Map<String, String> original) throws IOException {
		String line;
		String lastName = null;
		while ((line = readLine()) != null && !line.isEmpty()) {
			if ((line.startsWith(" ") || line.startsWith("\t")) && lastName != null) {
				// a folded continuation line
				String joined = original.get(lastName) + " " + line.trim();
				original.put(lastName, joined);
				lowerCase.put(lastName.toLowerCase(Locale.ROOT), joined);
				continue;
			}
			int colon = line.indexOf(':');
			if (colon <= 0) {
				continue;
			}
			String name = line.substring(0, colon).trim();
			String value = line.substring(colon + 1).trim();
			original.put(name, value);
			lowerCase.put(name.toLowerCase(Locale.ROOT), value);
			lastName = name;
		}
	}

	private void skipChunkedBody() throws IOException {
		while (true) {
			String sizeLine = readLine();
			if (sizeLine == null) {
				return;
			}
			int semi = sizeLine.indexOf(';');
			String hex = (semi >= 0 ? sizeLine.substring(0, semi) : sizeLine).trim();
			if (hex.isEmpty()) {
				continue;
			}
			long size;
			try {
				size = Long.parseLong(hex, 16);
			} catch (NumberFormatException e) {
				throw new IOException("Invalid chunk size in the ICAP answer: " + sizeLine, e);
			}
			if (size == 0) {
				// trailer lines up to the blank line
				String trailer;
				while ((trailer = readLine()) != null && !trailer.isEmpty()) {
					LOGGER.trace("ICAP trailer {}", trailer);
				}
				return;
			}
			long skipped = 0;
			while (skipped < size) {
				long n = in.skip(size - skipped);
				if (n <= 0) {
					if (in.read() < 0) {
						return;
					}
					n = 1;
				}
				skipped += n;
			}
			readLine();
		}
	}

	/**
	 * One line without its CRLF (or LF); null at the end of the stream.
	 */
	private String readLine() throws IOException {
		ByteArrayOutputStream line = new ByteArrayOutputStream(128);
		int b;
		while ((b = in.read()) >= 0) {
			if (b == '\n') {
				byte[] bytes = line.toByteArray();
				int len = bytes.length > 0 && bytes[bytes.length - 1] == '\r' ? bytes.length - 1 : bytes.length;
				return new String(bytes, 0, len, StandardCharsets.ISO_8859_1);
			}
			line.write(b);
			if (line.size() > MAX_LINE) {
				throw new IOException("An ICAP answer line is too long.");
			}
		}
		return line.size() == 0 ? null : new String(line.toByteArray(), StandardCharsets.ISO_8859_1);
	}

	private static void appendHeader(StringBuilder b, String name, String value) {
		if (StringUtilities.isNotEmpty(value)) {
			b.append(name).append(": ").append(clean(value)).append("\r\n");
		}
	}

	/**
	 * Header values may not hold line breaks.
	 */
	private static String clean(String value) {
		return value.replace('\r', ' ').replace('\n', ' ');
	}

	private static String encodePath(String name) {
		return URLEncoder.encode(name, StandardCharsets.UTF_8).replace("+", "%20");
	}
}

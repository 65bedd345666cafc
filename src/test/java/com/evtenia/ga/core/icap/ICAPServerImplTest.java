package com.evtenia.ga.core.icap;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.evtenia.commons.file.OutputStreamOptions;
import com.evtenia.commons.net.Header;
import com.evtenia.dpa.filesystem.LocalFile;
import com.evtenia.ga.core.icap.io.BufferedIcapStream;
import com.evtenia.ga.data.db.icap.IcapSettingsVO;

import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * Runs the ICAP client against a small fake ICAP server: OPTIONS, then RESPMOD with the file.
 * The buffered upload stream keeps a file's content when an upload is appended to it.
 */
class ICAPServerImplTest {

	private ServerSocket server;
	private final List<String> requestLines = Collections.synchronizedList(new ArrayList<String>());
	private volatile String receivedBody = null;

	@AfterEach
	void close() throws IOException {
		if (server != null) {
			server.close();
		}
	}

	@Test
	void cleanFileGets204() throws Exception {
		startServer("ICAP/1.0 204 No Content\r\nISTag: \"t1\"\r\nEncapsulated: null-body=0\r\n\r\n");
		ICAPResponse response = scan("hello world");
		assertEquals(204, response.getIcapStatusCode());
		assertEquals(200, response.getHttpStatusCode());
		assertEquals("\"t1\"", response.getHeaders().get("istag"));
		assertTrue(requestLines.get(0).startsWith("OPTIONS icap://127.0.0.1:"));
		assertTrue(requestLines.get(1).startsWith("RESPMOD icap://127.0.0.1:"));
		assertEquals("hello world", receivedBody);
	}

	@Test
	void infectedFileGetsBlockPageAndHeaders() throws Exception {
		String httpHead = "HTTP/1.1 403 Forbidden\r\nContent-Type: text/html\r\n\r\n";
		String page = "<html>blocked</html>";
		String answer = "ICAP/1.0 200 OK\r\nX-Infection-Found: Type=0; Resolution=2; Threat=EICAR;\r\nEncapsulated: res-hdr=0, res-body="
				+ httpHead.length() + "\r\n\r\n" + httpHead + Integer.toHexString(page.length()) + "\r\n" + page + "\r\n0\r\n\r\n";
		startServer(answer);
		ICAPResponse response = scan("X5O!P%@AP[4\\PZX54(P^)7CC)7}$EICAR");
		assertEquals(200, response.getIcapStatusCode());
		assertEquals(403, response.getHttpStatusCode());
		assertTrue(response.getHeaders().get("x-infection-found").contains("EICAR"));
		assertEquals("text/html", response.getHeaders().get("Content-Type"));
	}

	@Test
	void badUrlIsRefused() {
		ICAPServerImpl impl = new ICAPServerImpl(new ICAPConnectionInfo("http://host/avscan", null, null, null, null, null, null, null));
		assertThrows(ICAPException.class, impl::initialize);
	}

	@Test
	void scanAfterAnUnansweredScanUsesANewConnection() throws Exception {
		server = new ServerSocket(0);
		Thread t = new Thread(() -> {
			try {
				try (Socket s = server.accept()) {
					readRequest(s);
				}
				try (Socket s = server.accept()) {
					readRequest(s);
					s.getOutputStream().write("ICAP/1.0 204 No Content\r\nEncapsulated: null-body=0\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1));
				}
			} catch (IOException e) {
				// the test fails on the client side
			}
		});
		t.setDaemon(true);
		t.start();
		ICAPServerImpl impl = new ICAPServerImpl(new ICAPConnectionInfo("icap://127.0.0.1:" + server.getLocalPort() + "/avscan", null,
				null, null, null, null, null, null));
		try {
			impl.initialize();
			assertThrows(IOException.class, () -> impl.scanFile(impl.buildFileScanRequest("a.txt"), new ByteArrayInputStream(new byte[] { 1 })));
			assertEquals(204, impl.scanFile(impl.buildFileScanRequest("b.txt"), new ByteArrayInputStream(new byte[] { 2 })).getIcapStatusCode());
		} finally {
			impl.disconnect();
		}
	}

	private static void readRequest(Socket s) throws IOException {
		BufferedReader in = new BufferedReader(new InputStreamReader(s.getInputStream(), StandardCharsets.ISO_8859_1));
		String line;
		while ((line = in.readLine()) != null && !line.equals("0")) {
			// headers and chunks up to the last chunk
		}
		in.readLine();
	}

	private ICAPResponse scan(String content) throws Exception {
		ICAPConnectionInfo info = new ICAPConnectionInfo("icap://127.0.0.1:" + server.getLocalPort() + "/avscan", "files.example",
				"10.0.0.5", null, null, "alice", null, null);
		info.setCustomHeaders(Collections.singletonList(new Header("X-Tenant", "t1")));
		ICAPServerImpl impl = new ICAPServerImpl(info);
		try {
			impl.initialize();
			impl.connect();
			impl.setOptions(new ICAPOptions());
			ICAPFileScanRequest request = impl.buildFileScanRequest("report one.txt");
			assertTrue(request.getHttpRequestHeaders().startsWith("GET /report%20one.txt HTTP/1.1"));
			return impl.scanFile(request, new ByteArrayInputStream(content.getBytes(StandardCharsets.ISO_8859_1)));
		} finally {
			impl.disconnect();
		}
	}

	/**
	 * Answers OPTIONS with 200 (offering RESPMOD), then reads the RESPMOD request and its chunked
	 * body and gives the answer.
	 */
	private void startServer(String respmodAnswer) throws IOException {
		server = new ServerSocket(0);
		Thread t = new Thread(() -> {
			try (Socket s = server.accept()) {
				BufferedReader in = new BufferedReader(new InputStreamReader(s.getInputStream(), StandardCharsets.ISO_8859_1));
				OutputStream out = s.getOutputStream();
				String line = in.readLine();
				requestLines.add(line);
				while (!(line = in.readLine()).isEmpty()) {
					// OPTIONS headers
				}
				out.write("ICAP/1.0 200 OK\r\nMethods: RESPMOD\r\nEncapsulated: null-body=0\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1));
				out.flush();
				line = in.readLine();
				requestLines.add(line);
				while (!(line = in.readLine()).isEmpty()) {
					// ICAP headers
				}
				while (!(line = in.readLine()).isEmpty()) {
					// encapsulated request
				}
				while (!(line = in.readLine()).isEmpty()) {
					// encapsulated response headers
				}
				StringBuilder body = new StringBuilder();
				while (true) {
					int size = Integer.parseInt(in.readLine().trim(), 16);
					if (size == 0) {
						in.readLine();
						break;
					}
					char[] buf = new char[size];
					int read = 0;
					while (read < size) {
						read += in.read(buf, read, size - read);
					}
					body.append(buf);
					in.readLine();
				}
				receivedBody = body.toString();
				out.write(respmodAnswer.getBytes(StandardCharsets.ISO_8859_1));
				out.flush();
			} catch (IOException e) {
				// the test fails on the client side
			}
		});
		t.setDaemon(true);
		t.start();
	}

	@Test
	void appendUploadPastTheMemoryBufferKeepsTheFileContent(@TempDir Path dir) throws Exception {
		Path target = Files.write(dir.resolve("upload.txt"), "first ".getBytes(StandardCharsets.UTF_8));
		IcapSettingsVO settings = new IcapSettingsVO();
		settings.setFileBufferSize(0);
		OutputStreamOptions options = new OutputStreamOptions();
		options.setAppend(true);
		BufferedIcapStream stream = new BufferedIcapStream(settings, new LocalFile(0, target.toFile()), options);
		stream.write("second".getBytes(StandardCharsets.UTF_8));
		stream.close(false);
		assertEquals("first second", Files.readString(target));
	}

	@Test
	void rejectedAppendUploadKeepsTheExistingFile(@TempDir Path dir) throws Exception {
		Path target = Files.write(dir.resolve("upload.txt"), "first ".getBytes(StandardCharsets.UTF_8));
		OutputStreamOptions options = new OutputStreamOptions();
		options.setAppend(true);
		BufferedIcapStream stream = new BufferedIcapStream(new IcapSettingsVO(), new LocalFile(0, target.toFile()), options);
		stream.write("second".getBytes(StandardCharsets.UTF_8));
		stream.close(true);
		assertEquals("first ", Files.readString(target));
	}
}

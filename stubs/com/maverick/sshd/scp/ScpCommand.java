/*
 * Stand-in for an unserved SSH library (no registry serves it): written from its callers in this
 * project, handing on to Apache MINA SSHD.
 */
package com.maverick.sshd.scp;

import com.maverick.sshd.Connection;
import com.maverick.sshd.SftpFile;
import com.maverick.sshd.SftpFileAttributes;
import com.maverick.sshd.platform.FileSystem;
import com.maverick.sshd.platform.PermissionDeniedException;
import com.maverick.util.UnsignedInteger32;
import com.maverick.util.UnsignedInteger64;

import java.io.ByteArrayOutputStream;
import java.io.EOFException;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Deque;
import java.util.List;

import org.apache.sshd.server.Environment;
import org.apache.sshd.server.ExitCallback;
import org.apache.sshd.server.channel.ChannelSession;
import org.apache.sshd.server.command.Command;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * The "scp" exec command (the classic rcp-style protocol): "-t" receives files into the path, "-f"
 * sends the path, "-r" takes directories, "-p" sends times, "-d" says the target is a directory.
 * Files are read and written through the FileSystem that the context's FileSystemFactory makes
 * for the session; Apache MINA SSHD carries the channel.
 */
public class ScpCommand implements Command, Runnable {
	private static final Logger LOGGER = LoggerFactory.getLogger(ScpCommand.class);

	/** Event ids: SCP upload and download done, and failed starts, and a directory made. */
	private static final int EVENT_UPLOAD = -16777129;
	private static final int EVENT_DOWNLOAD = -16777128;
	private static final int EVENT_DOWNLOAD_START = -16777123;
	private static final int EVENT_UPLOAD_START = -16777122;
	private static final int EVENT_MKDIR = -16777134;

	private static final int OPEN_READ = 0x1;
	private static final int OPEN_WRITE_CREATE_TRUNCATE = 0x2 | 0x8 | 0x10;

	private final String commandLine;
	private boolean sink = false;
	private boolean source = false;
	private boolean recursive = false;
	private boolean preserveTimes = false;
	private boolean targetIsDirectory = false;
	private String path = null;

	private InputStream in;
	private OutputStream out;
	private ExitCallback exitCallback;
	private Connection connection;
	private FileSystem fileSystem;
	private Thread thread;
	private boolean failed = false;

	public ScpCommand(String commandLine) {
		this.commandLine = commandLine;
		String[] words = commandLine.trim().split("\\s+");
		int i = 1;
		for (; i < words.length && words[i].startsWith("-"); i++) {
			if (words[i].equals("--")) {
				i++;
				break;
			}
			for (char c : words[i].substring(1).toCharArray()) {
				switch (c) {
					case 't':
						sink = true;
						break;
					case 'f':
						source = true;
						break;
					case 'r':
						recursive = true;
						break;
					case 'p':
						preserveTimes = true;
						break;
					case 'd':
						targetIsDirectory = true;
						break;
					default:
						// -v, -q and the like change nothing here
				}
			}
		}
		StringBuilder sb = new StringBuilder();
		for (; i < words.length; i++)
			sb.append(sb.length() > 0 ? " " : "").append(words[i]);
		String p = sb.toString();
		if (p.length() >= 2 && ((p.startsWith("'") && p.endsWith("'")) || (p.startsWith("\"") && p.endsWith("\""))))
			p = p.substring(1, p.length() - 1);
		path = p.isEmpty() ? "." : p;
	}

	@Override
	public void setInputStream(InputStream in) {
		this.in = in;
	}

	@Override
	public void setOutputStream(OutputStream out) {
		this.out = out;
	}

	@Override
	public void setErrorStream(OutputStream err) {
	}

	@Override
	public void setExitCallback(ExitCallback callback) {
		this.exitCallback = callback;
	}

	@Override
	public void start(ChannelSession channel, Environment env) throws IOException {
		if (sink == source)
			throw new IOException("scp needs exactly one of -t and -f: " + commandLine);
		connection = Connection.of(channel.getServerSession());
		if (connection.getContext().getFileSystemProvider() == null)
			throw new IOException("No file system is configured for SCP");
		try {
			fileSystem = connection.getContext().getFileSystemProvider().createInstance(connection, "scp");
		} catch (PermissionDeniedException ex) {
			throw new IOException(ex.getMessage(), ex);
		}
		thread = new Thread(this, "SCP " + connection.getUsername() + " " + connection.getRemoteAddress());
		thread.setDaemon(true);
		thread.start();
	}

	@Override
	public void destroy(ChannelSession channel) {
		if (thread != null && thread != Thread.currentThread())
			thread.interrupt();
	}

	@Override
	public void run() {
		try {
			path = resolve(path);
			if (sink)
				receive();
			else {
				readAck();
				send(path);
			}
		} catch (Throwable t) {
			LOGGER.debug("SCP of " + connection.getUsername() + " ended: " + t.getMessage());
			failed = true;
		} finally {
			fileSystem.closeFilesystem();
			try {
				out.flush();
			} catch (IOException ex) {
				// the channel is gone
			}
			if (exitCallback != null)
				exitCallback.onExit(failed ? 1 : 0);
		}
	}

	// Sending (-f)

	private void send(String file) throws IOException {
		SftpFileAttributes attrs;
		try {
			attrs = fileSystem.getFileAttributes(file);
		} catch (FileNotFoundException ex) {
			error(file + ": No such file or directory");
			return;
		}
		if (attrs.isDirectory()) {
			if (recursive)
				sendDirectory(file, attrs);
			else
				error(file + ": not a regular file");
		} else {
			sendFile(file, attrs);
		}
	}

	private void sendFile(String file, SftpFileAttributes attrs) throws IOException {
		long size = attrs.getSize() != null ? attrs.getSize().longValue() : 0L;
		long started = System.currentTimeMillis();
		byte[] handle;
		try {
			handle = fileSystem.openFile(file, new UnsignedInteger32(OPEN_READ), null);
		} catch (Exception ex) {
			connection.fireEvent(fileSystem, EVENT_DOWNLOAD_START, false, "FILE_NAME", file, "THROWABLE", ex);
			error(file + ": " + ex.getMessage());
			return;
		}
		connection.fireEvent(fileSystem, EVENT_DOWNLOAD_START, true, "FILE_NAME", file);
		Exception error = null;
		long sent = 0L;
		try {
			if (preserveTimes) {
				writeTimes(attrs);
				readAck();
			}
			writeLine(String.format("C%04o %d %s", permissions(attrs, 0644), size, baseName(file)));
			readAck();
			byte[] buffer = new byte[32768];
			while (sent < size) {
				int n;
				try {
					n = fileSystem.readFile(handle, new UnsignedInteger64(sent), buffer, 0,
							(int) Math.min(buffer.length, size - sent));
				} catch (EOFException ex) {
					error = new IOException(file + ": file shrank while it was read");
					break;
				} catch (IOException | RuntimeException ex) {
					error = ex;
					break;
				}
				out.write(buffer, 0, n);
				sent += n;
			}
		} catch (Exception ex) {
			error = ex;
		} finally {
			try {
				fileSystem.closeFile(handle);
			} catch (Exception ex) {
				if (error == null)
					error = ex;
			}
		}
		try {
			if (error == null) {
				out.write(0);
				out.flush();
				readAck();
			} else {
				// The size was promised: fill it, then report the error for this file.
				byte[] zeros = new byte[8192];
				for (long left = size - sent; left > 0; left -= zeros.length)
					out.write(zeros, 0, (int) Math.min(zeros.length, left));
				error(file + ": " + error.getMessage());
			}
		} finally {
			connection.fireEvent(fileSystem, EVENT_DOWNLOAD, error == null, eventAttributes(file, sent, started, error));
		}
	}

	private void sendDirectory(String dir, SftpFileAttributes attrs) throws IOException {
		List<String> names = new ArrayList<>();
		try {
			byte[] handle = fileSystem.openDirectory(dir);
			try {
				while (true) {
					for (SftpFile f : fileSystem.readDirectory(handle))
						if (!f.getFilename().equals(".") && !f.getFilename().equals(".."))
							names.add(f.getFilename());
				}
			} catch (EOFException ex) {
				// all entries read
			} finally {
				fileSystem.closeFile(handle);
			}
		} catch (Exception ex) {
			error(dir + ": " + ex.getMessage());
			return;
		}
		if (preserveTimes) {
			writeTimes(attrs);
			readAck();
		}
		writeLine(String.format("D%04o 0 %s", permissions(attrs, 0755), baseName(dir)));
		readAck();
		for (String name : names)
			send(join(dir, name));
		writeLine("E");
		readAck();
	}

	// Receiving (-t)

	private void receive() throws IOException {
		boolean intoDirectory = targetIsDirectory || isDirectory(path);
		String current = path;
		Deque<String> parents = new ArrayDeque<>();
		ack();
		while (true) {
			int command = in.read();
			if (command < 0)
				return;
			String line = readLine();
			switch (command) {
				case 'T':
					ack();
					break;
				case 'C':
					receiveFile(line, intoDirectory || !parents.isEmpty() ? current : null);
					break;
				case 'D': {
					if (!recursive) {
						error("Directories are received with -r only");
						throw new IOException("Directory received without -r");
					}
					String dir = intoDirectory || !parents.isEmpty() ? join(current, name(line)) : path;
					if (!makeDirectory(dir))
						return;
					parents.push(current);
					current = dir;
					ack();
					break;
				}
				case 'E':
					if (parents.isEmpty())
						throw new IOException("SCP protocol error: E without D");
					current = parents.pop();
					ack();
					break;
				case 1:
				case 2:
					LOGGER.debug("SCP client reports: " + line);
					failed = true;
					if (command == 2)
						return;
					break;
				default:
					error("Protocol error");
					throw new IOException("SCP protocol error: unexpected " + command);
			}
		}
	}

	/**
	 * Receives one "C" file: "mode size name", then the data and the client's end byte.
	 */
	private void receiveFile(String line, String dir) throws IOException {
		String[] parts = line.split(" ", 3);
		if (parts.length < 3)
			throw new IOException("SCP protocol error: " + line);
		long size = Long.parseLong(parts[1]);
		String file = dir != null ? join(dir, name(line)) : path;
		long started = System.currentTimeMillis();
		byte[] handle;
		try {
			handle = fileSystem.openFile(file, new UnsignedInteger32(OPEN_WRITE_CREATE_TRUNCATE), null);
		} catch (Exception ex) {
			connection.fireEvent(fileSystem, EVENT_UPLOAD_START, false, "FILE_NAME", file, "THROWABLE", ex);
			error(file + ": " + ex.getMessage());
			return;
		}
		connection.fireEvent(fileSystem, EVENT_UPLOAD_START, true, "FILE_NAME", file);
		ack();
		Exception error = null;
		long received = 0L;
		try {
			byte[] buffer = new byte[32768];
			while (received < size) {
				int n = in.read(buffer, 0, (int) Math.min(buffer.length, size - received));
				if (n < 0)
					throw new EOFException("The client closed the channel during " + file);
				if (error == null) {
					try {
						fileSystem.writeFile(handle, new UnsignedInteger64(received), buffer, 0, n);
					} catch (Exception ex) {
						error = ex;
					}
				}
				received += n;
			}
			readAck();
		} catch (IOException ex) {
			if (error == null)
				error = ex;
			throw ex;
		} finally {
			try {
				fileSystem.closeFile(handle);
			} catch (Exception ex) {
				if (error == null)
					error = ex;
			}
			connection.fireEvent(fileSystem, EVENT_UPLOAD, error == null, eventAttributes(file, received, started, error));
		}
		if (error == null)
			ack();
		else
			error(file + ": " + error.getMessage());
	}

	private boolean makeDirectory(String dir) throws IOException {
		try {
			if (!isDirectory(dir)) {
				fileSystem.makeDirectory(dir, null);
				connection.fireEvent(fileSystem, EVENT_MKDIR, true, "FILE_NAME", dir);
			}
			return true;
		} catch (Exception ex) {
			connection.fireEvent(fileSystem, EVENT_MKDIR, false, "FILE_NAME", dir, "THROWABLE", ex);
			error(dir + ": " + ex.getMessage());
			return false;
		}
	}

	// Helpers

	private Object[] eventAttributes(String file, long bytes, long started, Throwable error) {
		if (error == null)
			return new Object[] {"FILE_NAME", file, "BYTES_TRANSFERED", Long.valueOf(bytes), "OP_STARTED", Long.valueOf(started)};
		return new Object[] {"FILE_NAME", file, "BYTES_TRANSFERED", Long.valueOf(bytes), "OP_STARTED", Long.valueOf(started),
				"THROWABLE", error};
	}

	private boolean isDirectory(String p) throws IOException {
		try {
			return fileSystem.getFileAttributes(p).isDirectory();
		} catch (FileNotFoundException ex) {
			return false;
		}
	}

	private String resolve(String p) throws IOException {
		if (p.startsWith("/"))
			return p;
		String base = fileSystem.getDefaultPath();
		if (p.equals("."))
			return base;
		return join(base, p);
	}

	private static String join(String dir, String name) {
		return dir.endsWith("/") ? dir + name : dir + "/" + name;
	}

	private static String baseName(String p) {
		String trimmed = p.endsWith("/") && p.length() > 1 ? p.substring(0, p.length() - 1) : p;
		return trimmed.substring(trimmed.lastIndexOf('/') + 1);
	}

	/**
	 * The name of a "C" or "D" line.
	 */
	private static String name(String line) throws IOException {
		String[] parts = line.split(" ", 3);
		if (parts.length < 3 || parts[2].isEmpty())
			throw new IOException("SCP protocol error: bad name in " + line);
		return parts[2];
	}

	private static int permissions(SftpFileAttributes attrs, int fallback) {
		return attrs.getPermissions() != null ? (int) (attrs.getPermissions().longValue() & 07777) : fallback;
	}

	private void writeTimes(SftpFileAttributes attrs) throws IOException {
		long mtime = attrs.getModifiedTime() != null ? attrs.getModifiedTime().longValue() : System.currentTimeMillis() / 1000;
		long atime = attrs.getAccessedTime() != null ? attrs.getAccessedTime().longValue() : mtime;
		writeLine("T" + mtime + " 0 " + atime + " 0");
	}

	private void writeLine(String line) throws IOException {
		out.write((line + "\n").getBytes(StandardCharsets.UTF_8));
		out.flush();
	}

	private void ack() throws IOException {
		out.write(0);
		out.flush();
	}

	/**
	 * Reports an error for one file to the client, which goes on with the next.
	 */
	private void error(String message) throws IOException {
		failed = true;
		out.write(1);
		writeLine("scp: " + message);
	}

	private void readAck() throws IOException {
		int c = in.read();
		if (c < 0)
			throw new EOFException("The client closed the channel");
		if (c != 0)
			throw new IOException("The client reports: " + readLine());
	}

	private String readLine() throws IOException {
		ByteArrayOutputStream line = new ByteArrayOutputStream();
		int c;
		while ((c = in.read()) != '\n') {
			if (c < 0)
				throw new EOFException("The client closed the channel");
			line.write(c);
		}
		return line.toString(StandardCharsets.UTF_8.name());
	}
}

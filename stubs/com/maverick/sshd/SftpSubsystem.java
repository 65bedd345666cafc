/*
 * Stand-in for an unserved SSH library (no registry serves it): written from its callers in this
 * project, handing on to Apache MINA SSHD.
 */
package com.maverick.sshd;

import com.maverick.sshd.platform.FileSystem;
import com.maverick.sshd.platform.PermissionDeniedException;
import com.maverick.sshd.platform.UnsupportedFileOperationException;
import com.maverick.util.UnsignedInteger32;
import com.maverick.util.UnsignedInteger64;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.EOFException;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.apache.sshd.common.util.buffer.Buffer;
import org.apache.sshd.common.util.buffer.BufferException;
import org.apache.sshd.common.util.buffer.ByteArrayBuffer;
import org.apache.sshd.server.Environment;
import org.apache.sshd.server.ExitCallback;
import org.apache.sshd.server.channel.ChannelSession;
import org.apache.sshd.server.command.Command;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * The "sftp" subsystem: SFTP protocol version 3 (draft-ietf-secsh-filexfer-02) over the
 * FileSystem that the context's FileSystemFactory makes for the session. Apache MINA SSHD carries
 * the channel and its buffers read and write the packets' fields; its own SFTP subsystem works on
 * java.nio paths only, so the protocol is served here.
 */
final class SftpSubsystem implements Command, Runnable {
	private static final Logger LOGGER = LoggerFactory.getLogger(SftpSubsystem.class);

	private static final int SSH_FXP_INIT = 1;
	private static final int SSH_FXP_VERSION = 2;
	private static final int SSH_FXP_OPEN = 3;
	private static final int SSH_FXP_CLOSE = 4;
	private static final int SSH_FXP_READ = 5;
	private static final int SSH_FXP_WRITE = 6;
	private static final int SSH_FXP_LSTAT = 7;
	private static final int SSH_FXP_FSTAT = 8;
	private static final int SSH_FXP_SETSTAT = 9;
	private static final int SSH_FXP_FSETSTAT = 10;
	private static final int SSH_FXP_OPENDIR = 11;
	private static final int SSH_FXP_READDIR = 12;
	private static final int SSH_FXP_REMOVE = 13;
	private static final int SSH_FXP_MKDIR = 14;
	private static final int SSH_FXP_RMDIR = 15;
	private static final int SSH_FXP_REALPATH = 16;
	private static final int SSH_FXP_STAT = 17;
	private static final int SSH_FXP_RENAME = 18;
	private static final int SSH_FXP_READLINK = 19;
	private static final int SSH_FXP_SYMLINK = 20;
	private static final int SSH_FXP_STATUS = 101;
	private static final int SSH_FXP_HANDLE = 102;
	private static final int SSH_FXP_DATA = 103;
	private static final int SSH_FXP_NAME = 104;
	private static final int SSH_FXP_ATTRS = 105;

	private static final int SSH_FX_OK = 0;
	private static final int SSH_FX_EOF = 1;
	private static final int SSH_FX_NO_SUCH_FILE = 2;
	private static final int SSH_FX_PERMISSION_DENIED = 3;
	private static final int SSH_FX_FAILURE = 4;
	private static final int SSH_FX_BAD_MESSAGE = 5;
	private static final int SSH_FX_OP_UNSUPPORTED = 8;

	private static final int ATTR_SIZE = 0x1;
	private static final int ATTR_UIDGID = 0x2;
	private static final int ATTR_PERMISSIONS = 0x4;
	private static final int ATTR_ACMODTIME = 0x8;
	private static final int ATTR_EXTENDED = 0x80000000;

	private static final int FLAG_READ = 0x1;

	/** Event ids: upload and download done, failed starts, and the directory and file changes. */
	static final int EVENT_UPLOAD = -16777152;
	static final int EVENT_DOWNLOAD = -16777151;
	static final int EVENT_DOWNLOAD_START = -16777123;
	static final int EVENT_UPLOAD_START = -16777122;
	private static final int EVENT_MKDIR = -16777134;
	private static final int EVENT_RMDIR = -16777133;
	private static final int EVENT_RENAME = -16777132;
	private static final int EVENT_REMOVE = -16777131;

	private static final int MAX_PACKET = 1024 * 1024;
	private static final int MAX_READ = 256 * 1024;

	private final SshContext context;
	private InputStream in;
	private OutputStream out;
	private ExitCallback exitCallback;
	private Connection connection;
	private FileSystem fileSystem;
	private Charset charset = StandardCharsets.UTF_8;
	private Thread thread;
	private final Map<String, Transfer> transfers = new LinkedHashMap<>();

	/**
	 * A file open for reading (a download) or writing (an upload), reported when it is closed.
	 */
	private static final class Transfer {
		final byte[] handle;
		final String path;
		final boolean upload;
		final long started = System.currentTimeMillis();
		long bytes = 0L;
		Throwable error = null;

		Transfer(byte[] handle, String path, boolean upload) {
			this.handle = handle;
			this.path = path;
			this.upload = upload;
		}
	}

	SftpSubsystem(SshContext context) {
		this.context = context;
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
		connection = Connection.of(channel.getServerSession());
		charset = context.getSFTPCharset();
		if (context.getFileSystemProvider() == null)
			throw new IOException("No file system is configured for SFTP");
		try {
			fileSystem = context.getFileSystemProvider().createInstance(connection, "sftp");
		} catch (PermissionDeniedException ex) {
			throw new IOException(ex.getMessage(), ex);
		}
		thread = new Thread(this, "SFTP " + connection.getUsername() + " " + connection.getRemoteAddress());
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
		int exitCode = 0;
		try {
			DataInputStream din = new DataInputStream(in);
			while (true) {
				int length;
				try {
					length = din.readInt();
				} catch (EOFException ex) {
					break;
				}
				if (length <= 0 || length > MAX_PACKET)
					throw new IOException("Bad SFTP packet length " + length);
				byte[] packet = new byte[length];
				din.readFully(packet);
				process(packet);
			}
		} catch (Throwable t) {
			LOGGER.debug("SFTP session of " + connection.getUsername() + " ended: " + t.getMessage());
			exitCode = 1;
		} finally {
			closeAll();
			if (exitCallback != null)
				exitCallback.onExit(exitCode);
		}
	}

	private void process(byte[] packet) throws IOException {
		Buffer r = new ByteArrayBuffer(packet);
		int type = r.getUByte();
		if (type == SSH_FXP_INIT) {
			// Version 3 is offered whatever the client asks, with no extensions.
			Buffer v = response(SSH_FXP_VERSION);
			v.putInt(3);
			send(v);
			return;
		}
		int id = r.getInt();
		try {
			switch (type) {
				case SSH_FXP_OPEN:
					open(id, r);
					break;
				case SSH_FXP_CLOSE:
					close(id, r.getBytes());
					break;
				case SSH_FXP_READ:
					read(id, r.getBytes(), r.getLong(), r.getInt());
					break;
				case SSH_FXP_WRITE:
					write(id, r.getBytes(), r.getLong(), r.getBytes());
					break;
				case SSH_FXP_LSTAT:
				case SSH_FXP_STAT:
					sendAttrs(id, fileSystem.getFileAttributes(resolve(r.getString(charset))));
					break;
				case SSH_FXP_FSTAT:
					sendAttrs(id, fileSystem.getFileAttributes(r.getBytes()));
					break;
				case SSH_FXP_SETSTAT: {
					String path = resolve(r.getString(charset));
					fileSystem.setFileAttributes(path, readAttrs(r));
					sendStatus(id, SSH_FX_OK, "");
					break;
				}
				case SSH_FXP_FSETSTAT: {
					byte[] handle = r.getBytes();
					fileSystem.setFileAttributes(handle, readAttrs(r));
					sendStatus(id, SSH_FX_OK, "");
					break;
				}
				case SSH_FXP_OPENDIR:
					sendHandle(id, fileSystem.openDirectory(resolve(r.getString(charset))));
					break;
				case SSH_FXP_READDIR:
					readDirectory(id, r.getBytes());
					break;
				case SSH_FXP_REMOVE:
					remove(id, resolve(r.getString(charset)));
					break;
				case SSH_FXP_MKDIR: {
					String path = resolve(r.getString(charset));
					makeDirectory(id, path, readAttrs(r));
					break;
				}
				case SSH_FXP_RMDIR:
					removeDirectory(id, resolve(r.getString(charset)));
					break;
				case SSH_FXP_REALPATH: {
					String real = fileSystem.getRealPath(resolve(r.getString(charset)));
					sendName(id, real, real, new SftpFileAttributes(charset.name()));
					break;
				}
				case SSH_FXP_RENAME: {
					String oldPath = resolve(r.getString(charset));
					rename(id, oldPath, resolve(r.getString(charset)));
					break;
				}
				case SSH_FXP_READLINK: {
					SftpFile link = fileSystem.readSymbolicLink(resolve(r.getString(charset)));
					sendName(id, link.getFilename(), link.getFilename(), link.getAttributes());
					break;
				}
				case SSH_FXP_SYMLINK: {
					String link = resolve(r.getString(charset));
					fileSystem.createSymbolicLink(link, r.getString(charset));
					sendStatus(id, SSH_FX_OK, "");
					break;
				}
				default:
					sendStatus(id, SSH_FX_OP_UNSUPPORTED, "Unsupported request " + type);
			}
		} catch (BufferException ex) {
			// A request that does not parse.
			sendStatus(id, SSH_FX_BAD_MESSAGE, "Bad message");
		} catch (Exception ex) {
			sendError(id, ex);
		}
	}

	private void open(int id, Buffer r) throws Exception {
		String path = resolve(r.getString(charset));
		long flags = r.getInt() & 0xFFFFFFFFL;
		SftpFileAttributes attrs = readAttrs(r);
		boolean download = (flags & FLAG_READ) != 0;
		byte[] handle;
		try {
			handle = fileSystem.openFile(path, new UnsignedInteger32(flags), attrs);
		} catch (Exception ex) {
			connection.fireEvent(fileSystem, download ? EVENT_DOWNLOAD_START : EVENT_UPLOAD_START, false, "FILE_NAME",
					path, "THROWABLE", ex);
			throw ex;
		}
		connection.fireEvent(fileSystem, download ? EVENT_DOWNLOAD_START : EVENT_UPLOAD_START, true, "FILE_NAME", path);
		transfers.put(key(handle), new Transfer(handle, path, !download));
		sendHandle(id, handle);
	}

	private void close(int id, byte[] handle) throws IOException {
		Transfer transfer = transfers.remove(key(handle));
		try {
			fileSystem.closeFile(handle);
		} catch (Exception ex) {
			if (transfer != null)
				fireTransfer(transfer, ex);
			sendError(id, ex);
			return;
		}
		if (transfer != null)
			fireTransfer(transfer, null);
		sendStatus(id, SSH_FX_OK, "");
	}

	private void read(int id, byte[] handle, long offset, int length) throws Exception {
		Transfer transfer = transfers.get(key(handle));
		byte[] buffer = new byte[Math.max(0, Math.min(length, MAX_READ))];
		try {
			int n = fileSystem.readFile(handle, new UnsignedInteger64(offset), buffer, 0, buffer.length);
			if (transfer != null)
				transfer.bytes += n;
			Buffer data = response(SSH_FXP_DATA);
			data.putInt(id);
			data.putBytes(buffer, 0, n);
			send(data);
		} catch (EOFException ex) {
			sendStatus(id, SSH_FX_EOF, "End of file");
		} catch (Exception ex) {
			if (transfer != null)
				transfer.error = ex;
			throw ex;
		}
	}

	private void write(int id, byte[] handle, long offset, byte[] data) throws Exception {
		Transfer transfer = transfers.get(key(handle));
		try {
			fileSystem.writeFile(handle, new UnsignedInteger64(offset), data, 0, data.length);
		} catch (Exception ex) {
			if (transfer != null)
				transfer.error = ex;
			throw ex;
		}
		if (transfer != null)
			transfer.bytes += data.length;
		sendStatus(id, SSH_FX_OK, "");
	}

	private void readDirectory(int id, byte[] handle) throws Exception {
		SftpFile[] files;
		try {
			files = fileSystem.readDirectory(handle);
		} catch (EOFException ex) {
			sendStatus(id, SSH_FX_EOF, "There are no more files");
			return;
		}
		Buffer name = response(SSH_FXP_NAME);
		name.putInt(id);
		name.putInt(files.length);
		for (SftpFile file : files) {
			name.putString(file.getFilename(), charset);
			name.putString(longName(file.getFilename(), file.getAttributes()), charset);
			writeAttrs(name, file.getAttributes());
		}
		send(name);
	}

	private void remove(int id, String path) throws Exception {
		try {
			fileSystem.removeFile(path);
		} catch (Exception ex) {
			connection.fireEvent(fileSystem, EVENT_REMOVE, false, "FILE_NAME", path, "THROWABLE", ex);
			throw ex;
		}
		connection.fireEvent(fileSystem, EVENT_REMOVE, true, "FILE_NAME", path);
		sendStatus(id, SSH_FX_OK, "");
	}

	private void makeDirectory(int id, String path, SftpFileAttributes attrs) throws Exception {
		try {
			if (!fileSystem.makeDirectory(path, attrs))
				throw new IOException(path + " already exists");
		} catch (Exception ex) {
			connection.fireEvent(fileSystem, EVENT_MKDIR, false, "FILE_NAME", path, "THROWABLE", ex);
			throw ex;
		}
		connection.fireEvent(fileSystem, EVENT_MKDIR, true, "FILE_NAME", path);
		sendStatus(id, SSH_FX_OK, "");
	}

	private void removeDirectory(int id, String path) throws Exception {
		try {
			fileSystem.removeDirectory(path);
		} catch (Exception ex) {
			connection.fireEvent(fileSystem, EVENT_RMDIR, false, "FILE_NAME", path, "THROWABLE", ex);
			throw ex;
		}
		connection.fireEvent(fileSystem, EVENT_RMDIR, true, "FILE_NAME", path);
		sendStatus(id, SSH_FX_OK, "");
	}

	private void rename(int id, String oldPath, String newPath) throws Exception {
		try {
			fileSystem.renameFile(oldPath, newPath);
		} catch (Exception ex) {
			connection.fireEvent(fileSystem, EVENT_RENAME, false, "FILE_NAME", oldPath, "FILE_NEW_NAME", newPath,
					"THROWABLE", ex);
			throw ex;
		}
		connection.fireEvent(fileSystem, EVENT_RENAME, true, "FILE_NAME", oldPath, "FILE_NEW_NAME", newPath);
		sendStatus(id, SSH_FX_OK, "");
	}

	private void fireTransfer(Transfer transfer, Throwable closeError) {
		Throwable error = closeError != null ? closeError : transfer.error;
		List<Object> attributes = new ArrayList<>();
		attributes.add("FILE_NAME");
		attributes.add(transfer.path);
		attributes.add("BYTES_TRANSFERED");
		attributes.add(Long.valueOf(transfer.bytes));
		attributes.add("OP_STARTED");
		attributes.add(Long.valueOf(transfer.started));
		if (error != null) {
			attributes.add("THROWABLE");
			attributes.add(error);
		}
		connection.fireEvent(fileSystem, transfer.upload ? EVENT_UPLOAD : EVENT_DOWNLOAD, error == null,
				attributes.toArray());
	}

	/**
	 * Closes the files the client left open (reported as failed transfers) and the file system.
	 */
	private void closeAll() {
		if (fileSystem == null)
			return;
		for (Transfer transfer : new ArrayList<>(transfers.values())) {
			try {
				fileSystem.closeFile(transfer.handle);
			} catch (Exception ex) {
				LOGGER.debug("Closing " + transfer.path + " failed: " + ex.getMessage());
			}
			fireTransfer(transfer, new IOException("The session ended before " + transfer.path + " was closed"));
		}
		transfers.clear();
		fileSystem.closeFilesystem();
	}

	/**
	 * A relative path starts from the file system's default path.
	 */
	private String resolve(String path) throws IOException {
		if (path.startsWith("/"))
			return path;
		String base = fileSystem.getDefaultPath();
		if (path.isEmpty() || path.equals("."))
			return base;
		return base.endsWith("/") ? base + path : base + "/" + path;
	}

	private static String key(byte[] handle) {
		return new String(handle, StandardCharsets.ISO_8859_1);
	}

	private SftpFileAttributes readAttrs(Buffer r) {
		SftpFileAttributes attrs = new SftpFileAttributes(charset.name());
		int flags = r.getInt();
		if ((flags & ATTR_SIZE) != 0)
			attrs.setSize(new UnsignedInteger64(r.getLong()));
		if ((flags & ATTR_UIDGID) != 0) {
			r.getInt();
			r.getInt();
		}
		if ((flags & ATTR_PERMISSIONS) != 0)
			attrs.setPermissions(new UnsignedInteger32(r.getInt() & 0xFFFFFFFFL));
		if ((flags & ATTR_ACMODTIME) != 0) {
			long atime = r.getInt() & 0xFFFFFFFFL;
			long mtime = r.getInt() & 0xFFFFFFFFL;
			attrs.setTimes(new UnsignedInteger64(atime), new UnsignedInteger64(mtime));
		}
		if ((flags & ATTR_EXTENDED) != 0) {
			int count = r.getInt();
			for (int i = 0; i < count; i++) {
				r.getBytes();
				r.getBytes();
			}
		}
		return attrs;
	}

	private static void writeAttrs(Buffer response, SftpFileAttributes attrs) {
		int flags = 0;
		if (attrs.getSize() != null)
			flags |= ATTR_SIZE;
		if (attrs.getPermissions() != null)
			flags |= ATTR_PERMISSIONS;
		if (attrs.getModifiedTime() != null)
			flags |= ATTR_ACMODTIME;
		response.putInt(flags);
		if (attrs.getSize() != null)
			response.putLong(attrs.getSize().longValue());
		if (attrs.getPermissions() != null)
			response.putInt(attrs.getPermissions().intValue());
		if (attrs.getModifiedTime() != null) {
			UnsignedInteger64 atime = attrs.getAccessedTime() != null ? attrs.getAccessedTime() : attrs.getModifiedTime();
			response.putInt((int) atime.longValue());
			response.putInt((int) attrs.getModifiedTime().longValue());
		}
	}

	/**
	 * The "ls -l" line of a directory entry.
	 */
	private String longName(String filename, SftpFileAttributes attrs) {
		long permissions = attrs.getPermissions() != null ? attrs.getPermissions().longValue() : 0L;
		StringBuilder sb = new StringBuilder();
		sb.append(attrs.isDirectory() ? 'd' : '-');
		String rwx = "rwxrwxrwx";
		for (int i = 0; i < 9; i++)
			sb.append((permissions & (1L << (8 - i))) != 0 ? rwx.charAt(i) : '-');
		String owner = connection.getUsername() != null ? connection.getUsername() : "user";
		long size = attrs.getSize() != null ? attrs.getSize().longValue() : 0L;
		long mtime = attrs.getModifiedTime() != null ? attrs.getModifiedTime().longValue() * 1000L : 0L;
		// Like ls: the time of day for the last six months, otherwise the year.
		boolean recent = Math.abs(System.currentTimeMillis() - mtime) < 183L * 24 * 3600 * 1000;
		String date = new SimpleDateFormat(recent ? "MMM dd HH:mm" : "MMM dd  yyyy", Locale.US).format(new Date(mtime));
		sb.append(String.format(" %4d %-8s %-8s %8d %s %s", 1, owner, owner, size, date, filename));
		return sb.toString();
	}

	private void sendStatus(int id, int code, String message) throws IOException {
		Buffer status = response(SSH_FXP_STATUS);
		status.putInt(id);
		status.putInt(code);
		status.putString(message != null ? message : "", charset);
		status.putString("", charset);
		send(status);
	}

	private void sendError(int id, Exception ex) throws IOException {
		int code = SSH_FX_FAILURE;
		if (ex instanceof EOFException)
			code = SSH_FX_EOF;
		else if (ex instanceof FileNotFoundException)
			code = SSH_FX_NO_SUCH_FILE;
		else if (ex instanceof PermissionDeniedException)
			code = SSH_FX_PERMISSION_DENIED;
		else if (ex instanceof UnsupportedFileOperationException)
			code = SSH_FX_OP_UNSUPPORTED;
		if (ex instanceof RuntimeException)
			LOGGER.error("SFTP request failed", ex);
		else
			LOGGER.debug("SFTP request failed: " + ex);
		sendStatus(id, code, ex.getMessage());
	}

	private void sendHandle(int id, byte[] handle) throws IOException {
		Buffer response = response(SSH_FXP_HANDLE);
		response.putInt(id);
		response.putBytes(handle, 0, handle.length);
		send(response);
	}

	private void sendAttrs(int id, SftpFileAttributes attrs) throws IOException {
		Buffer response = response(SSH_FXP_ATTRS);
		response.putInt(id);
		writeAttrs(response, attrs);
		send(response);
	}

	private void sendName(int id, String filename, String longname, SftpFileAttributes attrs) throws IOException {
		Buffer response = response(SSH_FXP_NAME);
		response.putInt(id);
		response.putInt(1);
		response.putString(filename, charset);
		response.putString(longname, charset);
		writeAttrs(response, attrs);
		send(response);
	}

	/**
	 * A response packet, its type written.
	 */
	private static Buffer response(int type) {
		Buffer response = new ByteArrayBuffer();
		response.putByte((byte) type);
		return response;
	}

	private void send(Buffer response) throws IOException {
		byte[] payload = response.getCompactData();
		DataOutputStream dout = new DataOutputStream(out);
		dout.writeInt(payload.length);
		dout.write(payload);
		dout.flush();
	}
}

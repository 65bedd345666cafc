package com.evtenia.commons.file.nio;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URI;
import java.nio.ByteBuffer;
import java.nio.channels.Channels;
import java.nio.channels.ReadableByteChannel;
import java.nio.channels.SeekableByteChannel;
import java.nio.channels.WritableByteChannel;
import java.nio.file.AccessMode;
import java.nio.file.CopyOption;
import java.nio.file.DirectoryStream;
import java.nio.file.FileStore;
import java.nio.file.FileSystem;
import java.nio.file.LinkOption;
import java.nio.file.NoSuchFileException;
import java.nio.file.OpenOption;
import java.nio.file.Path;
import java.nio.file.PathMatcher;
import java.nio.file.StandardOpenOption;
import java.nio.file.WatchService;
import java.nio.file.attribute.BasicFileAttributes;
import java.nio.file.attribute.FileAttribute;
import java.nio.file.attribute.FileAttributeView;
import java.nio.file.attribute.FileTime;
import java.nio.file.attribute.UserPrincipalLookupService;
import java.nio.file.spi.FileSystemProvider;
import java.util.Collections;
import java.util.Map;
import java.util.Set;

import com.evtenia.commons.file.BaseFile;
import com.evtenia.commons.file.FileSystemException;
import com.evtenia.commons.file.InputStreamOptions;
import com.evtenia.commons.file.OutputStreamOptions;

/**
 * A java.nio file system over one {@link BaseFile}: see {@link BaseFilePath}. Reading starts at
 * the requested position; writing appends (APPEND), continues at a position, or replaces the
 * file.
 */
public final class BaseFileFileSystem extends FileSystem {

	private static final Provider PROVIDER = new Provider();

	private volatile boolean open = true;

	private BaseFileFileSystem() {
	}

	/**
	 * Returns the path of the file.
	 *
	 * @param transferFlags
	 *            flags of the transfer; the path does not use them
	 * @param machineModeFlags
	 *            flags of the transfer mode; the path does not use them
	 * @param settings
	 *            fills the options of each stream opened on the file
	 */
	public static BaseFilePath getPathDirect(BaseFile file, int transferFlags, int machineModeFlags,
			BaseFileOptionsSetting settings) {
		return new BaseFilePath(new BaseFileFileSystem(), file, settings);
	}

	@Override
	public FileSystemProvider provider() {
		return PROVIDER;
	}

	@Override
	public void close() {
		open = false;
	}

	@Override
	public boolean isOpen() {
		return open;
	}

	@Override
	public boolean isReadOnly() {
		return false;
	}

	@Override
	public String getSeparator() {
		return "/";
	}

	@Override
	public Iterable<Path> getRootDirectories() {
		return Collections.emptyList();
	}

	@Override
	public Iterable<FileStore> getFileStores() {
		return Collections.emptyList();
	}

	@Override
	public Set<String> supportedFileAttributeViews() {
		return Collections.singleton("basic");
	}

	@Override
	public Path getPath(String first, String... more) {
		throw new UnsupportedOperationException("Only the file's own path exists");
	}

	@Override
	public PathMatcher getPathMatcher(String syntaxAndPattern) {
		throw new UnsupportedOperationException();
	}

	@Override
	public UserPrincipalLookupService getUserPrincipalLookupService() {
		throw new UnsupportedOperationException();
	}

	@Override
	public WatchService newWatchService() {
		throw new UnsupportedOperationException();
	}

	private static BaseFilePath check(Path path) {
		if (!(path instanceof BaseFilePath)) {
			throw new java.nio.file.ProviderMismatchException();
		}
		return (BaseFilePath) path;
	}

	/**
	 * Opens the file's streams for the paths of these file systems.
	 */
	private static final class Provider extends FileSystemProvider {

		@Override
		public String getScheme() {
			return "basefile";
		}

		@Override
		public FileSystem newFileSystem(URI uri, Map<String, ?> env) {
			throw new UnsupportedOperationException();
		}

		@Override
		public FileSystem getFileSystem(URI uri) {
			throw new UnsupportedOperationException();
		}

		@Override
		public Path getPath(URI uri) {
			throw new UnsupportedOperationException();
		}

		@Override
		public SeekableByteChannel newByteChannel(Path path, Set<? extends OpenOption> options, FileAttribute<?>... attrs)
				throws IOException {
			BaseFilePath filePath = check(path);
			BaseFile file = filePath.getFile();
			if (options.contains(StandardOpenOption.WRITE) || options.contains(StandardOpenOption.APPEND)) {
				OutputStreamOptions outputOptions = new OutputStreamOptions();
				fill(filePath, null, outputOptions);
				boolean append = options.contains(StandardOpenOption.APPEND);
				outputOptions.setAppend(append);
				long position = 0;
				if (append) {
					position = size(file);
					outputOptions.setOffset(position);
				}
				return new Channel(null, Channels.newChannel(file.getOutputStream(outputOptions)), position, file);
			}
			InputStreamOptions inputOptions = new InputStreamOptions();
			fill(filePath, inputOptions, null);
			return new Channel(Channels.newChannel(file.getInputStream(inputOptions)), null, 0, file);
		}

		@Override
		public InputStream newInputStream(Path path, OpenOption... options) throws IOException {
			BaseFilePath filePath = check(path);
			InputStreamOptions inputOptions = new InputStreamOptions();
			fill(filePath, inputOptions, null);
			return filePath.getFile().getInputStream(inputOptions);
		}

		@Override
		public OutputStream newOutputStream(Path path, OpenOption... options) throws IOException {
			BaseFilePath filePath = check(path);
			OutputStreamOptions outputOptions = new OutputStreamOptions();
			fill(filePath, null, outputOptions);
			for (OpenOption option : options) {
				if (option == StandardOpenOption.APPEND) {
					outputOptions.setAppend(true);
					outputOptions.setOffset(size(filePath.getFile()));
				}
			}
			return filePath.getFile().getOutputStream(outputOptions);
		}

		private static void fill(BaseFilePath path, InputStreamOptions in, OutputStreamOptions out) throws IOException {
			if (path.getSettings() != null) {
				try {
					path.getSettings().setAll(path.getFile(), in, out);
				} catch (FileSystemException e) {
					throw new IOException(e.getMessage(), e);
				}
			}
		}

		private static long size(BaseFile file) throws IOException {
			try {
				return file.exists() ? file.getSize() : 0;
			} catch (FileSystemException e) {
				throw new IOException(e.getMessage(), e);
			}
		}

		@Override
		public DirectoryStream<Path> newDirectoryStream(Path dir, DirectoryStream.Filter<? super Path> filter) {
			throw new UnsupportedOperationException();
		}

		@Override
		public void createDirectory(Path dir, FileAttribute<?>... attrs) {
			throw new UnsupportedOperationException();
		}

		@Override
		public void delete(Path path) throws IOException {
			try {
				if (!check(path).getFile().delete()) {
					throw new IOException("Unable to delete " + path);
				}
			} catch (FileSystemException e) {
				throw new IOException(e.getMessage(), e);
			}
		}

		@Override
		public void copy(Path source, Path target, CopyOption... options) {
			throw new UnsupportedOperationException();
		}

		@Override
		public void move(Path source, Path target, CopyOption... options) {
			throw new UnsupportedOperationException();
		}

		@Override
		public boolean isSameFile(Path path, Path path2) {
			return path.equals(path2);
		}

		@Override
		public boolean isHidden(Path path) throws IOException {
			try {
				return check(path).getFile().isHidden();
			} catch (FileSystemException e) {
				throw new IOException(e.getMessage(), e);
			}
		}

		@Override
		public FileStore getFileStore(Path path) {
			throw new UnsupportedOperationException();
		}

		@Override
		public void checkAccess(Path path, AccessMode... modes) throws IOException {
			BaseFile file = check(path).getFile();
			try {
				if (!file.exists()) {
					throw new NoSuchFileException(file.getPath());
				}
				for (AccessMode mode : modes) {
					if ((mode == AccessMode.READ && !file.canRead()) || (mode == AccessMode.WRITE && !file.canWrite())) {
						throw new java.nio.file.AccessDeniedException(file.getPath());
					}
				}
			} catch (FileSystemException e) {
				throw new IOException(e.getMessage(), e);
			}
		}

		@Override
		public <V extends FileAttributeView> V getFileAttributeView(Path path, Class<V> type, LinkOption... options) {
			return null;
		}

		@SuppressWarnings("unchecked")
		@Override
		public <A extends BasicFileAttributes> A readAttributes(Path path, Class<A> type, LinkOption... options)
				throws IOException {
			if (!type.isAssignableFrom(BasicFileAttributes.class)) {
				throw new UnsupportedOperationException("Only basic attributes are supported");
			}
			BaseFile file = check(path).getFile();
			try {
				if (!file.exists()) {
					throw new NoSuchFileException(file.getPath());
				}
				return (A) new Attributes(file.getLastModifiedMillis(), file.isDirectory(), file.getSize());
			} catch (FileSystemException e) {
				throw new IOException(e.getMessage(), e);
			}
		}

		@Override
		public Map<String, Object> readAttributes(Path path, String attributes, LinkOption... options) {
			throw new UnsupportedOperationException();
		}

		@Override
		public void setAttribute(Path path, String attribute, Object value, LinkOption... options) {
			throw new UnsupportedOperationException();
		}
	}

	/**
	 * The basic attributes of a file.
	 */
	private static final class Attributes implements BasicFileAttributes {

		private final FileTime modified;
		private final boolean directory;
		private final long size;

		Attributes(long modified, boolean directory, long size) {
			this.modified = FileTime.fromMillis(modified);
			this.directory = directory;
			this.size = size;
		}

		@Override
		public FileTime lastModifiedTime() {
			return modified;
		}

		@Override
		public FileTime lastAccessTime() {
			return modified;
		}

		@Override
		public FileTime creationTime() {
			return modified;
		}

		@Override
		public boolean isRegularFile() {
			return !directory;
		}

		@Override
		public boolean isDirectory() {
			return directory;
		}

		@Override
		public boolean isSymbolicLink() {
			return false;
		}

		@Override
		public boolean isOther() {
			return false;
		}

		@Override
		public long size() {
			return size;
		}

		@Override
		public Object fileKey() {
			return null;
		}
	}

	/**
	 * A channel over a stream of the file: it can move forward only, and knows its position.
	 */
	private static final class Channel implements SeekableByteChannel {

		private final ReadableByteChannel in;
		private final WritableByteChannel out;
		private final BaseFile file;
		private long position;

		Channel(ReadableByteChannel in, WritableByteChannel out, long position, BaseFile file) {
			this.in = in;
			this.out = out;
			this.position = position;
			this.file = file;
		}

		@Override
		public int read(ByteBuffer dst) throws IOException {
			if (in == null) {
				throw new java.nio.channels.NonReadableChannelException();
			}
			int n = in.read(dst);
			if (n > 0) {
				position += n;
			}
			return n;
		}

		@Override
		public int write(ByteBuffer src) throws IOException {
			if (out == null) {
				throw new java.nio.channels.NonWritableChannelException();
			}
			int n = out.write(src);
			position += n;
			return n;
		}

		@Override
		public long position() {
			return position;
		}

		@Override
		public SeekableByteChannel position(long newPosition) throws IOException {
			if (newPosition < position) {
				throw new IOException("The channel cannot move back");
			}
			if (in != null) {
				ByteBuffer skip = ByteBuffer.allocate(8192);
				while (position < newPosition) {
					skip.clear();
					skip.limit((int) Math.min(skip.capacity(), newPosition - position));
					if (read(skip) < 0) {
						break;
					}
				}
			} else if (newPosition > position) {
				throw new IOException("The channel cannot move past the end of the data written");
			}
			return this;
		}

		@Override
		public long size() throws IOException {
			try {
				return out != null ? Math.max(position, file.getSize()) : file.getSize();
			} catch (FileSystemException e) {
				throw new IOException(e.getMessage(), e);
			}
		}

		@Override
		public SeekableByteChannel truncate(long size) {
			throw new UnsupportedOperationException();
		}

		@Override
		public boolean isOpen() {
			return in != null ? in.isOpen() : out.isOpen();
		}

		@Override
		public void close() throws IOException {
			if (in != null) {
				in.close();
			}
			if (out != null) {
				out.close();
			}
		}
	}
}

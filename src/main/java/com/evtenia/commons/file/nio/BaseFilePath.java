package com.evtenia.commons.file.nio;

import java.io.File;
import java.net.URI;
import java.nio.file.LinkOption;
import java.nio.file.Path;
import java.nio.file.WatchEvent;
import java.nio.file.WatchKey;
import java.nio.file.WatchService;

import com.evtenia.commons.file.BaseFile;

/**
 * The path of a single {@link BaseFile}, so that code written for java.nio paths can read and
 * write it: streams and channels opened on the path are the file's own streams, with its
 * options filled in by a {@link BaseFileOptionsSetting}. Only the file itself can be reached;
 * resolving other paths is not supported.
 */
public final class BaseFilePath implements Path {

	private final BaseFileFileSystem fileSystem;
	private final BaseFile file;
	private final BaseFileOptionsSetting settings;

	BaseFilePath(BaseFileFileSystem fileSystem, BaseFile file, BaseFileOptionsSetting settings) {
		this.fileSystem = fileSystem;
		this.file = file;
		this.settings = settings;
	}

	BaseFile getFile() {
		return file;
	}

	BaseFileOptionsSetting getSettings() {
		return settings;
	}

	@Override
	public BaseFileFileSystem getFileSystem() {
		return fileSystem;
	}

	@Override
	public boolean isAbsolute() {
		return true;
	}

	@Override
	public Path getRoot() {
		return null;
	}

	@Override
	public Path getFileName() {
		return this;
	}

	@Override
	public Path getParent() {
		return null;
	}

	@Override
	public int getNameCount() {
		return 1;
	}

	@Override
	public Path getName(int index) {
		if (index != 0) {
			throw new IllegalArgumentException("Index " + index);
		}
		return this;
	}

	@Override
	public Path subpath(int beginIndex, int endIndex) {
		if (beginIndex != 0 || endIndex != 1) {
			throw new IllegalArgumentException("Range " + beginIndex + " to " + endIndex);
		}
		return this;
	}

	@Override
	public boolean startsWith(Path other) {
		return equals(other);
	}

	@Override
	public boolean endsWith(Path other) {
		return equals(other);
	}

	@Override
	public Path normalize() {
		return this;
	}

	@Override
	public Path resolve(Path other) {
		throw new UnsupportedOperationException("Only the file itself can be reached through this path");
	}

	@Override
	public Path relativize(Path other) {
		throw new UnsupportedOperationException("Only the file itself can be reached through this path");
	}

	@Override
	public URI toUri() {
		return new File(file.getAbsolutePath()).toURI();
	}

	@Override
	public Path toAbsolutePath() {
		return this;
	}

	@Override
	public Path toRealPath(LinkOption... options) {
		return this;
	}

	@Override
	public WatchKey register(WatchService watcher, WatchEvent.Kind<?>[] events, WatchEvent.Modifier... modifiers) {
		throw new UnsupportedOperationException("Watching is not supported");
	}

	@Override
	public int compareTo(Path other) {
		return toString().compareTo(other.toString());
	}

	@Override
	public boolean equals(Object obj) {
		return obj instanceof BaseFilePath && ((BaseFilePath) obj).file == file;
	}

	@Override
	public int hashCode() {
		return System.identityHashCode(file);
	}

	@Override
	public String toString() {
		return file.getPath();
	}
}

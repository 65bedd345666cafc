package com.evtenia.commons.file;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.Charset;
import java.nio.file.Files;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Helpers for local files and streams: copying, reading and writing whole files, deleting trees
 * and choosing a free name.
 */
public final class FileUtilities {

	/** Characters that a file name may not hold. */
	private static final String INVALID_NAME_CHARACTERS = "\\/:*?\"<>|";

	private FileUtilities() {
	}

	/**
	 * Copies the stream and closes both streams.
	 *
	 * @return the number of bytes copied
	 */
	public static long copy(InputStream in, OutputStream out) throws IOException {
		return copy(in, out, true);
	}

	/**
	 * Copies the stream.
	 *
	 * @param close
	 *            true to close both streams afterwards, also when the copy fails
	 * @return the number of bytes copied
	 */
	public static long copy(InputStream in, OutputStream out, boolean close) throws IOException {
		try {
			byte[] buffer = new byte[32768];
			long total = 0;
			int n;
			while ((n = in.read(buffer)) != -1) {
				out.write(buffer, 0, n);
				total += n;
			}
			out.flush();
			return total;
		} finally {
			if (close) {
				try {
					in.close();
				} finally {
					out.close();
				}
			}
		}
	}

	/**
	 * Copies a file, replacing the target.
	 */
	public static long copy(File source, File target) throws IOException {
		return copy(new FileInputStream(source), new FileOutputStream(target), true);
	}

	/**
	 * Deletes the file or folder; with <code>recursive</code>, a folder's content goes first.
	 *
	 * @return true if it is gone
	 * @throws IOException
	 *             if the file (or, recursively, something below it) is there but cannot be deleted
	 */
	public static boolean delete(File file, boolean recursive) throws IOException {
		if (recursive && file.isDirectory() && !Files.isSymbolicLink(file.toPath())) {
			File[] children = file.listFiles();
			if (children != null) {
				for (File child : children) {
					delete(child, true);
				}
			}
		}
		if (!file.delete() && file.exists()) {
			throw new IOException("Unable to delete " + file.getPath());
		}
		return true;
	}

	/**
	 * Returns the path of the file relative to the base folder, with the platform's separator.
	 *
	 * @throws IllegalArgumentException
	 *             if the file is not below the base folder
	 */
	public static String getRelativePath(File base, File file) {
		String basePath = base.getAbsoluteFile().toPath().normalize().toString();
		String filePath = file.getAbsoluteFile().toPath().normalize().toString();
		if (filePath.equals(basePath)) {
			return "";
		}
		String prefix = basePath.endsWith(File.separator) ? basePath : basePath + File.separator;
		if (!filePath.startsWith(prefix)) {
			throw new IllegalArgumentException(file + " is not below " + base);
		}
		return filePath.substring(prefix.length());
	}

	/**
	 * Returns the canonical form of the path made of a root (such as "C:\" or "/") and the
	 * names below it.
	 */
	public static File getCanonicalFile(String root, String names) throws FileSystemException {
		try {
			return new File(root + names).getCanonicalFile();
		} catch (IOException e) {
			throw new FileSystemException(e.getMessage(), e);
		}
	}

	/**
	 * Returns true if the text can be a file name on every platform: not empty, not "." or "..",
	 * and without separators, control characters or any of \ / : * ? " &lt; &gt; |.
	 */
	public static boolean isValidName(String name) {
		if (name == null || name.trim().length() == 0 || name.equals(".") || name.equals("..")) {
			return false;
		}
		for (int i = 0; i < name.length(); i++) {
			char c = name.charAt(i);
			if (c < 32 || INVALID_NAME_CHARACTERS.indexOf(c) >= 0) {
				return false;
			}
		}
		return true;
	}

	/**
	 * Reads the whole file as text in the platform's default encoding.
	 */
	public static String readAll(File file) throws IOException {
		return new String(Files.readAllBytes(file.toPath()), Charset.defaultCharset());
	}

	/**
	 * Reads the whole file as text in the given encoding.
	 */
	public static String readAll(File file, String encoding) throws IOException {
		return new String(Files.readAllBytes(file.toPath()), encoding);
	}

	/**
	 * Reads the rest of the stream as text in the given encoding and closes it.
	 */
	public static String readInputStream(InputStream in, String encoding) throws IOException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		copy(in, out, true);
		return new String(out.toByteArray(), encoding);
	}

	/**
	 * Writes the stream to the file, replacing it, and closes the stream.
	 */
	public static void saveBytesToFile(InputStream in, File file) throws IOException {
		copy(in, new FileOutputStream(file), true);
	}

	/**
	 * Writes the text to the file in the given encoding, replacing it.
	 */
	public static void saveFileContents(File file, String contents, String encoding) throws IOException {
		Files.write(file.toPath(), contents.getBytes(encoding));
	}

	/**
	 * Returns the file if it does not exist, else the first free name made by adding a counter,
	 * as in "report_2.txt".
	 */
	public static File autoRename(File file) {
		File parent = file.getAbsoluteFile().getParentFile();
		String[] parts = splitName(file.getName(), true);
		int i = Integer.parseInt(parts[2]);
		File result = file;
		while (result.exists()) {
			result = new File(parent, parts[0] + AutoRenameChar.getDelimiter() + i++ + parts[1]);
		}
		return result;
	}

	/**
	 * Like {@link #autoRename(File)}, but the counter always goes at the end of the name.
	 */
	public static File autoRenameDirectory(File directory) {
		File parent = directory.getAbsoluteFile().getParentFile();
		String[] parts = splitName(directory.getName(), false);
		int i = Integer.parseInt(parts[2]);
		File result = directory;
		while (result.exists()) {
			result = new File(parent, parts[0] + AutoRenameChar.getDelimiter() + i++);
		}
		return result;
	}

	/**
	 * Like {@link #autoRename(File)} for a {@link BaseFile}.
	 */
	public static BaseFile autoRename(BaseFile file) throws FileSystemException {
		BaseFile parent = file.getParentFile();
		String[] parts = splitName(file.getName(), true);
		int i = Integer.parseInt(parts[2]);
		BaseFile result = file;
		while (result.exists()) {
			result = parent.resolve(parts[0] + AutoRenameChar.getDelimiter() + i++ + parts[1]);
		}
		return result;
	}

	/**
	 * Splits a name into the part before the counter, the extension (with its dot) and the next
	 * counter. A name that already ends with a counter, like "report_3.txt", continues from it.
	 */
	private static String[] splitName(String name, boolean keepExtension) {
		String base = name;
		String extension = "";
		int dot = name.lastIndexOf('.');
		if (keepExtension && dot > 0) {
			base = name.substring(0, dot);
			extension = name.substring(dot);
		}
		int counter = 2;
		Matcher m = Pattern.compile("(.*)" + Pattern.quote(AutoRenameChar.getDelimiter()) + "(\\d+)").matcher(base);
		if (m.matches()) {
			try {
				counter = Integer.parseInt(m.group(2));
				base = m.group(1);
			} catch (NumberFormatException e) {
				// too long for a counter: keep the whole name and start at 2
			}
		}
		return new String[] { base, extension, String.valueOf(counter) };
	}
}

/*
 * Copies files and folder trees between BaseFile locations, optionally streaming the bytes through
 * an AES-256 CTR cipher built from an EncryptionInfo key and IV, and totals the size of folder
 * trees. encryptDir and decryptDir walk a source tree recursively, creating each subfolder under
 * the destination, passing each file to encryptFile or decryptFile, and then copying the source's
 * last-modified time onto the result. The file methods stream in fixed-size chunks and report each
 * chunk to the progress listener. getFolderProperties totals file counts and sizes through
 * calculateFolderStats. Error texts come from a resource bundle in the system log locale.
 */
package com.evtenia.ga.core.encfolders;

import com.evtenia.commons.crypto.CryptoUtilities;
import com.evtenia.commons.crypto.EncryptionInfo;
import com.evtenia.commons.file.BaseFile;
import com.evtenia.commons.file.FileSystemException;
import com.evtenia.dpa.DPASettings;
import com.evtenia.dpa.filesystem.JNQNetworkFile;
import com.evtenia.dpa.filesystem.LocalFile;
import com.evtenia.dpa.filesystem.SMBNetworkFile;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.text.MessageFormat;
import java.util.ResourceBundle;

import javax.crypto.Cipher;
import javax.crypto.CipherInputStream;
import javax.crypto.CipherOutputStream;

/**
 * Utilities class for the Encrypted Folder module.
 */
public class EncryptedFolderUtilities {
	/**
	 * 16 KiB, used both as the buffered-stream size and as the size of the copy array.
	 */
	public static final int DEFAULT_BUFFER_SIZE = 16 * 1024;

	public static void encryptDir(BaseFile dir, BaseFile destination,
			EncryptionInfo eki, EncryptedFolderProgressListener listener)
			throws FileSystemException, IOException {

		// A null listing ends this level of the walk without an error, so that folder contributes
		// nothing to the destination.
		BaseFile[] theFiles = dir.listFiles();
		if (theFiles == null)
			return;

		for (BaseFile entry : theFiles) {
			if (entry.isFile()) {
				BaseFile destFile = destination.resolve(entry.getName());
				encryptFile(entry, destFile, eki, listener);
				// This is set after encryptFile has closed its streams, so no later write to the
				// file can overwrite the copied timestamp.
				destFile.setLastModified(entry.getLastModifiedMillis());
			} else {
				BaseFile destinationFolder = destination
						.resolve(entry.getName());
				// A false result from mkdirs aborts the whole walk with an IOException, and files
				// already written under the destination stay there.
				if (!destinationFolder.mkdirs()) {
					String message = MessageFormat
							.format(getBundleString("error.failedToCreateDir"),
							destinationFolder);
					throw new IOException(message);
				}
				encryptDir(entry, destinationFolder, eki, listener);
				// The folder's time is set only after its contents are written, because adding
				// children changes a folder's modification time.
				destinationFolder.setLastModified(entry.getLastModifiedMillis());
			}
		}
	}

	public static long encryptFile(BaseFile srcFile, BaseFile destFile,
			EncryptionInfo eki, EncryptedFolderProgressListener listener)
			throws IOException {
		BufferedInputStream bufin = null;
		BufferedOutputStream bufout = null;
		try {
			bufin = new BufferedInputStream(srcFile.getInputStream(),
					DEFAULT_BUFFER_SIZE);
			OutputStream fos = destFile.getOutputStream();
			if (eki != null) {
				try {
					byte[] key = eki.getKey();
					byte[] iv = eki.getIv();
					if (key != null) {
						Cipher c = CryptoUtilities.getAES256CTRCipher(key, iv,
								Cipher.ENCRYPT_MODE);
						// The cipher wraps the raw file stream and the buffer wraps the cipher, so
						// the cipher receives data in large blocks. CTR is a stream mode, so the
						// ciphertext has the same length as the plaintext.
						fos = new CipherOutputStream(fos, c);
					}
				} catch (Exception e) {
					// bufout does not exist yet when setup fails, so the finally block cannot
					// close this stream; it is closed here instead.
					if (fos != null) {
						try {
							fos.close();
						} catch (IOException e2) {
						}
					}
					throw new IOException(e.getMessage(), e);
				}
			}
			bufout = new BufferedOutputStream(fos, DEFAULT_BUFFER_SIZE);
			byte buffer[] = new byte[DEFAULT_BUFFER_SIZE];
			int n;
			long numBytes = 0;
			// numBytes counts source bytes however the reads are chunked, so a 40,000-byte file
			// returns 40,000. The listener must be non-null because every chunk is reported to it.
			while ((n = bufin.read(buffer)) != -1) {
				bufout.write(buffer, 0, n);
				numBytes += n;
				listener.fireProgressBytes(n);
			}
			// The explicit flush makes a write error surface here as an exception, because errors
			// from the closes in the finally block are ignored.
			bufout.flush();
			return numBytes;
		} finally {
			if (bufin != null) {
				try {
					bufin.close();
				} catch (IOException ex) {
				}
			}
			if (bufout != null) {
				try {
					bufout.close();
				} catch (IOException ex) {
				}
			}
		}
	}

	public static void decryptDir(BaseFile dir, BaseFile destination,
			EncryptionInfo eki, EncryptedFolderProgressListener listener)
			throws FileSystemException, IOException {

		BaseFile[] theFiles = dir.listFiles();
		if (theFiles == null)
			return;

		for (BaseFile entry : theFiles) {
			if (entry.isFile()) {
				BaseFile destFile = destination.resolve(entry.getName());
				decryptFile(entry, destFile, eki, listener);
				destFile.setLastModified(entry.getLastModifiedMillis());
			} else {
				BaseFile destinationFolder = destination
						.resolve(entry.getName());
				if (!destinationFolder.mkdirs()) {
					String message = MessageFormat
							.format(getBundleString("error.failedToCreateDir"),
							destinationFolder);
					throw new IOException(message);
				}
				decryptDir(entry, destinationFolder, eki, listener);
				destinationFolder.setLastModified(entry.getLastModifiedMillis());
			}
		}
	}

	public static long decryptFile(BaseFile srcFile, BaseFile destFile,
			EncryptionInfo eki, EncryptedFolderProgressListener listener)
			throws IOException {
		BufferedInputStream bufin = null;
		BufferedOutputStream bufout = null;
		try {
			// Decryption wraps the input side instead, so the loop reads plaintext and numBytes
			// counts decrypted bytes.
			InputStream fis = srcFile.getInputStream();
			if (eki != null) {
				try {
					byte[] key = eki.getKey();
					byte[] iv = eki.getIv();
					if (key != null) {
						Cipher c = CryptoUtilities.getAES256CTRCipher(key, iv,
								Cipher.DECRYPT_MODE);
						fis = new CipherInputStream(fis, c);
					}
				} catch (Exception e) {
					// bufin is not created until after this block, so the raw input stream is
					// closed here before the error is rethrown.
					if (fis != null) {
						try {
							fis.close();
						} catch (IOException e2) {
						}
					}
					throw new IOException(e.getMessage(), e);
				}
			}
			bufin = new BufferedInputStream(fis, DEFAULT_BUFFER_SIZE);
			bufout = new BufferedOutputStream(destFile.getOutputStream(),
					DEFAULT_BUFFER_SIZE);
			byte buffer[] = new byte[DEFAULT_BUFFER_SIZE];
			int n;
			long numBytes = 0;
			while ((n = bufin.read(buffer)) != -1) {
				bufout.write(buffer, 0, n);
				numBytes += n;
				listener.fireProgressBytes(n);
			}
			bufout.flush();
			return numBytes;
		} finally {
			if (bufin != null) {
				try {
					bufin.close();
				} catch (IOException ex) {
				}
			}
			if (bufout != null) {
				try {
					bufout.close();
				} catch (IOException ex) {
				}
			}
		}
	}

	/**
	 * A FileSystemException from the walk is rethrown as an IOException. The file count is cast to
	 * int when it is stored.
	 */
	public static FolderProperties getFolderProperties(BaseFile folder)
			throws IOException {
		FolderProperties fp = new FolderProperties();
		long[] rets = null;
		try {
			rets = calculateFolderStats(folder);
		} catch (FileSystemException e) {
			throw new IOException(e.getMessage(), e);
		}
		fp.setNumFiles((int) rets[0]);
		fp.setNumBytes(rets[1]);
		return fp;
	}

	/**
	 * Returns {file count, total bytes}, recursing into every entry that is not a file. For
	 * example, a 10-byte file next to a subfolder holding two 5-byte files gives {3, 20}. A null
	 * listing contributes {0, 0}.
	 */
	private static long[] calculateFolderStats(BaseFile folder)
			throws FileSystemException {
		long numFiles = 0;
		long sizeFile = 0;
		long[] theRets = null;
		BaseFile[] theFiles = folder.listFiles();
		if (theFiles != null) {
			for (BaseFile theFile : theFiles) {
				if (theFile.isFile()) {
					numFiles++;
					sizeFile += theFile.length();
				} else {
					theRets = calculateFolderStats(theFile);
					numFiles += theRets[0];
					sizeFile += theRets[1];
				}
			}
		}
		return new long[] { numFiles, sizeFile };
	}

	/**
	 * For the two network types, the resource URL is used with one trailing '/' removed. Local
	 * files use their canonical path. Any other type throws a FileSystemException naming the
	 * class.
	 */
	public static String canonicalizedPath(BaseFile folder)
			throws FileSystemException {
		String ret = null;
		if (folder instanceof SMBNetworkFile) {
			ret = ((SMBNetworkFile) folder).getResourceUrl();
			if (ret.endsWith("/"))
				ret = ret.substring(0, ret.length() - 1);
		} else if (folder instanceof JNQNetworkFile) {
			ret = ((JNQNetworkFile) folder).getResourceUrl();
			if (ret.endsWith("/"))
				ret = ret.substring(0, ret.length() - 1);
		} else if (folder instanceof LocalFile) {
			ret = folder.getCanonicalPath();
		} else {

			String theMsg = MessageFormat.format(
					getBundleString("error.unknownFileType"), folder.getClass()
							.getSimpleName());
			throw new FileSystemException(theMsg);
		}
		return ret;
	}

	/**
	 * The bundle is looked up on every call, using the locale from the current system settings at
	 * that moment.
	 */
	private static String getBundleString(String key) {
		return ResourceBundle
				.getBundle(
						"com.evtenia.ga.core.encfolders.EncryptedFolders",
						DPASettings.getCurrentSettings().getSystemLogLocale())
				.getString(key);
	}
}

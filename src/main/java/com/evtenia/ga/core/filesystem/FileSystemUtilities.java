/*
 * Turns path strings into file objects for local disk, SMB shares (through jcifs, JNQ or a native
 * client), Amazon S3, Azure blob, WebDAV, FTP, FTPS, SFTP and agents, and copies, moves, renames
 * and deletes them. A path string is first canonicalized and then parsed as a ResourceURL, and its
 * resource type picks a resolver. The resolver looks up the stored resource definition through
 * ResourceAPI with a system session and the caller's permitted domain ids, builds the matching
 * client, and sets the new file's base dir to its parent. Moves try a direct rename when both ends
 * are the same kind of backend on the same server with matching encryption, and otherwise copy
 * through streams that carry each side's encryption info and then delete the source. All members
 * are static, and the encryption info comes from the shared EncryptedFolderCache.
 */
package com.evtenia.ga.core.filesystem;

import com.amazonaws.services.s3.AmazonS3Client;
import com.github.sardine.Sardine;
import com.evtenia.commons.StringUtilities;
import com.evtenia.commons.crypto.CryptoException;
import com.evtenia.commons.crypto.CryptoUtilities;
import com.evtenia.commons.crypto.EncryptionInfo;
import com.evtenia.commons.crypto.EncryptionTool;
import com.evtenia.commons.file.AutoRenameChar;
import com.evtenia.commons.file.BaseFile;
import com.evtenia.commons.file.BaseFileWrapper;
import com.evtenia.commons.file.FileSystemException;
import com.evtenia.commons.file.FileUtilities;
import com.evtenia.commons.file.InputStreamOptions;
import com.evtenia.commons.file.OutputStreamOptions;
import com.evtenia.commons.io.IOUtils;
import com.evtenia.commons.security.DefaultPrincipal;
import com.evtenia.dpa.dao.DAOException;
import com.evtenia.dpa.filesystem.AmazonS3File;
import com.evtenia.dpa.filesystem.AzureFile;
import com.evtenia.dpa.filesystem.JNQNetworkFile;
import com.evtenia.dpa.filesystem.LocalFile;
import com.evtenia.dpa.filesystem.NativeNetworkFile;
import com.evtenia.dpa.filesystem.NetworkShareClientType;
import com.evtenia.dpa.filesystem.SMBNetworkFile;
import com.evtenia.dpa.filesystem.WebDAVFile;
import com.evtenia.dpa.services.SystemSession;
import com.evtenia.dpa.util.SystemInfo;
import com.evtenia.ga.core.domain.DomainAPI;
import com.evtenia.ga.core.encfolders.EncryptedFolderCache;
import com.evtenia.ga.core.resource.ResourceAPI;
import com.evtenia.ga.data.db.resource.ResourceVO;
import com.evtenia.ga.projects.resources.AbstractFTPResource;
import com.evtenia.ga.projects.resources.AmazonS3Resource;
import com.evtenia.ga.projects.resources.AzureResource;
import com.evtenia.ga.projects.resources.ResourceClientUtilities;
import com.evtenia.ga.projects.resources.ResourceURL;
import com.evtenia.ga.projects.resources.SMBResource;
import com.evtenia.ga.projects.resources.SSHResource;
import com.evtenia.ga.projects.resources.WebDAVResource;
import com.evtenia.ga.projects.tasks.ftp.FTPInterface;
import com.evtenia.ga.projects.tasks.ftp.FTPUtilities;
import com.microsoft.azure.storage.blob.CloudBlobContainer;
import com.visuality.nq.auth.PasswordCredentials;
import com.visuality.nq.client.Mount;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.MalformedURLException;
import java.net.URL;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.KeyManagementException;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.cert.CertificateException;
import java.util.StringTokenizer;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.crypto.Cipher;
import javax.crypto.CipherInputStream;
import javax.crypto.CipherOutputStream;
import javax.crypto.NoSuchPaddingException;

import jcifs.smb.NtlmPasswordAuthentication;
import jcifs.smb.SmbFile;
import jcifs.smb.linomaext.SmbRetryAdapter;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Holder of static methods only; nothing has to be created or initialised before calling them.
 */
public class FileSystemUtilities {

	// ==============================================================================================================================
	//
	// Constants.
	//
	private static Logger LOGGER = LoggerFactory.getLogger(FileSystemUtilities.class);

	// ==============================================================================================================================
	//
	// Public static methods.
	//
	public static SmbFile getSMBFile(com.evtenia.ga.projects.resources.SMBResource smbResource, String destFile, DefaultPrincipal providedCredentials)
			throws FileSystemException {
		String server = smbResource.getHost();
		String logged = smbResource.getUseLoggedInUserCredentials();
		String user = smbResource.getUser();
		String pwd = smbResource.getPassword();
		String domain = smbResource.getDomain();
		String share = smbResource.getShareName();
		String pwdIsEncrypted = smbResource.getPasswordIsEncrypted();

		// An empty or missing flag counts as false, so only an explicit true value demands the
		// caller's credentials.
		boolean isLogged = false;
		if (!StringUtilities.isEmpty(logged)) {
			isLogged = StringUtilities.parseBoolean(logged);
		}
		// Fails before building anything, because the logged-in-user mode has no fallback to the
		// stored account.
		if (isLogged && providedCredentials == null) {
			throw new FileSystemException("The SMB Resource requires the logged in user's credentials and the user is not available.");
		}
		NtlmPasswordAuthentication ntlPwd = null;
		if (isLogged) {
			user = providedCredentials.getName();
			pwd = providedCredentials.getPassword();
			// The caller's password is used exactly as given, so the encrypted flag is cleared to
			// keep it from being decrypted.
			pwdIsEncrypted = "false";

			ntlPwd = new NtlmPasswordAuthentication(domain, user, pwd);
		} else if (user != null) {
			// A null encrypted flag means the stored password is used as plain text.
			if (pwdIsEncrypted != null && StringUtilities.parseBoolean(pwdIsEncrypted)) {
				try {
					pwd = EncryptionTool.decryptPassword(pwd);
				} catch (CryptoException e) {
					throw new FileSystemException(e.getMessage(), e);
				}
			}
			ntlPwd = new NtlmPasswordAuthentication(domain, user, pwd);
		}

		String url = "smb://" + server;

		if (!StringUtilities.isEmpty(share)) {
			// A leading slash on the share name is dropped, so the URL gets exactly one slash
			// between the host and the share.
			if (share.startsWith("/")) {
				share = share.substring(1);
			}

			url += "/" + share;

			// The share segment always ends in a slash, so destFile can be appended straight after
			// it.
			if (!share.endsWith("/")) {
				url += "/";
			}
		}

		if (!StringUtilities.isEmpty(destFile)) {
			// A non-empty destFile always gets a trailing slash, so the finished URL ends in one.
			if (!destFile.endsWith("/")) {
				destFile += "/";
			}
		}

		url += destFile;
		try {
			return new SmbFile(url, ntlPwd);
		} catch (MalformedURLException e) {
			throw new FileSystemException(e.getMessage(), e);
		}
	}

	/**
	 * Delegates to ResourceClientUtilities.getWebDAVClient with the same resource, and every
	 * checked exception comes from that call.
	 */
	public static Sardine getWebDAVClient(com.evtenia.ga.projects.resources.WebDAVResource resource)
			throws CryptoException, NoSuchAlgorithmException, KeyManagementException, KeyStoreException, IOException, FileSystemException,
			CertificateException {
		return ResourceClientUtilities.getWebDAVClient(resource);
	}

	/**
	 * Wraps input in an AES-256 CTR decrypting stream when encryptionInfo carries a key, and
	 * returns input unchanged when the key is null. encryptionInfo itself must not be null,
	 * because its key and IV are read unconditionally.
	 */
	public static InputStream getCryptoStream(InputStream input, EncryptionInfo encryptionInfo) throws CryptoException, InvalidKeyException,
			InvalidAlgorithmParameterException, NoSuchAlgorithmException, NoSuchPaddingException {
		byte[] keyBytes = encryptionInfo.getKey();
		byte[] iv = encryptionInfo.getIv();
		if (keyBytes != null) {
			Cipher cipher = CryptoUtilities.getAES256CTRCipher(keyBytes, iv, Cipher.DECRYPT_MODE);
			input = new CipherInputStream(input, cipher) {
				// available is answered by the underlying stream. CTR is a stream mode, so
				// ciphertext and plaintext have the same length and the raw count remains a usable
				// estimate.
				@Override
				public int available() throws IOException {
					return in.available();
				}

				// Every skip request fails with IOException, so a caller that needs to move
				// forward must read and discard the bytes instead.
				@Override
				public long skip(long n) throws IOException {
					throw new IOException("Skipping bytes is not allowed on an encrypted stream.");
				}
			};
		}
		return input;
	}

	/**
	 * The encrypting counterpart wraps output in an AES-256 CTR CipherOutputStream when a key is
	 * present, and otherwise returns output as it is. Closing the wrapper runs the cipher's final
	 * step and also closes output; copyFile does this in its finally block.
	 */
	public static OutputStream getCryptoStream(OutputStream output, EncryptionInfo encryptionInfo) throws InvalidKeyException,
			InvalidAlgorithmParameterException, NoSuchAlgorithmException, NoSuchPaddingException, CryptoException {
		byte[] keyBytes = encryptionInfo.getKey();
		byte[] iv = encryptionInfo.getIv();
		if (keyBytes != null) {
			javax.crypto.Cipher cipher = CryptoUtilities.getAES256CTRCipher(keyBytes, iv, Cipher.ENCRYPT_MODE);
			output = new CipherOutputStream(output, cipher);
		}
		return output;
	}

	/**
	 * Adds a trailing '/' only when it is missing: "a/b" becomes "a/b/", and "a/b/" comes back
	 * unchanged. path must be non-empty, because its last character is read directly.
	 */
	public static String appendSlash(String path) {
		if (path.charAt(path.length() - 1) != '/') {
			return path + '/';
		}
		return path;
	}

	/**
	 * Does the same at the front, so "a" becomes "/a". path must be non-empty.
	 */
	public static String prependSlash(String path) {
		if (path.charAt(0) != '/') {
			return '/' + path;
		}
		return path;
	}

	/**
	 * Uses '/' as the target separator.
	 */
	public static String normalizeSeparateChar(String path) {
		return normalizeSeparateChar(path, '/');
	}

	/**
	 * Replaces every '/' and every backslash with separateChar, so mixed separators collapse to
	 * one kind. Example: "a\b/c" with '/' becomes "a/b/c". Nothing else in the path changes.
	 */
	public static String normalizeSeparateChar(String path, char separateChar) {
		final char[] otherSeparates = new char[] { '/', '\\' };

		for (char otherSeparate : otherSeparates)
			path = path.replace(otherSeparate, separateChar);

		return path;
	}

	/**
	 * Moves src to dest and reports success as a boolean, logging errors instead of throwing them.
	 * An existing dest, a failed existence check or a SecureMailProjectFile dest each return false
	 * before any work is done. Otherwise the source's backend picks a helper, which tries a direct
	 * rename and falls back to copy-then-delete. A source of none of the listed kinds returns
	 * false.
	 */
	public static boolean rename(BaseFile src, BaseFile dest, boolean sourceIsEncrypted) {
		boolean result = false;
		try {
			if (dest.exists())
				return false;
		} catch (FileSystemException e) {
			LOGGER.error(e.getMessage(), e);
			return false;
		}
		// No clue what to do with secure mail files so don't allow directly
		// copy into or out of them.
		if (dest instanceof SecureMailProjectFile) {
			return false;
		}

		// Native network files take the same route as local ones.
		if (src.isLocalFile() || src.isNativeNetworkFile()) {
			return renameFromLocalFile(src, dest, sourceIsEncrypted);
		} else if (src.isSMBNetworkFile()) {
			return renameFromSMBNetworkFile(src, dest, sourceIsEncrypted);
		} else if (src.isJnqNetworkFile()) {
			return renameFromJnqNetworkFile(src, dest, sourceIsEncrypted);
		} else if (src.isAmazonS3File()) {
			return renameFromAmazonS3File(src, dest, sourceIsEncrypted);
		} else if (src.isWebDAVFile()) {
			return renameFromWebDAVFile(src, dest, sourceIsEncrypted);
		} else if (src.isFTPFile() || src.isSFTPFile()) {
			return renameFromFTPFile(src, dest, sourceIsEncrypted);
		} else if (src.isAgentFile()) {
			return renameFromAgentFile(src, dest, sourceIsEncrypted);
		} else if (src.isAzureFile()) {
			return renameFromAzureFile(src, dest, sourceIsEncrypted);
		}
		return result;
	}

	/**
	 * Renames directly only when dest is also a LocalFile and the two encryption infos are both
	 * null or equal, because then the stored bytes stay readable at the new location. Any other
	 * case copies with source deletion. With sourceIsEncrypted false both infos stay null, so
	 * every local-to-local move is a plain rename.
	 */
	private static boolean renameFromLocalFile(BaseFile src, BaseFile dest, boolean sourceIsEncrypted) {
		EncryptionInfo srcEI = null, destEI = null;
		try {
			if (sourceIsEncrypted) {
				srcEI = getEncryptionInfo(src);
				destEI = getEncryptionInfo(dest);
			}
			if (dest instanceof LocalFile) {
				// Moving to destination in the same file system?
				if (srcEI == null && destEI == null) {
					return src.renameTo(dest);
				} else if (srcEI != null && destEI != null && srcEI.equals(destEI)) {
					return src.renameTo(dest);
				}
			}
			// Copies with deleteSourceAfterCopy true, so a true result means the source is gone. A
			// failure partway can leave a partial copy at dest, with the source, or part of a
			// source tree, still in place.
			return copy(src, srcEI, dest, destEI, true);
		} catch (FileSystemException e) {
			LOGGER.error(e.getMessage(), e);
		} catch (IOException e) {
			LOGGER.error(e.getMessage(), e);
		}
		return false;
	}

	/**
	 * Follows the same rule as the local case, but a direct rename also requires dest to be a
	 * JNQNetworkFile whose resource name matches the source's.
	 */
	private static boolean renameFromJnqNetworkFile(BaseFile src, BaseFile dest, boolean sourceIsEncrypted) {
		EncryptionInfo srcEI = null, destEI = null;
		try {
			if (sourceIsEncrypted) {
				srcEI = getEncryptionInfo(src);
				destEI = getEncryptionInfo(dest);
			}
			if (dest instanceof JNQNetworkFile && isSameNetwork(src, dest)) {
				// Moving to destination in the same file system?
				if (srcEI == null && destEI == null) {
					return src.renameTo(dest);
				} else if (srcEI != null && destEI != null && srcEI.equals(destEI)) {
					return src.renameTo(dest);
				}
			}
			return copy(src, srcEI, dest, destEI, true);
		} catch (FileSystemException e) {
			LOGGER.error(e.getMessage(), e);
		} catch (IOException e) {
			LOGGER.error(e.getMessage(), e);
		}
		return false;
	}

	/**
	 * Follows the same rule, with a direct rename requiring an SMBNetworkFile dest on the same SMB
	 * host.
	 */
	private static boolean renameFromSMBNetworkFile(BaseFile src, BaseFile dest, boolean sourceIsEncrypted) {
		EncryptionInfo srcEI = null, destEI = null;
		try {
			if (sourceIsEncrypted) {
				srcEI = getEncryptionInfo(src);
				destEI = getEncryptionInfo(dest);
			}
			if (dest instanceof SMBNetworkFile && isSameNetwork(src, dest)) {
				// Moving to destination in the same file system?
				if (srcEI == null && destEI == null) {
					return src.renameTo(dest);
				} else if (srcEI != null && destEI != null && srcEI.equals(destEI)) {
					return src.renameTo(dest);
				}
			}
			return copy(src, srcEI, dest, destEI, true);
		} catch (FileSystemException e) {
			LOGGER.error(e.getMessage(), e);
		} catch (IOException e) {
			LOGGER.error(e.getMessage(), e);
		}
		return false;
	}

	/**
	 * Here srcEI holds the destination's info and destEI the source's. The copy call passes them
	 * back in swapped order, so the source is still read with its own info and dest is written
	 * with its own. The equality test is symmetric, so the rename path is unaffected. Both swaps
	 * have to change together. A direct rename requires an S3 dest on the same endpoint.
	 */
	private static boolean renameFromAmazonS3File(BaseFile src, BaseFile dest, boolean sourceIsEncrypted) {
		EncryptionInfo srcEI = null, destEI = null;
		try {
			if (sourceIsEncrypted) {
				srcEI = getEncryptionInfo(dest);
				destEI = getEncryptionInfo(src);
			}
			if (dest.isAmazonS3File() && isSameNetwork(src, dest)) {
				// Moving to destination in the same file system?
				if (destEI == null && srcEI == null) {
					return src.renameTo(dest);
				} else if (destEI != null && srcEI != null && destEI.equals(srcEI)) {
					return src.renameTo(dest);
				}
			}
			return copy(src, destEI, dest, srcEI, true);
		} catch (FileSystemException e) {
			LOGGER.error(e.getMessage(), e);
		} catch (IOException e) {
			LOGGER.error(e.getMessage(), e);
		}
		return false;
	}

	/**
	 * Uses the same swapped naming as the S3 helper. A direct rename only checks that dest is an
	 * Azure file; no server comparison is made here.
	 */
	private static boolean renameFromAzureFile(BaseFile src, BaseFile dest, boolean sourceIsEncrypted) {
		EncryptionInfo srcEI = null, destEI = null;
		try {
			if (sourceIsEncrypted) {
				srcEI = getEncryptionInfo(dest);
				destEI = getEncryptionInfo(src);
			}
			if (dest.isAzureFile()) {
				// Moving to destination in the same file system?
				if (destEI == null && srcEI == null) {
					return src.renameTo(dest);
				} else if (destEI != null && srcEI != null && destEI.equals(srcEI)) {
					return src.renameTo(dest);
				}
			}
			return copy(src, destEI, dest, srcEI, true);
		} catch (FileSystemException e) {
			LOGGER.error(e.getMessage(), e);
		} catch (IOException e) {
			LOGGER.error(e.getMessage(), e);
		}
		return false;
	}

	/**
	 * A direct rename requires dest to be an agent file with the same agent id.
	 */
	private static boolean renameFromAgentFile(BaseFile src, BaseFile dest, boolean sourceIsEncrypted) {
		EncryptionInfo srcEI = null, destEI = null;
		try {
			if (sourceIsEncrypted) {
				srcEI = getEncryptionInfo(src);
				destEI = getEncryptionInfo(dest);
			}
			if (dest.isAgentFile() && isSameNetwork(src, dest)) {
				// Moving to destination in the same file system?
				if (srcEI == null && destEI == null) {
					return src.renameTo(dest);
				} else if (srcEI != null && destEI != null && srcEI.equals(destEI)) {
					return src.renameTo(dest);
				}
			}
			return copy(src, srcEI, dest, destEI, true);
		} catch (FileSystemException e) {
			LOGGER.error(e.getMessage(), e);
		} catch (IOException e) {
			LOGGER.error(e.getMessage(), e);
		}
		return false;
	}

	/**
	 * A direct rename requires a WebDAV dest on the same host and port.
	 */
	private static boolean renameFromWebDAVFile(BaseFile src, BaseFile dest, boolean sourceIsEncrypted) {
		EncryptionInfo srcEI = null, destEI = null;
		try {
			if (sourceIsEncrypted) {
				srcEI = getEncryptionInfo(src);
				destEI = getEncryptionInfo(dest);
			}
			if (dest.isWebDAVFile() && isSameNetwork(src, dest)) {
				// Moving to destination in the same file system?
				if (srcEI == null && destEI == null) {
					return src.renameTo(dest);
				} else if (srcEI != null && destEI != null && srcEI.equals(destEI)) {
					return src.renameTo(dest);
				}
			}
			return copy(src, srcEI, dest, destEI, true);
		} catch (FileSystemException e) {
			LOGGER.error(e.getMessage(), e);
		} catch (IOException e) {
			LOGGER.error(e.getMessage(), e);
		}
		return false;
	}

	/**
	 * A direct rename requires an FTP-type dest with matching host, port, resource type and user.
	 * An FTP source with an SFTP dest never matches in isSameNetwork, so that pair is always
	 * copied.
	 */
	private static boolean renameFromFTPFile(BaseFile src, BaseFile dest, boolean sourceIsEncrypted) {
		EncryptionInfo srcEI = null, destEI = null;
		try {
			if (sourceIsEncrypted) {
				srcEI = getEncryptionInfo(src);
				destEI = getEncryptionInfo(dest);
			}
			if (dest instanceof AbstractFTPFile && isSameNetwork(src, dest)) {
				// Moving to destination in the same file system?
				if (srcEI == null && destEI == null) {
					return src.renameTo(dest);
				} else if (srcEI != null && destEI != null && srcEI.equals(destEI)) {
					return src.renameTo(dest);
				}
			}
			return copy(src, srcEI, dest, destEI, true);
		} catch (FileSystemException | IOException e) {
			LOGGER.error(e.getMessage(), e);
		}
		return false;
	}

	/**
	 * Public copy that either keeps or removes the source. With useDecryptionInfo, both encryption
	 * infos are looked up first, and a lookup failure is thrown to the caller. Failures during the
	 * copy itself are logged and return false. A source for which isFile is true goes to copyFile,
	 * and anything else is treated as a directory.
	 */
	public static boolean copy(BaseFile src, BaseFile dest, boolean useDecryptionInfo, boolean deleteSourceAfterCopy)
			throws IOException, FileSystemException {
		EncryptionInfo srcEI = null;
		EncryptionInfo destEI = null;
		if (useDecryptionInfo) {
			srcEI = getEncryptionInfo(src);
			destEI = getEncryptionInfo(dest);
		}
		try {
			if (src.isFile()) {
				copyFile(src, srcEI, dest, destEI, deleteSourceAfterCopy);
				return true;
			}
			copyDirectory(src, srcEI, dest, destEI, deleteSourceAfterCopy);
			return true;
		} catch (FileSystemException e) {
			LOGGER.error(e.getMessage(), e);
		} catch (IOException e) {
			LOGGER.error(e.getMessage(), e);
		}
		return false;
	}

	/**
	 * A SecureFormProjectFile carries its own encryption info. Every other file is looked up in
	 * the shared EncryptedFolderCache singleton.
	 */
	private static EncryptionInfo getEncryptionInfo(BaseFile file) throws FileSystemException {
		if (file instanceof SecureFormProjectFile) {
			return ((SecureFormProjectFile) file).getEncryptionInfo();
		}
		return EncryptedFolderCache.getInstance().getEncryptionInfo(file);
	}

	/**
	 * Private twin of the public copy for callers that already hold both encryption infos; it logs
	 * failures and returns false.
	 */
	private static boolean copy(BaseFile src, EncryptionInfo srcEi, BaseFile dest, EncryptionInfo destEI, boolean deleteSourceAfterCopy)
			throws IOException {
		try {
			if (src.isFile()) {
				copyFile(src, srcEi, dest, destEI, deleteSourceAfterCopy);
				return true;
			}
			copyDirectory(src, srcEi, dest, destEI, deleteSourceAfterCopy);
			return true;
		} catch (FileSystemException f) {
			LOGGER.error(f.getMessage(), f);
		} catch (IOException io) {
			LOGGER.error(io.getMessage(), io);
		}
		return false;
	}

	/**
	 * Copies a tree recursively. It creates dest when absent, then copies each child file or
	 * recurses into each subdirectory under the same name. The same pair of encryption infos is
	 * used at every depth.
	 */
	private static void copyDirectory(BaseFile src, EncryptionInfo srcEI, BaseFile dest, EncryptionInfo destEI, boolean deleteSourceAfterCopy)
			throws FileSystemException, IOException {
		if (!dest.exists()) {
			dest.mkdirs();
		}
		BaseFile srcFiles[] = src.listFiles();
		for (BaseFile srcFile : srcFiles) {
			BaseFile destFile = dest.resolve(srcFile.getName());
			if (srcFile.isFile()) {
				copyFile(srcFile, srcEI, destFile, destEI, deleteSourceAfterCopy);
			} else {
				copyDirectory(srcFile, srcEI, destFile, destEI, deleteSourceAfterCopy);
			}
		}

		// In move mode the source directory is deleted only after all of its children have been
		// handled. Failing to delete it raises an IOException, which the callers in this class log
		// and turn into false.
		if (deleteSourceAfterCopy && !src.delete()) {
			throw new IOException("Failed to remove the source '" + src.getPath() + "' that was copied to '" + dest.getPath() + "'");
		}
	}

	/**
	 * Copies one file through streams, handing srcEI to the source stream and destEI to the
	 * destination stream through the two option objects. This lets a move between folders with
	 * different encryption infos rewrite the bytes with the destination's info.
	 */
	private static void copyFile(BaseFile src, EncryptionInfo srcEI, BaseFile dest, EncryptionInfo destEI, boolean deleteSourceAfterCopy)
			throws FileSystemException, IOException {
		InputStreamOptions requestOptions = new InputStreamOptions();
		requestOptions.setEncryptionInfo(srcEI);

		OutputStreamOptions uploadOptions = new OutputStreamOptions();
		uploadOptions.setEncryptionInfo(destEI);

		InputStream input = null;
		OutputStream output = null;

		try {
			input = src.getInputStream(requestOptions);
			output = dest.getOutputStream(uploadOptions);
			FileUtilities.copy(input, output);
		} finally {
			// Both streams are closed even on failure, input first. Close errors are swallowed, so
			// a failure while finishing the output stream is not reported here.
			IOUtils.closeQuietly(input);
			IOUtils.closeQuietly(output);
		}
		// The source is deleted only after both streams are closed, so the destination is complete
		// before the original goes away.
		if (deleteSourceAfterCopy && !src.delete()) {
			throw new IOException("Failed to remove the source '" + src.getPath() + "' that was copied to '" + dest.getPath() + "'");
		}
	}

	/**
	 * Two WebDAV files share a server when their hosts and ports are equal, and a null port
	 * matches only another null port. Example: ports "443" and null give false. The host
	 * comparison is case-sensitive.
	 */
	public static boolean isSameNetwork(WebDAVFile src, WebDAVFile dest) {
		String server1 = src.getResource().getHost();
		String port1 = src.getResource().getPort();
		String server2 = dest.getResource().getHost();
		String port2 = dest.getResource().getPort();

		if (port1 == null) {
			return server1.equals(server2) && port2 == null;
		}
		return server1.equals(server2) && port1.equals(port2);
	}

	/**
	 * Two S3 files share a server when both endpoints are null or both are equal strings. A null
	 * endpoint against a set one gives false.
	 */
	public static boolean isSameS3Server(AmazonS3File src, AmazonS3File dest) {
		String endPoint1 = src.getResource().getEndpoint();
		String endPoint2 = dest.getResource().getEndpoint();

		if (endPoint1 == null && endPoint2 == null) {
			return true;
		}

		return endPoint1 != null && endPoint1.equals(endPoint2);
	}

	/**
	 * Agent files match by agent id alone.
	 */
	public static boolean isSameAgent(AgentFile src, AgentFile dest) {
		return src.getAgentId() == dest.getAgentId();
	}

	/**
	 * FTP-type files share a server only if host, port, resource type and user all match, with a
	 * null port matching only null. Because the user is compared, two logins to the same server
	 * count as different, so moves between them are copied.
	 */
	public static boolean isSameNetwork(AbstractFTPFile src, AbstractFTPFile dest) {
		String server1 = src.getResource().getHost();
		String port1 = src.getResource().getPort();
		String protocol1 = src.getResource().getResourceType();
		String login1 = src.getResource().getUser();

		String server2 = dest.getResource().getHost();
		String port2 = dest.getResource().getPort();
		String protocol2 = dest.getResource().getResourceType();
		String login2 = dest.getResource().getUser();

		if (port1 == null) {
			return server1.equals(server2) && port2 == null && protocol1.equals(protocol2) && login1.equals(login2);
		}
		return server1.equals(server2) && port1.equals(port2) && protocol1.equals(protocol2) && login1.equals(login2);
	}

	/**
	 * JNQ files match by resource name, ignoring case.
	 */
	public static boolean isSameNetwork(JNQNetworkFile src, JNQNetworkFile dest) {
		return src.getResourceName().equalsIgnoreCase(dest.getResourceName());
	}

	/**
	 * Compares the hosts taken from the wrapped SmbFile URLs, case-sensitively. A source without a
	 * URL gives false.
	 */
	public static boolean isSameNetwork(SMBNetworkFile src, SMBNetworkFile dest) {
		String smbServer1 = getSmbHost(src);
		String smbServer2 = null;
		if (smbServer1 != null) {
			smbServer2 = getSmbHost(dest);
			return smbServer1.equals(smbServer2);
		}
		return false;
	}

	/**
	 * Generic dispatcher that unwraps one BaseFileWrapper layer on each side and then compares
	 * only when both sides are the same kind, using the typed overloads. Mixed kinds, FTP against
	 * SFTP, and kinds with no branch here, such as local or Azure files, all give false.
	 */
	public static boolean isSameNetwork(BaseFile src, BaseFile dest) {
		if (src instanceof BaseFileWrapper) {
			src = ((BaseFileWrapper) src).getWrappedFile();
		}

		if (dest instanceof BaseFileWrapper) {
			dest = ((BaseFileWrapper) dest).getWrappedFile();
		}

		if (src.isSMBNetworkFile() && dest.isSMBNetworkFile()) {
			return isSameNetwork((SMBNetworkFile) src, (SMBNetworkFile) dest);
		} else if (src.isJnqNetworkFile() && dest.isJnqNetworkFile()) {
			return isSameNetwork((JNQNetworkFile) src, (JNQNetworkFile) dest);
		} else if (src.isAmazonS3File() && dest.isAmazonS3File()) {
			return isSameS3Server((AmazonS3File) src, (AmazonS3File) dest);
		} else if (src.isWebDAVFile() && dest.isWebDAVFile()) {
			return isSameNetwork((WebDAVFile) src, (WebDAVFile) dest);
		} else if ((src.isFTPFile() && dest.isFTPFile()) || (src.isSFTPFile() && dest.isSFTPFile())) {
			return isSameNetwork((AbstractFTPFile) src, (AbstractFTPFile) dest);
		} else if (src.isAgentFile() && dest.isAgentFile()) {
			return isSameAgent((AgentFile) src, (AgentFile) dest);
		}
		return false;
	}

	/**
	 * Returns the host of the jcifs URL, or null when the wrapped file has no URL.
	 */
	private static String getSmbHost(SMBNetworkFile src) {
		SmbFile wrappedFile = src.getWrappedFile();
		URL url = wrappedFile.getURL();
		if (url == null) {
			return null;
		}
		return url.getHost();
	}

	/**
	 * Uses the default delimiter supplied by AutoRenameChar.
	 */
	public static BaseFile autoRename(BaseFile file) throws FileSystemException {
		return autoRename(file, AutoRenameChar.getDelimiter());
	}

	/**
	 * Finds the first free name by adding or raising a numeric counter before the extension.
	 * Example with delim "_": "report_3.txt" splits into base "report" and counter 3. The original
	 * exists, so "report_3.txt" is built again and found taken, and "report_4.txt" is returned if
	 * it is free. For "report.txt" the counter starts at 2, giving "report_2.txt". A file that
	 * does not exist is returned unchanged.
	 */
	public static BaseFile autoRename(BaseFile file, String separatorChar) throws FileSystemException {
		final String delim = separatorChar;
		String name = file.getName();
		BaseFile parent = file.getParentFile();
		String suffix = null, base = null;
		// The extension starts at the last dot, so "a.tar.gz" has suffix ".gz" and base "a.tar".
		int ndx = name.lastIndexOf(".");
		if (ndx > -1) {
			suffix = name.substring(ndx);
			base = name.substring(0, ndx);
		} else {
			suffix = "";
			base = name;
		}
		Matcher m = Pattern.compile("(.*)" + delim + "(\\d+)").matcher(base);

		int i = 2;
		// Only a base that ends in delim followed by digits is split. Any other base is kept
		// whole, and numbering starts at 2.
		if (m.matches() && m.groupCount() == 2) {
			try {
				i = Integer.parseInt(m.group(2));
				base = m.group(1);
			} catch (NumberFormatException e) {
				// too long for a counter: keep the whole name and start at 2
			}
		}
		while (file.exists()) {
			String fileName;
			// A name with no dot, or whose only dot is its first character such as ".profile",
			// gets the counter after the whole name, for example ".profile_2".
			if (ndx > 0) {
				fileName = base + delim + i++ + suffix;
			} else {
				fileName = name + delim + i++;
			}
			file = parent.resolve(fileName);
		}
		return file;
	}

	/**
	 * Looks up the stored SMB resource named in an smb or share resource path, using a system
	 * session and the permitted domain ids. Any other type throws "Invalid resource type". An
	 * unparseable path throws "Invalid resource path" without the parse cause. Lookup failures are
	 * wrapped together with their cause.
	 */
	public static com.evtenia.ga.projects.resources.SMBResource getResourceFromPath(String path, int[] permittedDomainIds)
			throws FileSystemException {
		try {
			ResourceURL host = new ResourceURL(path);
			String name = host.getResourceName();
			String type = host.getResourceType();
			if (type.equals("smb") || type.equals("share")) {
				try {
					SystemSession session = new SystemSession();
					ResourceVO vo = ResourceAPI.getDetails(session, type, name, permittedDomainIds);
					return (com.evtenia.ga.projects.resources.SMBResource) vo.getResourceObject();
				} catch (Exception e) {
					throw new FileSystemException(e.getMessage(), e);
				}
			} else {
				throw new FileSystemException("Invalid resource type: " + type);
			}
		} catch (MalformedURLException e1) {
			throw new FileSystemException("Invalid resource path: " + path);
		}
	}

	/**
	 * A path counts as a resource path exactly when ResourceURL accepts it; no lookup is done.
	 */
	public static boolean isResourcePath(String path) {
		try {
			new ResourceURL(path);
			return true;
		} catch (MalformedURLException e1) {
			return false;
		}
	}

	/**
	 * True only for an smb or share path whose stored resource uses the NATIVE client type. The
	 * lookup always uses type "smb" and domain id -1, whatever the path says. An unparseable path
	 * gives false, while a DAOException from the lookup reaches the caller.
	 */
	public static boolean isNativeResourcePath(String path) throws DAOException {
		try {
			ResourceURL host = new ResourceURL(path);
			if (host.getResourceType().equals("smb") || host.getResourceType().equals("share")) {
				ResourceVO resourceVO = ResourceAPI.getDetails(new SystemSession(), "smb", host.getResourceName(), -1);
				SMBResource smb = (SMBResource) resourceVO.getResourceObject();
				NetworkShareClientType type = NetworkShareClientType.parse(smb.getClientType());
				if (type == NetworkShareClientType.NATIVE) {
					return true;
				}
			}
		} catch (MalformedURLException e) {
		}
		return false;
	}

	/**
	 * A syntax-only check: it parses the path and accepts resource type "smb" or "share" without
	 * any lookup. An unparseable path gives false.
	 */
	public static boolean isNetworkSharesPath(String path) {
		try {
			ResourceURL host = new ResourceURL(path);
			String scheme = host.getResourceType();
			if (scheme.equals("smb") || scheme.equals("share")) {
				return true;
			}
			return false;
		} catch (MalformedURLException e) {
			return false;
		}
	}

	/**
	 * A syntax-only check for resource type "s3"; an unparseable path gives false.
	 */
	public static boolean isAmazonS3Path(String path) {
		try {
			ResourceURL host = new ResourceURL(path);
			String scheme = host.getResourceType();
			if (scheme.equals("s3")) {
				return true;
			}
			return false;
		} catch (MalformedURLException e) {
			return false;
		}
	}

	/**
	 * A syntax-only check for resource type "azureblob"; an unparseable path gives false.
	 */
	public static boolean isAzurePath(String path) {
		try {
			ResourceURL host = new ResourceURL(path);
			String scheme = host.getResourceType();
			if (scheme.equals("azureblob")) {
				return true;
			}
			return false;
		} catch (MalformedURLException e) {
			return false;
		}
	}

	/**
	 * A syntax-only check for resource type "webdav"; an unparseable path gives false.
	 */
	public static boolean isWebDAVPath(String path) {
		try {
			ResourceURL host = new ResourceURL(path);
			String scheme = host.getResourceType();
			if (scheme.equals("webdav")) {
				return true;
			}
			return false;
		} catch (MalformedURLException e) {
			return false;
		}
	}

	/**
	 * Agent paths are recognised by a case-sensitive prefix test alone, without parsing.
	 */
	public static boolean isAgentPath(String path) {
		return path.startsWith("agent://");
	}

	/**
	 * Deletes a file, or a whole tree depth first, and returns how many plain files were removed,
	 * not counting directories. Example: a folder holding two files and a subfolder with one file
	 * returns 3. A missing file returns 0. With ignoreErrors, failed deletes are skipped and not
	 * counted. Without it, the first failure throws, and earlier deletions remain done.
	 */
	public static int delete(BaseFile file, boolean ignoreErrors) throws FileSystemException {
		int deleteCount = 0;

		if (!file.exists()) {
			return 0;
		}

		if (file.isFile()) {
			if (file.delete()) {
				deleteCount++;
			} else if (!ignoreErrors) {
				throw new FileSystemException("Delete failed: " + file);
			}
		} else if (file.isDirectory()) {
			BaseFile[] files = file.listFiles();
			// When listFiles gives null, the directory itself is left in place and nothing is
			// added for it.
			if (files != null) {
				for (int i = 0; i < files.length; i++) {
					deleteCount += FileSystemUtilities.delete(files[i], ignoreErrors);
				}

				// The directory is removed last, after its contents are gone.
				if (!file.delete()) {
					if (!ignoreErrors) {
						throw new FileSystemException("Delete failed: " + file);
					}
				}
			}
		}
		return deleteCount;
	}

	/**
	 * Returns a file's path relative to its base dir. Example: base "/data/in" and file
	 * "/data/in/sub/a.txt" give "sub/a.txt". Without a base dir, the result is the bare name or
	 * the absolute path, depending on the file-kind test there. A file that is not under its base
	 * dir throws RuntimeException.
	 */
	public static String getRelativePath(BaseFile ftpfile) {
		BaseFile basedir = ftpfile.getBaseDir();
		if (basedir == null) {
			if (ftpfile.isGoDriveFile())
				return ftpfile.getName();
			else
				return ftpfile.getAbsolutePath();
		}

		String basedirpath = basedir.getPath();

		// The trailing separator stops "/data/in" from matching a sibling such as "/data/inbox/x",
		// which a bare prefix test would accept.
		if (!basedirpath.endsWith(ftpfile.getSeparator())) {
			basedirpath += ftpfile.getSeparator();
		}

		String ftpfilepath = ftpfile.getPath();
		if (ftpfilepath.startsWith(basedirpath)) {
			return ftpfilepath.substring(basedirpath.length());
		}

		throw new RuntimeException("file " + ftpfile + " is not a child of " + basedir);
	}

	public static String canonicalize(String original) {
		String pathBit, prefix = "";
		// Plain paths use the platform separator, and every recognised resource scheme switches to
		// '/'.
		char separator = File.separatorChar;
		int slash;

		int start = 0;
		if (original.startsWith("resource:smb://")) {
			separator = '/';
			start = original.indexOf(separator, "resource:smb://".length());
			// For smb and share resources with no slash after the name, the whole string becomes
			// the prefix and the path part is empty, so the input comes back unchanged.
			if (start == -1) {
				start = original.length();
			}
		} else if (original.startsWith("resource:share://")) {
			separator = '/';
			start = original.indexOf(separator, "resource:share://".length());
			if (start == -1) {
				start = original.length();
			}
		} else if (original.startsWith("smb://")) {
			separator = '/';
			start = original.indexOf(separator, "smb://".length());
		} else if (original.startsWith("\\\\")) {
			// For a path starting with two backslashes, the prefix runs to the first platform
			// separator found after them.
			start = original.indexOf(separator, "\\\\".length());
		} else if (original.startsWith("resource:s3://")) {
			separator = '/';
			start = original.indexOf(separator, "resource:s3://".length());
		} else if (original.startsWith("resource:azureblob://")) {
			separator = '/';
			start = original.indexOf(separator, "resource:azureblob://".length());
		} else if (original.startsWith("resource:webdav://")) {
			separator = '/';
			start = original.indexOf(separator, "resource:webdav://".length());
		} else if (original.startsWith("resource:ftp://")) {
			separator = '/';
			start = original.indexOf(separator, "resource:ftp://".length());
		} else if (original.startsWith("resource:ftps://")) {
			separator = '/';
			start = original.indexOf(separator, "resource:ftps://".length());
		} else if (original.startsWith("resource:sftp://")) {
			separator = '/';
			start = original.indexOf(separator, "resource:sftp://".length());
		} else if (original.startsWith("agent://")) {
			return original;
		} else
			start = original.indexOf(separator);

		// A path with no separator at or after the search start becomes all prefix. Example on
		// Windows: "C:\dir\..\f" splits at index 2 into prefix "C:" and path "\dir\..\f", which
		// resolves to "/f" and comes back as "C:\f".
		if (start == -1) {
			start = original.length();
		}
		prefix = original.substring(0, start);
		// Both separator kinds in the path part are turned into '/' before splitting, so either
		// kind is accepted.
		String path = normalizeSeparateChar(original.substring(start));

		// Split the file path
		String slashPath = "";
		// StringTokenizer skips empty tokens, so repeated separators collapse into one.
		StringTokenizer st = new StringTokenizer(path, "/");
		while (st.hasMoreTokens()) {
			pathBit = st.nextToken();
			// Handle "current directory"
			if (pathBit.equals(".")) {
				continue;
			} else

			// Handle "parent directory"
			if (pathBit.equals("..")) {
				// Drop the last segment of the current path, if there is one.
				slash = slashPath.lastIndexOf('/');
				// A ".." at the root has nothing to drop and is ignored, so "/../a" gives "/a".
				if (slash != -1) {
					slashPath = slashPath.substring(0, slash);
				}
			} else {
				// Each kept segment is prefixed with '/', so a non-empty result always starts with
				// a separator and joins cleanly onto the prefix.
				slashPath = slashPath + '/' + pathBit;
			}
		}

		// Converts the separators back to the one chosen for this kind of path.
		return prefix + normalizeSeparateChar(slashPath, separator);
	}

	/**
	 * Reads until len bytes have been placed in b starting at off, or until the stream ends. It
	 * returns len on success, the partial count if the stream ends early, and -1 only when the
	 * stream ends before the first byte. Example: len 10 with reads of 4 and 6 returns 10, and a
	 * read of 4 followed by end of stream returns 4.
	 */
	public static int readFully(InputStream in, byte b[], int off, int len) throws IOException {
		int n = 0;
		for (;;) {
			int count = in.read(b, off + n, len - n);
			if (count < 0) {
				return n == 0 ? -1 : n;
			}
			n += count;
			if (n == len) {
				return n;
			}
		}
	}

	/**
	 * Lower-cases the path on Windows or OS/400 hosts and for smb or share resource paths, so
	 * paths that differ only in case compare equal. Other paths keep their case.
	 */
	public static String handleCase(String path) {
		if (SystemInfo.isWindows() || SystemInfo.isOS400() || path.startsWith("resource:smb://")
				|| path.startsWith("resource:share://")) {
			return path.toLowerCase();
		}
		return path;
	}

	/**
	 * Passes null credentials, so an SMB resource that requires the logged-in user fails with a
	 * FileSystemException.
	 */
	public static BaseFile resolveLocalOrNetworkFile(int domainId, String original) throws FileSystemException {
		return resolveLocalOrNetworkFile(domainId, original, null);
	}

	/**
	 * Passes null credentials, with the same consequence for resources that require the logged-in
	 * user.
	 */
	public static BaseFile resolveLocalOrNetworkFile(int[] permittedDomainIds, String original) throws FileSystemException {
		return resolveLocalOrNetworkFile(permittedDomainIds, original, null);
	}

	/**
	 * Variant of the session- and folder-aware resolver without credentials.
	 */
	public static BaseFile resolveLocalOrNetworkFile(int[] permittedDomainIds, String original, int sessionId, int folderId)
			throws FileSystemException {
		return resolveLocalOrNetworkFile(permittedDomainIds, original, null, sessionId, folderId);
	}

	/**
	 * Wraps the single domain id in an array.
	 */
	public static BaseFile resolveLocalOrNetworkFile(int domainId, String original, DefaultPrincipal credentials) throws FileSystemException {
		return resolveLocalOrNetworkFile(new int[] { domainId }, original, credentials);
	}

	/**
	 * Main resolver: canonicalizes the string, parses it as a ResourceURL and picks a resolver by
	 * type, checking the agent protocol before the type. A string that ResourceURL rejects becomes
	 * a LocalFile built from the original text, not the canonical one. A parseable path of an
	 * unlisted type throws "Invalid resource type".
	 */
	public static BaseFile resolveLocalOrNetworkFile(int[] permittedDomainIds, String original, DefaultPrincipal credentials)
			throws FileSystemException {
		try {
			String normal = canonicalize(original);
			ResourceURL host = new ResourceURL(normal);
			String type = host.getResourceType();
			if (host.getResourceProtocol().equalsIgnoreCase("agent")) {
				return resolveAgentFile(host, permittedDomainIds);
			} else if (type.equals("smb") || type.equals("share")) {
				// Both smb and share paths resolve as network shares, looked up under type "smb".
				return resolveNetworkFile(host, credentials, permittedDomainIds);
			} else if (type.equals("s3")) {
				return resolveAmazonS3File(host, permittedDomainIds);
			} else if (type.equals("webdav")) {
				return resolveWebDAVFile(host, permittedDomainIds);
			} else if (type.equals("sftp")) {
				return resolveSFTPFile(host, permittedDomainIds);
			} else if (type.equals("ftp") || type.equals("ftps")) {
				return resolveFTPFile(host, permittedDomainIds);
			} else if (type.equals("azureblob")) {
				return resolveAzureFile(host, permittedDomainIds);
			} else if (type.equals("jnq")) {
				return resolveJnqFile(host, permittedDomainIds, credentials);
			}
			throw new FileSystemException("Invalid resource type: " + type);
		} catch (MalformedURLException e1) {
			// Not a resource path, so treat it as a local file
			return resolveLocalFile(permittedDomainIds, original);
		}
	}

	/**
	 * Variant that passes a session id and a folder id to the resource lookup. It supports only
	 * the s3, webdav, azureblob and share types, and it has no local or agent fallback, so an
	 * unparseable path is an error here.
	 */
	public static BaseFile resolveLocalOrNetworkFile(int[] permittedDomainIds, String original, DefaultPrincipal credentials, int sessionId,
			int folderId) throws FileSystemException {
		try {
			String normal = canonicalize(original);
			ResourceURL host = new ResourceURL(normal);
			String type = host.getResourceType();

			if (type.equals("s3")) {
				return resolveAmazonS3File(host, permittedDomainIds, sessionId, folderId);
			} else if (type.equals("webdav")) {
				return resolveWebDAVFile(host, permittedDomainIds, sessionId, folderId);
			} else if (type.equals("azureblob")) {
				return resolveAzureFile(host, permittedDomainIds, sessionId, folderId);
			} else if (type.equals("share")) {
				return resolveNetworkFile(host, credentials, permittedDomainIds, sessionId, folderId);
			}
			throw new FileSystemException("Invalid resource type: " + type);
		} catch (MalformedURLException e1) {
			throw new FileSystemException(e1);
		}
	}

	/**
	 * Wraps the single domain id in an array.
	 */
	public static LocalFile resolveLocalFile(int domainId, String path) throws FileSystemException {
		return resolveLocalFile(new int[] { domainId }, path);
	}

	/**
	 * DomainAPI.hasAccess is called before the file object is created, on the file a relative path
	 * names under the home folder. The parent directory becomes the base directory for relative paths.
	 */
	public static LocalFile resolveLocalFile(int[] permittedDomainIds, String path) throws FileSystemException {
		File f = new File(path);
		DomainAPI.hasAccess(permittedDomainIds, GAFileUtilities.resolveFile(path).getAbsolutePath());
		LocalFile localFile = new LocalFile(permittedDomainIds, f);
		// With the parent as base dir, getRelativePath on the result returns just the file name.
		localFile.setBaseDir(localFile.getParentFile());
		return localFile;
	}

	/**
	 * Checks access on the absolute form of the path, which java.io.File resolves against the
	 * process working directory for a relative path, and then returns the plain File.
	 */
	public static File resolveJavaFile(int[] permittedDomainIds, String path) throws FileSystemException {
		File f = new File(path);
		DomainAPI.hasAccess(permittedDomainIds, f.getAbsolutePath());
		return f;
	}

	/**
	 * Wraps the single domain id in an array.
	 */
	public static File resolveJavaFile(int domainId, String path) throws FileSystemException {
		return resolveJavaFile(new int[] { domainId }, path);
	}

	/**
	 * Resolves an smb or share path through the resource stored under type "smb", whatever type
	 * the URL named, and then builds the file through the ResourceVO overload. Every failure,
	 * including a FileSystemException, is wrapped in a new FileSystemException.
	 */
	public static BaseFile resolveNetworkFile(ResourceURL host, DefaultPrincipal credentials, int[] permittedDomainIds)
			throws FileSystemException {
		String name = host.getResourceName();
		String originalType = "smb";
		try {
			ResourceVO vo = ResourceAPI.getDetails(new SystemSession(), originalType, name, permittedDomainIds);
			return resolveNetworkFile(vo, host, credentials, permittedDomainIds);
		} catch (Exception e) {
			throw new FileSystemException(e.getMessage(), e);
		}
	}

	/**
	 * Same as the overload above, except that the session and folder ids are passed to the lookup;
	 * the domain ids are still handed on to the native client.
	 */
	public static BaseFile resolveNetworkFile(ResourceURL host, DefaultPrincipal credentials, int[] domainIds, int sessionId, int folderId)
			throws FileSystemException {
		String name = host.getResourceName();
		String originalType = "smb";
		try {
			ResourceVO vo = ResourceAPI.getDetails(new SystemSession(), originalType, name, domainIds, sessionId, folderId);
			return resolveNetworkFile(vo, host, credentials, domainIds);
		} catch (Exception e) {
			throw new FileSystemException(e.getMessage(), e);
		}
	}

	/**
	 * Chooses the share client by the resource's client type. SMB gives a jcifs SMBNetworkFile
	 * with the resource's retry adapter, SMB_ALL a JNQ file, and any other value a
	 * NativeNetworkFile. The file's base dir is set to its parent in each case.
	 */
	public static BaseFile resolveNetworkFile(ResourceVO vo, ResourceURL host, DefaultPrincipal credentials, int[] permittedDomainIds)
			throws FileSystemException {
		try {
			SMBResource smb = (SMBResource) vo.getResourceObject();
			BaseFile smbFile = null;
			NetworkShareClientType type = NetworkShareClientType.parse(smb.getClientType());
			if (type == NetworkShareClientType.SMB) {
				SmbFile file = FileSystemUtilities.getSMBFile(smb, host.getPath(), credentials);
				SmbRetryAdapter adapter = ResourceClientUtilities.getSmbRetryAdapter(smb);
				smbFile = new SMBNetworkFile(file, host.toString(), adapter);
			} else if (type == NetworkShareClientType.SMB_ALL) {
				smbFile = resolveJnqFile(vo, host, credentials);
			} else {
				smbFile = new NativeNetworkFile(permittedDomainIds, smb, host.toString());
			}
			smbFile.setBaseDir(smbFile.getParentFile());
			return smbFile;
		} catch (Exception e) {
			throw new FileSystemException(e.getMessage(), e);
		}
	}

	/**
	 * Looks up the resource under the URL's own type. A FileSystemException is rethrown unchanged,
	 * so credential errors from getJNQMount keep their message; other failures are wrapped.
	 */
	public static BaseFile resolveJnqFile(ResourceURL host, int[] permittedDomainIds, DefaultPrincipal credentials) throws FileSystemException {
		String name = host.getResourceName();
		String originalType = host.getResourceType();
		try {
			ResourceVO vo = ResourceAPI.getDetails(new SystemSession(), originalType, name, permittedDomainIds);
			return resolveJnqFile(vo, host, credentials);
		} catch (FileSystemException e) {
			throw e;
		} catch (Exception e) {
			throw new FileSystemException(e.getMessage(), e);
		}
	}

	/**
	 * Same as the overload above, with the session and folder ids passed to the lookup.
	 */
	public static BaseFile resolveJnqFile(ResourceURL host, int[] permittedDomainIds, DefaultPrincipal credentials, int sessionId, int folderId)
			throws FileSystemException {
		String name = host.getResourceName();
		String originalType = host.getResourceType();
		try {
			ResourceVO vo = ResourceAPI.getDetails(new SystemSession(), originalType, name, permittedDomainIds, sessionId, folderId);
			return resolveJnqFile(vo, host, credentials);
		} catch (FileSystemException e) {
			throw e;
		} catch (Exception e) {
			throw new FileSystemException(e.getMessage(), e);
		}
	}

	/**
	 * Builds a JNQNetworkFile on a new mount from getJNQMount and sets its base dir to its parent.
	 */
	public static BaseFile resolveJnqFile(ResourceVO vo, ResourceURL host, DefaultPrincipal credentials) throws FileSystemException {
		SMBResource smb = null;
		try {
			smb = (SMBResource) vo.getResourceObject();
			JNQNetworkFile smbFile = new JNQNetworkFile(getJNQMount(smb, credentials), host.toString());
			smbFile.setBaseDir(smbFile.getParentFile());
			return smbFile;
		} catch (FileSystemException e) {
			throw e;
		} catch (Exception e) {
			throw new FileSystemException(e.getMessage(), e);
		}
	}

	/**
	 * Builds a JNQ Mount with the same credential rules as getSMBFile. The logged-in user is used
	 * when the resource flags it, and is then required. Otherwise the stored user is used, with
	 * the password decrypted when it is flagged as encrypted. With neither, null credentials go to
	 * the mount.
	 */
	public static Mount getJNQMount(SMBResource smb, DefaultPrincipal credentials) throws FileSystemException {
		PasswordCredentials c = null;
		try {
			String domain = smb.getDomain();
			// An empty or missing domain is replaced by ".".
			if (StringUtilities.isEmpty(domain))
				domain = ".";

			String logged = smb.getUseLoggedInUserCredentials();

			boolean isLogged = false;
			if (!StringUtilities.isEmpty(logged)) {
				isLogged = StringUtilities.parseBoolean(logged);
			}
			if (isLogged && credentials == null) {
				throw new FileSystemException("The SMB Resource requires the logged in user's credentials and the user is not available.");
			}
			if (isLogged) {
				c = new PasswordCredentials(credentials.getName(), credentials.getPassword(), domain);
			} else if (smb.getUser() != null) {
				String pwd = smb.getPassword();
				if (smb.getPasswordIsEncrypted() != null && StringUtilities.parseBoolean(smb.getPasswordIsEncrypted())) {
					pwd = EncryptionTool.decryptPassword(smb.getPassword());
				}
				c = new PasswordCredentials(smb.getUser(), pwd, domain);
			}

			String share = smb.getShareName();
			// A leading slash on the share name is dropped, and a null share is passed on as null.
			if (share != null) {
				if (share.startsWith("/"))
					share = share.substring(1);
			}
			return new Mount(smb.getHost(), share, c);
		} catch (FileSystemException e) {
			throw e;
		} catch (Exception e) {
			throw new FileSystemException(e.getMessage(), e);
		}
	}

	/**
	 * Wraps the single domain id in an array.
	 */
	public static BaseFile resolveJnqFile(ResourceURL host, int permittedDomainId, DefaultPrincipal credentials) throws FileSystemException {
		return resolveJnqFile(host, new int[] { permittedDomainId }, credentials);
	}

	/**
	 * Looks up the S3 resource by the URL's type and name.
	 */
	public static BaseFile resolveAmazonS3File(ResourceURL host, int[] permittedDomainIds) throws FileSystemException {
		String name = host.getResourceName();
		String originalType = host.getResourceType();
		try {
			ResourceVO vo = ResourceAPI.getDetails(new SystemSession(), originalType, name, permittedDomainIds);
			return resolveAmazonS3File(vo, host);
		} catch (Exception e) {
			throw new FileSystemException(e.getMessage(), e);
		}
	}

	/**
	 * Same as the overload above, with the session and folder ids passed to the lookup.
	 */
	public static BaseFile resolveAmazonS3File(ResourceURL host, int[] permittedDomainIds, int sessionId, int folderId) throws FileSystemException {
		String name = host.getResourceName();
		String originalType = host.getResourceType();
		try {
			ResourceVO vo = ResourceAPI.getDetails(new SystemSession(), originalType, name, permittedDomainIds, sessionId, folderId);
			return resolveAmazonS3File(vo, host);
		} catch (Exception e) {
			throw new FileSystemException(e.getMessage(), e);
		}
	}

	/**
	 * Builds an S3 client from the stored resource on every call, and wraps it with the resource
	 * and path into an AmazonS3File whose base dir is its parent. Any failure, including a
	 * resource object of the wrong class, becomes a FileSystemException.
	 */
	public static BaseFile resolveAmazonS3File(ResourceVO vo, ResourceURL host) throws FileSystemException {
		try {
			AmazonS3Resource s3 = (AmazonS3Resource) vo.getResourceObject();
			AmazonS3Client client = ResourceClientUtilities.getS3Client(s3);
			AmazonS3File s3File = new AmazonS3File(client, s3, host.toString());
			s3File.setBaseDir(s3File.getParentFile());
			return s3File;
		} catch (Exception e) {
			throw new FileSystemException(e.getMessage(), e);
		}
	}

	/**
	 * Wraps the single domain id in an array.
	 */
	public static BaseFile resolveAzureFile(ResourceURL host, int permittedDomainId) throws FileSystemException {
		return resolveAzureFile(host, new int[] { permittedDomainId });
	}

	/**
	 * Looks up the Azure resource by the URL's type and name.
	 */
	public static BaseFile resolveAzureFile(ResourceURL host, int[] permittedDomainIds) throws FileSystemException {
		String name = host.getResourceName();
		String originalType = host.getResourceType();
		try {
			ResourceVO vo = ResourceAPI.getDetails(new SystemSession(), originalType, name, permittedDomainIds);
			return resolveAzureFile(vo, host);
		} catch (Exception e) {
			throw new FileSystemException(e.getMessage(), e);
		}
	}

	/**
	 * Same as the overload above, with the session and folder ids passed to the lookup.
	 */
	public static BaseFile resolveAzureFile(ResourceURL host, int[] permittedDomainIds, int sessionId, int folderId) throws FileSystemException {
		String name = host.getResourceName();
		String originalType = host.getResourceType();
		try {
			ResourceVO vo = ResourceAPI.getDetails(new SystemSession(), originalType, name, permittedDomainIds, sessionId, folderId);
			return resolveAzureFile(vo, host);
		} catch (Exception e) {
			throw new FileSystemException(e.getMessage(), e);
		}
	}

	/**
	 * Gets a blob container for the stored resource on every call and wraps it into an AzureFile
	 * whose base dir is its parent.
	 */
	public static BaseFile resolveAzureFile(ResourceVO vo, ResourceURL host) throws FileSystemException {
		try {
			AzureResource jc = (AzureResource) vo.getResourceObject();
			CloudBlobContainer container = ResourceClientUtilities.getAzureContainer(jc);
			AzureFile f = new AzureFile(container, jc, host.toString());
			f.setBaseDir(f.getParentFile());
			return f;
		} catch (Exception e) {
			throw new FileSystemException(e.getMessage(), e);
		}
	}

	/**
	 * SFTP resources are looked up under type "ssh", while the client implementation is requested
	 * as "sftp".
	 */
	public static BaseFile resolveSFTPFile(ResourceURL host, int[] permittedDomainIds) throws FileSystemException {
		String name = host.getResourceName();
		String originalType = "ssh";
		try {
			ResourceVO vo = ResourceAPI.getDetails(new SystemSession(), originalType, name, permittedDomainIds);
			SSHResource ftp = (SSHResource) vo.getResourceObject();
			FTPInterface client = FTPUtilities.getImplementation(ftp, "sftp");
			SFTPFile f = new SFTPFile(client, ftp, host.toString());
			f.setBaseDir(f.getParentFile());
			return f;
		} catch (Exception e) {
			throw new FileSystemException(e.getMessage(), e);
		}
	}

	/**
	 * For FTP and FTPS, the URL's type serves both as the lookup type and as the client
	 * implementation name.
	 */
	public static BaseFile resolveFTPFile(ResourceURL host, int[] permittedDomainIds) throws FileSystemException {
		String name = host.getResourceName();
		String originalType = host.getResourceType();
		try {
			ResourceVO vo = ResourceAPI.getDetails(new SystemSession(), originalType, name, permittedDomainIds);
			AbstractFTPResource ftp = (AbstractFTPResource) vo.getResourceObject();
			FTPInterface client = FTPUtilities.getImplementation(ftp, originalType);
			FTPFile f = new FTPFile(client, ftp, host.toString());
			f.setBaseDir(f.getParentFile());
			return f;
		} catch (Exception e) {
			throw new FileSystemException(e.getMessage(), e);
		}
	}

	/**
	 * Agent files use only the first permitted domain id and need no resource lookup. An empty
	 * array fails with an index error inside the try, which is wrapped as a FileSystemException.
	 */
	public static BaseFile resolveAgentFile(ResourceURL host, int[] permittedDomainIds) throws FileSystemException {
		try {
			AgentFile f = new AgentFile(permittedDomainIds[0], host.toString());
			f.setBaseDir(f.getParentFile());
			return f;
		} catch (Exception e) {
			throw new FileSystemException(e.getMessage(), e);
		}
	}

	/**
	 * Looks up the WebDAV resource by the URL's type and name.
	 */
	public static BaseFile resolveWebDAVFile(ResourceURL host, int[] permittedDomainIds) throws FileSystemException {
		String name = host.getResourceName();
		String originalType = host.getResourceType();
		try {
			ResourceVO vo = ResourceAPI.getDetails(new SystemSession(), originalType, name, permittedDomainIds);
			return resolveWebDAVFile(vo, host);
		} catch (Exception e) {
			throw new FileSystemException(e.getMessage(), e);
		}

	}

	/**
	 * Same as the overload above, with the session and folder ids passed to the lookup.
	 */
	public static BaseFile resolveWebDAVFile(ResourceURL host, int[] permittedDomainIds, int sessionId, int folderId) throws FileSystemException {
		String name = host.getResourceName();
		String originalType = host.getResourceType();
		try {
			ResourceVO vo = ResourceAPI.getDetails(new SystemSession(), originalType, name, permittedDomainIds, sessionId, folderId);
			return resolveWebDAVFile(vo, host);
		} catch (Exception e) {
			throw new FileSystemException(e.getMessage(), e);
		}

	}

	/**
	 * Builds a Sardine client from the stored resource on every call and wraps it into a
	 * WebDAVFile whose base dir is its parent.
	 */
	public static BaseFile resolveWebDAVFile(ResourceVO vo, ResourceURL host) throws FileSystemException {
		try {
			WebDAVResource jc = (WebDAVResource) vo.getResourceObject();
			Sardine client = ResourceClientUtilities.getWebDAVClient(jc);
			WebDAVFile f = new WebDAVFile(client, jc, host.toString());
			f.setBaseDir(f.getParentFile());
			return f;
		} catch (Exception e) {
			throw new FileSystemException(e.getMessage(), e);
		}
	}

	/**
	 * Resolves the path with one domain and the given credentials. A LocalFile whose path is not
	 * absolute is then rebuilt under the home directory constant from SystemInfo, so the result
	 * does not depend on the process working directory.
	 */
	public static BaseFile resolveFile(int domainId, String path, DefaultPrincipal securityContext) throws FileSystemException {
		BaseFile file = resolveLocalOrNetworkFile(domainId, path, securityContext);
		if (file instanceof LocalFile) {
			LocalFile lf = (LocalFile) file;
			if (!lf.isAbsolute()) {
				file = new LocalFile(domainId, SystemInfo.GOANYWHERE_HOME, path);
			}
		}
		return file;
	}

	/**
	 * Canonicalizes the file's path text and resolves it again, giving a new file object of
	 * whatever kind the path names.
	 */
	public static BaseFile canonicalize(int domainId, BaseFile src) throws FileSystemException {
		return resolveLocalOrNetworkFile(domainId, canonicalize(src.getPath()));
	}
}

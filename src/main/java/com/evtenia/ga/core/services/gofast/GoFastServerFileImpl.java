/*
 * Adapts a service-layer file to the GoFast file interface for the server, covering metadata
 * queries, directory creation, deletion, rename, listing, streams and checks before a transfer.
 * Operations delegate to the wrapped ServiceFile, usually after checking the permission flags from
 * getServiceFileInfo, and raise GoFastException with a byte code and message when a check fails.
 * Metadata getters catch FileSystemException, log it and return false or 0. Files returned by
 * listFiles share this instance's session and settings. toPath builds its path on the first call
 * and reuses it afterwards.
 */
package com.evtenia.ga.core.services.gofast;

import com.evtenia.commons.file.FileSystemException;
import com.evtenia.commons.file.InputStreamOptions;
import com.evtenia.commons.file.OutputStreamOptions;
import com.evtenia.commons.file.nio.BaseFileFileSystem;
import com.evtenia.commons.file.nio.BaseFileOptionsSetting;
import com.evtenia.commons.file.nio.BaseFilePath;
import com.evtenia.dpa.services.ServiceException;
import com.evtenia.dpa.services.ServiceUtilities;
import com.evtenia.dpa.services.WebUserSession;
import com.evtenia.dpa.services.contentscan.GlobalContentScanService;
import com.evtenia.dpa.services.filesystem.ServiceFile;
import com.evtenia.dpa.services.filesystem.ServiceFileSystemUtilities;
import com.evtenia.dpa.services.filesystem.ServiceTransferInfo;
import com.evtenia.dpa.util.WebUserSessionUtilities;
import com.evtenia.ga.core.filesystem.StreamAPI;
import com.evtenia.gofast.common.GoFastException;
import com.evtenia.gofast.common.file.GoFastFile;
import com.evtenia.gofast.server.UserSession;

import java.io.InputStream;
import java.io.OutputStream;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class GoFastServerFileImpl implements GoFastFile {

	private static final Logger LOGGER = LoggerFactory.getLogger(GoFastServerFileImpl.class);

	/**
	 * The wrapped file that every operation reads from or changes; getWrappedFile hands it out,
	 * and move relies on that to reach the destination's ServiceFile.
	 */
	private ServiceFile serviceFile = null;
	/**
	 * Set by the first toPath call and then reused, so the arguments of later toPath calls have no
	 * effect.
	 */
	private BaseFilePath path = null;
	/**
	 * Passed to every listed child and used to look up the web session when an output stream is
	 * opened.
	 */
	private UserSession session = null;
	/**
	 * Applied to the stream options in getOutputStream and getInputStream and given to the path
	 * factory in initPath.
	 */
	private final BaseFileOptionsSetting settings;

	public GoFastServerFileImpl(ServiceFile sp, UserSession session, BaseFileOptionsSetting settings) {
		this.serviceFile = sp;
		this.session = session;
		this.settings = settings;
	}

	@Override
	public String getName() {
		return serviceFile.getName();

	}

	@Override
	public boolean isDirectory() {
		// A read failure is logged and reported as false, so callers cannot tell it apart from a
		// target that is not a directory.
		try {
			return serviceFile.isDirectory();
		} catch (FileSystemException e) {
			LOGGER.error(e.getMessage(), e);
		}

		return false;
	}

	@Override
	public boolean isFile() {
		try {
			return serviceFile.isFile();
		} catch (FileSystemException e) {
			LOGGER.error(e.getMessage(), e);
		}

		return false;
	}

	@Override
	public long getLastModified() {
		try {
			return serviceFile.getLastModifiedMillis();
		} catch (FileSystemException e) {
			LOGGER.error(e.getMessage(), e);
		}

		// A read failure gives 0, the same value as a timestamp at the epoch.
		return 0;

	}

	@Override
	public long getSize() {
		try {
			return serviceFile.getSize();
		} catch (FileSystemException e) {
			LOGGER.error(e.getMessage(), e);
		}

		// A read failure gives 0, the same value as an empty file.
		return 0;
	}

	@Override
	public boolean exists() {
		try {
			return serviceFile.exists();
		} catch (FileSystemException e) {
			LOGGER.error(e.getMessage(), e);
		}

		return false;
	}

	@Override
	public boolean mkdir() throws GoFastException {
		boolean out = false;

		try {
			// When the target already exists nothing is created and false is returned; mkdirs
			// treats that case as success.
			if (!serviceFile.exists()) {
				if (serviceFile.isFile()) {
					throw new GoFastException((byte) -43, "Target is not a directory");
				}

				if (!serviceFile.getServiceFileInfo().isMkDirAllowed()) {
					throw new GoFastException((byte) -42, "Permission Denied");
				}

				out = serviceFile.mkdir();
			}
		} catch (GoFastException xf) {
			throw xf;
		} catch (Exception e) {
			LOGGER.error("Error making directory for target: " + serviceFile.getPath(), e);
		}

		return out;
	}

	@Override
	public boolean mkdirs() throws GoFastException {
		boolean out = false;

		try {
			if (!serviceFile.exists()) {
				if (serviceFile.isFile()) {
					throw new GoFastException((byte) -43, "Target is not a directory");
				}

				if (!serviceFile.getServiceFileInfo().isMkDirAllowed()) {
					throw new GoFastException((byte) -42, "Permission Denied");
				}

				out = serviceFile.mkdirs();
			} else {
				// An existing target counts as success here, unlike in mkdir.
				out = true;
			}
		} catch (GoFastException xf) {
			throw xf;
		} catch (Exception e) {
			LOGGER.error("Error making directories for target: " + serviceFile.getPath(), e);
		}

		return out;
	}

	@Override
	public boolean delete() throws GoFastException {
		try {
			// The permission flag checked depends on whether the target is a directory or a file.
			if (serviceFile.isDirectory() && !serviceFile.getServiceFileInfo().isDeleteDirectoryAllowed()) {
				throw new GoFastException((byte) -42, "Permission Denied");
			} else if (serviceFile.isFile() && !serviceFile.getServiceFileInfo().isDeleteFileAllowed()) {
				throw new GoFastException((byte) -42, "Permission Denied");
			}

			return serviceFile.delete();

		} catch (GoFastException xf) {
			throw xf;
		} catch (Exception e) {
			LOGGER.error("Error deleting target: " + serviceFile.getPath(), e);
		}

		return false;
	}

	public boolean move(GoFastFile newFile) throws GoFastException {
		try {
			// The target must exist (code -41); then the rename permission for its type is
			// checked, giving "Permission Denied" if it is missing.
			boolean allow = serviceFile.exists();

			if (!allow) {
				throw new GoFastException((byte) -41, serviceFile.getPath() + " does not exist");
			}

			if (serviceFile.isFile() && !serviceFile.getServiceFileInfo().isRenameFileAllowed()) {
				allow = false;
			} else if (serviceFile.isDirectory() && !serviceFile.getServiceFileInfo().isRenameDirAllowed()) {
				allow = false;
			}

			if (!allow) {
				throw new GoFastException((byte) -42, "Permission Denied");
			}

			// The destination must wrap a ServiceFile; a different wrapped type throws
			// ClassCastException, which the FileSystemException catch below does not handle.
			ServiceFile newServiceFile = (ServiceFile) newFile.getWrappedFile();
			allow = ServiceFileSystemUtilities.rename(serviceFile, newServiceFile);
			if (!allow) {
				// Turning a false result into an exception sends it to the catch, which logs it,
				// so the method returns false instead of throwing.
				throw new FileSystemException("Failed to rename file " + serviceFile.getPath());
			}

			return true;
		} catch (FileSystemException e) {
			LOGGER.error(e.getMessage(), e);
		}

		return false;
	}

	public List<? extends GoFastFile> listFiles() throws GoFastException {
		List<GoFastServerFileImpl> list = new ArrayList<>(0);

		try {
			if (serviceFile.isFile()) {
				throw new GoFastException((byte) -43, "Target is not a directory");
			}

			// Without list permission the empty list is returned rather than an error.
			if (serviceFile.getServiceFileInfo().isListFolderAllowed()) {
				ServiceFile[] elements = serviceFile.listFiles();
				if (elements.length > 0) {
					list = new ArrayList<>(elements.length);
					for (ServiceFile target : elements) {
						list.add(new GoFastServerFileImpl(target, session, settings));
					}
				} else {
					list = new ArrayList<>(0);
				}
			}

			return list;
		} catch (GoFastException xf) {
			throw xf;
		} catch (Exception e) {
			// Any other failure, such as a null array from listFiles, is wrapped with code -11.
			throw new GoFastException((byte) -11, e.getMessage(), e);
		}
	}

	@Override
	public Object getWrappedFile() {
		return serviceFile;
	}

	@Override
	public OutputStream getOutputStream(boolean append, boolean monitored) throws GoFastException {
		try {
			OutputStreamOptions ops = new OutputStreamOptions();
			// Fills the output options from the settings for this file; the input options slot is
			// null.
			settings.setAll(serviceFile, null, ops);
			if (append) {
				ops.setAppend(true);
				// Appending starts writing at the current size; for a 1000-byte file the offset is
				// 1000.
				ops.setOffset(serviceFile.getSize());
			}
			// Monitoring and throttling are switched on when the caller passes monitored=true,
			// as in getInputStream.
			if (monitored) {
				ops.setMonitored(true);
				ops.setThrottled(true);
			}
			// Transfer info naming this file and its owning user id is attached before the stream
			// is opened.
			serviceFile.setTransferInfo(
					new ServiceTransferInfo(serviceFile.getName(), 32, serviceFile.getServiceFileInfo().getUserId()));
			final WebUserSession webUserSession = WebUserSessionUtilities.getWebUserSession(session, false);
			// The stream comes from StreamAPI with the web session and the GOFAST content-scan
			// constant, rather than straight from the file.
			return StreamAPI.getOutputStream(serviceFile, webUserSession, ops, GlobalContentScanService.GOFAST);
		} catch (Exception e) {
			// Every failure, runtime exceptions included, becomes code -11.
			throw new GoFastException((byte) -11, e.getMessage(), e);
		}
	}

	@Override
	public InputStream getInputStream(boolean monitored) throws GoFastException {
		InputStream stream = null;

		try {
			InputStreamOptions ops = new InputStreamOptions();
			settings.setAll(serviceFile, ops, null);

			if (monitored) {
				ops.setMonitored(true);
				ops.setThrottled(true);
				// Transfer info is attached only for monitored reads; both branches then open the
				// stream the same way.
				serviceFile.setTransferInfo(
						new ServiceTransferInfo(serviceFile, 32, serviceFile.getServiceFileInfo().getUserId()));
				stream = serviceFile.getInputStream(ops);
			} else {
				stream = serviceFile.getInputStream(ops);
			}

			return stream;
		} catch (Exception e) {
			throw new GoFastException((byte) -11, e.getMessage(), e);
		}
	}

	public void validateBeforeUpload(boolean appending) throws GoFastException {
		try {
			// Checks run in order: not a directory, valid name, append permission, then overwrite
			// or write permission depending on whether the file exists. Appending to an existing
			// file therefore needs both append and overwrite permission.
			if (serviceFile.isDirectory()) {
				throw new GoFastException((byte) -43, "Target is not a file");
			}

			ServiceUtilities.validateFileName(GoFastService.getInstance(), serviceFile.getName());

			if (appending) {
				if (!serviceFile.getServiceFileInfo().isAppendAllowed()) {
					throw new GoFastException((byte) -42, "Permission Denied");
				}
			}

			if (serviceFile.exists() && !serviceFile.getServiceFileInfo().isOverwriteAllowed()) {
				throw new GoFastException((byte) -42, "Permission Denied");
			} else if (!serviceFile.exists() && !serviceFile.getServiceFileInfo().isWriteAllowed()) {
				throw new GoFastException((byte) -42, "Permission Denied");
			}
		} catch (ServiceException e) {
			// Name validation failures map to code -44, file system errors to -11.
			throw new GoFastException((byte) -44, e.getMessage(), e);
		} catch (FileSystemException xf) {
			throw new GoFastException((byte) -11, xf.getMessage(), xf);
		}
	}

	public void validateBeforeDownload() throws GoFastException {
		try {
			// Checks run in order: existence (-41), not a directory (-43), download permission
			// (-42).
			if (!serviceFile.exists()) {
				throw new GoFastException((byte) -41, "Target not found");
			}

			if (serviceFile.isDirectory()) {
				throw new GoFastException((byte) -43, "Target is not a file");
			}

			if (!serviceFile.getServiceFileInfo().isDownloadAllowed()) {
				throw new GoFastException((byte) -42, "Permission Denied");
			}
		} catch (FileSystemException xf) {
			throw new GoFastException((byte) -11, xf.getMessage(), xf);
		}
	}

	public String getVirtualFilePath() {
		return serviceFile.getServiceFileInfo().getVirtualPath();
	}

	public boolean isChecksumAllowed() {
		return serviceFile.getServiceFileInfo().isChecksumAllowed();
	}

	@Override
	public String toString() {
		return serviceFile.toString();
	}

	public Path toPath(boolean append, int transferFlags, int machineModeFlags) {
		if (path == null) {
			initPath(append, transferFlags, machineModeFlags);
		}

		return path;
	}

	private void initPath(boolean append, int transferFlags, int machineModeFlags) {
		// The adapter carries the append flag, so the path reflects the mode of the first call.
		this.path = BaseFileFileSystem.getPathDirect(new GoFastFileBaseFileAdapter(this, append),
				transferFlags, machineModeFlags, settings);

		// This transfer info is replaced by the sized one that setStreamOptions sets a few lines
		// later.
		ServiceTransferInfo transferInfo = new ServiceTransferInfo(serviceFile.getName(), 32,
				serviceFile.getServiceFileInfo().getUserId());
		serviceFile.setTransferInfo(transferInfo);

		long size = 0;
		try {
			size = serviceFile.getSize();
		} catch (FileSystemException e) {
			// size stays 0 when it cannot be read
		}
		setStreamOptions(size, this.path);
	}

	/**
	 * Gives the streams opened on the path the transfer information of this file with its known
	 * size, so monitored transfers report the size the client expects.
	 */
	private void setStreamOptions(long size, BaseFilePath filePath) {
		serviceFile.setTransferInfo(new ServiceTransferInfo(serviceFile.getName(), size, 32,
				serviceFile.getServiceFileInfo().getUserId()));
		LOGGER.trace("GoFast path {} prepared for {} bytes", filePath, size);
	}
}

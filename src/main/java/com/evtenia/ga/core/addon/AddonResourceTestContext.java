/*
 * Supplies the execution context for a test connection on an addon resource, bound to one domain
 * and one user given at construction. File streams get encryption info from the folder cache and
 * lock settings from the current DPA settings. Paths are resolved and access-checked against the
 * stored domain id. License checks go through the product license API, and job calls return fixed
 * values.
 */
package com.evtenia.ga.core.addon;

import com.evtenia.commons.StringUtilities;
import com.evtenia.commons.file.BaseFile;
import com.evtenia.commons.file.FileSystemException;
import com.evtenia.commons.file.InputStreamOptions;
import com.evtenia.commons.file.OutputStreamOptions;
import com.evtenia.commons.file.TransferInfo;
import com.evtenia.commons.io.IOStreamFactory;
import com.evtenia.commons.security.DefaultPrincipal;
import com.evtenia.commons.util.DomainAccessFileSystemException;
import com.evtenia.dpa.DPASettings;
import com.evtenia.dpa.ExecutionException;
import com.evtenia.ga.core.domain.DomainAPI;
import com.evtenia.ga.core.encfolders.EncryptedFolderCache;
import com.evtenia.ga.core.filesystem.ProjectFileSystemUtilities;
import com.evtenia.ga.core.license.ProductLicenseAPI;
import com.evtenia.ga.core.project.WorkflowTransferInfo;
import com.evtenia.ga.projects.AddonIOStreamFactory;
import com.evtenia.ga.projects.ExecutableProjectComponent;
import com.evtenia.ga.projects.TaskLicenseRequest;
import com.evtenia.ga.projects.addons.ExecutionContext;
import com.evtenia.ga.projects.runtime.RuntimeMessages;
import com.evtenia.projects.context.DomainContext;
import com.evtenia.projects.context.JobInterface;
import com.evtenia.projects.context.UserContext;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.text.MessageFormat;

/**
 * An ExecutionContext used when a user is performing a test connection on an
 * addon resource. Hold, cancel and breakpoint checks do nothing.
 *
 */
public class AddonResourceTestContext implements ExecutionContext {


	private DomainContext domainContext = null;
	private DefaultPrincipal user = null;

	/**
	 * Both arguments are kept as given; getDomainContext, the path methods and getUserContext read
	 * them, so a null here only fails later, as a NullPointerException at first use.
	 */
	public AddonResourceTestContext(DomainContext dc, DefaultPrincipal user) {
		this.domainContext = dc;
		this.user = user;
	}



	@Override
	public DomainContext getDomainContext() {
		return domainContext;
	}

	/**
	 * Changes the caller's options before opening: encryption info for this file, then the lock
	 * flag and timeout, with settings read fresh on each call; a FileSystemException is rethrown
	 * as IOException keeping its message and cause.
	 */
	public InputStream getInputStream(BaseFile file, InputStreamOptions options) throws IOException {
		try {
			options.setEncryptionInfo(EncryptedFolderCache.getInstance().getEncryptionInfo(file));
			DPASettings dpaSettings = DPASettings.getCurrentSettings();
			options.setAcquireLock(dpaSettings.isFileLockEnabled());
			options.setAcquireLockTimeout(dpaSettings.getFileLockTimeout());
			return file.getInputStream(options);
		} catch (FileSystemException e) {
			throw new IOException(e.getMessage(), e);
		}
	}

	/**
	 * Same option setup and exception wrapping as getInputStream, but for writing.
	 */
	public OutputStream getOutputStream(BaseFile file, OutputStreamOptions options) throws IOException {
		try {
			options.setEncryptionInfo(EncryptedFolderCache.getInstance().getEncryptionInfo(file));
	        DPASettings dpaSettings = DPASettings.getCurrentSettings();
	        options.setAcquireLock(dpaSettings.isFileLockEnabled());
			options.setAcquireLockTimeout(dpaSettings.getFileLockTimeout());
			return file.getOutputStream(options);
		} catch (FileSystemException e) {
			throw new IOException(e.getMessage(), e);
		}
	}

	/**
	 * Resolves a local or network path within the stored domain on behalf of the stored user.
	 */
	public BaseFile resolveForFileInfo(String file) throws ExecutionException, FileSystemException {
		return ProjectFileSystemUtilities.resolveLocalOrNetworkFile(domainContext.getId(), file, user);
	}

	public void checkForHoldAndCancel() {
	}

	public void checkForCancel() {
	}

	public void checkForHold() {
	}

	/**
	 * Returns true for every component without inspecting it.
	 */
	public boolean checkForBreakPoint(ExecutableProjectComponent component) {
		return true;
	}

	/**
	 * Two independent checks, feature first: a null feature skips the feature check, and an empty
	 * UUID skips the marketplace expiry check; either failure throws ExecutionException with a
	 * localized message.
	 */
	public void isFeatureLicensed(TaskLicenseRequest request) throws ExecutionException {
		if (request.getFeature() != null) {
			if (!ProductLicenseAPI.isFeatureLicensed(request.getFeature())) {
				String str = RuntimeMessages.getSystemString("error.featureNotLicensed");
				throw new ExecutionException(MessageFormat.format(str, ProductLicenseAPI.getTaskFeatureTypeName(request.getFeature()), "HelpSystems"));
			}
		}
		if (!StringUtilities.isEmpty(request.getUuid()) && ProductLicenseAPI.isMarketplaceFeatureExpired(request.getUuid(), request.getAuthorId())) {
			String str = RuntimeMessages.getSystemString("error.connectorNotLicensed");
			throw new ExecutionException(MessageFormat.format(str, request.getAddonName(), "HelpSystems"));
		}
	}

	/**
	 * Builds a new UserContext on each call, copying only the id and name from the principal.
	 */
	@Override
	public UserContext getUserContext() {
		UserContext uc = new UserContext();
		uc.setUserId(user.getId());
		uc.setUserName(user.getName());
		return uc;
	}



	/**
	 * Fixed values, 0 here and null from getJob, so callers must not dereference the job.
	 */
	public long getJobNumber() {
		return 0;
	}



	public JobInterface getJob() {
		return null;
	}



	/**
	 * Returns a new factory bound to this context on each call.
	 */
	public IOStreamFactory getIOStreamFactory() {
		return new AddonIOStreamFactory(this);
	}



	public TransferInfo getWorkflowTransferInfo(String file, String rootDir, String targetServer, String transferDirection, long fileSize) {
		 return new WorkflowTransferInfo(file, rootDir, targetServer, transferDirection, fileSize);
	}



	public TransferInfo getWorkflowTransferInfo(BaseFile baseFile, String rootDir, String targetServer, String transferDirection, long fileSize) {
		return new WorkflowTransferInfo(baseFile, rootDir, targetServer, transferDirection, fileSize);
	}



	/**
	 * Checks the path against the stored domain id; denial comes back as the declared exception,
	 * since nothing is returned.
	 */
	public void hasDomainAccess(String filePath) throws DomainAccessFileSystemException {
		DomainAPI.hasAccess(domainContext.getId(), filePath);
	}



	/**
	 * Unlike resolveForFileInfo, this resolves local paths only and passes no user.
	 */
	@Override
	public BaseFile resolveLocalFile(String filePath) throws FileSystemException {
		return ProjectFileSystemUtilities.resolveLocalFile(domainContext.getId(), filePath);
	}

}

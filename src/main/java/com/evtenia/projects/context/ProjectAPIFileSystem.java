package com.evtenia.projects.context;

import com.evtenia.commons.crypto.EncryptionInfo;
import com.evtenia.commons.file.BaseFile;
import com.evtenia.commons.file.FileSystemException;
import com.evtenia.dpa.ExecutionException;
import com.evtenia.ga.projects.addons.ExecutionContext;

import java.io.File;
import java.io.IOException;

import javax.activation.DataSource;

/**
 * How the project engine resolves and handles files of a domain.
 */
public interface ProjectAPIFileSystem {

	/**
	 * Methods that take a domain id resolve the file within that domain.
	 */
	BaseFile getBasicLocalFile(int domain,File file);

	boolean copy(BaseFile source, BaseFile target, boolean rewrite, boolean bool) throws IOException, FileSystemException;

	DataSource getLocalFileDataSource(BaseFile file) throws FileSystemException;

	/**
	 * Signals failure by returning false, not by throwing.
	 */
	boolean rename(BaseFile source, BaseFile target, boolean localOnly);

	BaseFile getProjectLocalFile(int domain,File file);

	BaseFile resolveLocalFile(int domain,String path) throws FileSystemException;

	File resolveJavaFile(int domain,String path) throws FileSystemException;

	boolean isResourcepath(String path);

	EncryptionInfo getEncryptionInfo(BaseFile file) throws FileSystemException;

	/**
	 * Takes the execution context instead of a domain id; ProjectAPIUtilities wraps its file
	 * system errors.
	 */
	BaseFile resolveLocalOrNetworkFile(String path, ExecutionContext context) throws ExecutionException, FileSystemException;
}

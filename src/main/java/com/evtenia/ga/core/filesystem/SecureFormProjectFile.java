package com.evtenia.ga.core.filesystem;

import com.evtenia.commons.crypto.CryptoException;
import com.evtenia.commons.crypto.EncryptionInfo;
import com.evtenia.commons.file.BaseFile;
import com.evtenia.commons.file.BaseFileWrapper;
import com.evtenia.commons.file.FileSystemException;
import com.evtenia.commons.file.InputStreamOptions;
import com.evtenia.commons.file.OutputStreamOptions;
import com.evtenia.dpa.filesystem.LocalFile;
import com.evtenia.dpa.services.filesystem.ServiceFile;
import com.evtenia.ga.data.db.secureform.PayloadVO;
import com.evtenia.ga.projects.ProjectMessages;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import org.apache.commons.lang.NotImplementedException;

/**
 * Represents a file belonging to a Secure Form submission payload
 * 
 *
 */
public class SecureFormProjectFile extends BaseFileWrapper {

	private static final String notImplemented = ProjectMessages.getString("error.readOnlySecureFormFiles");
	private static final String directoryCreationNotImplemented = ProjectMessages.getString("error.directoryNotAllowed");
			
	private PayloadVO payload = null;
	
	/**
	 * Construct an instance of SecureFormProjectFile from an existing {@link ServiceFile}
	 * 
	 * @param serviceFile the serviceFile to wrap
	 * @param path the path of the wrapped file, relative to the service file
	 * @param payload the secure form payload information
	 * @throws FileSystemException 
	 */
	public SecureFormProjectFile(ServiceFile serviceFile, String path, PayloadVO payload)
	throws FileSystemException
	{
		super();
		// The wrapped file is resolved from the service file's parent, then its name, then the
		// relative path, so it points inside the service file's location.
		this.wrappedFile = serviceFile.getBaseParentFile().resolve(serviceFile.getName()).resolve(path);
		if(this.wrappedFile instanceof LocalFile) {
			/* for our purposes, we let the local file use all available domains */
			((LocalFile)this.wrappedFile).setDomainIds(new int[] { -1 });
		}
		this.payload = payload;
	}
	
	/**
	 * Construct an instance of SecureFormProjectFile
	 * 
	 * @param file the wrapped file
	 * @param payload the secure form payload information
	 */
	public SecureFormProjectFile(BaseFile file, PayloadVO payload)
	{
		super();
		this.wrappedFile = file; 
		if(this.wrappedFile instanceof LocalFile) {
			/* for our purposes, we let the local file use all available domains */
			((LocalFile)this.wrappedFile).setDomainIds(new int[] { -1 });
		}
		this.payload = payload;
	}
	
	/**
	 * Return the {@link EncryptionInfo} for the secure form payload
	 *  
	 * @return the {@link EncryptionInfo} for the secure form payload
	 * @throws FileSystemException 
	 */
	public EncryptionInfo getEncryptionInfo()
	throws FileSystemException
	{
		try {
			return payload.getEncryptionInfo();
		} catch (CryptoException e) {
			throw new FileSystemException(e.getMessage(), e);
		}
	}
	
	/* (non-Javadoc)
	 * @see com.evtenia.commons.file.BaseFileWrapper#getInputStream(com.evtenia.commons.file.InputStreamOptions)
	 */
	@Override
	public InputStream getInputStream(InputStreamOptions options) 
	throws IOException 
	{
		/* the source file is handled with the payload encryption information */
		try {
			// The caller's options object is modified in place so the stream is decrypted with the
			// payload's key.
			options.setEncryptionInfo(getEncryptionInfo());
		} catch (FileSystemException e) {
			throw new IOException(e.getMessage(), e);
		}
		return wrappedFile.getInputStream(options);
	}
	
	/* (non-Javadoc)
	 * @see com.evtenia.commons.file.BaseFileWrapper#getOutputStream(com.evtenia.commons.file.OutputStreamOptions)
	 */
	@Override
	public OutputStream getOutputStream(OutputStreamOptions options) 
	throws IOException 
	{
		/* the destination file is handled with the payload encryption information */
		try {
			// Writes are likewise encrypted with the payload's key, through the caller's options.
			options.setEncryptionInfo(getEncryptionInfo());
		} catch (FileSystemException e) {
			throw new IOException(e.getMessage(), e);
		}
		return wrappedFile.getOutputStream(options);
	}
	
	/* NOT IMPLEMENTED */
	
	
	/* (non-Javadoc)
	 * @see com.evtenia.commons.file.BaseFileWrapper#setLastModified(long)
	 * @deprecated we send a {@link NotImplementedException} in any case
	 */
	@Override
	public boolean setLastModified(long lastModified){
		throw new NotImplementedException(notImplemented);
	}

	/* (non-Javadoc)
	 * @see com.evtenia.commons.file.BaseFileWrapper#mkdir()
	 * @deprecated we do allow directory creation in the top level folder only
	 */
	@Override
	public boolean mkdir()
	throws FileSystemException 
	{
		// Directories may only be created directly under the payload folder, detected by the
		// parent path ending with the payload id; anywhere else throws.
		if(getParentFile().getAbsolutePath().endsWith(payload.getPayloadId()))
			return wrappedFile.mkdir();
		else
			throw new NotImplementedException(directoryCreationNotImplemented);
	}
	
	/* (non-Javadoc)
	 * @see com.evtenia.commons.file.BaseFileWrapper#mkdirs()
	 * @deprecated we do allow directory creation in the top level folder only
	 */
	@Override
	public boolean mkdirs()
	throws FileSystemException 
	{
		if(getParentFile().getAbsolutePath().endsWith(payload.getPayloadId()))
			return wrappedFile.mkdirs();
		else
			throw new NotImplementedException(directoryCreationNotImplemented);
	}
	
	/* (non-Javadoc)
	 * @see com.evtenia.commons.file.BaseFileWrapper#setBaseDir(com.evtenia.commons.file.BaseFile)
	 * the base directory is set on the wrapped file, unwrapping it if needed
	 */
	@Override
	public void setBaseDir(BaseFile baseDir){
		// An outer SecureFormProjectFile base directory is unwrapped, so the wrapped file only
		// ever holds plain BaseFile instances.
		if(baseDir instanceof SecureFormProjectFile)
			wrappedFile.setBaseDir(((SecureFormProjectFile)baseDir).getWrappedFile());
		else
			wrappedFile.setBaseDir(baseDir);
	}
	
	/*
	 * Override these methods in order to obtain a {@link SecureFormProjectFile} instance instead of the underlying file instance
	 * @see com.evtenia.commons.file.BaseFileWrapper#getParentFile()
	 */
	@Override
	public BaseFile getParentFile()
	throws FileSystemException
	{
		BaseFile parentFile = wrappedFile.getParentFile();
		if(parentFile != null) {
			// Parents still inside the payload tree stay wrapped; once outside it, a local parent
			// is limited to the payload's own domain instead of all domains.
			if(parentFile.getAbsolutePath().contains(payload.getPayloadId())) {
				return new SecureFormProjectFile(parentFile, payload);
			}
			else {
				if(parentFile.isLocalFile()) {
					((LocalFile)parentFile).setDomainIds(new int[] { payload.getDomainId() } );
				}
				return parentFile;
			}
		}
		else
			return null;
	}
	
	@Override
	public BaseFile resolve(String path)
	throws FileSystemException
	{
		BaseFile resolvedFile = wrappedFile.resolve(path);
		// Resolved children are rewrapped so they keep the payload's encryption and read-only
		// rules.
		return new SecureFormProjectFile(resolvedFile, payload);
	}
	
	@Override
	public void createNewFile()
	throws FileSystemException
	{
		throw new NotImplementedException(notImplemented);
	}
	
	@Override
	public BaseFile[] listFiles()
	throws FileSystemException
	{
		BaseFile[] files = wrappedFile.listFiles();
		// A null listing is passed through as null, not an empty array.
		if(files != null) {
			BaseFile[] listed = new BaseFile[files.length];
			for(int i=0; i < files.length; ++i) {
				listed[i] = new SecureFormProjectFile(files[i], payload);
			}
			return listed;
		}
		else
			return null;
	}
	
	/**
	 * Convenience method, opening the stream with default options.
	 */
	@Override
	public InputStream getInputStream()
	throws IOException
	{
		return getInputStream(new InputStreamOptions());
	}

	/**
	 * Convenience method, opening the stream with default options.
	 */
	@Override
	public OutputStream getOutputStream()
	throws IOException
	{
		return getOutputStream(new OutputStreamOptions());
	}
}

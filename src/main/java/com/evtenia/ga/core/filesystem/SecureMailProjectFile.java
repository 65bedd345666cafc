package com.evtenia.ga.core.filesystem;

import com.evtenia.commons.file.BaseFile;
import com.evtenia.commons.file.BaseFileWrapper;
import com.evtenia.commons.file.FileSystemException;
import com.evtenia.commons.file.InputStreamOptions;
import com.evtenia.commons.file.OutputStreamOptions;
import com.evtenia.dpa.dao.PackageVO;
import com.evtenia.dpa.filesystem.LocalFile;
import com.evtenia.dpa.services.filesystem.ServiceFile;
import com.evtenia.ga.projects.ProjectMessages;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import org.apache.commons.lang.NotImplementedException;

//This is a read-only project file for secure mail files.
//This class fulfills the BaseFileWrapper requirements by passing along property values to the wrapped file,
//however, the write specific methods throw for this project file.
public class SecureMailProjectFile extends BaseFileWrapper {
   
    private static final String notImplemented = ProjectMessages.getString("error.readOnlySecureMailFiles");
    private PackageVO packageVO = null;
    
    public SecureMailProjectFile(ServiceFile f, String fileName, PackageVO packageVO) throws FileSystemException {
        
        // The wrapped file is the named file inside the service file's directory, resolved from
        // the service file's base parent rather than from the service file itself.
        this.wrappedFile = f.getBaseParentFile().resolve(f.getName()).resolve(fileName);
        
        //If the wrapped file is a local file, set the domainIds to -1
        if (wrappedFile instanceof LocalFile){
        	((LocalFile)wrappedFile).setDomainIds(new int[]{-1});
        }
        
        this.packageVO = packageVO;
        
    }

    /**
     * Gets a stream for this file to use in reading it.
     *
     * @return Returns an input steam used to read the file
     * @throws IOException
     */
    @Override
    public InputStream getInputStream(InputStreamOptions inputStreamOptions) throws IOException {
        // The package's encryption info is set on the caller's options object, so that same
        // options object now carries it after this call.
        inputStreamOptions.setEncryptionInfo(packageVO.getEncryptionInfo());
        return wrappedFile.getInputStream(inputStreamOptions);
    }

    /**
     * Writing is not supported for secure mail files.
     *
     * @throws IOException always
     */
    @Override
    public OutputStream getOutputStream(OutputStreamOptions outputStreamOptions) throws IOException {
        // Writes fail with a checked IOException here, unlike the other unsupported operations,
        // which throw the unchecked NotImplementedException.
        throw new IOException(notImplemented);
    }

    /**
     * Not supported for secure mail files
     */
    @Override
    public boolean setLastModified(long time) {
        throw new NotImplementedException(notImplemented);
    }

    /**
     * Overridden to set the domain id of the parent file to the appropriate value.
     *
     * @return the parent
     * @throws FileSystemException
     */
    @Override
    public BaseFile getParentFile() throws FileSystemException {
        // The parent is a directory the package's domain may see, so it gets the package's domain
        // id instead of the -1 given to the file itself.
        BaseFile parentFile = wrappedFile.getParentFile();
        if(parentFile != null && parentFile instanceof LocalFile){
        	((LocalFile)parentFile).setDomainIds(new int[]{packageVO.getDomain().getId()});
        }
        return parentFile;
    }

    /**
     * Resolving children is refused because this wrapper stands for a single read-only file, not a
     * directory.
     */
    @Override
    public BaseFile resolve(String relativePath) {
        throw new NotImplementedException(notImplemented);
    }

    @Override
    public BaseFile[] listFiles() {
        throw new NotImplementedException(notImplemented);
    }

    @Override
    public boolean mkdir() throws FileSystemException {
        throw new NotImplementedException(notImplemented);
    }

    @Override
    public boolean mkdirs() {
        throw new NotImplementedException(notImplemented);
    }

    @Override
    public boolean renameTo(BaseFile dest) throws FileSystemException {
        throw new NotImplementedException(notImplemented);
    }

    @Override
    public boolean delete() throws FileSystemException {
        throw new NotImplementedException(notImplemented);
    }

    @Override
    public void createNewFile() throws FileSystemException {
        throw new NotImplementedException(notImplemented);
    }

    /**
     * Goes through the options overload, so the package encryption info is applied here too.
     */
    @Override
    public InputStream getInputStream() throws IOException {
        return getInputStream(new InputStreamOptions());
    }

    /**
     * Always ends in the IOException thrown by the options overload.
     */
    @Override
    public OutputStream getOutputStream() throws IOException {
        return getOutputStream(new OutputStreamOptions());
    }
}

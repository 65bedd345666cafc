package com.evtenia.ga.ui.admin.action.project;

import com.evtenia.commons.StringUtilities;
import com.evtenia.commons.file.FileSystemException;
import com.evtenia.commons.file.FileUtilities;
import com.evtenia.commons.util.DomainAccessFileSystemException;
import com.evtenia.commons.util.DomainRestrictionIOException;
import com.evtenia.dpa.filesystem.LocalFile;
import com.evtenia.dpa.j2ee.SessionAttributes;
import com.evtenia.dpa.j2ee.services.ProjectImporter;
import com.evtenia.ga.core.filesystem.FileSystemUtilities;
import com.evtenia.ga.core.zip.ZipUtilities;
import com.evtenia.ga.data.db.category.CategoryVO;
import com.evtenia.ga.projects.ProjectUIUtilities;
import com.evtenia.ga.ui.admin.AdminClientUIUtilities;
import com.evtenia.ga.ui.admin.action.AdminClientActions;
import com.evtenia.ga.ui.admin.action.AdminClientResponse;
import com.evtenia.ga.ui.core.UIUtilities;
import com.evtenia.gfaces.component.fileupload.DefaultUploadedFile;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.text.MessageFormat;

import org.primefaces.model.UploadedFile;

/**
 * An Action class for importing Projects from a project file or a zip file.
 * 
 */
public class ImportProjectsAction extends AbstractAdminClientProjectAction {

	// if true, then the zip file needs to be extracted.
	private boolean fromZip = false;
	
	// if true, then the import is from the client desktop.
	private boolean pcImport = false;
	
	// the UploadFile for the imported project file.
	private UploadedFile projectFile = null;
	
	// the location of the imported project file on the server.
	private String serverFile = null;
	
	// if true, then the zip file has a folder structure.
	private boolean keepStructure = false;
	
	// if true, then any existing Projects bearing the same name as the Project to 
	// import will be deleted.
	private boolean replaceProject = false;
	
	// if true, then any existing 'description' field of an imported Project, is 
	// replaced by whatever given in the file being imported.
	private boolean overWriteDescription = false;
	
	// if true, then if any 'variable' attributes of the imported Project match 
	// (i.e. the names are case insensitively equal) any Category or Project 
	// variables, then they are removed from the imported Project.
	private boolean overWriteVariables = false;
	
	// if true, then the Project is committed to the 'PROJECT' table even if there 
	// are any compiler errors.
	private boolean ignoreCompileErrors = false;
	
	// the name of the imported project/zip file on the server/client.
	private String fileName = null;
	
	// domain to be assigned to the imported project
	private String targetDomain = null;
	
	/**
	 * Constructs an ImportProject action.
	 * <p>
	 * Pass any combination of parameters to modify how the zip file is extracted 
	 * and how the imported projects are committed to the database.
	 * 
	 * @param fromZip
	 * 			is true, then the zip file needs to be extracted.
	 * @param pcImport
	 * 			if true, then the import is from the client desktop. Otherwise the 
	 * 			project file is on the server.
	 * @param projectFile
	 * 			the UploadFile for the imported project file.
	 * @param serverFile
	 * 			if 'pcImport' is false, then this must be the location of the 
	 * 			imported project file on the server.
	 * @param keepStructure
	 * 			if true, then the zip file has a folder structure.
	 * @param replaceProject
	 * 			if true, then any existing Projects bearing the same name as the 
	 * 			Project to import will be deleted.
	 * @param overWriteDescription
	 * 			if true, then any existing 'description' field of an imported 
	 * 			Project, is replaced by whatever given in the file being imported.
	 * @param overWriteVariables
	 * 			if true, then if any 'variable' attributes of the imported Project 
	 * 			match (i.e. the names are case insensitively equal) any Category 
	 * 			or Project variables, then they are removed from the imported Project.
	 * @param ignoreCompileErrors
	 * 			if true, then the Project is committed to the 'PROJECT' table even 
	 * 			if there are any compiler errors.
	 * @param targetDomain
	 *            domain assigned to the project
	 */
	public ImportProjectsAction(boolean fromZip, 
								boolean pcImport,
								UploadedFile projectFile,
								String serverFile,
								boolean keepStructure,
								boolean replaceProject,
								boolean overWriteDescription,
								boolean overWriteVariables,
								boolean ignoreCompileErrors,
								String targetDomain) {
		this.fromZip = fromZip;
		this.pcImport = pcImport;
		this.projectFile = projectFile;
		this.serverFile = serverFile;
		this.keepStructure = keepStructure;
		this.replaceProject = replaceProject;
		this.overWriteDescription = overWriteDescription;
		this.overWriteVariables = overWriteVariables;
		this.ignoreCompileErrors = ignoreCompileErrors;
		this.targetDomain = targetDomain;
	}
	
	/**
	 * Suppresses null warnings for the paths below.
	 */
	@SuppressWarnings("null")
	@Override
	protected AdminClientResponse execute() {
		File tempFile = null;
		File extractedFile = null;
		try {
			InputStream fileInputStream = getFileInputStream();
			// A null stream means no input was given: an empty upload or a blank server path.
			if (fileInputStream==null) {
				UIUtilities.addError(
						getBundleString("importProject.error.inputFile.required")); //$NON-NLS-1$
				response.setSuccessful(false);
				return response;
			}

			//save the file InputStream to a temporary location on the server
			tempFile = File.createTempFile("goanywhere", ".xml");
			// The stream is copied to a temporary file first because the importer and the zip
			// extractor both work on files.
			FileUtilities.saveBytesToFile(fileInputStream, tempFile);

			if (!fromZip) {
				importProject(tempFile, ProjectUIUtilities.getCurrentProjectFolder(), false);
			} else {
				extractedFile = ZipUtilities.extract(tempFile);
				int count = importProject(
					extractedFile, ProjectUIUtilities.getCurrentProjectFolder(), true);
				// The count reported is the number of projects the importer committed, which can
				// be fewer than the number of files in the zip.
				UIUtilities.addInfo(MessageFormat.format(
					getBundleString("importProject.info.importZip"), //$NON-NLS-1$
					count, fileName));
				//clear the project tree
				UIUtilities.getSession().removeAttribute("categoryTree");
			}
			
			response.setSuccessful(true);
		} catch (DomainRestrictionIOException e) {
            LOGGER.error(e.getMessage(), e);
            UIUtilities.addError(e.getMessage());
        } catch (Throwable e) {
			LOGGER.error(e.getMessage(), e);
			AdminClientActions.handleUnexpectedError();
		} finally {
			// Both temporary files are deleted on every exit path; a failed delete is only logged
			// so it cannot hide the real result.
			if (tempFile!=null) {
				try {
					FileUtilities.delete(tempFile, true);
				} catch (IOException e) {
					LOGGER.error(e.getMessage(), e);
				}
			}
			if (extractedFile!=null) {
				try {
					FileUtilities.delete(extractedFile, true);
				} catch (IOException e) {
					LOGGER.error(e.getMessage(), e);
				}
			}
		}
		
		return response;
	}
	
	/**
	 * Returns an InputStream from either the 'projectFile' or 'serverFile'.
	 * 
	 * @return
	 * 		the InputStream.
	 * @throws IOException
	 * 			if an I/O exception occurs during execution.
	 */
	private InputStream getFileInputStream() throws IOException {
		
		InputStream inputStream = null;
		if (pcImport) {
			// The upload path assumes projectFile is non-null and is a DefaultUploadedFile; a
			// zero-byte upload counts as no input.
			if (projectFile.getSize()==0) {
				return null;
			}
			inputStream = projectFile.getInputstream();
			fileName = ((DefaultUploadedFile)projectFile).getFileItem().getName();
		} else {
			if (StringUtilities.isEmpty(serverFile)) {
				return null;
			}
			try {
				// The server path is resolved against the selected domains, and an access denial
				// becomes DomainRestrictionIOException so execute can report it separately.
				LocalFile localFile = FileSystemUtilities.resolveLocalFile(
						AdminClientUIUtilities.getSelectedDomainIds(), serverFile);
				fileName = localFile.getName();
				inputStream = localFile.getInputStream();
			} catch (DomainAccessFileSystemException e) {
                throw new DomainRestrictionIOException(e.getMessage(), e);
            } catch (FileSystemException e) {
				throw new IOException(e.getMessage(), e);
			}
		}
		
		return inputStream;
	}
	
	/**
	 * Imports the Project(s) from the given temporary file.
	 * 
	 * @param tempFile
	 * 			the reference to the temporary Project file/zip file.
	 * @param targetFolder
	 * 			the destination folder relative to the Project folder.
	 * @param multipleFiles
	 * 			if true, then more than one project files will be imported.
	 * @return
	 * 			the number of imported projects to commit to database.
	 */
	private int importProject(File tempFile, String targetFolder, boolean multipleFiles) {
		// A current category must be in the session, or the getId call throws.
		CategoryVO currentCategory = (CategoryVO)UIUtilities.getSession().getAttribute(
				SessionAttributes.CURRENT_CATEGORY.getAttributeKey());
		ProjectImporter importer = new ProjectImporter();
		int count = 0;
		importer = new ProjectImporter();
		importer.setTargetFolder(targetFolder);
		importer.setTempProjectFile(tempFile);
		importer.setCategoryId(currentCategory.getId());
		importer.setMultipleFiles(multipleFiles);
		importer.setKeepStructure(keepStructure);
		importer.setReplaceProject(replaceProject);
		importer.setOverWriteDescription(overWriteDescription);
		importer.setOverWriteVariables(overWriteVariables);
		importer.setIgnoreCompileErrors(ignoreCompileErrors);
		importer.setUser(AdminClientUIUtilities.getCurrentUser());
		importer.setFileName(fileName);
		importer.setTargetDomain(targetDomain);
		importer.setAgentConsole(AdminClientUIUtilities.getAgentConsole());

		count = importer.importProject();
		// Import errors replace the success message; a per-file info message is added only for
		// single-file imports, while zip imports get one summary in execute.
		if (importer.hasError()) {
			UIUtilities.addMessages(importer.getErrors());
		} else if (!multipleFiles) {
			UIUtilities.addInfo(MessageFormat.format(
				getBundleString("importProject.info.import"), //$NON-NLS-1$
				fileName, importer.getProjectName()));
		}

		return count;
	}
	
}

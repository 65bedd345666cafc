/*
 * Handles JSON POST requests that import, delete, export, run or promote projects, each mapped
 * onto one command action. processPost parses the body into ProjectParameters and calls the
 * handler for the first non-null sub-object in the order import, import-zip, delete, export, run,
 * promote. Each handler creates a new action, copies only the fields the request supplied, runs it
 * through execute with the shared context, then sets the HTTP status and, for export and run,
 * writes a value read back from the action's response properties.
 */
package com.evtenia.ga.ws.rest.gacmd.handler;

import com.evtenia.commons.StringUtilities;
import com.evtenia.commons.crypto.Base64;
import com.evtenia.dpa.commandcenter.SupportedCommand;
import com.evtenia.dpa.commandcenter.action.DeleteProjectAction;
import com.evtenia.dpa.commandcenter.action.ExportProjectAction;
import com.evtenia.dpa.commandcenter.action.ImportProjectFileAction;
import com.evtenia.dpa.commandcenter.action.ImportProjectsFromZipAction;
import com.evtenia.dpa.commandcenter.action.RunProjectAction;
import com.evtenia.dpa.commandcenter.action.promote.PromoteProjectAction;
import com.evtenia.dpa.commandcenter.codec.RunProjectVariableCodec;
import com.evtenia.ga.ws.rest.AuthorizationException;
import com.evtenia.ga.ws.rest.HTTPMethod;
import com.evtenia.ga.ws.rest.RestHandlerServlet;
import com.evtenia.ga.ws.rest.RestPath;
import com.evtenia.ga.ws.rest.SupportedMethods;
import com.evtenia.ga.ws.rest.gacmd.AbstractGACMDHandler;
import com.evtenia.ga.ws.rest.gacmd.parameter.DeleteProjectParameters;
import com.evtenia.ga.ws.rest.gacmd.parameter.ExportProjectParameters;
import com.evtenia.ga.ws.rest.gacmd.parameter.ImportProjectParameters;
import com.evtenia.ga.ws.rest.gacmd.parameter.ImportProjectZipParameters;
import com.evtenia.ga.ws.rest.gacmd.parameter.ProjectParameters;
import com.evtenia.ga.ws.rest.gacmd.parameter.ProjectVariableParameters;
import com.evtenia.ga.ws.rest.gacmd.parameter.PromoteProjectParameters;
import com.evtenia.ga.ws.rest.gacmd.parameter.RunProjectParameters;

import java.io.IOException;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

@RestPath(value="/v1/projects")
@SupportedMethods(methods=HTTPMethod.POST)
public class ProjectsHandler extends AbstractGACMDHandler {

	public ProjectsHandler() {
		super();
	}

	@Override
	public void process(HTTPMethod method, 
			HttpServletRequest request,
			HttpServletResponse response,
			Map<String, String> pathParams,
			Map<String,Object> context)
		throws AuthorizationException,Throwable {

		// Only POST is acted on; other methods fall to the default branch and return with nothing
		// written.
		switch(method) {
		case POST: {
			processPost(request,response,pathParams,context);
			break;
		}
		default:
			break;
		}
		
	}
	
	public void processPost(HttpServletRequest request, 
			HttpServletResponse response,
			Map<String, String> pathParams,
			Map<String,Object> context)
		throws Throwable {
		
		// Checking the content type first means a non-JSON body is turned away before the stream
		// is consumed.
		validateContentTypeIsJSON(request);
		
		Object result = null;
		
		ProjectParameters parameters = null;
		
		try {
			parameters = inflateJSON(request.getInputStream(),ProjectParameters.class);
		} catch (IOException e) {
			throw new IllegalArgumentException("Invalid json request");
		}
		
		// The chain is ordered, so a body with several sub-objects runs only the first match; for
		// example importParameters together with runParameters runs only the import.
		if(parameters.getImportParameters()!=null) {
			processImport(parameters.getImportParameters(),response,pathParams,context);
		} else if(parameters.getImportZipParameters()!=null) {
			processImportZip(parameters.getImportZipParameters(),response,pathParams,context);
		} else if(parameters.getDeleteParameters()!=null) {
			processDelete(parameters.getDeleteParameters(),response,pathParams,context);
		} else if(parameters.getExportParameters()!=null) {
			processExport(parameters.getExportParameters(),response,pathParams,context);
		} else if(parameters.getRunParameters()!=null) {
			processRun(parameters.getRunParameters(),response,pathParams,context);
		} else if(parameters.getPromoteParameters()!=null) {
			processPromote(parameters.getPromoteParameters(),response,pathParams,context);
		} else {
			throw new IllegalArgumentException("Invalid parameters.  Expecting 'importParameters' or 'deleteParameters' or 'runParameters' or 'promoteParameters' or 'exportParameters'");
		}
	}
	
	private void processImport(ImportProjectParameters parameters, 
			HttpServletResponse response,
			Map<String, String> pathParams,
			Map<String,Object> context)
		throws Throwable {
		
		// A new action is built for each request, so no settings carry over between calls.
		ImportProjectFileAction action = new ImportProjectFileAction();
		
		// The file arrives as Base64 text and is decoded to bytes before being set; an empty or
		// absent file leaves the action without one.
		if(!StringUtilities.isEmpty(parameters.getFile())) {
			action.setFile(Base64.decode(parameters.getFile()));
		}
		if(!StringUtilities.isEmpty(parameters.getDomain())) {
			action.setDomainElement(parameters.getDomain());
		}
		if(!StringUtilities.isEmpty(parameters.getTargetFolder())) {
			action.setTargetFolderElement(parameters.getTargetFolder());
		}
		// Boolean flags are sent in their toString form, so Boolean.TRUE becomes "true"; a null
		// flag is left unset.
		if(parameters.getReplaceProject()!=null) {
			action.setReplaceProjectElement(parameters.getReplaceProject().toString());
		}
		if(parameters.getIgnoreCompileErrors()!=null) {
			action.setIgnoreCompileErrorsElement(parameters.getIgnoreCompileErrors().toString());
		}
		if(parameters.getCreateTargetFolder()!=null) {
			action.setCreateTargetFolderElement(parameters.getCreateTargetFolder().toString());
		}
		// Agent and agent group are checked only for null, so an empty string is still passed on,
		// unlike the isEmpty checks used for the text fields above.
		if(parameters.getAgent()!=null) {
			action.setAgentElement(parameters.getAgent());
		}
		if(parameters.getAgentGroup()!=null) {
			action.setAgentGroupElement(parameters.getAgentGroup());
		}
		
		execute(SupportedCommand.IMPORT_PROJECT_FILE,action,context);
		// 201 Created is set only after execute returns; if execute throws, this line is not
		// reached.
		response.setStatus(HttpServletResponse.SC_CREATED);
	}
	
	private void processImportZip(ImportProjectZipParameters parameters, 
			HttpServletResponse response,
			Map<String, String> pathParams,
			Map<String,Object> context)
		throws Throwable {
		
		// Follows the same pattern as processImport, for an archive of projects with extra folder
		// and variable flags.
		ImportProjectsFromZipAction action = new ImportProjectsFromZipAction();

		if(!StringUtilities.isEmpty(parameters.getFile())) {
			action.setFile(Base64.decode(parameters.getFile()));
		}
		if(!StringUtilities.isEmpty(parameters.getDomain())) {
			action.setDomainElement(parameters.getDomain());
		}
		if(!StringUtilities.isEmpty(parameters.getTargetFolder())) {
			action.setTargetFolderElement(parameters.getTargetFolder());
		}
		if(parameters.getCreateTargetFolder()!=null) {
			action.setCreateTargetFolderElement(parameters.getCreateTargetFolder().toString());
		}
		// The request's replaceProjects flag is stored through the singular
		// setReplaceProjectElement.
		if(parameters.getReplaceProjects()!=null) {
			action.setReplaceProjectElement(parameters.getReplaceProjects().toString());
		}
		if(parameters.getIgnoreCompileErrors()!=null) {
			action.setIgnoreCompileErrorsElement(parameters.getIgnoreCompileErrors().toString());
		}
		// The directory-structure, folder-description and duplicate-variable flags follow the same
		// null check and toString conversion.
		if(parameters.getMaintainDirectoryStructure()!=null) {
			action.setMaintainDirectoryStructureElement(parameters.getMaintainDirectoryStructure().toString());
		}
		if(parameters.getOverwriteFolderDescription()!=null) {
			action.setOverwriteFolderDescriptionElement(parameters.getOverwriteFolderDescription().toString());
		}
		if(parameters.getOverwriteDuplicateFolderVariables()!=null) {
			action.setOverwriteDuplicateFolderVariablesElement(parameters.getOverwriteDuplicateFolderVariables().toString());
		}
		// Here agent and agent group use the isEmpty check, so empty strings are skipped.
		if(!StringUtilities.isEmpty(parameters.getAgent())) {
			action.setAgentElement(parameters.getAgent());
		}
		if(!StringUtilities.isEmpty(parameters.getAgentGroup())) {
			action.setAgentGroupElement(parameters.getAgentGroup());
		}
		
		execute(SupportedCommand.IMPORT_PROJECTS_FROM_ZIP,action,context);
		response.setStatus(HttpServletResponse.SC_CREATED);
	}

	public void processExport(ExportProjectParameters parameters, 
			HttpServletResponse response,
			Map<String, String> pathParams,
			Map<String,Object> context)
		throws Throwable {
		
		ExportProjectAction action = new ExportProjectAction();
		
		// Domain and project are each set only when non-empty.
		if(!StringUtilities.isEmpty(parameters.getDomain())) {
			action.setDomainElement(parameters.getDomain());
		}
		if(!StringUtilities.isEmpty(parameters.getProject())) {
			action.setProjectElement(parameters.getProject());
		}
		
		// After execute, the exported project text is taken from the "project" response property
		// and written as application/xml with 200 OK.
		execute(SupportedCommand.EXPORT_PROJECT,action,context);
		
		String project = action.getResponseProperties().get("project");
		
		response.setContentType("application/xml");
		response.setStatus(HttpServletResponse.SC_OK);
		
		RestHandlerServlet.writeOutput(response,project);
	}
	
	public void processDelete(DeleteProjectParameters parameters, 
			HttpServletResponse response,
			Map<String, String> pathParams,
			Map<String,Object> context)
		throws Throwable {
		
		DeleteProjectAction action = new DeleteProjectAction();
		
		if(!StringUtilities.isEmpty(parameters.getDomain())) {
			action.setDomainElement(parameters.getDomain());
		}
		if(!StringUtilities.isEmpty(parameters.getProject())) {
			action.setProjectElement(parameters.getProject());
		}
		
		// Delete replies 200 with no body; the outcome shows only in execute completing or
		// throwing.
		execute(SupportedCommand.DELETE_PROJECT,action,context);
	
		response.setStatus(HttpServletResponse.SC_OK);
	}
	
	public void processRun(RunProjectParameters parameters, 
			HttpServletResponse response,
			Map<String, String> pathParams,
			Map<String,Object> context)
		throws Throwable {
		
		RunProjectAction action = new RunProjectAction();
		
		// Domain, project, mode, job queue and job name are each left unset when empty.
		if(!StringUtilities.isEmpty(parameters.getDomain())) {
			action.setDomainElement(parameters.getDomain());
		}
		if(!StringUtilities.isEmpty(parameters.getProject())) {
			action.setProjectElement(parameters.getProject());
		}
		if(!StringUtilities.isEmpty(parameters.getMode())) {
			action.setModeElement(parameters.getMode());
		}
		if(!StringUtilities.isEmpty(parameters.getJobQueue())) {
			action.setJobQueueElement(parameters.getJobQueue());
		}
		if(!StringUtilities.isEmpty(parameters.getJobName())) {
			action.setJobNameElement(parameters.getJobName());
		}
		// Priority is checked only for null and passed through unchanged.
		if(parameters.getPriority()!=null) {
			action.setPriorityElement(parameters.getPriority());
		}
		// Each key/value pair becomes its own RunProjectVariableCodec, added in array order; a
		// null or zero-length array adds no variables.
		if(parameters.getVariables()!=null && parameters.getVariables().length>0) {
			for(ProjectVariableParameters variable : parameters.getVariables()) {
			
				RunProjectVariableCodec codec = new RunProjectVariableCodec();
				codec.setNameElement(variable.getKey());
				codec.setValueElement(variable.getValue());
			
				action.addVariable(codec);
			}
		}
		
		execute(SupportedCommand.RUN_PROJECT,action,context);
		
		// The job id the run produced is read from the "jobId" response property and returned as
		// the plain-text body.
		String jobId = action.getResponseProperties().get("jobId");
		
		// Status and content type are set before the body is written.
		response.setStatus(HttpServletResponse.SC_OK);
		response.setContentType("text/plain");
		
		RestHandlerServlet.writeOutput(response,jobId);
	}
	
	public void processPromote(PromoteProjectParameters parameters, 
			HttpServletResponse response,
			Map<String, String> pathParams,
			Map<String,Object> context)
		throws Throwable {
		
		PromoteProjectAction action = new PromoteProjectAction();
		
		// Each target field, and the domain, project name and project folder that follow, is set
		// only when non-empty.
		if(!StringUtilities.isEmpty(parameters.getTargetServer())) {
			action.setTargetServerElement(parameters.getTargetServer());
		}
		if(!StringUtilities.isEmpty(parameters.getTargetUser())) {
			action.setTargetUserElement(parameters.getTargetUser());
		}
		if(!StringUtilities.isEmpty(parameters.getTargetPassword())) {
			action.setTargetPasswordElement(parameters.getTargetPassword());
		}
		if(!StringUtilities.isEmpty(parameters.getTargetDomain())) {
			action.setTargetDomainElement(parameters.getTargetDomain());
		}
		if(!StringUtilities.isEmpty(parameters.getTargetFolder())) {
			action.setTargetFolderElement(parameters.getTargetFolder());
		}
		if(!StringUtilities.isEmpty(parameters.getDomain())) {
			action.setDomainElement(parameters.getDomain());
		}
		if(!StringUtilities.isEmpty(parameters.getProjectName())) {
			action.setProjectNameElement(parameters.getProjectName());
		}
		if(!StringUtilities.isEmpty(parameters.getProjectFolder())) {
			action.setProjectFolderElement(parameters.getProjectFolder());
		}
		// The two flags go through toString as in the import handlers, and a null flag is left
		// unset.
		if(parameters.getCreateTargetFolder()!=null) {
			action.setCreateTargetFolderElement(parameters.getCreateTargetFolder().toString());
		}
		if(parameters.getReplaceProject()!=null) {
			action.setReplaceProjectElement(parameters.getReplaceProject().toString());
		}
		
		execute(SupportedCommand.PROMOTE_PROJECT,action,context);
		
		// Promote replies 200 with no body once execute returns.
		response.setStatus(HttpServletResponse.SC_OK);
	}
}

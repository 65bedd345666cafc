/*
 * Finds projects that reference a named resource of a given type. For each project, execute loads
 * its XML, compiles it with a design compiler and walks the resulting component tree, counting
 * attribute values that name the resource. Projects with matches go to results with their count,
 * and projects that fail to compile go to errorResults. The resource type decides which of two
 * walks run: URL-only types use only the URL walk, a second set of types uses both, and every
 * other type uses only the descriptor walk. Results accumulate across execute calls on one
 * instance.
 */
package com.evtenia.ga.projects.scanner;

import com.evtenia.dpa.ExecutionException;
import com.evtenia.ga.core.project.ProjectAPI;
import com.evtenia.ga.data.db.project.ProjectVO;
import com.evtenia.ga.projects.CompilerFactory;
import com.evtenia.ga.projects.Project;
import com.evtenia.ga.projects.ProjectComponentInterface;
import com.evtenia.ga.projects.ProjectLocation;
import com.evtenia.ga.projects.Task;
import com.evtenia.ga.projects.compiler.Compiler;
import com.evtenia.ga.projects.compiler.CompilerType;
import com.evtenia.ga.projects.descriptors.AttributeDescriptor;
import com.evtenia.ga.projects.descriptors.ResourceDescriptor;
import com.evtenia.ga.projects.resources.ResourceURL;
import com.evtenia.ga.ui.admin.projects.designer.ProjectComponentIntrospector;

import java.beans.IntrospectionException;
import java.lang.reflect.Method;
import java.net.MalformedURLException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;

public class ResourceReferenceTask implements ProjectScannerTask {

    private String resourceType = null;
    private String resourceName = null;
    private List<ProjectSearchResult> results = null;
    private List<ProjectSearchResult> errorResults = null;
    private int numMatches = 0;
    private Locale locale = null;
    
    public ResourceReferenceTask(String resourceType, String resourceName, Locale locale) {
        super();
        
        this.resourceType = resourceType;
        this.resourceName = resourceName;
        this.locale = locale;
        numMatches = 0;
        results = new ArrayList<ProjectSearchResult>();
        errorResults = new ArrayList<ProjectSearchResult>();
    }

    public void execute(ProjectVO project, ProjectLocation location) throws ExecutionException {
        // numMatches is per project and reset here, while results and errorResults keep growing
        // across projects.
        numMatches = 0;
        boolean useFileLoad = false;

        // A project tied to an agent or an agent group is loaded by its id; otherwise its XML is
        // read from the file that the scan location points to.
        if (project.getAgentGroupId() != 0 || project.getAgentId() != 0) {
            useFileLoad = true;
        }

        Compiler compiler = CompilerFactory.getCompiler(CompilerType.DESIGN, project.getAgentId(),
                project.getAgentGroupId(), 0, project.getDomain(), locale);

        String xml = null;
        
        if (!useFileLoad)
            xml = ProjectAPI.getProjectXML(location.getFile());
        else
            xml = ProjectAPI.getProjectXML(project.getId());
        
        Project projectInstance = compiler.compile(xml, location.getFile().getAbsolutePath());
        
        // Compile errors are not thrown: the project is recorded with count 0 and no search is
        // run.
        if (compiler.hasErrors()) {
            errorResults.add(new ProjectSearchResult(project, location, 0));
            return;
        }
        
        try {

            // url load test for url-only types (smb, azure, webdav) and types that may also be urls
            if (isResourceTypeUrlOnly(resourceType) || isUrlAndStandardResourceType()) {
                searchForURLResource(projectInstance);
            }

            // check for standard resources based on task type
            if (!isResourceTypeUrlOnly(resourceType)) {
                searchForStandardResource(projectInstance);
            }

        } catch (Throwable t) {
            throw new ExecutionException(t.getMessage(), t);
        }


        // A project that compiled but has zero matches is added to neither list.
        if (numMatches > 0) {
            results.add(new ProjectSearchResult(project, location, numMatches));
        }
    }
    
    private void searchForStandardResource(ProjectComponentInterface component) throws IntrospectionException,
            ExecutionException {

        // Only Task components are inspected here, and a Task's own children are not walked. Any
        // other component is treated as a container whose children are searched recursively.
        if (component instanceof Task) {
            List<AttributeDescriptor> l = (List<AttributeDescriptor>) (List) ProjectComponentIntrospector
                    .getProjectComponentDescriptor(component.getClass(), locale).getAttributes();
            Iterator<AttributeDescriptor> iter = l.iterator();

            while (iter.hasNext()) {
                AttributeDescriptor attributeDescriptor = iter.next();

                if (attributeDescriptor instanceof ResourceDescriptor) {
                    ResourceDescriptor resourceDescriptor = (ResourceDescriptor) attributeDescriptor;

                    // Resource types and resource names are both compared case-insensitively.
                    if (resourceType.equalsIgnoreCase(resourceDescriptor.getResourceType())) {
                        try {
                            Method method = attributeDescriptor.getReadMethod();
                            String value = null;

                            // For attributes of type 6, the read method is called with the
                            // attribute name as its argument; for all other attributes it takes no
                            // arguments. A value that is not a String fails the cast and is
                            // rethrown as ExecutionException.
                            if (attributeDescriptor.getType() == 6) {
                                value = (String) method.invoke(component, attributeDescriptor.getName());
                            } else {
                                value = (String) method.invoke(component);
                            }

                            if (value != null) {
                                if (value.equalsIgnoreCase(resourceName)) {
                                    numMatches++;
                                }

                            }
                        } catch (Throwable t) {
                            throw new ExecutionException(t.getMessage(), t);
                        }
                    }
                }
            }

        } else {
            List<ProjectComponentInterface> children = (List<ProjectComponentInterface>) (List) component.getChildren();
            Iterator<ProjectComponentInterface> iter = children.iterator();

            while (iter.hasNext()) {
                searchForStandardResource(iter.next());
            }
        }
    }
    
    /**
     * Unlike the standard walk, every component's attributes are inspected, and all children are
     * descended into, including those of Tasks.
     */
    private void searchForURLResource(ProjectComponentInterface component) throws IntrospectionException, ExecutionException {
        List<AttributeDescriptor> l = (List<AttributeDescriptor>) (List) ProjectComponentIntrospector
                .getProjectComponentDescriptor(component.getClass(), locale).getAttributes();
        Iterator<AttributeDescriptor> iter = l.iterator();

        while (iter.hasNext()) {
            AttributeDescriptor attributeDescriptor = iter.next();

            // current URLs are only localOrNetwork file types so restrict check to them
            if ("localOrNetworkFile".equalsIgnoreCase(attributeDescriptor.getFieldType())
                    || "localOrNetworkDirectory".equalsIgnoreCase(attributeDescriptor.getFieldType())
                    || "localOrNetworkFileOrDirectory".equalsIgnoreCase(attributeDescriptor.getFieldType())) {
                try {
                    Method method = attributeDescriptor.getReadMethod();
                    String value = null;

                    if (attributeDescriptor.getType() == 6) {
                        value = (String) method.invoke(component, attributeDescriptor.getName());
                    } else {
                        value = (String) method.invoke(component);
                    }

                    // check if resource name matches and resource type is valid
                    if (value != null) {
                        try {
                            // A value that does not parse as a ResourceURL throws
                            // MalformedURLException and is simply treated as no match.
                            ResourceURL url = new ResourceURL(value);

                            // A count needs both the resource name inside the URL and a URL type
                            // compatible with the task's resource type.
                            if (resourceName.equalsIgnoreCase(url.getResourceName()) && isValidUrlResourceType(url.getResourceType())) {
                                numMatches++;
                            }
                            
                        } catch (MalformedURLException e) {
                            // do nothing here. this is probably just a non-url resource and can be ignored (no match)
                        }
                        
                    }
                } catch (Throwable t) {
                    throw new ExecutionException(t.getMessage(), t);
                }
            }
        }

        List<ProjectComponentInterface> children = (List<ProjectComponentInterface>) (List) component.getChildren();
        Iterator<ProjectComponentInterface> childIter = children.iterator();

        while (childIter.hasNext()) {
            searchForURLResource(childIter.next());
        }
    }
    
    /**
     * Unlike the other type checks, this one tests its argument rather than the field.
     */
    public boolean isResourceTypeUrlOnly(String resourceType) {
        return (resourceType.equalsIgnoreCase("smb") || resourceType.equalsIgnoreCase("webdav") || resourceType.equalsIgnoreCase("azureblob"));
    }
    
    private boolean isUrlAndStandardResourceType() {
        return(this.resourceType.equalsIgnoreCase("ftps") || this.resourceType.equalsIgnoreCase("ftp")
            || this.resourceType.equalsIgnoreCase("ssh") || this.resourceType.equalsIgnoreCase("s3"));
    }
    
    /**
     * Does URL resource type work with existing resource type in task
     * (sftp for ssh, share for smb, etc)
     * 
     * @param urlResourceType
     * @return
     */
    private boolean isValidUrlResourceType(String urlResourceType) {
        // Example: task type "ssh" accepts URL types "ssh" and "sftp", and "smb" accepts "smb" and
        // "share"; any other type accepts only itself, ignoring case.
        if (this.resourceType.equalsIgnoreCase(urlResourceType)) {
            return true;
        }
        
        // check for ssh/sftp, share/smb
        if (this.resourceType.equalsIgnoreCase("smb")) {
            return "share".equalsIgnoreCase(urlResourceType);
        } else if (this.resourceType.equalsIgnoreCase("ssh")) {
            return "sftp".equalsIgnoreCase(urlResourceType);
        }
        
        return false;
    }

    public List<ProjectSearchResult> getResults() {
        // Returns the same list that execute appends to, so it reflects every project scanned so
        // far.
        return results;
    }

    public List<ProjectSearchResult> getErrorResults() {
        return errorResults;
    }
}

/*
 * Holds one secure form's settings as a mutable in-memory object: descriptive text, status and
 * access flags, audit fields, linked users and groups, layout components, per-type config
 * components, file-upload components, job settings, embedding rules, display languages and a
 * variable container. The constructor creates the collections and the variable container up front,
 * so the add and lookup methods work on a new instance at once. Web users and groups stay null
 * until they are set. getNextComponentSequence hands out numbers from a counter that
 * setComponentSequence can reset. Languages convert between a list and a comma-separated string,
 * and sortByTitle orders forms by title without regard to case.
 */
package com.evtenia.ga.data.db.secureform;

import com.evtenia.commons.StringUtilities;
import com.evtenia.dpa.dao.WebGroupVO;
import com.evtenia.dpa.dao.WebUserVO;
import com.evtenia.ga.core.secureform.SFComponentType;
import com.evtenia.ga.core.secureform.SFStatus;
import com.evtenia.ga.core.secureform.SFType;
import com.evtenia.ga.core.secureform.component.SFAbstractComponent;
import com.evtenia.ga.core.secureform.component.SFConfigComponent;
import com.evtenia.ga.core.secureform.component.SFRow;
import com.evtenia.ga.data.db.domain.DomainVO;
import com.evtenia.ga.ui.admin.common.DisplayLanguage;
import com.evtenia.ga.ui.core.EmbeddingPermission;

import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class SecureFormVO
{
    private int id = 0;
    private String name = null;
    private String description = null;
    private SFType formType = null;
    
    private String title = null;
    private String instructions = null;
    private SFStatus status = null;
    private boolean publicAccess = false;
    private String publicURL = null;
    private boolean includeBranding = false;
    private boolean redirectOnSuccess = false;
    private String redirectOnSuccessURL = null;
    /**
     * Next number handed out by getNextComponentSequence, which increases it by one on each call.
     * It starts at 0 for a new form.
     */
    private int componentSequence = 0;
    private int componentVersion = 0;
    
    private DomainVO domain = null;
    
    private String createdBy = null;
    private Timestamp createdOn = null;
    private String modifiedBy = null;
    private Timestamp modifiedOn = null;
    
    /**
     * Not created by the constructor, unlike the other collections, so callers must handle null
     * until setWebUsers or setWebGroups is called.
     */
    private List<WebUserVO> webUsers = null;
    private List<WebGroupVO> webGroups = null;
    
    /**
     * Mixed list of layout components; getRowCount counts only the SFRow entries in it.
     */
    private List<SFAbstractComponent> components = null;
    /**
     * Holds at most one config component per component type, because the type is the map key.
     */
    private Map<SFComponentType, SFConfigComponent> configComponents = null;
    
    //SecureForm Job data
    private String projectLocation = null;
    private String runUser = null;
    private String userPassword = null;
    private String jobName = null;
 
    private Map<String, ComponentVO> fileUploadComponents = null; //key = component id
    
    private boolean webClientEnabled = false;
    private boolean soapEnabled = false;
    private boolean restEnabled = false;
    
    private EmbeddingPermission allowEmbedding = null;
    private String allowEmbeddingFrom = null;
    
    protected List<SecureFormProjectVariableVO> projectVariables = null;
    
    private List<DisplayLanguage> languages = null;
    
    private SecureFormVariableContainer variableContainer = null;
    
    /**
     * The collections are created here so that addConfigComponent, addFileUploadComponent,
     * getLanguagesAsCSV and getRowCount do not hit null on a fresh object.
     */
    public SecureFormVO()
    {
        components = new ArrayList<>();
        
        configComponents = new HashMap<>();
        
        fileUploadComponents = new HashMap<>();
        
        projectVariables = new ArrayList<>();
        
        languages = new ArrayList<>();
        
        variableContainer = new SecureFormVariableContainer();
    }
    
    /**
     * Post-increment returns the current value and then advances the field. With the field at 0,
     * the first call returns 0 and leaves 1, and the next call returns 1.
     */
    public int getNextComponentSequence()
    {
        return this.componentSequence++;
    }
    
    public int getId()
    {
        return id;
    }

    public void setId(int id)
    {
        this.id = id;
    }

    public String getName()
    {
        return name;
    }

    public void setName(String name)
    {
        this.name = name;
    }

    public String getDescription()
    {
        return description;
    }

    public void setDescription(String description)
    {
        this.description = description;
    }

    public SFType getFormType()
    {
        return formType;
    }

    public void setFormType(SFType formType)
    {
        this.formType = formType;
    }
    
    /**
     * Keeps only entries that are SFRow instances, subclasses included, and narrows the long count
     * to int. For example, the list [row, other, row] gives 2, and an empty list gives 0.
     */
    public int getRowCount()
    {
        return (int)components.stream().filter(component -> component instanceof SFRow).count();
    }

    public String getTitle()
    {
        return title;
    }

    public void setTitle(String title)
    {
        this.title = title;
    }

    public String getInstructions()
    {
        return instructions;
    }

    public void setInstructions(String instructions)
    {
        this.instructions = instructions;
    }

    public SFStatus getStatus()
    {
        return status;
    }

    public void setStatus(SFStatus status)
    {
        this.status = status;
    }

    public boolean isPublicAccess()
    {
        return publicAccess;
    }

    public void setPublicAccess(boolean publicAccess)
    {
        this.publicAccess = publicAccess;
    }

    public String getPublicURL()
    {
        return publicURL;
    }

    public void setPublicURL(String publicURL)
    {
        this.publicURL = publicURL;
    }

    public boolean isIncludeBranding()
    {
        return includeBranding;
    }

    public void setIncludeBranding(boolean includeBranding)
    {
        this.includeBranding = includeBranding;
    }

    public boolean isRedirectOnSuccess()
    {
        return redirectOnSuccess;
    }

    public void setRedirectOnSuccess(boolean redirectOnSuccess)
    {
        this.redirectOnSuccess = redirectOnSuccess;
    }

    public String getRedirectOnSuccessURL()
    {
        return redirectOnSuccessURL;
    }

    public void setRedirectOnSuccessURL(String redirectOnSuccessURL)
    {
        this.redirectOnSuccessURL = redirectOnSuccessURL;
    }

    public int getComponentSequence()
    {
        return componentSequence;
    }

    /**
     * Resets the counter, so the next getNextComponentSequence call returns exactly this value.
     */
    public void setComponentSequence(int componentSequence)
    {
        this.componentSequence = componentSequence;
    }

    public int getComponentVersion()
    {
        return componentVersion;
    }

    public void setComponentVersion(int componentVersion)
    {
        this.componentVersion = componentVersion;
    }

    public DomainVO getDomain()
    {
        return domain;
    }

    public void setDomain(DomainVO domain)
    {
        this.domain = domain;
    }

    public String getCreatedBy()
    {
        return createdBy;
    }

    public void setCreatedBy(String createdBy)
    {
        this.createdBy = createdBy;
    }

    public Timestamp getCreatedOn()
    {
        return createdOn;
    }

    public void setCreatedOn(Timestamp createdOn)
    {
        this.createdOn = createdOn;
    }

    public String getModifiedBy()
    {
        return modifiedBy;
    }

    public void setModifiedBy(String modifiedBy)
    {
        this.modifiedBy = modifiedBy;
    }

    public Timestamp getModifiedOn()
    {
        return modifiedOn;
    }

    public void setModifiedOn(Timestamp modifiedOn)
    {
        this.modifiedOn = modifiedOn;
    }

    public List<WebUserVO> getWebUsers()
    {
        return webUsers;
    }

    public void setWebUsers(List<WebUserVO> webUsers)
    {
        this.webUsers = webUsers;
    }

    public List<WebGroupVO> getWebGroups()
    {
        return webGroups;
    }

    public void setWebGroups(List<WebGroupVO> webGroups)
    {
        this.webGroups = webGroups;
    }

    /**
     * Returns the live list rather than a copy, so callers that add or remove entries change this
     * form directly.
     */
    public List<SFAbstractComponent> getComponents()
    {
        return components;
    }

    /**
     * Replaces the whole list. Passing null makes getRowCount throw, because it streams the field.
     */
    public void setComponents(List<SFAbstractComponent> components)
    {
        this.components = components;
    }
    
    /**
     * Putting a second config for the same type replaces the first.
     */
    public void addConfigComponent(SFComponentType type, SFConfigComponent config)
    {
        this.configComponents.put(type, config);
    }
    
    /**
     * Returns null when no config was added for the type.
     */
    public SFConfigComponent getConfigComponent(SFComponentType type)
    {
        return this.configComponents.get(type);
    }

    public String getProjectLocation()
    {
        return projectLocation;
    }

    public void setProjectLocation(String projectLocation)
    {
        this.projectLocation = projectLocation;
    }

    public String getRunUser()
    {
        return runUser;
    }

    public void setRunUser(String runUser)
    {
        this.runUser = runUser;
    }

    public String getUserPassword()
    {
        return userPassword;
    }

    public void setUserPassword(String userPassword)
    {
        this.userPassword = userPassword;
    }

    public String getJobName()
    {
        return jobName;
    }

    public void setJobName(String jobName)
    {
        this.jobName = jobName;
    }

    public Map<String, ComponentVO> getFileUploadComponents()
    {
        return fileUploadComponents;
    }
    
    /**
     * The key is the component's id. A second component with the same id replaces the earlier one
     * and does not add to the count.
     */
    public void addFileUploadComponent(ComponentVO component)
    {
        this.fileUploadComponents.put(component.getComponentId(), component);
    }
    
    /**
     * The argument is matched against component ids, the map keys, and null is returned when no
     * component has that id.
     */
    public ComponentVO getFileUploadComponent(String name)
    {
        return this.fileUploadComponents.get(name);
    }
    
    /**
     * True only when two or more distinct component ids are stored. Zero or one uploader gives
     * false.
     */
    public boolean isMultipleFileUploaders()
    {
        return this.fileUploadComponents.size() > 1;
    }

    public boolean isWebClientEnabled()
    {
        return webClientEnabled;
    }

    public void setWebClientEnabled(boolean webClientEnabled)
    {
        this.webClientEnabled = webClientEnabled;
    }

    public boolean isSoapEnabled()
    {
        return soapEnabled;
    }

    public void setSoapEnabled(boolean soapEnabled)
    {
        this.soapEnabled = soapEnabled;
    }

    public boolean isRestEnabled()
    {
        return restEnabled;
    }

    public void setRestEnabled(boolean restEnabled)
    {
        this.restEnabled = restEnabled;
    }
    
    public EmbeddingPermission getAllowEmbedding()
    {
        return this.allowEmbedding;
    }
    
    public void setAllowEmbedding(EmbeddingPermission allowEmbedding)
    {
        this.allowEmbedding = allowEmbedding;
    }
    
    public String getAllowEmbeddingFrom()
    {
        return this.allowEmbeddingFrom;
    }
    
    public void setAllowEmbeddingFrom(String allowEmbeddingFrom)
    {
        this.allowEmbeddingFrom = allowEmbeddingFrom;
    }
    
    /**
     * Compares by enum identity, so a null permission gives false.
     */
    public boolean isEmbeddingSpecific()
    {
        return this.allowEmbedding == EmbeddingPermission.SPECIFIC_WEBSITE;
    }

    public List<SecureFormProjectVariableVO> getProjectVariables()
    {
        return projectVariables;
    }

    public void setProjectVariables(List<SecureFormProjectVariableVO> projectVariables)
    {
        this.projectVariables = projectVariables;
    }
    
    /**
     * Appends each code followed by a comma and then strips one trailing comma. For example, en
     * and fr build "en,fr," and return "en,fr", and an empty list returns "".
     */
    public String getLanguagesAsCSV()
    {
        String csv = "";
        
        for (DisplayLanguage language: this.languages)
        {
            csv += language.getLanguageCode() + ",";
        }
        
        // Remove trailing comma if present
        return csv.replaceAll(",$", "");
    }

    public List<DisplayLanguage> getLanguages()
    {
        return this.languages;
    }
    
    /**
     * Always discards the current list first, so an empty argument leaves an empty list rather
     * than keeping the old languages.
     */
    public void setLanguagesFromCSV(String languages)
    {
        this.languages = new ArrayList<>();
        
        if (StringUtilities.isNotEmpty(languages))
        {
            // Splits on bare commas with no trimming, so "en, fr" gives the codes "en" and " fr".
            // String.split drops trailing empty parts, so "en,fr," gives two codes.
            for (String code: languages.split(","))
            {
                this.languages.add(new DisplayLanguage(code));
            }
        }
    }
    
    /**
     * Replaces the list as given. getLanguagesAsCSV iterates it directly, so it should not be set
     * to null.
     */
    public void setLanguages(List<DisplayLanguage> languages)
    {
        this.languages = languages;
    }
    
    public SecureFormVariableContainer getVariableContainer()
    {
        return this.variableContainer;
    }
    
    public void setVariableContainer(SecureFormVariableContainer variableContainer)
    {
        this.variableContainer = variableContainer;
    }
    
    /**
     * The comparator calls compareToIgnoreCase on the first form's title and passes it the
     * second's, so both forms being sorted need non-null titles. For example, "alpha" sorts before
     * "Beta".
     */
    public static Comparator<SecureFormVO> sortByTitle()
    {
        return new Comparator<SecureFormVO>() 
        {
            @Override
            public int compare(SecureFormVO form1, SecureFormVO form2) 
            {
                return form1.getTitle().compareToIgnoreCase(form2.getTitle());
            }
        };
    }
}

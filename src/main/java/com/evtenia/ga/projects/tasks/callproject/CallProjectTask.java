/*
 * Runs another project from inside a running job, either inline within the caller's job or as a
 * separate job. Attributes arrive as raw strings from the setters. validateAttributes and validate
 * check them without running anything. At the start of execute, internalValidate turns them into
 * typed fields. The inline path compiles the target, attaches it to the parent job's logger,
 * listeners and workspace, and can pass user variables both ways; the other path hands the project
 * to the Runtime singleton with the nested variable elements as job data. The resulting job number
 * and message can be stored in caller variables.
 */
package com.evtenia.ga.projects.tasks.callproject;

import com.evtenia.commons.StringUtilities;
import com.evtenia.commons.license.ProductFeature;
import com.evtenia.commons.util.NoDataFoundException;
import com.evtenia.dpa.ExecutionException;
import com.evtenia.dpa.Message;
import com.evtenia.dpa.ValidationException;
import com.evtenia.dpa.dao.DAOException;
import com.evtenia.dpa.iam.config.IAMAction;
import com.evtenia.dpa.iam.security.AuthorizationAPI;
import com.evtenia.dpa.iam.security.AuthorizationContext;
import com.evtenia.dpa.logging.Logger;
import com.evtenia.dpa.logging.MessageType;
import com.evtenia.dpa.rowset.RowSet;
import com.evtenia.dpa.services.SystemSession;
import com.evtenia.ga.core.jobqueue.JobQueueAPI;
import com.evtenia.ga.core.project.ProjectAPI;
import com.evtenia.ga.data.db.job.JobData;
import com.evtenia.ga.data.db.project.ProjectVO;
import com.evtenia.ga.data.db.user.UserVO;
import com.evtenia.ga.projects.CompilerFactory;
import com.evtenia.ga.projects.DuplicatesNotAllowedException;
import com.evtenia.ga.projects.ExecutionEvent;
import com.evtenia.ga.projects.LogLevel;
import com.evtenia.ga.projects.Project;
import com.evtenia.ga.projects.ProjectLocation;
import com.evtenia.ga.projects.ProjectMessages;
import com.evtenia.ga.projects.ProjectUtilities;
import com.evtenia.ga.projects.ProjectV1;
import com.evtenia.ga.projects.Task;
import com.evtenia.ga.projects.TaskContainer;
import com.evtenia.ga.projects.Variable;
import com.evtenia.ga.projects.compiler.CompilerType;
import com.evtenia.ga.projects.runtime.Job;
import com.evtenia.ga.projects.runtime.JobFailedException;
import com.evtenia.ga.projects.runtime.JobRuntimeContext;
import com.evtenia.ga.projects.runtime.RunUserInfo;

import java.io.File;
import java.sql.Timestamp;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * Each setting is held twice: once as the raw attribute string and once as the typed value parsed
 * from it. Only the typed fields drive execution.
 */
public final class CallProjectTask extends Task {

    private static final long serialVersionUID = -8150936098197504487L;

    /**
     * Tag name used both as the element name and inside every validation message.
     */
    public static final String TAG_NAME = "callProject";

    public static final String FRIENDLY_NAME = "Call Project";

    /**
     * Attribute names passed to the ProjectUtilities validators so that each message names the
     * attribute at fault.
     */
    public static final String ATTR_PROJECT = "project";
    public static final String ATTR_MODE = "mode";
    public static final String ATTR_RUN_PRIORITY = "runPriority";
    public static final String ATTR_QUEUE_PRIORITY = "queuePriority";
    public static final String ATTR_RUN_IN_SAME_JOB = "runInSameJob";
    public static final String ATTR_INHERIT_USER_VARIABLES = "inheritUserVariables";
    public static final String ATTR_RETURN_USER_VARIABLES = "returnUserVariables";
    public static final String ATTR_JOB_NUMBER_OUTPUT_VARIABLE = "jobNumberOutputVariable";
    public static final String ATTR_MESSAGE_OUTPUT_VARIABLE = "messageOutputVariable";
    public static final String ATTR_JOB_QUEUE_NAME = "jobQueueName";
    public static final String ATTR_JOB_NAME = "jobName";

    /**
     * Raw attribute text as set. Null means the attribute was not given, and internalValidate then
     * keeps the constructor default for the matching typed field.
     */
    private String projectAttribute = null;
    private String modeAttribute = null;
    private String jobQueueNameAttribute = null;
    private String jobNameAttribute = null;
    private String runPriorityAttribute = null;
    private String queuePriorityAttribute = null;
    private String runInSameJobAttribute = null;
    private String inheritUserVariablesAttribute = null;
    private String returnUserVariablesAttribute = null;
    private String jobNumberOutputVariableAttribute = null;
    private String messageOutputVariableAttribute = null;

    /**
     * Typed values filled by internalValidate; until execute runs they hold only the constructor
     * defaults.
     */
    private ProjectLocation projectLocation = null;
    private Mode mode = null;
    private String jobQueueName = null;
    private String jobName = null;
    private int runPriority = 0;
    private int queuePriority = 0;
    private boolean runInSameJob = false;
    private boolean inheritUserVariables = false;
    private boolean returnUserVariables = false;
    /**
     * Nested variable elements, null until createVariableElement is first called; all readers
     * check for null.
     */
    private List<VariableElement> variableElements = null;

    /**
     * Results of the last run, read by execute for output variables and logging. In same-job mode
     * the number is the parent job's own number, not a new one.
     */
    private long jobNumber = 0L;
    private String jobMessage = null;

    /**
     * Set from the parent job in execute before either run path; checkAuthority and compileProject
     * dereference it, so they are only usable after that point.
     */
    private UserVO userVO = null;

    /**
     * Defaults: run inline, no variable passing in either direction, interactive mode, and both
     * priorities 5, inside the 1 to 10 range that validation enforces.
     */
    public CallProjectTask(TaskContainer container) {
        super(container);
        label = FRIENDLY_NAME;
        runInSameJob = true;
        inheritUserVariables = false;
        returnUserVariables = false;
        mode = Mode.INTERACTIVE;
        runPriority = 5;
        queuePriority = 5;
    }

    public String getProjectAttribute() {
        return projectAttribute;
    }

    public void setProjectAttribute(String projectAttribute) {
        this.projectAttribute = projectAttribute;
    }

    public String getModeAttribute() {
        return modeAttribute;
    }

    public void setModeAttribute(String modeAttribute) {
        this.modeAttribute = modeAttribute;
    }

    public final String getJobQueueNameAttribute() {
        return jobQueueNameAttribute;
    }

    public final void setJobQueueNameAttribute(String jobQueueNameAttribute) {
        this.jobQueueNameAttribute = jobQueueNameAttribute;
    }

    public final String getJobNameAttribute() {
        return jobNameAttribute;
    }

    public final void setJobNameAttribute(String jobNameAttribute) {
        this.jobNameAttribute = jobNameAttribute;
    }

    public String getRunPriorityAttribute() {
        return runPriorityAttribute;
    }

    public void setRunPriorityAttribute(String runPriorityAttribute) {
        this.runPriorityAttribute = runPriorityAttribute;
    }

    public String getQueuePriorityAttribute() {
        return queuePriorityAttribute;
    }

    public void setQueuePriorityAttribute(String queuePriorityAttribute) {
        this.queuePriorityAttribute = queuePriorityAttribute;
    }

    public String getRunInSameJobAttribute() {
        return runInSameJobAttribute;
    }

    public void setRunInSameJobAttribute(String runInSameJobAttribute) {
        this.runInSameJobAttribute = runInSameJobAttribute;
    }

    public String getInheritUserVariablesAttribute() {
        return inheritUserVariablesAttribute;
    }

    public void setInheritUserVariablesAttribute(
            String inheritUserVariablesAttribute) {
        this.inheritUserVariablesAttribute = inheritUserVariablesAttribute;
    }

    public String getReturnUserVariablesAttribute() {
        return returnUserVariablesAttribute;
    }

    public void setReturnUserVariablesAttribute(String returnUserVariablesAttribute) {
        this.returnUserVariablesAttribute = returnUserVariablesAttribute;
    }

    public String getJobNumberOutputVariableAttribute() {
        return jobNumberOutputVariableAttribute;
    }

    public void setJobNumberOutputVariableAttribute(
            String jobNumberOutputVariableAttribute) {
        this.jobNumberOutputVariableAttribute = jobNumberOutputVariableAttribute;
    }

    public String getMessageOutputVariableAttribute() {
        return messageOutputVariableAttribute;
    }

    public void setMessageOutputVariableAttribute(
            String messageOutputVariableAttribute) {
        this.messageOutputVariableAttribute = messageOutputVariableAttribute;
    }

    @Override
    public String getDisplayString() {
        return label;
    }

    @Override
    public String getFriendlyName() {
        return FRIENDLY_NAME;
    }

    @Override
    public String getTagName() {
        return TAG_NAME;
    }

    /**
     * Creates an element owned by this task and appends it; the list is created on the first call
     * with room for one element.
     */
    public VariableElement createVariableElement() {
        VariableElement ve = new VariableElement(this);
        if (variableElements == null)
            variableElements = new ArrayList<VariableElement>(1);
        variableElements.add(ve);
        return (ve);
    }

    /**
     * Expects at least one earlier createVariableElement call, since the list stays null until
     * then.
     */
    public void removeVariableElement(VariableElement ve) {
        variableElements.remove(ve);
    }

    /**
     * Gathers messages from the superclass and from every attribute check, then throws once, so
     * the caller sees all problems together. Priorities must lie in 1 to 10 and the job name is
     * limited to 50 characters.
     */
    @Override
    public void validateAttributes() throws ValidationException {
        List<Message> l = new ArrayList<Message>();
        try {
            super.validateAttributes();
        } catch (ValidationException e) {
            l.addAll(e.getMessages());
        }
        ProjectUtilities.validateString(this, TAG_NAME, ATTR_PROJECT, projectAttribute, true, false, l);
        ProjectUtilities.validateBoolean(this, TAG_NAME, ATTR_RUN_IN_SAME_JOB, runInSameJobAttribute, false, l);
        ProjectUtilities.validateBoolean(this, TAG_NAME, ATTR_INHERIT_USER_VARIABLES, inheritUserVariablesAttribute, false, l);
        ProjectUtilities.validateBoolean(this, TAG_NAME, ATTR_RETURN_USER_VARIABLES, returnUserVariablesAttribute, false, l);
        ProjectUtilities.validateEnum(this, TAG_NAME, ATTR_MODE, modeAttribute, false, Mode.class, l);
        ProjectUtilities.validateIdentifier(this, this, TAG_NAME, ATTR_JOB_NUMBER_OUTPUT_VARIABLE, jobNumberOutputVariableAttribute, false, l);
        ProjectUtilities.validateIdentifier(this, this, TAG_NAME, ATTR_MESSAGE_OUTPUT_VARIABLE, messageOutputVariableAttribute, false, l);
        ProjectUtilities.validateIntRange(this, TAG_NAME, ATTR_RUN_PRIORITY, runPriorityAttribute, false, 1, 10, l);
        ProjectUtilities.validateIntRange(this, TAG_NAME, ATTR_QUEUE_PRIORITY, queuePriorityAttribute, false, 1, 10, l);
        ProjectUtilities.validateString(this, TAG_NAME, ATTR_JOB_QUEUE_NAME, jobQueueNameAttribute, false, false, l);
        ProjectUtilities.validateStringLengthTooHigh(this, TAG_NAME, ATTR_JOB_NAME, jobNameAttribute, false, true, 50, l);
        if (l.size() > 0)
            throw new ValidationException(l);
    }

    /**
     * Adds the duplicate-name check on nested variables to the attribute checks, again merging
     * every message into one exception.
     */
    public void validate() throws ValidationException {
        List<Message> l = new ArrayList<Message>();

        try {
            validateAttributes();
        } catch (ValidationException e) {
            l.addAll(e.getMessages());
        }

        ensureUniqueVariableNames(l);

        if (!l.isEmpty()) {
            throw new ValidationException(l);
        }
    }

    /**
     * Blank names are skipped. Each repeat after the first occurrence adds one message: names a,
     * b, a give one message, and a, a, a give two.
     */
    private void ensureUniqueVariableNames(List<Message> l) {
        if ((variableElements == null) || variableElements.isEmpty()) {
            return;
        }

        Set<String> ht = new HashSet<String>(variableElements.size());
        for (VariableElement ve : variableElements) {
            String name = ve.getName();
            if (StringUtilities.isEmpty(name))
                continue;

            if (!ht.add(name)) {
                String summary = MessageFormat.format(CallProjectTaskMessages.getString("error.duplicateVariable"), label, name, TAG_NAME);
                Message message = new Message(summary);
                l.add(message);
            }
        }
    }

    /**
     * Order matters: attributes are parsed first, the user is captured next, and then one run path
     * executes. Output variables are written only after the run returns normally, so a failed run
     * leaves them untouched.
     */
    public void execute() throws ExecutionException {
        // When shouldRun is false the task returns before firing any start or finish event.
        if (!shouldRun())
            return;

        fireExecutionStarted(new ExecutionEvent(this));
        if (logLevel.compareTo(LogLevel.NORMAL) >= 0)
            fireInfo(this, ProjectMessages.getTaskStartedMessage(this));
        // Must come before either path, because both read projectLocation, mode, priorities and
        // the job name that are set here.
        internalValidate();

        userVO = ((Job) project.getJob()).getUserVO();
        RunUserInfo runUser = ((Job) project.getJob()).getRunUserInfo();
        if (runInSameJob)
            runInSameJob(runUser);
        else
            runInDifferentJob(((Job) project.getJob()), runUser);

        if (logLevel.compareTo(LogLevel.NORMAL) >= 0)
            fireInfo(this, jobMessage);

        // Each output variable is written only when its attribute was given; the job number is
        // stored as a Long.
        if (jobNumberOutputVariableAttribute != null)
            project.createOrReplaceVariable(jobNumberOutputVariableAttribute, Long.valueOf(jobNumber));
        if (messageOutputVariableAttribute != null)
            project.createOrReplaceVariable(messageOutputVariableAttribute, jobMessage);

        if (logLevel.compareTo(LogLevel.NORMAL) >= 0)
            fireInfo(this, ProjectMessages.getTaskFinishedMessage(this));

        fireExecutionFinished(new ExecutionEvent(this));
    }

    /**
     * Interactive mode calls executeProject and passes the parent's location, its job number as
     * text, and its submit-source details. Batch mode resolves the queue and then calls
     * submitProject. Either way the returned number becomes jobNumber and a success message is
     * built from it.
     */
    private void runInDifferentJob(Job job, RunUserInfo runUser) throws ExecutionException {
        if (Mode.INTERACTIVE == mode) {
            try {
                if (logLevel.compareTo(LogLevel.NORMAL) >= 0)
                    fireInfo(this, MessageFormat.format(CallProjectTaskMessages.getString("info.executeInteractive"), projectLocation));
                jobNumber = com.evtenia.ga.projects.runtime.Runtime.getInstance().executeProject(projectLocation, runUser, queuePriority, runPriority, getJobData(),
                                                                 job.getProjectLocation().getLocation(), String.valueOf(job.getJobNumber()),
                                                                 jobName, job.getSubmitSource(), job.getSubmitSourceId(), job.getSubmitSourceAltId(),
                                                                 job.getSubmitSourceName());
                jobMessage = MessageFormat.format(CallProjectTaskMessages.getString("info.success"), projectLocation.getLocation(),
                                                  String.valueOf(jobNumber));
            } catch (JobFailedException e) {
                // Only JobFailedException is converted here, with this task passed to
                // ProjectUtilities for the resulting exception.
                throw ProjectUtilities.getExecutionException(this, e);
            }
        } else if (Mode.BATCH == mode) {
            if (logLevel.compareTo(LogLevel.NORMAL) >= 0)
                fireInfo(this, MessageFormat.format(CallProjectTaskMessages.getString("info.executeBatch"), projectLocation));

            // Queue id 0 is passed on when no queue name was given.
            int queueId = 0;
            if (jobQueueName != null) {
                try {
                    queueId = JobQueueAPI.findQueue(new SystemSession(), jobQueueName).getId();
                } catch (NoDataFoundException e) {
                    // The not-found text is kept in jobMessage and also used as the exception
                    // text.
                    jobMessage = MessageFormat.format(CallProjectTaskMessages.getString("error.jobQueue.notfound"), label,
                                                      jobQueueName);
                    throw new ExecutionException(jobMessage);
                } catch (DAOException e) {
                    throw new ExecutionException(e);
                }
            }

            try {
                jobNumber = com.evtenia.ga.projects.runtime.Runtime.getInstance().submitProject(job, projectLocation, runUser, queueId, queuePriority, runPriority, getJobData(),
                                                                jobName, 0, 0);
                jobMessage = MessageFormat.format(CallProjectTaskMessages.getString("info.submitted"), projectLocation.getLocation(),
                                                  String.valueOf(jobNumber));
            } catch (Exception e) {
                // Any failure during submission is wrapped unchanged as the cause.
                throw new ExecutionException(e);
            }
        }
    }

    /**
     * Runs the called project inside the current job. The steps are: load its details, check
     * permission, compile, record the last run, wire it to the parent, pass variables in, execute,
     * and pass results back. The finally block only covers steps after compilation, so a lookup,
     * permission or compile failure does not record the source project id.
     */
    private void runInSameJob(RunUserInfo runUser) throws ExecutionException {
        Job job = (Job) (project.getJob());
        ProjectLocation parentProjectLocation = job.getProjectLocation();
        File jobLogFile = job.getJobLogFile();
        jobNumber = job.getJobNumber();
        Logger logger = job.getLogger();
        // Throws if the project cannot be found; the returned record supplies the id, domain and
        // category used below.
        ProjectVO vo = loadProjectDetails();
        // Permission is checked before the project file is read or compiled.
        checkAuthority(vo);
        File file = projectLocation.getFile();

        // Compiles the XML read from the project file, using the file's absolute path as the
        // project name.
        Project newProject = compileProject(ProjectAPI.getProjectXML(file), file.getAbsolutePath());
        // Recorded before execution with the parent job's start time. Failures are only logged, so
        // they never stop the run.
        updateProjectLastRunInfo(vo.getId(), runUser.getUsername(), job.getStartTime(), logger);
        try {
            // The called project logs to the parent job's logger and debugger and reports
            // execution events to the job itself, so its output appears in the parent's job log.
            newProject.addLogListener(logger);
            newProject.addExecutionListener(job);
            newProject.addLogListener(job.getDebugger());
            ((ProjectV1) newProject).setDomain(vo.getDomain());
            ProjectUtilities.setInbuiltProperties(newProject, jobNumber, jobLogFile, userVO, runUser.getUsername(),
                                                  parentProjectLocation.getLocation(), String.valueOf(jobNumber),
                                                  vo.getCategoryId(), jobName);
            // Shares the parent's workspace with the child as an immutable variable. If the
            // compiled child already defines that variable, the duplicate is reported as an
            // execution failure.
            if (project.hasWorkspace()) {
                try {
                    Variable var = newProject.createVariable("system.job.workspace");
                    Variable existingVariable = project.getVariableByName("system.job.workspace");
                    var.setValue(existingVariable.getValue());
                    var.makeImmutable();
                } catch (DuplicatesNotAllowedException e) {
                    throw ProjectUtilities.getExecutionException(this, e);
                }
            }

            // Legacy means the parent's version is "1.0" while the child's version is something
            // else; this changes how names are matched in both variable passes.
            boolean isLegacyParent = false;
            if ("1.0".equals(project.getVersion())
                    && !"1.0".equals(newProject.getVersion())) {
                isLegacyParent = true;
            }
            /*
             * A 1.0 parent treats variable names case insensitively, so when it
             * calls a newer project its user variables must not differ only by
             * case.
             */
            if (inheritUserVariables) {
                // Checks the caller's user variables case-insensitively before anything is copied.
                // For example, "Total" and "total" both lowercase to "total", so the second one
                // throws and no variable is passed.
                if (isLegacyParent) {
                    Set<String> uniqueNames = new HashSet<String>();
                    for (Variable childProjectVariable : (List<Variable>) (List) project.getUserVariableElements()) {
                        String name = childProjectVariable.getName();
                        if (!uniqueNames.add(name.toLowerCase())) {
                            String msg = MessageFormat.format(CallProjectTaskMessages.getString("error.duplicateVariableNames"),
                                                              getLabel(), name);
                            throw new ExecutionException(msg);
                        }
                    }
                }
                // Copies each of the caller's user variables into the child, replacing any child
                // variable of the same name.
                for (Variable childProjectVariable : (List<Variable>) (List) project.getUserVariableElements()) {
                    newProject.createOrReplaceVariable(childProjectVariable);
                }
            }
            // Runs after inheritance, so a nested variable element wins over an inherited variable
            // of the same name; each override is also logged.
            overrideProperties(newProject, logger);

            if (logLevel.compareTo(LogLevel.NORMAL) >= 0)
                fireInfo(this, MessageFormat.format(CallProjectTaskMessages.getString("info.executeSameJob"), projectLocation));

            // Runs the child directly in this thread. If it throws, jobMessage is not set and no
            // variables are passed back, though the finally block still runs.
            newProject.execute();
            jobMessage = MessageFormat.format(CallProjectTaskMessages.getString("info.success"), projectLocation.getLocation(),
                                              String.valueOf(jobNumber));

            /*
             * Hand a workspace created by the called project back to the
             * caller, and drop the caller's workspace when the called project
             * has none.
             */
            if (newProject.hasWorkspace() && !project.hasWorkspace()) {
                try {
                    Variable existingVariable = newProject.getVariableByName("system.job.workspace");
                    File workspace = (File) existingVariable.getValue();
                    Variable var = project.createVariable("system.job.workspace");
                    var.setValue(workspace);
                    var.makeImmutable();
                } catch (DuplicatesNotAllowedException e) {
                    throw ProjectUtilities.getExecutionException(this, e);
                }
            }
            // The parent's workspace variable is removed when the child ends without one.
            if (!newProject.hasWorkspace() && project.hasWorkspace()) {
                project.removeVariable("system.job.workspace");
            }
            /*
             * Copy the called project's user variables, except row sets, back
             * to the caller. A 1.0 parent keeps the name of its own variable
             * when one matches ignoring case.
             */
            if (returnUserVariables) {

                // Uses the child's user variables as they stand after execution, so values the
                // child changed are returned.
                List<Variable> allVars = (List<Variable>) (List) newProject.getUserVariableElements();
                if (allVars != null && !allVars.isEmpty()) {
                    for (Variable var : allVars) {
                        // Row set values are never copied back.
                        if (var.getValue() instanceof RowSet) {
                            continue;
                        }
                        if (isLegacyParent) {
                            List<Variable> parentVars = (List<Variable>) (List) project.getUserVariableElements();
                            boolean varExists = false;
                            String existingVarName = null;
                            for (Variable parentVar : parentVars) {
                                // For example, if the parent has "Count" and the child returns
                                // "COUNT", the value is stored under "Count". With no match, the
                                // child's variable is added as it is.
                                if (parentVar.getName().equalsIgnoreCase(var.getName())) {
                                    existingVarName = parentVar.getName();
                                    varExists = true;
                                    break;
                                }
                            }

                            if (varExists)
                                project.createOrReplaceVariable(existingVarName, var.getValue());
                            else
                                project.createOrReplaceVariable(var);
                        } else {
                            // A non-legacy parent matches names exactly through
                            // createOrReplaceVariable.
                            project.createOrReplaceVariable(var);
                        }
                    }
                }
            } // End returnUserVariables

        } finally {
            // Runs whether or not the child succeeded, once execution has reached the try block.
            job.setSourceProjectId(vo.getId());
        }
    }

    /**
     * The project attribute is always read and resolved as a location in the parent's domain. Each
     * other attribute replaces its default only when present. Nested elements validate themselves
     * last.
     */
    private void internalValidate() throws ExecutionException {
        String s = ProjectUtilities.internalValidateString(this, TAG_NAME, ATTR_PROJECT, projectAttribute, false);
        projectLocation = new ProjectLocation(s, ((ProjectV1) project).getDomain());
        if (runInSameJobAttribute != null)
            runInSameJob = ProjectUtilities.internalValidateBoolean(this, TAG_NAME, ATTR_RUN_IN_SAME_JOB, runInSameJobAttribute);
        if (inheritUserVariablesAttribute != null)
            inheritUserVariables = ProjectUtilities.internalValidateBoolean(this, TAG_NAME, ATTR_INHERIT_USER_VARIABLES,
                                                                            inheritUserVariablesAttribute);
        if (returnUserVariablesAttribute != null)
            returnUserVariables = ProjectUtilities.internalValidateBoolean(this, TAG_NAME, ATTR_RETURN_USER_VARIABLES,
                                                                           returnUserVariablesAttribute);
        if (modeAttribute != null)
            mode = ProjectUtilities.internalValidateEnum(this, TAG_NAME, ATTR_MODE, modeAttribute, Mode.class);
        if (runPriorityAttribute != null)
            runPriority = ProjectUtilities.internalValidateIntRange(this, TAG_NAME, ATTR_RUN_PRIORITY, runPriorityAttribute, 1, 10);
        if (queuePriorityAttribute != null)
            queuePriority = ProjectUtilities.internalValidateIntRange(this, TAG_NAME, ATTR_QUEUE_PRIORITY, queuePriorityAttribute, 1, 10);
        // Without this attribute jobQueueName stays null, and batch submission then uses queue id
        // 0.
        if (jobQueueNameAttribute != null)
            jobQueueName = ProjectUtilities.internalValidateString(this, TAG_NAME, ATTR_JOB_QUEUE_NAME, jobQueueNameAttribute, true);
        if (jobNameAttribute != null)
            jobName = ProjectUtilities.internalValidateStringLengthTooHigh(this, TAG_NAME, ATTR_JOB_NAME, jobNameAttribute, true,
                                                                           50);
        if (variableElements != null) {
            for (VariableElement ve : variableElements) {
                ve.internalValidate();
            }
        }
    }

    /**
     * Builds name and value pairs from the nested elements in list order; with no elements an
     * empty JobData is returned.
     */
    private JobData getJobData() {
        JobData jdata = new JobData();
        if (variableElements != null) {
            for (VariableElement ve : variableElements) {
                jdata.add(ve.getName(), ve.getValue());
            }
        }
        return (jdata);
    }

    /**
     * Looks the project up by its location path within the root category of the location's domain.
     * Not-found gets its own message, and a data-access failure is wrapped.
     */
    private ProjectVO loadProjectDetails() throws ExecutionException {
        try {
            return ProjectAPI.getDetails(new SystemSession(), projectLocation.getLocation(),
                                         projectLocation.getDomain().getRootCategory());
        } catch (NoDataFoundException e) {
            String summary = MessageFormat.format(CallProjectTaskMessages.getString("error.projectNotFound"), projectLocation);
            throw new ExecutionException(summary);
        } catch (DAOException e) {
            throw new ExecutionException(e);
        }
    }

    /**
     * Execution is allowed if either permission holds: execute on the project itself, or execute
     * on project categories in the project's domain. It is refused only when both checks fail.
     */
    private void checkAuthority(ProjectVO vo) throws ExecutionException {
        AuthorizationContext ctx = new AuthorizationContext(userVO.getId());
        if (!AuthorizationAPI.isProjectActionAllowed(IAMAction.PROJECTS_EXECUTE, ctx, vo)
                && !AuthorizationAPI.isActionAllowedInDomain(IAMAction.PROJECTCATEGORIES_EXECUTE, vo.getDomain(), ctx)) {
            String summary = MessageFormat.format(CallProjectTaskMessages.getString("error.notAuthorized"), userVO.getName(),
                                                  projectLocation);
            throw new ExecutionException(summary);
        }
    }

    /**
     * Builds a runtime compiler for the caller's user, using the parent project's domain and
     * locale. Only the first compile error's summary is reported. The new project's context is
     * bound to the parent job and the parent's domain.
     */
    private Project compileProject(String projectXml, String projectName) throws ExecutionException {
        com.evtenia.ga.projects.compiler.Compiler compiler = CompilerFactory.getCompiler(CompilerType.RUNTIME, userVO.getId(),
                                                        ((ProjectV1) getProject()).getDomain(),
                                                        ((ProjectV1) getProject()).getLocale());
        Project newProject = compiler.compile(projectXml, projectName);
        if (compiler.hasErrors()) {
            List<Message> msgs = compiler.getErrors();
            throw new ExecutionException(msgs.get(0).getSummary());
        }
        newProject.setContext(new JobRuntimeContext((Job) (project.getJob()), ((ProjectV1) project).getDomain(), newProject));
        return (newProject);
    }

    /**
     * Values are passed as strings and override any variable of the same name; each override is
     * logged at INFO on the parent job's logger.
     */
    private void overrideProperties(Project newProject, Logger logger) {
        if (variableElements == null)
            return;

        for (VariableElement ve : variableElements) {
            String name = ve.getName();
            String value = ve.getValue();
            newProject.createOrReplaceVariable(name, value);
            String msg = MessageFormat.format(CallProjectTaskMessages.getString("info.propertyOverride"), name, value);
            logger.log(MessageType.INFO, msg);
        }
    }

    /**
     * Catches Throwable, so any failure, errors included, is only logged with the user, project id
     * and timestamp in milliseconds.
     */
    private void updateProjectLastRunInfo(int projectId, String username, long millis, Logger logger) {

        try {
            ProjectAPI.updateLastRunInfo(new SystemSession(), projectId, username, new Timestamp(millis));
        } catch (Throwable t) {
            logger.log("Failed to update the last run time by user '" + username + "' for projectId " + projectId + " to "
                    + millis, t);
        }

    }

    /**
     * Holds no resources that need releasing, so there is nothing to do here.
     */
    public void cleanUp() {
    }

    @Override
    public String getVendor() {
        return "ExampleSoft";
    }

    @Override
    public String getVersion() {
        return ("1.0");
    }

    @Override
    public ProductFeature getProductFeature() {
        return (ProductFeature.BASE_TASK);
    }

    @Override
    public boolean isAgentComponent() {
        return false;
    }

}

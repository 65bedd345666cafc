/*
 * Configures and runs a monitor action that submits a project job and then emails its outcome. The
 * raw attribute strings set through the editor or XML are resolved into typed fields by
 * internalValidate, which execute calls first. getProperties then turns the resolved variables
 * into the property map handed to the runtime, together with the priority, run user, decrypted
 * password and email settings. The same instance also backs an editing screen. showVariables,
 * addVariable, variableClicked and deleteVariable maintain the variables list and the matching
 * child elements, and loadProperties merges that list with the variables declared by the chosen
 * project file.
 */
package com.evtenia.ga.core.monitors;

import com.evtenia.commons.StringUtilities;
import com.evtenia.commons.crypto.CryptoException;
import com.evtenia.commons.crypto.EncryptionTool;
import com.evtenia.commons.util.SubmitSourceType;
import com.evtenia.dpa.ExecutionException;
import com.evtenia.dpa.email.mailers.FailedMonitorJobEmail;
import com.evtenia.dpa.email.mailers.SuccessfulMonitorJobEmail;
import com.evtenia.ga.core.monitors.runtime.FileMonitorWorker;
import com.evtenia.ga.core.monitors.runtime.MonitorRunnable;
import com.evtenia.ga.core.monitors.runtime.MonitorRuntimeMessages;
import com.evtenia.ga.core.project.ProjectAPI;
import com.evtenia.ga.data.db.domain.DomainVO;
import com.evtenia.ga.data.db.monitors.MonitorVO;
import com.evtenia.ga.projects.CompilerFactory;
import com.evtenia.ga.projects.Project;
import com.evtenia.ga.projects.ProjectLocation;
import com.evtenia.ga.projects.compiler.CompilerType;
import com.evtenia.ga.projects.runtime.MonitorJob;
import com.evtenia.ga.projects.runtime.RunUserInfo;
import com.evtenia.ga.ui.admin.AdminClientUIUtilities;
import com.evtenia.ga.ui.core.UIUtilities;

import java.io.File;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

import javax.faces.component.UIComponent;
import javax.faces.component.UIData;
import javax.faces.event.ActionEvent;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class CallProjectAction extends AbstractCallProjectAction
{
    private static Logger LOGGER = LoggerFactory.getLogger(FileMonitorWorker.class );
    public static final String   TAG_NAME               = "callProject";

    public CallProjectAction()
    {
        this( false );
    }

    /**
     * When addDefault is true, the variables list is seeded with a files variable bound to
     * ${monitor.fileList}. Each typed default is set together with its attribute string because
     * internalValidate reparses the attribute strings and overwrites the typed fields from them.
     */
    public CallProjectAction( boolean addDefault )
    {
        super();
        this.runPriority = 5;
        this.runPriorityAttribute = "5";
        this.onSuccessAttachJobLog = false;
        this.onSuccessAttachJobLogAttribute = "false";
        this.onFailureAttachJobLog = false;
        this.onFailureAttachJobLogAttribute = "false";
        if ( addDefault )
        {
            addDefaultVariable();
        }
    }

    public String getTagName() {
        return TAG_NAME;
    }

    /**
     * Appends a new empty variable to the list and returns it for the caller to fill in; unlike
     * addVariable, it is not registered as a child element. The list is created on first use.
     */
    public CallProjectVariable createVariableElement()
    {
        CallProjectVariable v;

        if ( variables == null )
        {
            variables = new ArrayList<>( 1 );
        }

        v = new CallProjectVariable();
        variables.add( v );
        return v;
    }

    /**
     * Only the first call does work: it clears the children, rebuilds the list with the default
     * files variable and merges in the project's declared variables. Later calls do nothing while
     * variablesLoaded stays true. Returning null is the JSF outcome that keeps the current view.
     */
    public String showVariables( String projectName )
    {
        if ( !variablesLoaded )
        {
            removeAllChildren();
            variables = new ArrayList<CallProjectVariable>( 1 );
            addDefaultVariable();
            try
            {
                getProjectVariables( projectName );
            }
            catch( Exception _ex ) {}
            variablesLoaded = true;
        }
        return null;
    }

    /**
     * Adds an empty row to both the variables list and the child elements, so the new row is
     * tracked in both places.
     */
    public void addVariable()
    {
        if ( variables == null )
        {
            variables = new ArrayList<>( 1 );
        }

        CallProjectVariable v = new CallProjectVariable();
        variables.add( v );
        addChild( v );
    }

    /**
     * Adds the files variable unless the list already holds exactly one entry. An empty non-null
     * list, or one with two or more entries, does get a new files entry.
     */
    private void addDefaultVariable()
    {
        if ( variables == null )
        {
            variables = new ArrayList<CallProjectVariable>( 1 );
        }
        else
        if ( variables.size() == 1 )
        {
            return;
        }

        CallProjectVariable v = new CallProjectVariable();
        v.setNameAttribute( "files" );
        v.setValueAttribute( "${monitor.fileList}" );
        variables.add( v );
    }

    /**
     * Removes the row picked by the last variableClicked call from both the list and the children.
     */
    public void deleteVariable()
    {
        variables.remove( selectedVariable );
        removeChild( selectedVariable );
    }

    public boolean isContainsVariables()
    {
        return variables != null && variables.size() > 0;
    }

    /**
     * Walks up the component tree from the clicked component to the nearest UIData table and takes
     * that table's current row as the selected variable. If no table is found, or the row is not a
     * CallProjectVariable, the selection stays null.
     */
    public void variableClicked( ActionEvent event )
    {
        selectedVariable = null;
        UIComponent component = event.getComponent();
        for( ; component != null && !( component instanceof UIData ); component = component.getParent() ) {}
        if( component != null && component instanceof UIData )
        {
            Object rowData = ( (UIData) component ).getRowData();
            if( rowData instanceof CallProjectVariable )
            {
                selectedVariable = (CallProjectVariable) rowData;
            }
        }
    }

    /**
     * Runs the action for one monitor firing, and the order of steps matters. internalValidate
     * must come first because getProperties reads each variable's resolved name and value, and the
     * run user, password and email fields it fills are passed straight to the runtime.
     */
    public void execute( MonitorRunnable runnable ) throws Exception
    {
        MonitorJob   job;
        MessageFormat format;
        DomainVO     domain = runnable.getSubmittedMonitor().getDomain();
        ProjectLocation location;

        internalValidate( runnable );
        HashMap<String, Object> properties = getProperties();

        format = new MessageFormat( MonitorRuntimeMessages.getSystemString( "info.submitProject" ) );
        LOGGER.info( format.format( new Object[]{ runnable.getSubmittedMonitor().getName(), project, user } ) );

        location = new ProjectLocation( project, domain );

       // A monitor run through an agent (agent id above zero) is tagged AGENTMONITOR; an agent id
       // of 0 or below gives MONITOR.
       final SubmitSourceType submitSource = runnable.getAgentId() > 0 ? SubmitSourceType.AGENTMONITOR : SubmitSourceType.MONITOR;

        // The stored password is decrypted only here, at submission time. The priority, email
        // lists and attach flags come from the values internalValidate has just resolved.
        job = com.evtenia.ga.projects.runtime.Runtime.getInstance().executeProject( location, new RunUserInfo( user, EncryptionTool.decryptPassword( password ) ), runPriority,
                                                    onSuccessEmailList, onSuccessAttachJobLog, onFailureEmailList, onFailureAttachJobLog,
                                                    properties, jobName, submitSource, runnable.getSubmittedMonitor().getId(), runnable.getAgentId(),
                                                    runnable.getSubmittedMonitor().getName() );
        // A job number of zero or less means the submission produced no job. This is only logged,
        // and the notification step below still runs.
        if ( job.getJobNumber() <= 0l )
        {
            format = new MessageFormat( MonitorRuntimeMessages.getSystemString( "error.submitProject" ) );
            LOGGER.error( format.format( new Object[]{ runnable.getSubmittedMonitor().getName(), project } ) );
        }

        sendProjectNotification( runnable, job);
    }

    /**
     * Sends at most one email. Success means the job has no exception, and an email goes out only
     * when the matching list is non-empty; for example, a failed job with an empty failure list
     * sends nothing. When the job's attach flag is set, its log file is sent as the only
     * attachment.
     */
    public void sendProjectNotification( MonitorRunnable runnable, MonitorJob job)
    {
        boolean jobSuccess    = ( job.getException() == null );
        boolean haveOnSuccess = !StringUtilities.isEmpty( onSuccessEmailList );
        boolean haveOnFailure = !StringUtilities.isEmpty( onFailureEmailList );

        try
        {
        	  if ( jobSuccess && haveOnSuccess )
            {
            	SuccessfulMonitorJobEmail email = new SuccessfulMonitorJobEmail(job);
            		
                if ( job.isOnSuccessAttachJobLog() )
                {
                    ArrayList<File> files = new ArrayList<>();
                        
                    files.add( job.getJobLogFile() );
                    
                    email.send(files);
                }
                else
                {
                	email.send();
                }
                
                String msg = MessageFormat.format( MonitorRuntimeMessages.getSystemString( "info.email.project" ), runnable.getSubmittedMonitor().getName() );
              
                LOGGER.info(msg);
            }

            if ( !jobSuccess && haveOnFailure )
            {
      	      FailedMonitorJobEmail email = new FailedMonitorJobEmail(job);
      		
              if ( job.isOnFailureAttachJobLog() )
              {
                  ArrayList<File> files = new ArrayList<File>();
                      
                  files.add( job.getJobLogFile() );
                  
                  email.send(files);
              }
              else
              {
              	email.send();
              }
              
              String msg = MessageFormat.format( MonitorRuntimeMessages.getSystemString( "info.email.project" ), runnable.getSubmittedMonitor().getName() );
            
              LOGGER.info(msg);
        }
        }
        catch( Throwable t )
        {
        	// Any error while building or sending the email is logged and not rethrown, so execute
        	// completes even when mail delivery fails.
        	String msg = MessageFormat.format( MonitorRuntimeMessages.getSystemString( "error.email.project" ), runnable.getSubmittedMonitor().getName() );
            
            LOGGER.error(msg,t);
        }
    }

    /**
     * Resolves the raw settings into the typed fields used by execute. The project, run user and
     * password come from the submitted monitor record rather than from this action's own
     * attributes. A field is overwritten only when its source is non-null, so otherwise it keeps
     * its earlier value, such as the constructor's priority of 5.
     */
    public void internalValidate( MonitorRunnable runnable ) throws ExecutionException
    {
        if ( runnable.getSubmittedMonitor().getProject() != null )
        {
            project = MonitorUtilities.internalValidateString( this, runnable, "project",
                                                               runnable.getSubmittedMonitor().getProject(), false );
        }

        if ( jobNameAttribute != null )
        {
            jobName = MonitorUtilities.internalValidateString( this, runnable, "jobName", jobNameAttribute, false );
        }

        if ( runnable.getSubmittedMonitor().getRunUser() != null )
        {
            user = MonitorUtilities.internalValidateString( this, runnable, "user",
                                                            runnable.getSubmittedMonitor().getRunUser(), false );
        }

        if ( runnable.getSubmittedMonitor().getPassword() != null )
        {
            password = MonitorUtilities.internalValidateString( this, runnable, "password",
                                                                runnable.getSubmittedMonitor().getPassword(), false );
        }

        if ( runPriorityAttribute != null )
        {
            // The priority string is parsed directly, so a non-numeric value throws
            // NumberFormatException out of execute.
            runPriority = Integer.parseInt( runPriorityAttribute );
        }

        if ( onSuccessEmailListAttribute != null )
        {
            onSuccessEmailList = MonitorUtilities.internalValidateString( this, runnable, "onSuccessEmailList",
                                                                          onSuccessEmailListAttribute, false );
        }

        if ( onSuccessAttachJobLogAttribute != null )
        {
            onSuccessAttachJobLog = MonitorUtilities.internalValidateBoolean( this, runnable, "onSuccessAttachJobLog",
                                                                              onSuccessAttachJobLogAttribute );
        }

        if ( onFailureEmailListAttribute != null )
        {
            onFailureEmailList = MonitorUtilities.internalValidateString( this, runnable, "onFailureEmailList",
                                                                          onFailureEmailListAttribute, false );
        }

        if ( onFailureAttachJobLogAttribute != null )
        {
            onFailureAttachJobLog = MonitorUtilities.internalValidateBoolean( this, runnable, "onFailureAttachJobLog",
                                                                              onFailureAttachJobLogAttribute );
        }

        if ( variables != null )
        {
            // Each variable resolves its own name and value here, and getProperties depends on
            // this having run.
            for( CallProjectVariable variable : variables )
            {
                variable.internalValidate( runnable );
            }
        }
    }

    /**
     * Returns null, not an empty map, when no list exists. Each name maps to its resolved value;
     * if two variables share a name, the later one in the list wins, because HashMap.put replaces
     * the earlier entry.
     */
    public HashMap<String, Object> getProperties()
    {
        if ( variables == null )
        {
            return null;
        }

        HashMap<String, Object> properties = new HashMap<>();

        for( CallProjectVariable variable : variables )
        {
            properties.put( variable.getName(), variable.getValue() );
        }

        return properties;
    }

    /**
     * Returns null for an empty project name. Returns an empty list when the project file does not
     * exist in this action's domain; otherwise it merges in the compiled project's variables.
     */
    public List<CallProjectVariable> getProjectVariables( String projectName )
    {
        if ( StringUtilities.isEmpty( projectName ) )
        {
            return null;
        }

        File projectFile = new ProjectLocation( projectName, domain ).getFile();
        if( projectFile.exists() )
        {
            return loadProperties( projectFile );
        }
        else
        {
            return new ArrayList<CallProjectVariable>( 5 );
        }
    }

    /**
     * Merges the editing list with the variables the project file declares and returns only the
     * project variables that were not already in the list. Compile errors are shown as UI
     * messages, but merging continues with the compiled result.
     */
    private List<CallProjectVariable> loadProperties( File project )
    {
        List<CallProjectVariable> newVariables = new ArrayList<CallProjectVariable>( 0 );

        com.evtenia.ga.projects.compiler.Compiler compiler = CompilerFactory.getCompiler( CompilerType.RUNTIME,
                                                         AdminClientUIUtilities.getCurrentPrincipal().getId(),
                                                         domain, AdminClientUIUtilities.getCurrentLanguage() );
        Project p = compiler.compile( ProjectAPI.getProjectXML( project ), project.getAbsolutePath() );

        if( compiler.hasErrors() )
        {
            UIUtilities.addMessages( compiler.getErrors() );
        }

        List<com.evtenia.ga.projects.Variable> v = p.getVariableElements();

        if( v == null )
        {
            v = new ArrayList<com.evtenia.ga.projects.Variable>( 0 );
        }

        // Entries with no original value are the default or were added by hand, and they are kept
        // as they are. Entries with an original value came from a project: each is refreshed from
        // a same-named project variable or, when none matches, dropped from both the list and the
        // children.
        Iterator<CallProjectVariable> iter = variables.iterator();
        boolean                           found;
        CallProjectVariable               pv;
        while( iter.hasNext() )
        {
            pv = iter.next();
            if( pv.getOriginalValueAttribute() == null )
            {
                this.addChild( pv );
            }
            else
            {
                // found stays true only when no project variable has this name. Matched project
                // variables are removed from v so they are not added again below.
                found = true;
                Iterator<com.evtenia.ga.projects.Variable> iterNames = v.iterator();
                while( iterNames.hasNext() )
                {
                    com.evtenia.ga.projects.Variable var = iterNames.next();
                    if( pv.getName().equals( var.getName() ) )
                    {
                        found = false;
                        pv.setDescriptionAttribute( var.getDescription() );
                        pv.setOriginalValueAttribute( var.getValueAttribute() );
                        iterNames.remove();
                        addChild( pv );
                    }
                }

                if( found )
                {
                    iter.remove();
                    removeChild( pv );
                }
            }
        }

        // Whatever is left in v is new to the list. Each one becomes a variable whose value and
        // original value both start as the project's default, and it is added to the list, the
        // children and the returned list.
        Iterator<com.evtenia.ga.projects.Variable> iter2 = v.iterator();
        while( iter2.hasNext() )
        {
            com.evtenia.ga.projects.Variable var = iter2.next();
            pv = new CallProjectVariable();
            pv.setNameAttribute( var.getName() );
            pv.setValueAttribute( var.getValueAttribute() );
            pv.setDescriptionAttribute( var.getDescription() );
            pv.setOriginalValueAttribute( var.getValueAttribute() );
            newVariables.add( pv );
            variables.add( pv );
            this.addChild( pv );
        }

        return newVariables;
    }

    /**
     * Builds a new action seeded with the default files variable and copies the source's attribute
     * strings, including the password-encrypted flag. The typed fields keep the constructor
     * defaults until internalValidate runs.
     */
    public static CallProjectAction clone( AbstractCallProjectAction source )
    {
        CallProjectAction action = new CallProjectAction( true );
        action.setDomain( source.getDomain() );
        action.setJobNameAttribute( source.getJobNameAttribute() );
        action.setOnFailureAttachJobLogAttribute( source.getOnFailureAttachJobLogAttribute() );
        action.setOnFailureEmailListAttribute( source.getOnFailureEmailListAttribute() );
        action.setOnSuccessAttachJobLogAttribute( source.getOnSuccessAttachJobLogAttribute() );
        action.setOnSuccessEmailListAttribute( source.getOnSuccessEmailListAttribute() );
        action.setPasswordAttribute( source.getPasswordAttribute() );
        action.setPasswordIsEncryptedAttribute( source.getPasswordIsEncryptedAttribute() );
        action.setRunPriorityAttribute( source.getRunPriorityAttribute() );
        action.setUserAttribute( source.getUserAttribute() );
        return action;
    }

    /**
     * Copies the monitor's project and run user into the attributes and passes its password to
     * setPassword, which can throw CryptoException.
     */
    public void updateProjectUserPassword( MonitorVO monitor ) throws CryptoException
    {
        setProjectAttribute( monitor.getProject() );
        setUserAttribute( monitor.getRunUser() );
        setPassword( monitor.getPassword() );
    }
}

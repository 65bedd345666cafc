/*
 * Backs the page listing everything that refers to one user by name: monitors, scheduled jobs,
 * secure forms, triggers and service level agreements. The table data loads lazily on the first
 * getDataModel call and is cached. rowClicked records the chosen row, and findReference then opens
 * the matching list page filtered to that item. updatePassword checks permission and the password
 * pair, then pushes the new password to all five kinds of item and reports the total count
 * changed.
 */
package com.evtenia.ga.ui.admin.users;

import com.evtenia.dpa.dao.DAOException;
import com.evtenia.dpa.dao.TriggerVO;
import com.evtenia.dpa.iam.config.IAMAction;
import com.evtenia.dpa.jsf.TableUtilities;
import com.evtenia.dpa.prefs.AdminUserReferencePreferences;
import com.evtenia.ga.core.monitors.MonitorAPI;
import com.evtenia.ga.core.scheduler.SchedulerAPI;
import com.evtenia.ga.core.secureform.SecureFormAPI;
import com.evtenia.ga.core.sla.ServiceLevelAgreementAPI;
import com.evtenia.ga.core.triggers.TriggerAPI;
import com.evtenia.ga.data.db.monitors.MonitorVO;
import com.evtenia.ga.data.db.scheduler.ScheduledJobVO;
import com.evtenia.ga.data.db.secureform.SecureFormVO;
import com.evtenia.ga.data.db.sla.ServiceLevelAgreementVO;
import com.evtenia.ga.data.db.user.AdminUserReferenceVO;
import com.evtenia.ga.data.db.user.UserVO;
import com.evtenia.ga.ui.admin.AdminClientUIUtilities;
import com.evtenia.ga.ui.admin.common.CommonAdminMessages;
import com.evtenia.ga.ui.admin.monitors.ListMonitorsForm;
import com.evtenia.ga.ui.admin.projects.scheduler.ScheduledJobsForm;
import com.evtenia.ga.ui.admin.secureform.SecureFormsManagerForm;
import com.evtenia.ga.ui.admin.sla.ServiceLevelAgreementForm;
import com.evtenia.ga.ui.admin.triggers.ListTriggersForm;
import com.evtenia.ga.ui.core.UIUtilities;

import java.io.Serializable;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.ResourceBundle;

import javax.faces.event.ActionEvent;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class AdminUserReferenceForm implements Serializable 
{
    private static final long serialVersionUID = -7911829497993650111L;

    private static Logger LOGGER = LoggerFactory.getLogger(AdminUserReferenceForm.class);
    
    /**
     * The user whose name is used to look up references and to update stored passwords.
     */
    private UserVO user = null;
    
    /**
     * Null until the first getDataModel call, then reused; nothing shown here clears it, so the
     * list is not reloaded on later calls.
     */
    private AdminUserReferenceDataModel dataModel = null;
    
    private String newPassword = null;
    private String confirmPassword = null;
    
    private AdminUserReferencePreferences preferences = null;
    
    /**
     * Set by rowClicked; findReference reads it, so a row must be clicked before findReference
     * runs.
     */
    private AdminUserReferenceVO selectedReference = null;
    
    public AdminUserReferenceForm(UserVO user)
    {
        super();
        
        this.user = user;
        // Page size settings come from the current admin's stored preferences and are read and
        // written through the page size accessors below.
        preferences = AdminClientUIUtilities.getUserPreferences().getAdminUserReferencePreferences();
    }
    
    public void rowClicked(ActionEvent event)
    {
        selectedReference = (AdminUserReferenceVO)TableUtilities.getSelectedRowObject(event);
    }
    
    /**
     * Checks the selected row's kind in a fixed order (schedule, secure form, monitor, trigger,
     * service level agreement), and the first match wins. The target form is prefiltered to the
     * row and placed in the request under the attribute its page reads. Returns null, keeping this
     * page, when the row matches none of these kinds.
     */
    public String findReference()
    {
        if(selectedReference.isSchedule())
        {
            ScheduledJobsForm form = new ScheduledJobsForm(selectedReference.getName());
            UIUtilities.getRequest().setAttribute("scheduledJobsForm", form);
            
            return "listScheduledJobs";
        }
        else if(selectedReference.isSecureForm())
        {
            SecureFormsManagerForm form = new SecureFormsManagerForm();
            form.setFormName(selectedReference.getName());
            UIUtilities.getRequest().setAttribute("secureFormsManagerForm", form);
            
            return "secureFormsManager";
        }
        else if(selectedReference.isMonitor())
        {
            ListMonitorsForm form = new ListMonitorsForm();
            form.applyNameFilter(selectedReference.getName());
            UIUtilities.getRequest().setAttribute("listMonitorsForm", form);
            
            return "listMonitors";
        }
        else if(selectedReference.isTrigger())
        {
            ListTriggersForm form = new ListTriggersForm(selectedReference.getTrigger());
            UIUtilities.getRequest().setAttribute("listTriggersForm", form);
            
            return "listTriggers";
        }
        else if(selectedReference.isServiceLevelAgreement())
        {
            ServiceLevelAgreementForm form = new ServiceLevelAgreementForm(selectedReference.getName());
            UIUtilities.getRequest().setAttribute("serviceLevelAgreementListForm", form);	
            
            // For service level agreements the outcome comes from the form's own navigation rule
            // rather than a fixed string.
            return form.getNavigationRule();
        }
        
        return null;
    }
    
    /**
     * Builds rows in a fixed order: monitors, schedules, secure forms, triggers, then agreements.
     * Any DAOException discards the rows gathered so far and leaves an empty model with the error
     * shown.
     */
    private void loadReferences()
    {
        MonitorVO m = null;
        ScheduledJobVO sj = null;
        SecureFormVO sf = null;
        TriggerVO tr = null;
        ServiceLevelAgreementVO slavo = null;
        
        List<AdminUserReferenceVO> list = new ArrayList<AdminUserReferenceVO>();
                
        try
        {
            List<MonitorVO> monitors = MonitorAPI.getMonitorsByUser(AdminClientUIUtilities.getAdminUserSession(), user.getName());
            Iterator<MonitorVO> it = monitors.iterator();
            
            while(it.hasNext())
            {
                m = it.next();
                list.add(new AdminUserReferenceVO(m));
            }
            
            List<ScheduledJobVO> schedules = SchedulerAPI.getSchedulesByUser(AdminClientUIUtilities.getAdminUserSession(),
                    user.getName());
                        
            Iterator<ScheduledJobVO> it2 = schedules.iterator();
            
            while(it2.hasNext())
            {
                sj = it2.next();
                list.add(new AdminUserReferenceVO(sj));
            }
            
            List<SecureFormVO> forms = SecureFormAPI.getFormsByUser(
                    AdminClientUIUtilities.getAdminUserSession(), user.getName());
            
            Iterator<SecureFormVO> it3 = forms.iterator();
            
            while(it3.hasNext())
            {
                sf = it3.next();
                list.add(new AdminUserReferenceVO(sf));
            }
            
            List<TriggerVO> triggers = TriggerAPI.getTriggersByUser(
					AdminClientUIUtilities.getAdminUserSession(), user.getName());
            
            Iterator<TriggerVO> it4 = triggers.iterator();
            
            while(it4.hasNext())
            {
                tr = it4.next();
                list.add(new AdminUserReferenceVO(tr));
            }
            
            // Unlike the other four lookups, this one takes only the user name and no admin
            // session.
            List<ServiceLevelAgreementVO> slaList = ServiceLevelAgreementAPI.
            		getServiceLevelAgreementsByUser(user.getName());
            
            
            Iterator<ServiceLevelAgreementVO> it5 = slaList.iterator();
            
            while(it5.hasNext())
            {
            	slavo = it5.next();
            	list.add(new AdminUserReferenceVO(slavo));
            }
            
            dataModel = new AdminUserReferenceDataModel(list);
            
        }catch(DAOException e)
        {
            dataModel = new AdminUserReferenceDataModel(new ArrayList<AdminUserReferenceVO>());
            
            UIUtilities.addError(e);
            LOGGER.error(e.getMessage(), e);   
        }
    }     
    
    public String done()
    {
        return "listUsers";
    }
    
    public AdminUserReferenceDataModel getDataModel()
    {
        if(dataModel == null) {
            loadReferences();        
        }
        
        return dataModel;
    }
    
    /**
     * True only when the user has at least one reference and the current admin holds
     * USERS_UPDATEPASSWORD for this user. Calling it also triggers the lazy load.
     */
    public boolean isShowUpdatePassword()
    {
        if(getDataModel() != null && getDataModel().getRowCount() > 0 && 
           AdminClientUIUtilities.doesUserHaveUserAction(IAMAction.USERS_UPDATEPASSWORD, user))
        {
            return true;
        }
        
        return false;
    }
    
    /**
     * Repeats the permission check on the server, because the action can be invoked without the
     * button being shown.
     */
    public void updatePassword()
    {
        if(isShowUpdatePassword() == false)
        {
            UIUtilities.addError(CommonAdminMessages.getUIString(
                "error.unauthorized", AdminClientUIUtilities.getCurrentLanguage()));
            return;
        }
        
        if(validatePassword() == false) {
            return;
        }
        
        try
        {
            // Adds up the number updated by each API. For example, 2 monitors, 1 trigger and none
            // elsewhere report 3 in the success message.
            int count = 0;
            
            count += MonitorAPI.updateUserPassword(AdminClientUIUtilities.getAdminUserSession(), user.getName(), newPassword);
            count += TriggerAPI.updateUserPassword(AdminClientUIUtilities.getAdminUserSession(),  user.getName(), newPassword);
            count += SchedulerAPI.updateUserPassword(AdminClientUIUtilities.getAdminUserSession(),  user.getName(), newPassword);
            count += SecureFormAPI.updateUserPassword(AdminClientUIUtilities.getAdminUserSession(),  user.getName(), newPassword);           
            count += ServiceLevelAgreementAPI.updateUserPassword(AdminClientUIUtilities.getAdminUserSession(),  user.getName(), newPassword);
            
            UIUtilities.addInfo(MessageFormat.format(getBundleString("info.success"), Integer.toString(count)));
            
        }catch(Exception e)
        {
            UIUtilities.addError(e);
            LOGGER.error(e.getMessage(), e);
            
            return;
        } 
    }
    
    /**
     * Rejects passwords over 40 characters, then any mismatch with the confirmation; a null
     * newPassword passes the length check and is rejected as a mismatch.
     */
    public boolean validatePassword()
    {
        if(newPassword != null && newPassword.length() > 40)
        {
            UIUtilities.addError(getBundleString("error.passwordLength"), true);
            return false;
        }
        
        // No minimum length is enforced, so an empty new password with an equal empty confirmation
        // passes.
        if(newPassword == null || newPassword.equals(confirmPassword) == false)
        {
            UIUtilities.addError(getBundleString("error.passwordMismatch"), true);
            return false;
        }
        
        return true;
    }
    
    /**
     * Clears the submitted values of the mass password dialog so reopening it shows empty fields.
     */
    public void resetDialog()
    {
        UIUtilities.resetInputs("massUpdatePasswordDialogForm");
    }
    
    public String getPageSizes()
    {
        return preferences.getAllowedPageSizesCommaSeparated();
    }
    
    public int getCurrentPageSize()
    {
        return preferences.getPageSizeElement();        
    }
    
    public void setCurrentPageSize(int sel)
    {
        preferences.setPageSizeElement(sel);
    }
    
    public UserVO getUser() {
        return user;
    }

    public void setUser(UserVO user) {
        this.user = user;
    }

    public String getNewPassword() {
        return newPassword;
    }

    public void setNewPassword(String newPassword) {
        this.newPassword = newPassword;
    }

    public String getConfirmPassword() {
        return confirmPassword;
    }

    public void setConfirmPassword(String confirmPassword) {
        this.confirmPassword = confirmPassword;
    }
            
    /**
     * Resolves the key in the AdminUserReference bundle for the current admin language.
     */
    private String getBundleString(String key)
    {
        return ResourceBundle.getBundle("com.evtenia.ga.ui.admin.users.AdminUserReference", 
                AdminClientUIUtilities.getCurrentLanguage()).getString(key);
    }
}

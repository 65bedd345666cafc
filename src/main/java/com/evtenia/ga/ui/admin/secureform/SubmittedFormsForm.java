package com.evtenia.ga.ui.admin.secureform;

import com.evtenia.commons.util.NoDataFoundException;
import com.evtenia.dpa.iam.config.IAMAction;
import com.evtenia.dpa.jsf.TableUtilities;
import com.evtenia.dpa.prefs.SecureFormsSubmittedPreferences;
import com.evtenia.ga.core.job.JobAPI;
import com.evtenia.ga.core.secureform.PayloadStatus;
import com.evtenia.ga.core.secureform.PayloadSubmitStatus;
import com.evtenia.ga.data.db.job.JobVO;
import com.evtenia.ga.data.db.secureform.SecureFormVO;
import com.evtenia.ga.ui.admin.AdminClientUIUtilities;
import com.evtenia.ga.ui.admin.action.AdminClientActions;
import com.evtenia.ga.ui.admin.jobs.JobLogForm;
import com.evtenia.ga.ui.core.UIUtilities;
import com.evtenia.ga.ui.core.secureform.PayloadUI;
import com.evtenia.ga.ui.core.util.SortOrder;

import java.text.MessageFormat;
import java.util.Date;
import java.util.ResourceBundle;

import javax.faces.event.ActionEvent;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Backing bean for searching submitted forms by form criteria or by job number, one search per
 * tab.
 */
public class SubmittedFormsForm
{
	private static final Logger LOGGER = LoggerFactory.getLogger(SubmittedFormsForm.class);
	
	public static final int TAB_BASIC = 0;
	public static final int TAB_JOB_NUM = 1;
	
	private Date submittedFrom = null;
	private Date submittedTo = null;
	private String[] submitStatus = null;
	private String createdBy = null;
	private SubmittedFormsDataModel submittedForms = null;
	private PayloadUI selectedPayload = null;
	private String formName = null;
	private SecureFormsSubmittedPreferences preferences = null;
	private int activeTab = TAB_BASIC;
	private String jobNumber = null;
	
	
	/**
	 * Constructor.
	 * 
	 * @param vo SecureFormVO used to find the form that was submitted to.
	 */
	public SubmittedFormsForm(SecureFormVO vo)
	{
		formName = vo.getName();
		preferences = AdminClientUIUtilities.getUserPreferences().getSecureFormSubmittedPreferences();
		// By default all four submit statuses are selected, so every submitted payload matches
		// until the user narrows the filter.
		this.submitStatus = new String[] { PayloadSubmitStatus.ACTIVE.getCode(), PayloadSubmitStatus.SUCCESSFUL.getCode(), PayloadSubmitStatus.FAILED.getCode(), PayloadSubmitStatus.INTERRUPTED.getCode() };
	}

	/**
	 * Constructor.
	 */
	public SubmittedFormsForm()
	{
		preferences = AdminClientUIUtilities.getUserPreferences().getSecureFormSubmittedPreferences();
		this.submitStatus = new String[] { PayloadSubmitStatus.ACTIVE.getCode(), PayloadSubmitStatus.SUCCESSFUL.getCode(), PayloadSubmitStatus.FAILED.getCode(), PayloadSubmitStatus.INTERRUPTED.getCode() };
	}
	
	public void search()
	{
		// Dropping the model makes getSubmittedForms() rebuild it from the current criteria on the
		// next access.
		this.submittedForms = null;
	}
	
	/**
	 * @return The submitted forms data model.
	 */
	public SubmittedFormsDataModel getSubmittedForms()
	{
		// The model is built lazily and cached until search() resets it.
		if (submittedForms == null)
		{
			if(activeTab == TAB_BASIC)
			{
				submittedForms = new SubmittedFormsDataModel(formName, createdBy, PayloadStatus.SUBMITTED, submitStatus, submittedFrom, submittedTo);
			}
			else
			{
				// A job number that is empty or not numeric is reported as not found, and no forms are listed.
				try
				{
					submittedForms = new SubmittedFormsDataModel(Long.parseLong(jobNumber));
				}
				catch (NumberFormatException e)
				{
					UIUtilities.addError(MessageFormat.format(getBundleString("error.job.jobnotfound"), jobNumber));
				}
			}
		}
		return submittedForms;
	}

	/**
	 * @return Returns the submittedFrom.
	 */
	public Date getSubmittedFrom()
	{
		return submittedFrom;
	}

	/**
	 * @param submittedFrom The submittedFrom to set.
	 */
	public void setSubmittedFrom(Date submittedFrom)
	{
		this.submittedFrom = submittedFrom;
	}

	/**
	 * @return Returns the submittedTo.
	 */
	public Date getSubmittedTo()
	{
		return submittedTo;
	}

	/**
	 * @param submittedTo The submittedTo to set.
	 */
	public void setSubmittedTo(Date submittedTo)
	{
		this.submittedTo = submittedTo;
	}

	/**
	 * @return Returns the statuses.
	 */
	public String[] getSubmitStatus()
	{
		return submitStatus;
	}

	/**
	 * @param statuses The statuses to set.
	 */
	public void setSubmitStatus(String[] statuses)
	{
		this.submitStatus = statuses;
	}

	/**
	 * @return Returns the createdBy.
	 */
	public String getCreatedBy()
	{
		return createdBy;
	}
	
	/**
	 * @param createdBy The createdBy to set.
	 */
	public void setCreatedBy(String createdBy)
	{
		this.createdBy = createdBy;
	}

	/**
	 * Sets the selected Payload from the clicked row.
	 * 
	 * @param event The action event.
	 */
	public void payloadClicked(ActionEvent event)
	{
		this.selectedPayload = (PayloadUI) TableUtilities.getSelectedRowObject(event);
	}
	
	public String viewForm()
	{
		// A null selection is passed through unchanged; ViewSubmittedForm then uses it to load
		// variables.
		ViewSubmittedForm submittedForm = new ViewSubmittedForm(this.selectedPayload);
		UIUtilities.getRequest().setAttribute("viewSubmittedForm", submittedForm);
		return "viewSubmittedForm";
	}

	/**
	 * @return Returns the selectedPayload.
	 */
	public PayloadUI getSelectedPayload()
	{
		return selectedPayload;
	}

	
	public String viewJobLog()
	{
		// Without a clicked row there is no job to open, so the page stays as it is.
		if (selectedPayload == null)
		{
			return null;
		}

		JobVO jobVO = new JobVO();
		jobVO.setId(selectedPayload.getJobId());
		JobVO vo;
		
		try
		{
			vo = JobAPI.getDetails(AdminClientUIUtilities.getAdminUserSession(), jobVO);
			JobLogForm form = new JobLogForm(vo);
			form.setCallerViewId("submittedForms");
			UIUtilities.getRequest().setAttribute("jobLogForm", form);
			return "jobLog";
		}
		catch (NoDataFoundException e)
		{
			// A missing job shows an error naming the id; any other failure is logged and handled
			// as unexpected.
			UIUtilities.addError(MessageFormat.format(getBundleString("error.job.jobnotfound"), selectedPayload.getJobId()), true);
		}
		catch (Exception e)
		{
			LOGGER.error(getBundleString("error.job.retrievingObject"), e);
			AdminClientActions.handleUnexpectedError();
		}
		return null;
	}
	
	/**
	 * Gets the name of the form that was used to search.
	 */
	public String getFormName()
	{
		return formName;
	}

	/**
	 * Sets the name of the form to search for.
	 * 
	 * @param formName Name of the form.
	 */
	public void setFormName(String formName)
	{
		this.formName = formName;
	}
	
	/**
	 * @return Returns the user's preference for sort column.
	 */
	public String getSortColumn()
	{
		return preferences.getSortColumnElement();
	}
	
	/**
	 * @return Returns the user's preference for sort order.
	 */
	public String getSortOrder()
	{
		// The stored short code is converted to the long form the table component expects.
		return SortOrder.parse(preferences.getSortOrderElement()).getLongCode();
	}
	
	/**
	 * @return Returns a comma separated list of available page sizes.
	 */
	public String getPageSizes()
	{
		return preferences.getAllowedPageSizesCommaSeparated();
	}
	
	/**
	 * @return Returns the current page size.
	 */
	public int getCurrentPageSize()
	{
		return preferences.getPageSizeElement();
	}
	
	/**
	 * Gets the current active tab.
	 * @return The current active tab
	 */
	public int getActiveTab()
	{
		return activeTab;
	}
	
	/**
	 * Sets the current active tab.
	 * @param activeTab The current active tab
	 */
	public void setActiveTab(int activeTab)
	{
		this.activeTab = activeTab;
	}
	
	/**
	 * @return Returns true when payload search tab is active
	 */
	public boolean isBasicSearchRendered()
	{
		return activeTab == TAB_BASIC;
	}
	
	/**
	 * @return Return true when job num search is active
	 */
	public boolean isJobNumSearchRendered()
	{
		return activeTab == TAB_JOB_NUM;
	}

	/**
	 * @return Returns the jobNumber.
	 */
	public String getJobNumber()
	{
		return jobNumber;
	}
	/**
	 * @param jobNumber The jobNumber to set.
	 */
	public void setJobNumber(String jobNumber)
	{
		this.jobNumber = jobNumber;
	}
	
	/**
	 * Gets a value from the SubmittedForms.properties resource bundle for the current UI language.
	 * 
	 * @param key The key
	 * @return The value
	 */
	private static String getBundleString(String key)
	{
		ResourceBundle bundle = ResourceBundle.getBundle("com.evtenia.ga.ui.admin.secureform.SubmittedForms", AdminClientUIUtilities.getCurrentLanguage());
		return bundle.getString(key);
	}

	public boolean isMoreActionsRendered(PayloadUI payload)
	{
		if(payload != null)
		{
			//If sub actions exist and user has access.
			return isViewSubmittedFormAllowed(payload) || isViewJobAllowed(payload);
		}
		
		return false;
	}
	
	public boolean isViewSubmittedFormAllowed(PayloadUI payload)
	{
		if(payload != null)
		{
			return AdminClientUIUtilities.doesUserHaveSecureFormsAction(IAMAction.SECUREFORMS_VIEW, payload.getSecureFormVO());
		}
		return false;
	}

	public boolean isViewJobAllowed(PayloadUI payload)
	{
		if(payload != null)
		{
			//If submitted job exists and user has access.
			return payload.getJobId() > 0 && isViewSubmittedFormAllowed(payload);
		}
		return false;
	}
}

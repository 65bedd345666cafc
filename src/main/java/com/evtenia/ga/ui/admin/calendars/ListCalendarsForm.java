/*
 * Backs a holiday calendar list page by holding the selected row, a lazily built CalendarDataModel
 * and the user's list preferences, which the constructor reads once. sort() writes the requested
 * column and order into those preferences and drops the cached model, so the next getCalendars()
 * call rebuilds it and clears the selection. rowClicked() must set selectedCalendar before the
 * edit, view, copy, delete and change history actions, because each of them works on that
 * selection. The edit, view and copy actions reload the calendar through SchedulerAPI, wrap it in
 * a ConfigureCalendarForm placed on the request and return a navigation outcome. The authorization
 * predicates return false for a null calendar and otherwise check the user's granted actions.
 */
package com.evtenia.ga.ui.admin.calendars;

import com.evtenia.dpa.dao.DAOException;
import com.evtenia.dpa.iam.config.IAMAction;
import com.evtenia.dpa.jsf.TableUtilities;
import com.evtenia.dpa.prefs.ListCalendarsPreferences;
import com.evtenia.ga.core.scheduler.SchedulerAPI;
import com.evtenia.ga.data.db.scheduler.HolidayCalendarVO;
import com.evtenia.ga.ui.admin.AdminClientUIUtilities;
import com.evtenia.ga.ui.admin.action.scheduler.AdminClientSchedulerActions;
import com.evtenia.ga.ui.admin.common.CommonAdminMessages;
import com.evtenia.ga.ui.core.UIUtilities;
import com.evtenia.ga.ui.core.util.SortOrder;

import java.util.Map;
import java.util.ResourceBundle;

import javax.faces.context.FacesContext;
import javax.faces.event.ActionEvent;

public class ListCalendarsForm
{
	/**
	 * Selected calendar in the list
	 */
    private HolidayCalendarVO selectedCalendar = null;

    /**
     * User list preferences associated with the list
     */
    private ListCalendarsPreferences preferences = null;
    
    /** 
     * List of calendars for display
     */
    private CalendarDataModel calendars = null;

    public ListCalendarsForm() 
    {
        // The same preferences object is read by every sort and paging getter and written by
        // sort(), so changes show on the next render.
        this.preferences = AdminClientUIUtilities.getUserPreferences().getListCalendarsPreferences();
    }

    // ================================================================================
    // Sorting Methods
    // ================================================================================    
    /**
     * Called when the user sorts the table
     * @return navigation
     */
	public String sort()
	{
		// A raw map is read, so each value is cast to String; an absent parameter gives null, and
		// that null is stored in the preferences as is.
		Map requestParameterMap = FacesContext.getCurrentInstance().getExternalContext().getRequestParameterMap();
		
		String sortColumn = (String) requestParameterMap.get("sortColumn");
	    String sortOrder = (String) requestParameterMap.get("sortOrder");
	    
	    this.preferences.setSortColumnElement(sortColumn);
	    this.preferences.setSortOrderElement(sortOrder);
	    
        // Need to get the data again!
	    this.calendars = null;

        // Navigating back to the list outcome re-renders the table, and the null model forces it
        // to be rebuilt with the new order.
        return "listCalendars";  
	}

	/**
	 * 
	 * @return sort column
	 */
	public String getSortColumn()
	{
		return this.preferences.getSortColumnElement();
	}

	public String getSortOrder()
	{
		// The stored order element is parsed into a SortOrder and returned as that order's long
		// code rather than the stored form.
		return SortOrder.parse(this.preferences.getSortOrderElement()).getLongCode();
	}

	public String getPageSizes()
	{
		// Returns the allowed page sizes as a single comma-separated string for the page size
		// selector.
		return this.preferences.getAllowedPageSizesCommaSeparated();
	}

	public int getCurrentPageSize()
	{
		return this.preferences.getPageSizeElement();
	}

    // ================================================================================
    // Selected Instance Methods
    // ================================================================================    
	/**
	 * 
	 * @return selected calendar
	 */
    public HolidayCalendarVO getSelectedCalendar()
    {
        return selectedCalendar;
    }

	public void setSelectedCalendar(HolidayCalendarVO selectedCalendar)
	{
		this.selectedCalendar = selectedCalendar;
	}
    
    public CalendarDataModel getCalendars()
    {
        // The model is built only on demand; sort() and a successful delete set it to null to
        // force this rebuild.
        if (this.calendars == null)
        {
        	this.calendars = new CalendarDataModel();
            // The rebuilt model holds new row objects, so a selection kept from the old model
            // would no longer match any displayed row.
            this.selectedCalendar = null;   // Dont have a selection, trying to refresh the underlying array list
        }
        return calendars;
    }

    public void setCalendars(CalendarDataModel calendars)
    {
        this.calendars = calendars;
    }

    // ================================================================================
    // Sorting Methods
    // ================================================================================
	public boolean isSortedOnCalendarName()
	{
		return this.preferences.getSortColumnElement().equalsIgnoreCase("calendar_name");
	}

	public boolean isSortedOnCalendarDescription()
	{
		return this.preferences.getSortColumnElement().equalsIgnoreCase("calendar_desc");
	}
	
	public boolean isSortedOnModifiedOn()
	{
		return this.preferences.getSortColumnElement().equalsIgnoreCase("modified_on");
	}

    // ================================================================================
    // Table Methods
    // ================================================================================    

	/**
	 * When a row is clicked, this is called
	 * @param event	ActionEvent
	 */
    public void rowClicked(ActionEvent event)
    {
        // Records the clicked row's object, which the following action method then uses.
        this.selectedCalendar = (HolidayCalendarVO)TableUtilities.getSelectedRowObject(event);
    }
   
    public String addCalendar()
    {
        // Go to Create Screen!
        return "configureCalendar";
    }
    
    public String editCalendar()
    {
    	try
    	{
    		// The calendar is fetched again by id rather than using the table's row object, so the
    		// form starts from current stored data.
    		HolidayCalendarVO calendar = SchedulerAPI.getCalendar(AdminClientUIUtilities.getAdminUserSession(), this.selectedCalendar.getId());
    		ConfigureCalendarForm form = new ConfigureCalendarForm(calendar);
    		form.setMode(ConfigureCalendarForm.Mode.EDIT);
            // Publishes the form under the key configureCalendarForm for the view reached by the
            // returned outcome.
            UIUtilities.getRequest().setAttribute("configureCalendarForm", form);
            
            return "configureCalendar";
    	}
    	catch (DAOException daoe)
    	{
    		// A null outcome keeps the user on the list page with the error shown.
    		UIUtilities.addError(daoe);
    		daoe.printStackTrace();
    		return null;
    	}
    }

    public String deleteCalendar()
    {
    	// Check if user is authorized to delete
        if (!isDeleteHolidayCalendarAllowed(this.selectedCalendar))
		{
			UIUtilities.addError(CommonAdminMessages.getUIString("error.unauthorized", AdminClientUIUtilities.getCurrentLanguage()));
			return null;
		}

        // Go delete
		if (AdminClientSchedulerActions.deleteCalendar(this.selectedCalendar).isSuccessful())
		{
			this.calendars = null;	// Need to refresh
		}

		return "listCalendars";
    }

    public String viewCalendar()
    {
    	try
    	{
    		HolidayCalendarVO calendar = SchedulerAPI.getCalendar(AdminClientUIUtilities.getAdminUserSession(), this.selectedCalendar.getId());
    		// Unlike edit and copy, no mode is set on this form.
    		ConfigureCalendarForm form = new ConfigureCalendarForm(calendar);
            UIUtilities.getRequest().setAttribute("configureCalendarForm", form);

            return "viewCalendar";
    	}
    	catch (DAOException daoe)
    	{
    		UIUtilities.addError(daoe);
    		daoe.printStackTrace();
    		return null;
    	}
    }

    public String copyCalendar()
    {
    	try
    	{
    		HolidayCalendarVO calendar = SchedulerAPI.getCalendar(AdminClientUIUtilities.getAdminUserSession(), this.selectedCalendar.getId());
    		// The id is zeroed and the name prefixed, so a calendar named Holidays is loaded into
    		// the form as Copy of Holidays.
    		calendar.setId(0);
    		calendar.setName("Copy of " + calendar.getName());

    		ConfigureCalendarForm form = new ConfigureCalendarForm(calendar);
    		form.setMode(ConfigureCalendarForm.Mode.COPY);
            UIUtilities.getRequest().setAttribute("configureCalendarForm", form);

            return "configureCalendar";
    	}
    	catch (DAOException daoe)
    	{
    		UIUtilities.addError(daoe);
    		daoe.printStackTrace();
    		return null;
    	}
    }

    public String showChanges()
    {
    	// Built from the selected row object directly, without reloading it; the form itself
    	// supplies the navigation outcome.
    	CalendarChangeHistoryForm form = new CalendarChangeHistoryForm(selectedCalendar);
    	UIUtilities.getRequest().setAttribute("calendarChangeHistoryForm", form);
    	
    	return form.getNavigationRule();
    }

    // ///////////////////////////////////////////////////////////////////////////
    // Authorization
    public boolean isMoreActionsRendered(HolidayCalendarVO vo)
    {
    	if (vo != null)
    	{
            // True if any one of the five per-calendar permissions is granted, so the menu is
            // shown whenever at least one of its actions is available.
            return isEditHolidayCalendarAllowed(vo) ||
                    isCopyHolidayCalendarAllowed(vo) ||
                    isDeleteHolidayCalendarAllowed(vo) ||
                    isViewHolidayCalendarAllowed(vo) ||
                    isChangeHistoryAllowed(vo);
    	}
    	else
    		return false;
    }
    
    public boolean isAddHolidayCalendarAllowed()
    {
        // Create is checked without a calendar argument, unlike the per-calendar checks below.
        return AdminClientUIUtilities.doesUserHaveAction(IAMAction.HOLIDAYCALENDARS_CREATE);
    }

    public boolean isEditHolidayCalendarAllowed(HolidayCalendarVO vo)
    {
    	if (vo != null)
    	{
    		return AdminClientUIUtilities.doesUserHaveHolidayCalendarAction(IAMAction.HOLIDAYCALENDARS_EDIT, vo);
    	}
    	else
    		return false;
    }
    
    public boolean isCopyHolidayCalendarAllowed(HolidayCalendarVO vo)
    {
    	// Copying needs both view rights on the source calendar and the general create right.
    	if (vo != null)
    		return isViewHolidayCalendarAllowed(vo) && isAddHolidayCalendarAllowed();
    	else
    		return false;
    }
    
    public boolean isDeleteHolidayCalendarAllowed(HolidayCalendarVO vo)
    {
    	if (vo != null)
    		return AdminClientUIUtilities.doesUserHaveHolidayCalendarAction(IAMAction.HOLIDAYCALENDARS_DELETE, vo);
    	else
    		return false;
    }
    
    public boolean isViewHolidayCalendarAllowed(HolidayCalendarVO vo)
    {
    	if (vo != null)
    	{
    		return AdminClientUIUtilities.doesUserHaveHolidayCalendarAction(IAMAction.HOLIDAYCALENDARS_VIEW, vo);
    	}
    	else
    		return false;
    }

    public boolean isChangeHistoryAllowed(HolidayCalendarVO vo)
    {
    	if (vo != null)
    	{
    		// Change history is gated by the same view permission as viewing the calendar.
    		return isViewHolidayCalendarAllowed(vo);
    	}
    	else
    		return false;
    }

   private static String getBundleString(String key)
   {
      // Looks up the key in the ListCalendars bundle for the current admin language.
      return ResourceBundle.getBundle("com.evtenia.ga.ui.admin.calendars.ListCalendars", AdminClientUIUtilities.getCurrentLanguage()).getString(key);
   }

}

package com.evtenia.ga.ui.admin.webusers.groups;

import com.evtenia.dpa.dao.WebGroupVO;
import com.evtenia.dpa.j2ee.forms.BaseNavigationForm;
import com.evtenia.ga.data.db.adminlog.ComponentType;
import com.evtenia.ga.ui.admin.comparator.ChangeHistoryDataTableForm;

/**
 * The backing bean for the change history table on the Configure Web Group page.
 */
public class WebGroupChangeHistoryForm extends ChangeHistoryDataTableForm
        implements BaseNavigationForm
{
    /** The serial version UID */
    private static final long serialVersionUID = -2753646357737042058L;

    /** The web group for which we are displaying the history */
    private WebGroupVO webGroupVO = null;
    
    /**
     * Constructor
     */
    public WebGroupChangeHistoryForm()
    {
    }
    
    /**
     * Constructor
     * @param webGroupVO the web group who's history we are displaying
     */
    public WebGroupChangeHistoryForm(WebGroupVO webGroupVO)
    {
        // The group must be non-null here, since its id keys the history query before the field is
        // set.
        super(webGroupVO.getId(), ComponentType.WEBGROUP);
        this.webGroupVO = webGroupVO;
    }

    /**
     * Gets the web group whose history is displayed
     * @return the web group
     */
    public WebGroupVO getWebGroup()
    {
        return(webGroupVO);
    }

    /**
     * Sets the web group whose history is displayed
     * @param webGroupVO the web group
     */
    public void setWebGroup(WebGroupVO webGroupVO)
    {
        this.webGroupVO = webGroupVO;
    }

    /* (non-Javadoc)
     * @see com.evtenia.dpa.j2ee.forms.BaseNavigationForm#getNavigationRule()
     */
    @Override
    public String getNavigationRule()
    {
        // This outcome must match a navigation rule in the faces configuration, or navigation to
        // the history page fails.
        return "webGroupChangeHistory";
    }
}

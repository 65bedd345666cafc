/*
 * Supplies the change history table for a single log exemption filter, with the history keyed by
 * the filter's id and the LOG_EXEMPTIONS component type. It keeps the filter for the view and
 * names its navigation outcome.
 */
package com.evtenia.ga.ui.admin.logs;

import com.evtenia.dpa.dao.AuditLogEventFilterVO;
import com.evtenia.dpa.j2ee.forms.BaseNavigationForm;
import com.evtenia.ga.data.db.adminlog.ComponentType;
import com.evtenia.ga.ui.admin.comparator.ChangeHistoryDataTableForm;

public class LogExemptionChangeHistoryForm extends ChangeHistoryDataTableForm implements BaseNavigationForm {

  private static final long serialVersionUID = -3413458352138954948L;
  private AuditLogEventFilterVO auditLogEventFilterVO = null;

  /**
   * Leaves the filter null until setLogExemption is called.
   */
  public LogExemptionChangeHistoryForm() {
	    
  }
	
  public LogExemptionChangeHistoryForm(AuditLogEventFilterVO auditLogEventFilterVO) {
	// The filter id must be read before anything else, so a null argument fails here with a
	// NullPointerException.
	super(auditLogEventFilterVO.getFilterId(), ComponentType.LOG_EXEMPTIONS);
	this.auditLogEventFilterVO = auditLogEventFilterVO;
  }
	
  public AuditLogEventFilterVO getLogExemption() {
	return auditLogEventFilterVO;
  }
	
  public void setLogExemption(AuditLogEventFilterVO auditLogEventFilterVO) {
	this.auditLogEventFilterVO = auditLogEventFilterVO;
  }

  /**
   * The returned name is the navigation outcome for this history page.
   */
  @Override
  public String getNavigationRule() {
    return "logExemptionChangeHistory";
  }
}

/*
 * Shows the change history of one service level agreement in a data table: the constructor hands
 * the agreement's id and the service level agreement component type to the parent table form and
 * keeps the agreement for the page to read, while getNavigationRule gives the outcome name for
 * this view.
 */
package com.evtenia.ga.ui.admin.sla;

import com.evtenia.dpa.j2ee.forms.BaseNavigationForm;
import com.evtenia.ga.data.db.adminlog.ComponentType;
import com.evtenia.ga.data.db.sla.ServiceLevelAgreementVO;
import com.evtenia.ga.ui.admin.comparator.ChangeHistoryDataTableForm;

public class ServiceLevelAgreementChangeHistoryForm extends ChangeHistoryDataTableForm
         implements
            BaseNavigationForm
{
   private static final long       serialVersionUID     = 6542647796887859L;
   private ServiceLevelAgreementVO serviceLevelAgreementVO = null;

   public ServiceLevelAgreementChangeHistoryForm(ServiceLevelAgreementVO serviceLevelAgreementVO)
   {
      // The agreement must not be null, since its id is read before anything else.
      super(serviceLevelAgreementVO.getId(), ComponentType.SERVICE_LEVEL_AGREEMENT);
      this.serviceLevelAgreementVO = serviceLevelAgreementVO;
   }// end ServiceLevelAgreementChangeHistoryForm()

   public ServiceLevelAgreementVO getServiceLevelAgreement()
   {
      return serviceLevelAgreementVO;
   }// end getServiceLevelAgreement()

   public void setServiceLevelAgreement(ServiceLevelAgreementVO serviceLevelAgreementVO)
   {
      // Only the local field changes here; the id already passed to the parent constructor is not
      // updated.
      this.serviceLevelAgreementVO = serviceLevelAgreementVO;
   }// end setServiceLevelAgreement()

   /* (non-Javadoc)
    * @see com.evtenia.dpa.j2ee.forms.BaseNavigationForm#getNavigationRule()
    */
   @Override
   public String getNavigationRule()
   {
      return "serviceLevelAgreementChangeHistory";
   }// end getNavigationRule()
}
// end ServiceLevelAgreementChangeHistoryForm

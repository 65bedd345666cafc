package com.evtenia.ga.ui.admin.sla;

import com.evtenia.commons.filters.BaseFilter;
import com.evtenia.commons.util.NoDataFoundException;
import com.evtenia.dpa.dao.DAOException;
import com.evtenia.dpa.prefs.ServiceLevelAgreementPreferences;
import com.evtenia.dpa.services.UserSession;
import com.evtenia.ga.core.sla.ServiceLevelAgreementAPI;
import com.evtenia.ga.core.sla.ServiceLevelAgreementSearchRequest;
import com.evtenia.ga.core.sla.ServiceLevelAgreementSearchResults;
import com.evtenia.ga.data.db.domain.DomainVO;
import com.evtenia.ga.data.db.sla.ServiceLevelAgreementVO;
import com.evtenia.ga.ui.admin.AdminClientUIUtilities;
import com.evtenia.ga.ui.admin.agent.AgentConsoleSession;

import java.util.List;
import java.util.Map;

import org.primefaces.model.LazyDataModel;
import org.primefaces.model.SortOrder;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * <code>LazyDataModel</code> class which models Service Level Agreement data. The data is separated
 * into pages based on the page size and the first row which are passed to the
 * ServiceLevelAgreementAPI search.
 * 
 */
public class ServiceLevelAgreementDataModel extends LazyDataModel<ServiceLevelAgreementVO>
{
   private static final long            serialVersionUID = 3401422923135756639L;
   private static final Logger          LOGGER           = LoggerFactory
                                                               .getLogger(ServiceLevelAgreementDataModel.class);
   private List<BaseFilter>             filters          = null;
   private List<DomainVO>               domains          = null;
   private ServiceLevelAgreementPreferences preferences      = null;
   private UserSession userSession = null;

   /**
    * Session, selected domains and preferences are captured once here, so later domain changes
    * apply only to a new model.
    */
   public ServiceLevelAgreementDataModel(List<BaseFilter> filters)
   {
      this.filters = filters;
      this.userSession = AdminClientUIUtilities.getAdminUserSession();
      // retrieve the currently selected domains
      this.domains = AdminClientUIUtilities.getSelectedDomains();
      // retrieve the service level agreement preferences
      this.preferences = AdminClientUIUtilities.getUserPreferences().getServiceLevelAgreementPreferences();
   }// end ServiceLevelAgreementDataModel()

   /* (non-Javadoc)
    * @see org.primefaces.model.LazyDataModel#load(int, int, java.lang.String, org.primefaces.model.SortOrder, java.util.Map)
    */
   public List<ServiceLevelAgreementVO> load(int first, int pageSize, String sortField,
            org.primefaces.model.SortOrder order, Map<String, Object> filterBy)
   {
      // "sortColumn" is a placeholder that takes the column saved in the user's preferences, so a
      // table without an explicit sort uses the last one chosen.
      if ("sortColumn".equals(sortField))
      {
         // Get the element name from the preferences.
         sortField = preferences.getSortColumnElement();
      }// end if()
      com.evtenia.commons.SortOrder sortOrder = com.evtenia.commons.SortOrder.ASCENDING;
      // Anything other than DESCENDING, including an unsorted or null order, becomes ascending.
      if (org.primefaces.model.SortOrder.DESCENDING.equals(order))
      {
         sortOrder = com.evtenia.commons.SortOrder.DESCENDING;
      }// end if()
      // Every load writes sort and page size back to the preferences, so the table reopens in the
      // same state.
      preferences.setSortColumnElement(sortField);
      preferences.setSortOrderElement(sortOrder.getCode());
      // update the number of rows per page
      preferences.setPageSizeElement(pageSize);
      int totalRecords = 0;
      List<ServiceLevelAgreementVO> agreements = null;
      try
      {
         ServiceLevelAgreementSearchRequest request = 
              new ServiceLevelAgreementSearchRequest(
                  filters, domains, pageSize, first, sortField, sortOrder);
         if(AdminClientUIUtilities.isAgentMode())
         {
            AgentConsoleSession agCS = AdminClientUIUtilities.getAgentConsole();
            // In agent mode with no agent console the search runs without agent restrictions.
            if(agCS != null)
            {
               request.setAgentId(agCS.getAgentId());
               request.setAgentGroupId(agCS.getAgentGroupId());
            }// end if()
         }// end if()
         ServiceLevelAgreementSearchResults results = 
              ServiceLevelAgreementAPI.search(userSession, request);
         totalRecords = results.getTotalRecords();
         agreements = results.getServiceLevelAgreements();
      }
      catch (NoDataFoundException e)
      {
         // No content to view.
      }
      catch (DAOException e)
      {
         LOGGER.error(e.getMessage(), e);
      }
      // Set on every path, so a failed or empty search clears the paging count rather than leaving
      // an old total.
      setRowCount(totalRecords);
      return agreements;
   }// end load()

   /* (non-Javadoc)
    * @see org.primefaces.model.LazyDataModel#getRowData(java.lang.String)
    */
   @Override
   public ServiceLevelAgreementVO getRowData(String rowKey)
   {
      // Searches only the currently loaded page, so a key from another page returns null. A
      // non-numeric key throws NumberFormatException.
      List<ServiceLevelAgreementVO> alist = getWrappedData();
      int id = Integer.parseInt(rowKey);
      for(ServiceLevelAgreementVO vo : alist)
      {
         if (vo.getId() == id)
         {
            return vo;
         }// end if()
      }// end for()
      return null;
   }// end getRowData()
   
   /* (non-Javadoc)
    * @see org.primefaces.model.LazyDataModel#getRowKey(java.lang.Object)
    */
   @Override
   public Object getRowKey(ServiceLevelAgreementVO agreement)
   {
      // The id is the row key and must match the integer parse in getRowData.
      return agreement.getId();
   }// end getRowKey()
}// end ServiceLevelAgreementDataModel

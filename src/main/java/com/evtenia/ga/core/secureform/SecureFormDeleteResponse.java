package com.evtenia.ga.core.secureform;

import com.evtenia.ga.data.db.secureform.SecureFormVO;

import java.util.List;

/**
 * Used as a response object when deleting the forms.
 * Indicates if the delete was successful for all forms. If not, then it indicates for which forms it failed.
 **/
public class SecureFormDeleteResponse {
   private int deletedCount = 0;
   /**
    * Stays null until deleteForms sets it; after that it is a list, empty when every form was
    * deleted.
    */
   private List<SecureFormVO> failedForms = null;

   /**
    * @return the deletedCount
    */
   public int getDeletedCount() {
      return deletedCount;
   }

   /**
    * @param deletedCount
    *            the deletedCount to set
    */
   public void setDeletedCount(int deletedCount) {
      this.deletedCount = deletedCount;
   }

   /**
    * @return the failedForms
    */
   public List<SecureFormVO> getFailedForms() {
      return failedForms;
   }

   /**
    * @param failedForms
    *            the failedForms to set
    */
   public void setFailedForms(List<SecureFormVO> failedForms) {
      this.failedForms = failedForms;
   }
}

package com.evtenia.ga.data.db.dashboard;

import java.util.ArrayList;
import java.util.List;

/**
 * 
 * Class representing a specific dashboard column
 *
 */
public class DashboardColumnVO 
{
   /**
	* The dashboard identifier
	*/
   private int dashboardId = 0;
   
   /**
    * The column number within the dashboard
    */
   private int columnNumber = 0;
   
   /**
    * The list of gadgets for the column
    */
   private List<DashboardColumnGadgetVO> gadgets = null;
   
   /**
    * Get Dashboard Id
    * @return dashboardId
    */
   public int getDashboardId() {
	   return this.dashboardId;
   }
   
   /**
    * Set Dashboard Id
    * @param id
    */
   public void setDashboardId(int id) {
	   this.dashboardId = id;
   }
   
   /**
    * Get Column Number
    * 
    * @return columnNumber
    */
   public int getColumnNumber() {
	   return this.columnNumber;
   }
   
   /**
    * Set Column Number
    * @param num
    */
   public void setColumnNumber(int num) {
	   this.columnNumber = num;
   }
   
   /**
    * Get the list of gadgets for this column
    * @return gadgets
    */
   public List<DashboardColumnGadgetVO> getGadgets() {
	   return this.gadgets;
   }
   
   /**
    * Set the list of gadgets for this column
    * @param gadgetList
    */
   public void setGadgets(List<DashboardColumnGadgetVO> gadgetList) {
	   this.gadgets = gadgetList;
   }
   
   /**
    * Add a gadget to the list of gadgets for this column
    * 
    * @param gadget
    */
   public void addGadget(DashboardColumnGadgetVO gadget) {
	   // The gadget list is created lazily, so getGadgets returns null for a column that has never
	   // had a gadget added.
	   if ( this.gadgets == null ) {
		   this.gadgets = new ArrayList<DashboardColumnGadgetVO>();
	   }
	   this.gadgets.add(gadget);
   }
}

/*
 * Wraps a per-module activity total for a report, giving the module label, the raw byte and file
 * counts, and a locale-formatted byte size. Sorting goes through compareTo, which delegates to the
 * wrapped records.
 */
package com.evtenia.ga.ui.core.webusers;

import com.evtenia.ga.data.db.webuser.ServiceActivityByModuleVO;
import com.evtenia.ga.ui.core.wrapper.UIWrapperVO;

import java.util.Locale;

public class ServiceActivityByModuleUI extends UIWrapperVO implements Comparable<ServiceActivityByModuleUI>  {
	
	

	private static final long serialVersionUID = 7019968017355287911L;
	private ServiceActivityByModuleVO vo=null;


	
	
	
	public ServiceActivityByModuleUI(Locale locale, ServiceActivityByModuleVO vo) {
		super(locale);
		this.vo=vo;
	}
	
	
	

	public String getModule() {
		return vo.getModule().getLabel();
	}
	
	
	public long getBytesTransferred() {
		return vo.getBytesTransferred();
	}
	
	
	public String getDisplayBytesTransferred() {
		// Flags false, true keep the unit of measure and drop decimals.
		return formatSize(vo.getBytesTransferred(), false, true);
	}
	
	
	public int getFilesTransferred() {
		return vo.getFilesTransferred();
	}
	
	
	public int compareTo(ServiceActivityByModuleUI ui) {
		// The arguments are swapped, comparing the other record against this one, so a sort gives
		// the reverse of the records' natural order.
		return ui.vo.compareTo(vo);
	}
	
	

	
}

package com.evtenia.ga.core.icap;

import com.evtenia.commons.expressions.Expression;
import com.evtenia.dpa.services.UserSession;
import com.evtenia.ga.core.BusinessException;
import com.evtenia.ga.data.db.icap.fileaction.IcapResponseObjectVO;
import com.evtenia.ga.data.db.icap.fileexemption.IcapAttributeVO;

import java.util.List;

/**
 * Exposed methods for managing ICAP settings
 */
public class IcapAPI {
	/**
	 * Save the settings in the DB
	 * @param us The user session
	 * @param icapSettings the ICAP settings backend object
	 * @throws BusinessException
	 */
	public static void save(UserSession us, IcapSettingsBE icapSettings) throws BusinessException {
		// Passes straight to IcapDelegate, where ServiceExceptions become BusinessExceptions.
		IcapDelegate.save(us, icapSettings);
	}
	
	/**
	 * Returns a freshly mapped BE, so edits to it are not stored until save is called.
	 */
	public static IcapSettingsBE getIcapSettings() throws BusinessException {
		return IcapDelegate.getIcapSettings();
	}
	
	/**
	 * Reloads the ICAP service's settings; call after saving so the new values take effect.
	 */
	public static void refresh() throws BusinessException {
		IcapDelegate.refresh();
	}
	
	public static List<IcapAttributeVO> getFileExemptionAttributes() throws BusinessException {
		return IcapDelegate.getFileExemptionAttributes();
	}
	
	public static List<IcapResponseObjectVO> getFileActionResponseObjects() throws BusinessException {
		return IcapDelegate.getFileActionResponseObjects();
	}
	
	/**
	 * Generate the expression from the settings
	 * @param icapSettings The ICAP settings
	 * @return an Expression object built from the file exemptions
	 */
	public static Expression getExpression(IcapSettingsBE icapSettings) {
		// Uses only the file exemptions from the given settings, so unsaved settings can also be
		// turned into an expression.
		return IcapDelegate.getExpression(icapSettings);
	}
	
}

/*
 * Compares two secure form records and returns their differences as localized DifferenceResult
 * entries. compare checks the scalar settings first, then turns the web users, web groups and
 * display languages into sorted-or-flagged CSV strings so each list is checked as one value. The
 * activation, deactivation and password methods instead replace the result list with a single
 * fixed entry.
 */
package com.evtenia.ga.core.comparator;

import com.evtenia.commons.CollectionsUtilities;
import com.evtenia.commons.util.DifferenceResult;
import com.evtenia.dpa.DPASettings;
import com.evtenia.dpa.dao.WebGroupVO;
import com.evtenia.dpa.dao.WebUserVO;
import com.evtenia.ga.data.db.secureform.SecureFormVO;
import com.evtenia.ga.ui.admin.common.CommonAdminMessages;
import com.evtenia.ga.ui.admin.common.DisplayLanguage;

import java.util.ArrayList;
import java.util.List;
import java.util.ResourceBundle;

public class SecureFormComparator extends GenericComparator
{
	/**
	 * compare assumes both forms are set; the default constructor leaves them null.
	 */
	private SecureFormVO oldForm = null;
	private SecureFormVO newForm = null;
	
	public SecureFormComparator() {/* default constructor */}
	
	public SecureFormComparator(SecureFormVO oldForm, SecureFormVO newForm)
	{
		this.oldForm = oldForm;
		this.newForm = newForm;
	}// SecureFormComparator
	
	@Override
	public List<DifferenceResult> compare()
	{
		// The new form is passed to checkField first and the old form second, which is the reverse
		// of the argument order in ScheduledJobComparator.
		checkField("label.name", this.newForm.getName(), this.oldForm.getName());
		checkField("label.domain", this.newForm.getDomain().getName(), this.oldForm.getDomain().getName());
		checkField("label.description", this.newForm.getDescription(), this.oldForm.getDescription());
		checkField("label.project", this.newForm.getProjectLocation(), this.oldForm.getProjectLocation());
		checkField("label.loginAs", this.newForm.getRunUser(), this.oldForm.getRunUser());
		checkField("label.password", this.newForm.getUserPassword(), this.oldForm.getUserPassword(), "remark.password");
		checkField("label.jobName", this.newForm.getJobName(), this.oldForm.getJobName());
		checkField("label.formURI", this.newForm.getPublicURL(), this.oldForm.getPublicURL());
		checkField("label.publicAccess", this.newForm.isPublicAccess(), this.oldForm.isPublicAccess());
		checkField("label.includeBranding", this.newForm.isIncludeBranding(), this.oldForm.isIncludeBranding());
		// The embedding option is compared by its label in the system log locale, not by the value
		// itself.
		checkField("label.allowEmbedding", this.newForm.getAllowEmbedding().getLabel(DPASettings.getCurrentSettings().getSystemLogLocale()), this.oldForm.getAllowEmbedding().getLabel(DPASettings.getCurrentSettings().getSystemLogLocale()));
		checkField("label.allowEmbeddingFrom", this.newForm.getAllowEmbeddingFrom(), this.oldForm.getAllowEmbeddingFrom());
		checkField("label.redirectOnSuccess", this.newForm.isRedirectOnSuccess(), this.oldForm.isRedirectOnSuccess());
		checkField("label.redirectOnSuccessURL", this.newForm.getRedirectOnSuccessURL(), this.oldForm.getRedirectOnSuccessURL());
		checkField("label.title", this.newForm.getTitle(), this.oldForm.getTitle());
		checkField("label.instructions", this.newForm.getInstructions(), this.oldForm.getInstructions());
		
		// Users, groups and languages are each reduced to a list of display names and joined by
		// listToCSV, so each collection is compared as one string field.
		final List<String> wu1 = new ArrayList(this.newForm.getWebUsers().size());
		final List<String> wu2 = new ArrayList(this.oldForm.getWebUsers().size());
		for(WebUserVO wuVO : this.newForm.getWebUsers()) {wu1.add(wuVO.getName());}
		for(WebUserVO wuVO : this.oldForm.getWebUsers()) {wu2.add(wuVO.getName());}
		checkField("label.webUsers", CollectionsUtilities.listToCSV(wu1, true), CollectionsUtilities.listToCSV(wu2, true));
		
		// The language lists are created here but filled after the group check, so the results
		// list users, then groups, then languages.
		final List<String> wl1 = new ArrayList(this.newForm.getLanguages().size());
		final List<String> wl2 = new ArrayList(this.oldForm.getLanguages().size());
		
		final List<String> wg1 = new ArrayList(this.newForm.getWebGroups().size());
		final List<String> wg2 = new ArrayList(this.oldForm.getWebGroups().size());
		for(WebGroupVO wgVO : this.newForm.getWebGroups()) {wg1.add(wgVO.getName());}
		for(WebGroupVO wgVO : this.oldForm.getWebGroups()) {wg2.add(wgVO.getName());}
		checkField("label.webGroups", CollectionsUtilities.listToCSV(wg1, true), CollectionsUtilities.listToCSV(wg2, true));
		
		// Each language code is turned into a display name through the system string key "lang."
		// plus the code.
		for(DisplayLanguage d : this.newForm.getLanguages()) {wl1.add(CommonAdminMessages.getSystemString("lang." + d.getLanguageCode()));}
		for(DisplayLanguage d : this.oldForm.getLanguages()) {wl2.add(CommonAdminMessages.getSystemString("lang." + d.getLanguageCode()));}
		checkField("label.supportedLanguages", CollectionsUtilities.listToCSV(wl1, true), CollectionsUtilities.listToCSV(wl2, true));
		
		return this.compareResults;
	}// compare
	
	/**
	 * Discards any earlier results and returns one status entry with the activated label before
	 * the deactivated label; secureFormDeactivated uses the same labels in the opposite order.
	 */
	public List<DifferenceResult> secureFormActivated()
	{
		this.compareResults = new ArrayList<DifferenceResult>(1);
		
		this.result = new DifferenceResult(getBundleString("label.status"), getBundleString("label.status.activated"), getBundleString("label.status.deactivated"));
		this.compareResults.add(result);
		
		return this.compareResults;
	}// secureFormActivated
	
	public List<DifferenceResult> secureFormDeactivated()
	{
		this.compareResults = new ArrayList<DifferenceResult>(1);
		
		this.result = new DifferenceResult(getBundleString("label.status"), getBundleString("label.status.deactivated"), getBundleString("label.status.activated"));
		this.compareResults.add(result);
		
		return this.compareResults;
	}// secureFormDeactivated
	
	/**
	 * Like the activation methods, this resets compareResults to a single entry holding only the
	 * password remark.
	 */
	public List<DifferenceResult> passwordUpdate()
	{
		this.compareResults = new ArrayList<DifferenceResult>(1);
		
		this.result = new DifferenceResult(getBundleString("label.password"), getBundleString("remark.password"));
		this.compareResults.add(result);
		
		return this.compareResults;
	}// passwordUpdate
	
	@Override
	public String getBundleString(String key)
	{
		// The bundle is resolved by this class's name and the system log locale each time the
		// method is called.
		return ResourceBundle.getBundle("com.evtenia.ga.core.comparator.SecureFormComparator", DPASettings.getCurrentSettings().getSystemLogLocale()).getString(key);
	}// getBundleString
}

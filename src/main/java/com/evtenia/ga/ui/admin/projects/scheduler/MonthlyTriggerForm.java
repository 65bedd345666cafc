/*
 * Adapts a MonthlyTrigger to form fields that exchange strings. Each getter turns the trigger's
 * int or enum value into text, and each setter parses the text and writes it straight into the
 * trigger; dates go through the inherited local copies instead. The choice lists for days, weeks
 * and months are built on first request, labelled in the current language or locale, and then kept
 * for the life of the form.
 */
package com.evtenia.ga.ui.admin.projects.scheduler;

import com.evtenia.commons.LocalizationUtilities;
import com.evtenia.dpa.DPASettings;
import com.evtenia.dpa.scheduler.AbstractTrigger;
import com.evtenia.dpa.scheduler.MonthlyTrigger;
import com.evtenia.dpa.scheduler.SchedulerMessages;
import com.evtenia.ga.ui.admin.AdminClientUIUtilities;

import java.io.Serializable;

import javax.faces.model.SelectItem;

public class MonthlyTriggerForm extends AbstractTriggerForm implements Serializable {

	private static final long serialVersionUID = -625315680409055295L;

	private MonthlyTrigger monthlyTrigger = null;

	//
	// Locally stored select list items
	//

	private SelectItem[] daysOfMonth = null;
	/**
	 * These arrays are filled only once, so their labels keep the language that was in effect when
	 * each was first requested.
	 */
	private SelectItem[] weeksOfMonth = null;
	private SelectItem[] months = null;

	public MonthlyTriggerForm() {
		super();
		monthlyTrigger = (MonthlyTrigger) this.trigger;
	}

	/**
	 * @param trigger
	 */
	public MonthlyTriggerForm(AbstractTrigger trigger) {
		super(trigger);
		// A trigger of any other type passed in here fails this cast with a ClassCastException.
		this.monthlyTrigger = (MonthlyTrigger) this.trigger;
	}

	@Override
	public AbstractTrigger createTrigger() {
		return new MonthlyTrigger();
	}

	/**
	 * @return the dayOfMonth
	 */
	public String getDayOfMonth() {
		return String.valueOf(monthlyTrigger.getDayOfMonth());
	}

	/**
	 * @param dayOfMonth the dayOfMonth to set
	 */
	public void setDayOfMonth(String dayOfMonth) {
		// Integer.parseInt throws NumberFormatException for null or non-numeric input. The value
		// therefore has to be one of the plain numeric values offered by the choice lists below.
		monthlyTrigger.setDayOfMonth(Integer.parseInt(dayOfMonth));
	}

	/**
	 * @return the weekOfMonth
	 */
	public String getWeekOfMonth() {
		return String.valueOf(monthlyTrigger.getWeekOfMonth());
	}

	/**
	 * @param weekOfMonth the weekOfMonth to set
	 */
	public void setWeekOfMonth(String weekOfMonth) {
		monthlyTrigger.setWeekOfMonth(Integer.parseInt(weekOfMonth));
	}

	/**
	 * @return the dayOfWeek
	 */
	public String getDayOfWeek() {
		return String.valueOf(monthlyTrigger.getDayOfWeek());
	}

	/**
	 * @param dayOfWeek the dayOfWeek to set
	 */
	public void setDayOfWeek(String dayOfWeek) {
		monthlyTrigger.setDayOfWeek(Integer.parseInt(dayOfWeek));
	}

	/**
	 * @return the monthsToFire
	 */
	public String[] getMonthsToFire() {

		int[] t = monthlyTrigger.getMonthsToFire();

		String[] result = new String[t.length];

		for (int i = 0; i < t.length; i++) {
			result[i] = String.valueOf(t[i]);
		}

		return result;
	}

	/**
	 * @param monthsToFire the monthsToFire to set
	 */
	public void setMonthsToFire(String[] monthsToFire) {

		// A null selection leaves the trigger's months unchanged, whereas an empty array sets them
		// to a zero-length array.
		if (monthsToFire == null)
			return;

		int[] t = new int[monthsToFire.length];

		for (int i = 0; i < monthsToFire.length; i++) {
			t[i] = Integer.parseInt(monthsToFire[i]);
		}

		monthlyTrigger.setMonthsToFire(t);
	}

	/**
	 * @return the activationType
	 */
	public String getActivationType() {
		// The text is the enum's string form, and setActivationType converts it back through
		// ActivationType.parse, so the two must agree.
		return String.valueOf(monthlyTrigger.getActivationType());
	}

	/**
	 * @param activationType the activationType to set
	 */
	public void setActivationType(String activationType) {

		MonthlyTrigger.ActivationType at = MonthlyTrigger.ActivationType.parse(activationType);
		monthlyTrigger.setActivationType(at);

	}

	/**
	 * @return the daysOfMonth
	 */
	public SelectItem[] getDaysOfMonth() {
		//
		// Try to load it only once
		//
		if (daysOfMonth == null) {
			// The array holds 32 items, so the loop produces values 1 to 32, each labelled by the
			// message key dom.<n>.
			daysOfMonth = new SelectItem[32];
			for (int i = 1; i <= daysOfMonth.length; i++) {
				daysOfMonth[(i - 1)] = new SelectItem(String.valueOf(i),
						SchedulerMessages.getUIString("dom." + i,
								AdminClientUIUtilities.getCurrentLanguage()));
			}
		}
		return daysOfMonth;
	}

	/**
	 * @return the weeksOfMonth
	 */
	public SelectItem[] getWeeksOfMonth() {
		//
		// Try to load it only once
		//
		if (weeksOfMonth == null) {
			weeksOfMonth = new SelectItem[5];
			// Week values run from 1 to 5, with labels taken from the keys wom.1 to wom.5.
			for (int i = 0; i < 5; i++) {
				weeksOfMonth[i] = new SelectItem(String.valueOf(i + 1),
						SchedulerMessages.getUIString("wom." + (i + 1),
								AdminClientUIUtilities.getCurrentLanguage()));
			}
		}
		return weeksOfMonth;
	}

	/**
	 * @return the months
	 */
	public SelectItem[] getMonths() {
	
		if (months == null) {
			months = new SelectItem[12];

			String[] monthNames = LocalizationUtilities
					.getLocalizedMonths(DPASettings.getCurrentSettings()
							.getLocale());

			// Month values are zero-based, from 0 to 11, and index directly into the localized
			// names, which must therefore hold at least 12 entries.
			for (int i = 0; i < 12; i++) {
				months[i] = new SelectItem(String.valueOf(i), monthNames[i]);
			}
		}
		return months;
	}

}

/*
 * Fixes the allowed range for a certificate's valid-until date when the form is built: the minimum
 * is one day after construction and the maximum is 31 December 9999, 23:59:59. Both bounds stay
 * fixed for the instance's life, and the maximum is also formatted with the configured input date
 * pattern for display.
 */
package com.evtenia.ga.ui.admin.cert;

import com.evtenia.dpa.DPASettings;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

public class AbstractCreateCertificateForm
{
	protected Date maxValidUntil = null;
	protected Date minValidUntil = null;

	public AbstractCreateCertificateForm()
	{
		Calendar calendar = Calendar.getInstance();
		// Force the minimum value one day from now
		calendar.add(Calendar.DAY_OF_YEAR, 1);
		this.minValidUntil = calendar.getTime();

		// Force the maximum value to the end of year 9999
		calendar.set(9999, Calendar.DECEMBER, 31, 23, 59, 59);
		this.maxValidUntil = calendar.getTime();
	}

	public Date getMaxValidUntil()
	{
		return maxValidUntil;
	}

	public String getDisplayMaxValidUntil()
	{
		return new SimpleDateFormat(DPASettings.getCurrentSettings().getInputDatePattern()).format(maxValidUntil);
	}

	public Date getMinValidUntil()
	{
		return minValidUntil;
	}


}

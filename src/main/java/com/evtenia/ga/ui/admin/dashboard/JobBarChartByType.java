/*
 * Lists the time buckets a job bar chart can group by. Each has a camel-case code used in stored
 * settings and an axis label looked up once, in English, from the BarChartByType bundle when the
 * enum is initialised.
 */
package com.evtenia.ga.ui.admin.dashboard;

import java.util.Locale;
import java.util.ResourceBundle;

public  enum JobBarChartByType
{
	HOUR("hour"),
    DAY_OF_WEEK("dayOfWeek"),
    DAY_OF_MONTH("dayOfMonth"),
    MONTH("month");

    private String code = null;
    private String label = null;

    private JobBarChartByType(String code)
    {
        this.code = code;
        label = getBundleString(code,"en");
    }

    public String getCode()
    {
        return(code);
    }

    public String getLabel()
    {
        return(label);
    }

    public static JobBarChartByType parse(String code)
    {
        for(JobBarChartByType status : values())
        {
            // Matching ignores case, so "DAYOFMONTH" selects DAY_OF_MONTH. A null code matches
            // nothing and ends in the exception below.
            if(status.getCode().equalsIgnoreCase(code))
            {
                return(status);
            }
        }
        throw(new IllegalArgumentException("Invalid bar chart by type: " + code));
    }


	private static String getBundleString(String name, String language)
	{
		return(ResourceBundle.getBundle("com.evtenia.ga.ui.admin.dashboard.BarChartByType",new Locale(language,"","")).getString(name));
	}

}

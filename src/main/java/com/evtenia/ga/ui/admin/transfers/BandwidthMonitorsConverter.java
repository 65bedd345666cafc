/*
 * Formats a bytes-per-second count as a rate in Bytes/s, KB/s or MB/s, using steps of 1024; as a
 * JSF converter it only renders, returning null for any submitted string.
 */
package com.evtenia.ga.ui.admin.transfers;

import javax.faces.component.UIComponent;
import javax.faces.context.FacesContext;
import javax.faces.convert.Converter;
import javax.faces.convert.ConverterException;

public class BandwidthMonitorsConverter implements Converter {

    private final static double MB = 1024.0 * 1024.0;

    private final static double KB = 1024.0;

    private final static String fmt = "%1$,3.2f %2$s";

    public BandwidthMonitorsConverter() {
    }

    @Override
	public Object getAsObject(FacesContext context, UIComponent component, String value) throws ConverterException {
        return null;
    }

    @Override
	public String getAsString(FacesContext context, UIComponent component, Object value) throws ConverterException {
        // The value must be a Long; any other type throws ClassCastException.
        return formatTransferRate(((Long) value));
    }

    /**
     * 1536 is at least KB but below MB, so 1536/1024 gives "1.50 KB/s"; 2,000,000,000 gives
     * "1,907.35 MB/s" with the default locale's grouping separator.
     */
    public static String formatTransferRate(long value) {
        String rateString = "";
        double bytes = 0.0;
        String unit;

        if (value >= MB) {
            bytes = (double) value / MB;
            unit = "MB/s";
        }
        else if (value >= KB) {
            bytes = value / KB;
            unit = "KB/s";
        }
        else {
            bytes = value;
            unit = "Bytes/s";
        }

        rateString = String.format(fmt, bytes, unit);

        return rateString;
    }
}

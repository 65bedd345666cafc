/*
 * Compares a new and an old audit log event filter by name, event type, selected services and
 * displayed IP address, always passing the new value before the old one. Event type labels are
 * rendered in the locale given to the constructor, while this class's bundle labels and the
 * service names use the system log locale. Services are compared only when either filter carries a
 * nonzero service code. Each side then becomes either the localized any-service label or a
 * comma-separated list of service labels looked up from the web client permission list.
 */
package com.evtenia.ga.core.comparator;

import com.evtenia.commons.CollectionsUtilities;
import com.evtenia.commons.util.DifferenceResult;
import com.evtenia.dpa.DPASettings;
import com.evtenia.dpa.dao.AuditLogEventFilterVO;
import com.evtenia.dpa.ghttps.servlets.ServicePermission;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.ResourceBundle;

import javax.faces.model.SelectItem;

public class LogExemptionComparator extends GenericComparator {
    private AuditLogEventFilterVO oldLogExemption;
    private AuditLogEventFilterVO newLogExemption;
    /**
     * Used only to render event type labels; bundle lookups ignore it.
     */
    private java.util.Locale locale = null;

    @Override
    public List<DifferenceResult> compare() {
        checkField("label.name", newLogExemption.getFilterName(), oldLogExemption.getFilterName());
        checkField("label.eventType", newLogExemption.getEventTypeLabel(locale), oldLogExemption.getEventTypeLabel(locale));
        // When both service codes are zero the service row is skipped entirely; a zero on just one
        // side is shown as any service.
        if ((newLogExemption.getServiceCode() != 0) || (oldLogExemption.getServiceCode() != 0)) {
            compareSelectedServices();
        }
        checkField("label.ipAddress", newLogExemption.getDisplayIpAddress(), oldLogExemption.getDisplayIpAddress());
        return compareResults;
    }

    /**
     * Constructs a LogExemptionComparator.
     *
     * @param locale java.util.Locale
     */
    public LogExemptionComparator(AuditLogEventFilterVO newLogExemption, AuditLogEventFilterVO oldLogExemption, java.util.Locale locale) {
        this.newLogExemption = newLogExemption;
        this.oldLogExemption = oldLogExemption;
        this.locale = locale;
    }

    private void compareSelectedServices() {
        String old = "";
        String new_value = "";
        // Maps each permission value, taken as a string, to its display label, so stored service
        // codes can be shown by name.
        List<SelectItem> allServices = ServicePermission.getWebClientPermissions(DPASettings.getCurrentSettings().getSystemLogLocale());
        Map<String, String> allServicesMap = new HashMap<>(allServices.size());
        for (SelectItem item : allServices) {
            allServicesMap.put(item.getValue().toString(), item.getLabel());
        }
        // Example: a new code of 0 and an old nonzero code with two selected services yields the
        // any label against a two-item label list, recorded under label.service.
        if (newLogExemption.getServiceCode() == 0) {
            new_value = getBundleString("label.service.any");
        } else {
            List<String> full_list = newLogExemption.getSelectedServices();
            List<String> sorted_list = new ArrayList<>(full_list.size());
            for (String s : full_list) {
                String label = allServicesMap.get(s);
                sorted_list.add(label);
            }
            new_value = CollectionsUtilities.listToCSV(sorted_list, true);
        }
        if (oldLogExemption.getServiceCode() == 0) {
            old = getBundleString("label.service.any");
        } else {
            List<String> full_list = oldLogExemption.getSelectedServices();
            List<String> sorted_list = new ArrayList<>(full_list.size());
            for (String s : full_list) {
                String label = allServicesMap.get(s);
                sorted_list.add(label);
            }
            old = CollectionsUtilities.listToCSV(sorted_list, true);
        }
        checkField("label.service", new_value, old);
    }

    @Override
    public String getBundleString(String aKey) {
        return ResourceBundle.getBundle("com.evtenia.ga.core.comparator.LogExemptionComparator", DPASettings.getCurrentSettings().getSystemLogLocale()).getString(aKey);
    }
}

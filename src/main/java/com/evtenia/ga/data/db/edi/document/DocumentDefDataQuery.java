/*
 * Builds an addon_uuid filter condition. Each selected filter option value is mapped through
 * versionToAddonMap to a list of addon UUIDs, the distinct UUIDs are gathered, and the condition
 * gets one placeholder per UUID. setParameters binds that same set, so getQuery must run before it
 * for each use.
 */
package com.evtenia.ga.data.db.edi.document;

import com.evtenia.commons.filters.FilterOption;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class DocumentDefDataQuery extends com.evtenia.commons.filters.CustomFilterQuery {
    private Map<String, List<String>> versionToAddonMap = null;

    public DocumentDefDataQuery(Map<String, List<String>> versionToAddonMap) {
        overrideParameters = true;
        this.versionToAddonMap = versionToAddonMap;
    }

    private Set<String> addonUUIDs = null;

    public String getQuery(Connection con, Object v) {
        List<?> filterOptions = (List) v;
        List<String> addonUUIDList = null;
        // The set is rebuilt on every call, so duplicates collapse. For example, two versions that
        // both map to UUID A produce a single placeholder.
        addonUUIDs = new HashSet();
        for (FilterOption fo : (List<FilterOption>) filterOptions) {
            addonUUIDList = (List) versionToAddonMap.get(fo.getValue());
            if (addonUUIDList != null) {
                addonUUIDs.addAll(addonUUIDList);
            }
        }
        // When no UUID is found, the condition returned has no placeholders, and setParameters
        // binds nothing because the set is empty.
        if (addonUUIDs.isEmpty()) {
            return "addon_uuid = ''";
        }
        StringBuilder sb = new StringBuilder();
        sb.append("addon_uuid in (");
        for (int i = 0; i < addonUUIDs.size(); i++) {
            if (i > 0) {
                sb.append(",");
            }
            sb.append("?");
        }
        sb.append(")");
        return sb.toString();
    }

    @Override
    public int setParameters(int colIdx, PreparedStatement ps, Object v) throws SQLException {
        int newIdx = colIdx;
        // Binds one value per placeholder written by getQuery and returns the last index used, so
        // the filters that follow continue from there.
        for (String addon : addonUUIDs) {
            ps.setString(++newIdx, addon);
        }
        return newIdx;
    }
}

/*
 * Builds a partner filter condition. Given a partner id, it matches partner_id exactly. Otherwise
 * it matches partners whose lowercase name contains the filter value. setParameters binds the
 * value for whichever condition getQuery chose.
 */
package com.evtenia.ga.data.db.edi.document;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.SQLException;

public class DocumentPartnerQuery extends com.evtenia.commons.filters.CustomFilterQuery {
    Integer partnerId = null;

    public DocumentPartnerQuery() {
        overrideParameters = true;
    }

    public DocumentPartnerQuery(int partId) {
        this();
        this.partnerId = Integer.valueOf(partId);
    }

    public String getQuery(Connection con, Object v) {
        if (partnerId != null) {
            return "partner_id=?";
        }
        return "partner_id in (select partner_id from dpa_partner where partner_name_lc like ?)";
    }

    @Override
    public int setParameters(int colIdx, PreparedStatement ps, Object v) throws SQLException {
        int newIdx = colIdx;
        if (partnerId != null) {
            ps.setInt(++newIdx, partnerId.intValue());
        } else {
            // The filter value must be a String here. For example, "ACME" is bound as "%acme%" and
            // matched against partner_name_lc.
            ps.setString(++newIdx, "%" + ((String) v).toLowerCase() + "%");
        }
        return newIdx;
    }
}

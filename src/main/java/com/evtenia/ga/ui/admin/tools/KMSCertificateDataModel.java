/*
 * Pages the certificates of one vault for a PrimeFaces table by calling CertificateKeyAPI on each
 * load and wrapping each returned CertificateKeyVO in a CertificateKeyUI. The vault id and the
 * filters are fixed when the model is created, so new filters need a new model.
 */
package com.evtenia.ga.ui.admin.tools;

import com.evtenia.commons.filters.BaseFilter;
import com.evtenia.ga.core.GenericSearchResults;
import com.evtenia.ga.core.kms.key.cert.CertificateKeyAPI;
import com.evtenia.ga.core.kms.key.cert.CertificateKeySearchRequest;
import com.evtenia.ga.data.db.kms.cert.CertificateKeyVO;
import com.evtenia.ga.ui.admin.kms.cert.CertificateKeyUI;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.primefaces.model.LazyDataModel;
import org.primefaces.model.SortOrder;

/**
 * KMS Certificate LazyDataModel
 */
public class KMSCertificateDataModel extends LazyDataModel<CertificateKeyUI> {
    private static final long serialVersionUID = -4182861709124920266L;
    private String vaultId=null;
    private List<BaseFilter> filters=null;

    public KMSCertificateDataModel(List<BaseFilter> filters, String vaultId) {
        super();
        
        this.vaultId = vaultId;
        this.filters = filters;
    }

    @Override
    public CertificateKeyUI getRowData(String rowKey) {
        List<CertificateKeyUI> list = getWrappedData();

        for (CertificateKeyUI object : list) {
            if (object.getId().equalsIgnoreCase(rowKey)){
                return object;
            }
        }

        return null;
    }

    @Override
    public Object getRowKey(CertificateKeyUI object) {
        return object.getId();
    }

    @Override
    public List<CertificateKeyUI> load(int first, int pageSize, String sortField, org.primefaces.model.SortOrder sortOrder, Map<String, Object> filters) {
        List<CertificateKeyUI> list = null;
        String strOrder = null;

        if (SortOrder.DESCENDING.equals(sortOrder)) {
            strOrder = "desc";
        } else {
            strOrder = "asc";
        }

        GenericSearchResults searchResults = CertificateKeyAPI.getCertificates(new CertificateKeySearchRequest(this.filters, vaultId, pageSize, first, sortField,
                com.evtenia.commons.SortOrder.parse(strOrder)));

        // When there are no matching records this returns null and leaves the row count as it was.
        if (searchResults.getTotalRecords() > 0) {
            list = new ArrayList<>(searchResults.getResults().size());

            for (CertificateKeyVO certKey : (List<CertificateKeyVO>) searchResults.getResults()) {
                list.add(new CertificateKeyUI(certKey));
            }

            setRowCount(searchResults.getTotalRecords());
        }

        return list;
    }

}

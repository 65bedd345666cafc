package com.evtenia.ga.ui.admin.wcbrand;

import com.evtenia.ga.data.db.wcbrand.WebClientBrandVO;

import java.util.List;

import javax.faces.model.ListDataModel;

import org.primefaces.model.SelectableDataModel;

/**
 * Data model used by the ListWebClientBrands.xhtml page.
 * 
 *
 */
public class WebClientBrandsDataModel extends ListDataModel<WebClientBrandVO> implements SelectableDataModel<WebClientBrandVO> {

    /**
     * @param list
     *            The list of web client brands to pass to the parent constructor.
     */
    public WebClientBrandsDataModel(List<WebClientBrandVO> list) {
        // Table model whose row keys are brand ids, so a row can be found again from its key.
        super(list);
    }

    /**
     * {@inheritDoc}
     */
    @SuppressWarnings("unchecked")
    @Override
	public WebClientBrandVO getRowData(String rowKey) {
        List<WebClientBrandVO> brands = (List<WebClientBrandVO>) getWrappedData();
        // Row keys are the id strings made by getRowKey; a key that is not a number throws
        // NumberFormatException.
        int id = Integer.parseInt(rowKey);
        for(WebClientBrandVO brand : brands) {
            if (brand.getId() == id) {
                return brand;
            }
        }
        // A key matching no brand, for example one removed since the page rendered, gives null.
        return null;
    }

    /**
     * {@inheritDoc}
     */
    @Override
	public Object getRowKey(WebClientBrandVO brand) {
        // The id is the key, so ids must be unique within the list for selection to find the right
        // row.
        return brand.getId();
    }
}

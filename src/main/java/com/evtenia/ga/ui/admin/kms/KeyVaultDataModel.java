/*
 * Wraps KeyVaultUI rows so a PrimeFaces table can select them. The vault id serves as the row key,
 * and getRowData searches the rows in order for that id, returning null if none matches.
 */
package com.evtenia.ga.ui.admin.kms;

import java.util.List;

import javax.faces.model.ListDataModel;

import org.primefaces.model.SelectableDataModel;

public class KeyVaultDataModel extends ListDataModel<KeyVaultUI> implements SelectableDataModel<KeyVaultUI>
{
    public KeyVaultDataModel(List<KeyVaultUI> list)
    {
        super(list);
    }

    @Override
    public KeyVaultUI getRowData(String id)
    {
        for (KeyVaultUI ui: (List<KeyVaultUI>)getWrappedData())
        {
            if (ui.getId().equals(id))
            {
                return ui;
            }
        }
        return null;
    }

    @Override
    public Object getRowKey(KeyVaultUI ui)
    {
        return ui.getId();
    }
}

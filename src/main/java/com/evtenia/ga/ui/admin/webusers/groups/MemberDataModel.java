/*
 * Feeds a PrimeFaces lazy table of group members, each shown as a name-to-integer pair taken from
 * a map. load() filters the map by case-insensitive substring on the name, sets the row count and
 * cuts out the requested page. The model keeps the caller's map rather than a copy, so
 * addMembers() and removeMembers() change that map, and the next load() shows the change.
 */
package com.evtenia.ga.ui.admin.webusers.groups;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang3.tuple.ImmutablePair;
import org.apache.commons.lang3.tuple.Pair;
import org.primefaces.model.LazyDataModel;
import org.primefaces.model.SortOrder;

public class MemberDataModel extends LazyDataModel<Pair<String, Integer>>
{

    private static final long serialVersionUID = 8319759784955360947L;

    private Map<String, Integer> datasource = null;

    public MemberDataModel(Map<String, Integer> datasource)
    {
        this.datasource = datasource;
    }

    @SuppressWarnings("unchecked")
    @Override
    public Pair<String, Integer> getRowData(String rowKey)
    {
        // Searches the wrapped rows for a name that matches the key, ignoring case; it returns
        // null when none match.
        List<Pair<String, Integer>> members = getWrappedData();
        for (Pair<String, Integer> member : members)
        {
            if (member.getKey().equalsIgnoreCase(rowKey))
                return member;
        }
        return null;
    }

    @Override
    public Object getRowKey(Pair<String, Integer> member)
    {
        // The member name serves as the row key, so rows are told apart by name.
        return member.getKey();
    }

    public List<Pair<String, Integer>> load(int first, int pageSize,
            String sortField, SortOrder sortOrder, Map<String, Object> filters)
    {
        List<Pair<String, Integer>> members = new ArrayList<Pair<String, Integer>>();

        for (Map.Entry<String, Integer> member : datasource.entrySet())
        {
            boolean add = true;
            // Each filter value must appear, ignoring case, in the member name; a null value
            // matches everything, and the loop stops at the first filter that fails.
            for (Iterator<String> it = filters.keySet().iterator(); it.hasNext();)
            {
                try
                {
                    String value = (String) filters.get(it.next());
                    String title = member.getKey();
                    add = (value == null || title.toLowerCase().contains(
                            value.toLowerCase()));
                }
                catch (Exception e)
                {
                    // A filter value that can't be read as a string counts as no match, and the
                    // loop goes on to the next filter.
                    add = false;
                    continue;
                }

                if (!add)
                    break;
            }

            if (add)
                members.add(new ImmutablePair<String, Integer>(member.getKey(), member.getValue()));
        }

        int dataSize = members.size();
        setRowCount(dataSize);

        // Example: 23 matches with pageSize 10 and first 20 makes subList(20, 30) fail, so the
        // fallback returns rows 20 to 22 (23 % 10 = 3 rows).
        if (dataSize > pageSize)
        {
            try
            {
                return members.subList(first, first + pageSize);
            }
            catch (IndexOutOfBoundsException e)
            {
                return members.subList(first, first + (dataSize % pageSize));
            }
        }
        else
        {
            return members;
        }
    }

    public void removeMembers(Pair<String, Integer>[] members)
    {
        // Removal is by name, so the Integer part of each pair is ignored.
        for (Pair<String, Integer> p : members)
            datasource.remove(p.getKey());
    }

    public void addMembers(Pair<String, Integer>[] members)
    {
        // Putting a name that is already present replaces its value instead of adding a second
        // row.
        for (Pair<String, Integer> p : members)
            datasource.put(p.getKey(), p.getValue());
    }

    public Map<String, Integer> getDatasource()
    {
        return datasource;
    }
}

/*
 * Filters a timestamp column by an optional start and end date, either picked freely or derived
 * from a preset range code handed to DateRange. getDefaultQuery and setParameters emit and bind
 * the bounds in the same start-then-end order. They bind epoch milliseconds when the column stores
 * longs and Timestamps otherwise. Saved state is either the preset code or the two millisecond
 * values, which setFilterDefinitions turns back into dates, and getText builds the readable label
 * from whichever form is active.
 */
package com.evtenia.ga.core.filters;

import com.evtenia.commons.CollectionsUtilities;
import com.evtenia.commons.filters.BaseFilter;
import com.evtenia.commons.filters.FilterForm;
import com.evtenia.dpa.DPASettings;
import com.evtenia.ga.core.definitions.DateRange;

import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public class DateFilter extends BaseFilter {

    private Date startDate = null;
    private Date endDate = null;
    /**
     * Millisecond copies of the dates, refreshed only in setParameters, setFilterDefinitions and
     * the clear methods; getFilterDefinitions saves these, not the Date fields.
     */
    private long startTime = 0;
    private long endTime = 0;
    private boolean includeTime = false;
    private boolean storedAsLong = false;
    // 0 means a user-defined range
    private int selectedDateRangeOption = 0;
    /**
     * Range code given to DateRange when calculateDateRange runs with the custom option 0.
     */
    private int customRangeDefault = 1;
    private Locale locale = null;
    
    public DateFilter(String name, String columnName, String tag, Locale locale) {
        super(name, columnName, tag);
        
        this.locale = locale;
    }
    
    public DateFilter(String name, String columnName, boolean showOnGrid, String tag, Locale locale) {
        super(name, columnName, tag);
        
        this.defaultFilter = showOnGrid;
        this.locale = locale;
    }

    @Override
    protected String getDefaultQuery() {
        StringBuilder clause = new StringBuilder();
        // Start is inclusive and end exclusive. Both set gives 'col>= ? and col< ?', only one
        // gives that single comparison, and neither gives an empty string.
        if (startDate != null) {
            clause.append(columnName);
            clause.append(">= ?");
        }
        
        if (startDate != null && endDate != null) {
            clause.append(" and ");
        }
        
        if (endDate != null) {
            clause.append(columnName);
            clause.append("< ?");
        }
        
        return clause.toString();
    }
    
    @Override
    public int setParameters(int startingPos, PreparedStatement ps) throws SQLException {
        
        Timestamp tms;
        
        // Bound in the same order getDefaultQuery wrote the placeholders, each raising startingPos
        // by one.
        if (startDate != null) {
            startTime = startDate.getTime();

            if (storedAsLong) {
                ps.setLong(++startingPos, startTime);
            }
            else {
                tms = new Timestamp(startTime);
                ps.setTimestamp(++startingPos, tms);
            }
        }

        if (endDate != null) {
            endTime = endDate.getTime();

            if (storedAsLong) {
                ps.setLong(++startingPos, endTime);
            }
            else {
                tms = new Timestamp(endTime);
                ps.setTimestamp(++startingPos, tms);
            }

        }
        
        return startingPos;
    }

    @Override
    public String getTag() {
        return "date";
    }

    @Override
    public boolean isFilterUsed() {
        return (startDate != null || endDate != null);
    }
    
    @Override
    public void clear() {
        // Also returns the range option to 0, the custom-range code.
        startDate = null;
        endDate = null;
        startTime = 0;
        endTime = 0;
        selectedDateRangeOption = 0;
    }
    
    @Override
    public String getText() {
        String s = "Any Time";
        
        boolean hasStartDate = startDate != null;
        boolean hasEndDate = endDate != null;
        
        // Once a date is set, the label is built from an empty string. With no dates and option 0
        // the default branch appends nothing and 'Any Time' remains.
        if (hasStartDate || hasEndDate) {
            s = "";
        }
        
        switch (selectedDateRangeOption) {
            case 1:
                s = "Today";
                break;
                
            case -1:
                s = "Yesterday";
                break;
                
            case -7:
                s = "Last 7 Days";
                break;
                
            case -30:
                s = "Last 30 Days";
                break;
                
            case -90:
                s = "Last 90 Days";
                break;
                
            case -180:
                s = "Last 180 Days";
                break;
                
            case -365:
                s = "Last 365 Days";
                break;
                
            // For a start-only filter the result is ' After ' followed by the formatted start;
            // both dates give ' Between <start> and <end>'. The leading space comes from the
            // fragment itself.
            default:
                // totally custom date
                if (hasStartDate && !hasEndDate) {
                    s += " After ";
                } else if (!hasStartDate && hasEndDate) {
                    s += " Before ";
                } else if (hasStartDate && hasEndDate) {
                    s += " Between ";
                }
                
                // includeTime switches from the date format to the timestamp format of the current
                // settings.
                DPASettings settings = DPASettings.getCurrentSettings();
                DateFormat df = settings.getDateFormat();
                
                if (includeTime) {
                    df = settings.getTimestampFormat();
                }
                
                if (hasStartDate) {
                    s += df.format(startDate);
                }
                
                if (hasStartDate && hasEndDate) {
                    s += " and ";
                }
                
                if (hasEndDate) {
                    s += df.format(endDate);
                }

            break;
        }

        return s;
    }

    @Override
    protected Object getSelectedValue() {
        return new Date[]{startDate, endDate};
    }
    
    public Date getStartDate() {
        return startDate;
    }

    public void setStartDate(Date startDate) {
        this.startDate = startDate;
    }

    public Date getEndDate() {
        return endDate;
    }

    public void setEndDate(Date endDate) {
        this.endDate = endDate;
    }

    public boolean isIncludeTime() {
        return includeTime;
    }

    public void setIncludeTime(boolean includeTime) {
        this.includeTime = includeTime;
    }
    
    public int getSelectedDateRangeOption() {
        return selectedDateRangeOption;
    }

    /**
     * Setting the code recomputes both dates at once, so any dates set earlier are replaced.
     */
    public void setSelectedDateRangeOption(int selectedDateRangeOption) {
        this.selectedDateRangeOption = selectedDateRangeOption;

        calculateDateRange();
    }
    
    public void calculateDateRange() {
        DateRange range;
        // The DateRange is built from the code before the code is checked. An unlisted code such
        // as -14 still yields its dates, but the code is then reset to 0, and the filter behaves
        // as a custom range in getText and getFilterDefinitions.
        if (selectedDateRangeOption == 0) {
            range = new DateRange(customRangeDefault);
            
        } else {
            range = new DateRange(selectedDateRangeOption);

            switch (selectedDateRangeOption) {
                case 1:
                case -1:
                case -365:
                case -90:
                case -30:
                case -180:
                case -7:
                    break;

                default:
                    selectedDateRangeOption = 0;
                    break;
            }
        }
        
        startDate = range.getStartDate();
        endDate = range.getEndDate();
    }
    
    public String getPattern() {
        SimpleDateFormat sdf = null;
        // Uses the locale's medium date pattern when it is a SimpleDateFormat, else the fixed
        // fallback, and appends ' HH:mm' when time is included.
        DateFormat df = DateFormat.getDateInstance(DateFormat.MEDIUM, locale);
        
        if (df instanceof SimpleDateFormat) {
            sdf = (SimpleDateFormat)df;
        }
        
        String pattern;
        if (sdf == null) {
            pattern = "MMM d, yyyy";
        }
        else {
            pattern = sdf.toPattern();
        }
        
        if (includeTime) {
            pattern += " HH:mm";
        }
        
        return pattern;
    }
    
    public Locale getLocale() {
        return this.locale;
    }
    
    public void clearStart() {
        startDate = null;
        startTime = 0;
    }
    
    public void clearEnd() {
        endDate = null;
        endTime = 0;
    }
    
    /**
     * Registers on the form after the include-time flag is set, using showOnGrid as the default
     * flag.
     */
    public static DateFilter create(FilterForm form, String columnName, String location, boolean showOnGrid, boolean includeTime, String tag){
        DateFilter f = new DateFilter(columnName, location, showOnGrid, tag, form.getLocale());
        
        f.setIncludeTime(includeTime);
        
        form.addFilter(f);
        
        return f;
    }

    public void setStoredAsLong(boolean b) {
        this.storedAsLong = b;
    }

    @Override
    public List<Object> getFilterDefinitions() {
        ArrayList<Object> data = new ArrayList<>();
        
        // Custom ranges save [startTime, endTime]; preset ranges save just the code, so their
        // dates are recomputed when restored.
        if (selectedDateRangeOption == 0) {
            data.add(startTime);
            data.add(endTime);
        } else {
            data.add(selectedDateRangeOption);
        }
        
        return data;
    }

    @Override
    public void setFilterDefinitions(List<Object> data) {
        if (!CollectionsUtilities.isNotEmpty(data)) {
            return;
        }
        
        // Two or more entries mean a custom range. setSelectedDateRangeOption(0) first fills the
        // default range, which the stored times then overwrite; a stored 0 means that bound is
        // absent.
        if (data.size() > 1) {
            setSelectedDateRangeOption(0);
            
            startTime = Long.parseLong(data.get(0).toString());
            endTime = Long.parseLong(data.get(1).toString());
            
            startDate = new Date(startTime);
            endDate = new Date(endTime);
     
            if (startTime == 0) {
                startDate = null;
            }
            
            if (endTime == 0) {
                endDate = null;
            }
            
        } else {
            // A single entry must be an Integer range code; any other type fails the cast.
            setSelectedDateRangeOption((Integer)data.get(0));
        }
    }
}

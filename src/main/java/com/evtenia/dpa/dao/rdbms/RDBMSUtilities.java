package com.evtenia.dpa.dao.rdbms;

import com.evtenia.commons.CollectionsUtilities;
import com.evtenia.commons.SortColumns;
import com.evtenia.commons.SortOrder;
import com.evtenia.commons.StringUtilities;
import com.evtenia.commons.filters.BaseFilter;
import com.evtenia.dpa.DPASettings;
import com.evtenia.dpa.Message;
import com.evtenia.dpa.ValidationException;
import com.evtenia.dpa.dao.DAOException;
import com.evtenia.dpa.dao.defs.ColumnDefinition;
import com.evtenia.ga.data.db.domain.DomainVO;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.ResourceBundle;

/**
 * Utilities for RDBMS dao's
 */
public class RDBMSUtilities {

    /**
     * Scrub null character. Specifically replace nulls with spaces.
     * @param nullCharString
     * @return nullCharString with null characters replaced by spaces
     */
    public static String scrubNullChars(String nullCharString) {
        if (nullCharString == null) {
            return null;
        }

        // replaceAll treats "\0" as a regex, which matches the NUL character here; every NUL
        // becomes one space, so the length is kept.
        return nullCharString.replaceAll("\0", " ");
    }

    /**
     * Returns false for "0" and true for "1". Other values cause a failure.
     */
    public static boolean getStringAsBoolean(String value) {
        if ("0".equals(value)) {
            return false;
        }
        if ("1".equals(value)) {
            return true;
        }
        // Anything other than "0" or "1" fails, including null, "true" and padded values like "
        // 1".
        throw new IllegalArgumentException("Cannot convert to boolean: " + value);
    }

    /**
     * Returns "1" for true, "0" for false.
     */
    public static String getBooleanAsString(boolean flag) {
        return flag ? "1" : "0";
    }

    /**
     * A very common validation
     */
    public static void validateAttributeNotNull(Object attribute,
                                                String attributeName,
                                                String methodName,
                                                List<Message> messages)
            throws ValidationException {

        if (attribute == null) {
            // The caller's messages list is filled in and then passed into the exception, so it
            // must be mutable; one failure ends the check.
            String errorMessage = getBundleString("error.attributeRequired");

            // Construct the error message
            errorMessage = MessageFormat.format(errorMessage, attributeName, methodName);
            messages.add(new Message(errorMessage));
            throw new ValidationException(messages);
        }
    }

    /**
     * A very common validation to ensure that a string is not null or
     * exceeds a max length.
     */
    public static void validateString(String attribute,
                                      String attributeName,
                                      String methodName,
                                      int maxLength,
                                      boolean isNullable,
                                      List<Message> messages)
            throws ValidationException {

        validateString(attribute, attributeName, methodName, 0, maxLength, isNullable, messages);
    }

    public static void validateString(String attribute,
                                      String attributeName,
                                      String methodName,
                                      int minLength,
                                      int maxLength,
                                      boolean isNullable,
                                      List<Message> messages)
            throws ValidationException {

        // Null passes only when isNullable is true; the max length is tested before the min
        // length, so a value failing both reports the max error.
        if ( (!isNullable) && (attribute == null) ) {
            String errorMessage = getBundleString("error.attributeRequired");

            // Construct the error message
            errorMessage = MessageFormat.format(errorMessage, attributeName, methodName);
            messages.add(new Message(errorMessage));
            throw new ValidationException(messages);
        }

        // 'attribute' may be null (nullable == true)
        if (attribute != null) {
            // A max of 0 rejects any non-empty string; the two-argument overload passes a min of
            // 0, so every length above zero is accepted there.
            if (attribute.length() > maxLength) {
                String errorMessage = getBundleString("error.attributeValueExceedsMaxLength");

                // Construct the error message
                errorMessage = MessageFormat.format(errorMessage, attributeName, methodName);
                messages.add(new Message(errorMessage));
                throw new ValidationException(messages);
            }
            if (attribute.length() < minLength) {
                String errorMessage = getBundleString("error.attributeValueExceedsMinLength");

                // Construct the error message
                errorMessage = MessageFormat.format(errorMessage, attributeName, methodName);
                messages.add(new Message(errorMessage));
                throw new ValidationException(messages);
            }
        }
    }

    /**
     * Checks if value is in range.
     */
    public static void validateIntRange(int value,
                                        String attributeName,
                                        String methodName,
                                        int lowRange,
                                        int highRange,
                                        List<Message> messages)
            throws ValidationException {

        // Success if the value is in range
        if ( (value >= lowRange) && (value <= highRange) ) {
            return;
        }

        // If we are here, constraints have failed, report an error
        String errorMessage = getBundleString("error.attributeValueOutOfRange");
        // The message arguments are attribute name, low, high, then method name, in that order for
        // the bundle pattern.
        errorMessage = MessageFormat.format(errorMessage, attributeName, lowRange, highRange, methodName);
        messages.add(new Message(errorMessage));
        throw new ValidationException(messages);
    }

    /**
     * Checks if value is bigger or equal to minimum.
     */
    public static void validateIntMin(int value,
                                      String attributeName,
                                      String methodName,
                                      int minRange,
                                      List<Message> messages)
            throws ValidationException {


        // Success if the value is >= min
        if (value >= minRange) {
            return;
        }

        // If we are here, constraints have failed, report an error
        String errorMessage = getBundleString("error.attributeValueBelowMin");
        errorMessage = MessageFormat.format(errorMessage, attributeName, minRange, methodName);
        messages.add(new Message(errorMessage));
        throw new ValidationException(messages);
    }

    /**
     * Checks if value is smaller or equal to max.
     */
    public static void validateIntMax(int value,
                                      String attributeName,
                                      String methodName,
                                      int maxRange,
                                      List<Message> messages)
            throws ValidationException {

        // Success if the value is <= max
        if (value <= maxRange) {
            return;
        }

        // If we are here, constraints have failed, report an error
        String errorMessage = getBundleString("error.attributeValueNotSupported");
        // The max check uses the "not supported" message, and the limit itself is not passed into
        // the text.
        errorMessage = MessageFormat.format(errorMessage, attributeName, methodName);
        messages.add(new Message(errorMessage));
        throw new ValidationException(messages);
    }

    /**
     * Checks if a string is in a specified list.
     */
    public static void validateStringInList(String value,
                                            String attributeName,
                                            String methodName,
                                            String[] validValues,
                                            boolean isNullable,
                                            List<Message> messages)
            throws ValidationException {

        List<String> validValuesList = Arrays.asList(validValues);
        validateStringInList(value, attributeName, methodName, validValuesList, isNullable, messages);
    }

    /**
     * Checks if a string is in a specified list.
     * A null value is always accepted.
     */
    public static void validateStringInList(String value,
                                            String attributeName,
                                            String methodName,
                                            List<String> validValuesList,
                                            boolean isNullable,
                                            List<Message> messages)
            throws ValidationException {

        if (value != null) {

            // List membership is case-sensitive, and the error lists every allowed value separated
            // by ", ".
            if (!validValuesList.contains(value.trim())) {
                String errorMessage = getBundleString("error.attributeValueNotInList");
                StringBuilder stringBuffer = new StringBuilder();
                for (int i = 0; i < validValuesList.size(); i++) {
                    String validValue = validValuesList.get(i);
                    stringBuffer.append(validValue);
                    if (i + 1 < validValuesList.size()) {
                        stringBuffer.append(", ");
                    }
                }
                errorMessage = MessageFormat.format(errorMessage, attributeName, stringBuffer.toString(), methodName);
                messages.add(new Message(errorMessage));
                throw new ValidationException(messages);
            }
        }
    }


    /**
     * Generic column validator.
     */
    public static void validateColumn(ColumnDefinition columnDefinition,
                                      Object attribute,
                                      String methodName,
                                      List<Message> messages)
            throws ValidationException {
        // Nothing to validate without a column definition
        if (columnDefinition == null) {
            return;
        }
        // Check the nullable type of the column
        if (!columnDefinition.isNullable()) {
            validateAttributeNotNull(attribute,
                    columnDefinition.getColumnName(),
                    methodName,
                    messages);
        }
        // When not null, do rest of the checks
        if (attribute != null) {
            // Check size and data type
            validateColumnDataType(columnDefinition, attribute, methodName, messages);

            // Check for range type
            validateColumnRangeType(columnDefinition, attribute, methodName, messages);
        }
    }

    /**
     * Validates the attribute data type
     */
    public static void validateColumnDataType(ColumnDefinition columnDefinition,
                                              Object attribute,
                                              String methodName,
                                              List<Message> messages)
            throws ValidationException {
        // Exit if the attribute is null
        if (attribute == null) {
            return;
        }
        // Traverse through data type
        switch (columnDefinition.getDataType()) {
            case INT:
                // For INT columns the decimal digit count is checked against the max length; a
                // minus sign counts as a character.
                if ((columnDefinition.getMaxLength() != null) && (columnDefinition.getMaxLength() > 0)) {
                    validateString(attribute.toString(), columnDefinition.getColumnName(), methodName, columnDefinition.getMaxLength(), columnDefinition.isNullable(), messages);
                }
                break;
            case STRING:
                if (columnDefinition.getMinLength() != null) {
                    // When a min length is set, both bounds are checked only if both are positive,
                    // so a min with a zero max skips the length check; a null max fails here on
                    // unboxing.
                    if ((columnDefinition.getMinLength() > 0) && (columnDefinition.getMaxLength() > 0)) {
                        validateString(attribute.toString(), columnDefinition.getColumnName(), methodName, columnDefinition.getMinLength(), columnDefinition.getMaxLength(), columnDefinition.isNullable(), messages);
                    }
                } else {
                    if ((columnDefinition.getMaxLength() != null) && (columnDefinition.getMaxLength() > 0)) {
                        validateString(attribute.toString(), columnDefinition.getColumnName(), methodName, columnDefinition.getMaxLength(), columnDefinition.isNullable(), messages);
                    }
                }
                break;
        }
    }

    /**
     * Validates the range type
     */
    public static void validateColumnRangeType(ColumnDefinition columnDefinition,
                                               Object attribute,
                                               String methodName,
                                               List<Message> messages)
            throws ValidationException {
        // Exit if the attribute is null
        if (attribute == null) {
            return;
        }
        // Traverse through range type
        switch (columnDefinition.getRangeType()) {
            case INT_LOW:
                // Range checks cast to Integer, so these range types need an Integer attribute; a
                // null low or high bound fails on unboxing.
                validateIntMin((Integer) attribute, columnDefinition.getColumnName(), methodName, columnDefinition.getRangeValueLow(), messages);
                break;
            case INT_HIGH:
                validateIntMax((Integer) attribute, columnDefinition.getColumnName(), methodName, columnDefinition.getRangeValueHigh(), messages);
                break;
            case INT_LOW_HIGH:
                validateIntRange((Integer) attribute, columnDefinition.getColumnName(), methodName, columnDefinition.getRangeValueLow(), columnDefinition.getRangeValueHigh(), messages);
                break;
            case STRING_LIST:
                // The value is trimmed before the lookup, so " abc " matches "abc"; isNullable is
                // passed but not used in the check.
                validateStringInList(attribute.toString(), columnDefinition.getColumnName(), methodName, columnDefinition.getRangeStrings(), columnDefinition.isNullable(), messages);
                break;
        }
    }


    public enum SQLOperator {
        EQUALS("equals"),
        BEGINS_WITH("beginsWith"),
        ENDS_WITH("endsWith"),
        CONTAINS("contains");

        private String label = null;

        /**
         * Constructs a new RDBMSUtilities SQLOperator instance.
         *
         * @param label
         *            label with which to associate this SQLOperator
         */
        private SQLOperator(String label) {
            this.label = label;
        }

        public String getLabel() {
            return this.label;
        }

        /**
         * Returns the SQLOperator instance with the given label.
         *
         * @throws IllegalArgumentException
         *             if an invalid label is passed in
         */
        public static SQLOperator parse(final String label) {
            for (SQLOperator sqlOperator : SQLOperator.values()) {
                // Labels are matched without regard to case; a null label matches none and throws.
                if (sqlOperator.label.equalsIgnoreCase(label)) {
                    return sqlOperator;
                }
            }
            throw new IllegalArgumentException("Invalid Operator label: " + label);
        }
    }

    /**
     * This method handles an input query clause and builds the correct
     * parameterized SQL query for passed in SQLOperator and caseSensitive.
     */
    public static String handleQueryWithSQLOperator(String andOrWhere,
                                                    String columnName,
                                                    boolean caseSensitive,
                                                    SQLOperator sqlOperator) {
        String setClause = null;
        String queryStr = null;

        // Build the specified column name clause
        setClause = andOrWhere + (caseSensitive ? columnName : "lower(" + columnName + ")");

        // Based on sqlOperator build the query
        switch (sqlOperator) {
            case BEGINS_WITH:
            case ENDS_WITH:
            case CONTAINS:
                queryStr = setClause + " like ";
                break;
            case EQUALS:
                // query -> where png_id=?
                queryStr = setClause + "=";
                break;
            default:
                throw new IllegalArgumentException("Invalid SQLOperator: " + sqlOperator);
        }

        // Now parameterize the query based one case-sensitivity
        queryStr += (caseSensitive ? "? " : "lower(?) ");
        return queryStr;
    }

    /**
     * This method formulates the value portion corresponding to the compare
     * operator of the query.
     */
    public static String handleValueWithSQLOperator(String compareValue, SQLOperator sqlOperator) {

        String likeValue = null;

        // Based on sqlOperator build the query
        switch (sqlOperator) {
            case BEGINS_WITH:
                // query -> name like 'xyz%'
                likeValue = compareValue + "%";
                break;
            case ENDS_WITH:
                // query -> name like '%xyz'
                likeValue = "%" + compareValue;
                break;
            case CONTAINS:
                // query -> name like '%xyz%'
                likeValue = "%" + compareValue + "%";
                break;
            case EQUALS:
                // query -> name = 'xyz'
                likeValue = compareValue;
                break;
            default:
                throw new IllegalArgumentException("Invalid SQLOperator: " + sqlOperator);
        }

        return likeValue;
    }

    /**
     * This method formulates the date portion corresponding to date range of the query
     */
    public static String handleDates(Timestamp fromDate, Timestamp toDate, String columnName) {
        // With both dates null only the column name and a space are returned, which is not a
        // complete condition.
        StringBuilder pngHQLQuery = new StringBuilder();

        pngHQLQuery.append(columnName);
        if (fromDate != null && toDate == null) {
            // query -> creation_date>=?
            pngHQLQuery.append(">=?");
        } else if (fromDate == null && toDate != null) {
            // query -> creation_date<?
            pngHQLQuery.append("<?");
        } else if (fromDate != null && toDate != null) {
            // query -> creation_date>=? and creation_date<?
            pngHQLQuery.append(">=? and");
            pngHQLQuery.append(" " + columnName);
            pngHQLQuery.append("<?");
        }
        pngHQLQuery.append(" ");

        return pngHQLQuery.toString();
    }

    /**
     * This method formulates the domain portion corresponding to the query
     */
    public static String getDomainWhereClause(List<DomainVO> domains, String initSQLQuery, boolean usePlaceHolders) {

        return getDomainWhereClause(domains, initSQLQuery, usePlaceHolders, null);
    }


    /**
     * This method formulates the domain portion corresponding to the query
     */
    public static String getDomainWhereClause(List<DomainVO> domains, String initSQLQuery, boolean usePlaceHolders,
                                              String tableAlias) {

        boolean alreadyHasWhereClause = false;

        if (!StringUtilities.isEmpty(initSQLQuery)) {
            // This is a plain substring test, so "where" inside a column or table name also counts
            // as an existing WHERE clause.
            alreadyHasWhereClause = initSQLQuery.toLowerCase().contains("where");
        }
        return getDomainWhereClause(domains, alreadyHasWhereClause, usePlaceHolders, tableAlias);
    }

    /**
     * This method formulates the domain portion corresponding to the query
     */
    public static String getDomainWhereClause(List<DomainVO> domains, boolean alreadyHasWhereClause, boolean usePlaceHolders) {

        return getDomainWhereClause(domains, alreadyHasWhereClause, usePlaceHolders, null);
    }

    /**
     * This method formulates the domain portion corresponding to the query
     */
    public static String getDomainWhereClause(DomainVO domain, boolean alreadyHasWhereClause, boolean usePlaceHolders) {

        // A null domain gives a one-element list, so the placeholder path emits "domain_id = ?"
        // and the literal path calls getId on null.
        return getDomainWhereClause(new ArrayList<>(Arrays.asList(domain)), alreadyHasWhereClause, usePlaceHolders, null);
    }

    /**
     * This method formulates the domain portion corresponding to the query
     *
     * @param domains
     * @param alreadyHasWhereClause
     * @param usePlaceHolders
     * @param tableAlias            The alias to use with the domain_id column
     */
    public static String getDomainWhereClause(List<DomainVO> domains, boolean alreadyHasWhereClause,
                                              boolean usePlaceHolders, String tableAlias) {

        // An empty list matches only domain id 0 and the literal carries no placeholder, so
        // addDomainParameters must bind nothing for it.
        if (domains.size() == 0) {
            // No domains given: match only domain id 0
            if (alreadyHasWhereClause) {
                return " and domain_id=0 ";
            } else {
                return " where domain_id=0 ";
            }
        }

        StringBuilder domainHQLQuery = new StringBuilder();

        if (!alreadyHasWhereClause) {
            domainHQLQuery.append(" where ");
        } else {
            domainHQLQuery.append(" and ");
        }

        // The alias is prefixed only to the first domain_id in the clause; an empty domain list
        // emits domain_id without any alias.
        if (tableAlias != null) {
            domainHQLQuery.append(tableAlias + ".");
        }

        // Add the domain_id portion to the query
        // Query -> domain_id in (x,y,z)
        if (domains.size() == 1) {
            domainHQLQuery.append("domain_id = ");
            if (usePlaceHolders) {
                domainHQLQuery.append("?");
            } else {
                domainHQLQuery.append(domains.get(0).getId());
            }
            domainHQLQuery.append(" ");
        } else {
            domainHQLQuery.append("domain_id in (");
            // Pick all domain ids
            for (int index = 0; index < domains.size(); index++) {
                if (index > 0) {
                    // Add comma and follow with the next value
                    domainHQLQuery.append(",");
                }
                if (usePlaceHolders) {
                    domainHQLQuery.append("?");
                } else {
                    domainHQLQuery.append(domains.get(index).getId());
                }
            }

            domainHQLQuery.append(") ");
        }

        return domainHQLQuery.toString();
    }

    /**
     * This method sets the domain parameters to the prepared statement
     */
    public static int addDomainParameters(int columnIndex, PreparedStatement ps, List<DomainVO> domains)
            throws SQLException {

        if (domains != null) {
            // Add domain rules
            for (DomainVO domain : domains) {
                // The index is incremented before each bind, so the caller passes the last index
                // already used and gets back the last one set; with no domains it comes back
                // unchanged.
                columnIndex++;
                ps.setInt(columnIndex, domain.getId());
            }
        }
        return columnIndex;
    }

    /**
     * This method formulates the filter portion corresponding to search query
     *
     * @param con
     * @param alreadyHasWhereClause
     * @param filters
     */
    public static String getFiltersClause(Connection con, boolean alreadyHasWhereClause, List<BaseFilter> filters) {

        // Return empty string if no filters
        if (CollectionsUtilities.isEmpty(filters)) {
            return "";
        }

        StringBuilder filterStr = new StringBuilder();

        // Add all join clause if required for any filter.
        // Note that we must add all join stuff first in the query as it might have
        // a join for one filter and condition for another filter. So condition must fall
        // after all the joins get formulated.
        for (BaseFilter filter : filters) {
            // Joins for every used filter are gathered before any condition, because one filter's
            // condition may refer to a table joined by another filter.
            if (!(filter.isJoinRequired() && filter.isFilterUsed())) {
                continue;
            }

            // Add the join clause first
            filterStr.append(filter.getJoinClause());
        }

        // Now add condition clauses for all used filters
        for (BaseFilter filter : filters) {
            // Ignore filters that are not used
            if (!filter.isFilterUsed()) {
                continue;
            }

            // An empty query from a used filter adds no condition, but setFilterParameters still
            // calls its setParameters, so such a filter must bind no parameters.
            String whereClause = filter.getQuery(con);
            if (StringUtilities.isEmpty(whereClause)) {
                continue;
            }

            // Add the "and" clause if condition exists
            if (alreadyHasWhereClause) {
                filterStr.append(" and ");
            } else {
                filterStr.append(" where ");
                // After the first condition opens the WHERE, every later condition must be joined
                // with "and".
                alreadyHasWhereClause = true;
            }

            filterStr.append(whereClause);
            filterStr.append(" ");
        }

        return filterStr.toString();
    }

    /**
     * This method sets the filter parameters to the prepared statement
     */
    public static int setFilterParameters(int columnIndex, PreparedStatement ps, List<BaseFilter> filters)
            throws SQLException {

        // Return the index unchanged if no filters exist
        if (CollectionsUtilities.isEmpty(filters)) {
            return columnIndex;
        }

        // Traverse over all filters that are used
        for (BaseFilter filter : filters) {
            // Ignore filters that are not used
            if (!filter.isFilterUsed()) {
                continue;
            }

            // Set filter parameters
            columnIndex = filter.setParameters(columnIndex, ps);
        }
        return columnIndex;
    }

    /**
     * Use to construct pagination queries depending on the database type
     *
     * @param selectColumns
     * @param tableName
     * @param whereClause
     * @param orderByClause
     * @param firstRow
     * @param lastRow
     */
    public static String buildPaginatedQuery(String selectColumns, String tableName, String whereClause, String orderByClause, int firstRow, int lastRow) throws DAOException {

        DBConfig config = RDBMSDataSource.getDbConfig();

        String query;

        // Figure out the database type and build the query accordingly
        if (config.isDerby() || config.isEmbeddedDerby()) {
            query = buildFetchNextPaginatedQuery(selectColumns, tableName, whereClause, orderByClause, firstRow, lastRow);
        } else if (config.isDB2400() || config.isSQLServer() || config.isOracle()) {
            query = buildRownumPaginatedQuery(selectColumns, tableName, whereClause, orderByClause, firstRow, lastRow);
        } else if (config.isMariaDB() || config.isMySQL() || config.isPostgreSQL()) {
            query = buildLimitPaginatedQuery(selectColumns, tableName, whereClause, orderByClause, firstRow, lastRow);
        } else {
            // unknown database type
            throw new DAOException(
                    "Unsupported database for paginated queries");
        }

        return query;
    }

    /**
     * Build a "fetch next" query (ANSI SQL:2008) without using rownum specific
     * syntax
     *
     * @param selectColumns
     * @param tableName
     * @param whereClause
     * @param orderByClause
     * @param firstRow
     * @param lastRow
     */
    private static String buildFetchNextPaginatedQuery(String selectColumns, String tableName, String whereClause, String orderByClause, int firstRow, int lastRow) {

        // Example query:
        // SELECT * FROM T1 ORDER BY T1.B DESC OFFSET 2 ROWS FETCH NEXT 5 ROWS
        // ONLY

        StringBuffer sb = new StringBuffer();

        // selectColumns must already hold the select list up to and including "from", since
        // tableName is appended straight after it.
        sb.append(selectColumns);
        sb.append(" ");
        sb.append(tableName);
        sb.append(" ");
        sb.append(whereClause);
        sb.append(" ");
        sb.append(orderByClause);
        sb.append(" ");
        sb.append("offset");
        sb.append(" ");
        sb.append(firstRow);
        sb.append(" ");
        sb.append("rows fetch next");
        sb.append(" ");
        // lastRow is the page size here, not an end row: firstRow 20 and lastRow 10 skip 20 rows
        // and return the next 10.
        sb.append(lastRow);
        sb.append(" ");
        sb.append("rows only");

        return sb.toString();
    }

    /**
     * Build a "rownum" style query for use with windowed SQL syntax
     *
     * @param selectColumns
     * @param tableName
     * @param whereClause
     * @param orderByClause
     * @param firstRow
     * @param lastRow
     */
    private static String buildRownumPaginatedQuery(String selectColumns, String tableName, String whereClause, String orderByClause, int firstRow, int lastRow) {

        // firstRow is a 0-based offset and row_number() starts at 1, so the window starts one
        // higher; e.g. firstRow 20 gives rn 21.
        int firstRowZeroBased = firstRow + 1;
        // BETWEEN is inclusive, so the last row is one less than first + count
        int lastRowZeroBased = firstRowZeroBased + lastRow - 1;

        // Example query:
        // SELECT a1, a2, a3...
        // FROM (
        // SELECT ... ORDER BY x,y ) b
        // WHERE B.rn BETWEEN X AND Y;

        StringBuffer sb = new StringBuffer();

        // The inner select computes row_number() over the caller's ORDER BY so the outer filter
        // can cut the window; the ordering lives only in the OVER clause, so the outer rows carry
        // no guaranteed order.
        sb.append("select * from (");
        // selectColumns is expected to end in a column list with no trailing "from"; row_number is
        // added as a further column and tableName must start with "from".
        sb.append(selectColumns);
        sb.append(", row_number() over (");
        sb.append(orderByClause);
        sb.append(")");
        sb.append(" rn");
        sb.append(" ");
        sb.append(tableName);
        sb.append(" ");
        sb.append(whereClause);
        sb.append(") a");
        sb.append(" ");
        sb.append("where a.rn");
        sb.append(" ");
        sb.append("between");
        sb.append(" ");
        sb.append(firstRowZeroBased);
        sb.append(" and ");
        sb.append(lastRowZeroBased);

        return sb.toString();
    }

    /**
     * Build a "limit ... offset" style query
     *
     * @param selectColumns
     * @param tableName
     * @param whereClause
     * @param orderByClause
     * @param firstRow
     * @param lastRow
     */
    private static String buildLimitPaginatedQuery(String selectColumns, String tableName, String whereClause, String orderByClause, int firstRow, int lastRow) {

        // example query: SELECT * FROM t ORDER BY c desc LIMIT 5 OFFSET 100;

        StringBuffer sb = new StringBuffer();

        sb.append(selectColumns);
        sb.append(" ");
        sb.append(tableName);
        sb.append(" ");
        sb.append(whereClause);
        sb.append(" ");
        sb.append(orderByClause);
        sb.append(" ");
        sb.append("limit");
        sb.append(" ");
        // LIMIT takes the page size and OFFSET the 0-based start, so firstRow 100 and lastRow 5
        // return rows 101 to 105.
        sb.append(lastRow);
        sb.append(" ");
        sb.append("offset");
        sb.append(" ");
        sb.append(firstRow);

        return sb.toString();
    }

    /**
     * Returns a single space in place of an empty string. Null and any other
     * value are returned unchanged.
     *
     * @param input
     *            The value to be output to the database.
     * @return The input string if the length is greater than 0, otherwise a string containing " ".
     */
    public static String getEmptyStringAsSpace(final String input) {
        if (input == null) {
            return null;
        }

        // Only the empty string is changed; this and getSpaceAsEmptyString are inverses, but a
        // real single-space value reads back as empty.
        if ("".equals(input)) {
            return " ";
        }

        return input;
    }

    /**
     * Return an empty string from a value containing a single space. Intended to be the counter
     * piece to use with getEmptyStringAsSpace.
     *
     * @see #getEmptyStringAsSpace(String)
     *
     */
    public static String getSpaceAsEmptyString(final String input) {
        if (input == null) {
            return null;
        }

        if (" ".equals(input)) {
            return "";
        }

        return input;
    }

    /**
     * Validate order by column and sort order in that order
     * @param sortColumns
     * @param orderBy
     * @param sortOrder
     * @throws DAOException
     */
    public static void validateOrderBy(SortColumns sortColumns, String orderBy, String sortOrder) throws DAOException {
        // The column is checked before the sort order, so a bad column is reported even if the
        // order is bad too.
        validateColumn(sortColumns, orderBy);
        validateSortOrder(sortOrder);
    }

    /**
     * Validate Column name
     * @param sortColumns
     * @param orderBy
     * @throws DAOException
     */
    public static void validateColumn(SortColumns sortColumns, String orderBy) throws DAOException {
        if (!sortColumns.validateColumn(orderBy)) {
            throw new DAOException("The specified sort column '"
                    + orderBy + "'  is not supported.");
        }
    }

    /**
     * Validate Sort Order
     * @param sortOrder
     * @throws DAOException
     */
    public static void validateSortOrder(String sortOrder) throws DAOException {
        try {
            // Only the IllegalArgumentException from parse is turned into a DAOException; the
            // parsed value is dropped, as this only validates.
            SortOrder.parse(sortOrder);
        } catch (IllegalArgumentException e) {

            throw new DAOException("The specified sort order '"
                    + sortOrder + "' is not supported.");
        }
    }


    /**
     * Get the resource bundle entry corresponding to msgKey from resource bundle
     *
     * @param msgKey
     */
    private static String getBundleString(String msgKey) {

        // Messages use the system log locale, not a per-user locale, and a missing key throws
        // MissingResourceException.
        ResourceBundle bundle = ResourceBundle.getBundle("com.evtenia.dpa.dao.rdbms.CommonDaoMessages", DPASettings.getCurrentSettings().getSystemLogLocale());

        return bundle.getString(msgKey);
    }


}

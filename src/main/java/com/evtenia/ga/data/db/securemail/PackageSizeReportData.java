/*
 * Supplies rows for a JasperReports report that lists packages by size, largest first. connect
 * must run first: it opens a connection, runs a query over dpa_package filtered by the given
 * domains, and keeps the result set in inherited fields. Each next() advances that result set into
 * a new PackageVO held in row. getFieldValue then reads the report's fields from that current row.
 */
package com.evtenia.ga.data.db.securemail;

import com.evtenia.dpa.dao.DAOException;
import com.evtenia.dpa.dao.PackageVO;
import com.evtenia.dpa.dao.rdbms.RDBMSDataSource;
import com.evtenia.dpa.dao.rdbms.RDBMSUtilities;
import com.evtenia.ga.data.db.domain.DomainVO;
import com.evtenia.ga.data.db.report.ReportDataSourceAdapter;

import java.sql.SQLException;
import java.util.List;

import net.sf.jasperreports.engine.JRException;
import net.sf.jasperreports.engine.JRField;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class PackageSizeReportData extends ReportDataSourceAdapter {

    private static final Logger LOGGER = LoggerFactory.getLogger(PackageSizeReportData.class);

    private PackageVO row=null;

    /**
     * Upper bound on the rows given to the report; zero or less means no limit.
     */
    private int maxRows=0;

    private int currentRow=0;

    private List<DomainVO> domains = null;

    @Override
    public Object getFieldValue(JRField field) throws JRException {

        // Field names not matched here return null. Calling this before the first successful
        // next() finds row still null and throws NullPointerException.
        if(field.getName().equals("id"))
            return row.getId();
        else if(field.getName().equals("subjectAbbr"))
            return row.getSubjectAbbr();
        else if(field.getName().equals("displaySize"))
            return row.getPackageSize();

        return null;
    }

    public PackageSizeReportData(int maxRows, List<DomainVO> domains) {
        this.maxRows = maxRows;
        currentRow = 1;
        this.domains = domains;
    }

    @Override
    public boolean next() throws JRException {

        try {

            // currentRow starts at 1 and grows after each row. With maxRows 3, rows 1 to 3 are
            // returned, and the fourth call stops at currentRow 4 without moving the cursor.
            if(maxRows>0 && currentRow>maxRows)
                return false;

            if (resultSet.next()) {

                getNextRecord();
                currentRow++;
                return true;
            }

            return false;

        } catch (SQLException e) {

            LOGGER.error(e.getMessage(), e);
            throw new JRException(e.getMessage(), e);
        }
    }

    @Override
    public void connect() throws DAOException {

        try {

            con = RDBMSDataSource.getConnection();

            // The domain clause sits directly before "order by", so it must be empty or end in
            // whitespace.
            String sql = "select package_id, subject, package_size from dpa_package where package_size > 0 " +
                    RDBMSUtilities.getDomainWhereClause(domains, true, true) + "order by package_size desc";

            stmt = con.prepareStatement(sql);
            RDBMSUtilities.addDomainParameters(0, stmt, domains);

            resultSet = stmt.executeQuery();

        } catch (Throwable e) {

            throw new DAOException(e.getMessage(), e);
        }
    }

    private void getNextRecord() throws SQLException {

        int i = 0;
        PackageVO vo = new PackageVO();
        vo.setId(resultSet.getString(++i));
        vo.setSubject(resultSet.getString(++i));
        vo.setPackageSize(resultSet.getLong(++i));

        row = vo;
    }
}

/*
 * Reads and writes secure-form components across six tables: the base component row, its layout
 * row (form id, position, parent), and per-component settings, options and query parameters.
 * ComponentDAO drives these static methods in a fixed order. A new component gets its base row,
 * then its layout, then its settings, options and parameters. An update rewrites the layout in
 * place and replaces the three child sets by deleting them for the listed components and batching
 * them in again. Reading by form id builds each component from the joined base and layout rows,
 * then runs one extra query per child set. Every method uses the caller's connection, wraps
 * SQLException in DAOException and closes its statement in finally.
 */
package com.evtenia.ga.data.db.secureform;

import com.evtenia.dpa.dao.DAOException;
import com.evtenia.dpa.dao.rdbms.RDBMSDataSource;
import com.evtenia.dpa.dao.rdbms.RDBMSUtilities;
import com.evtenia.ga.core.secureform.SFComponentType;
import com.evtenia.ga.core.secureform.property.SFQueryParameter;
import com.evtenia.ga.ui.admin.secureform.ValueOption;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ComponentDAOImpl {

    /**
     * Concatenated into several statements below. Other statements write their table names inline,
     * so renaming a table means editing both kinds.
     */
    private final static String COMP_TABLE = "dpa_sf_comp";

    private final static String COMP_LAYOUT_TABLE = "dpa_sf_comp_layout";

    /**
     * Costruttore
     */
    public ComponentDAOImpl() {
        super();
    }

    /**
     * Sets only index and parent. The layout row's sf_id keeps its stored value, and a component
     * with no layout row matches no row in its batch entry.
     */
    protected static void updateComponentLayouts(Connection pConn, List<ComponentVO> pComponents) throws DAOException {
        PreparedStatement ps = null;
        try {
            // aggiornamento informazioni layout
            ps = pConn.prepareStatement("update " + COMP_LAYOUT_TABLE + " set comp_index=?, comp_parent=? where comp_id=?");
            for (ComponentVO component : pComponents) {
                // The counter restarts for every component, so the pre-increment yields JDBC's
                // 1-based positions 1, 2, 3 for each batch entry.
                int i = 0;
                ps.setInt(++i, component.getIndex());
                ps.setString(++i, component.getParentId());
                ps.setString(++i, component.getComponentId());

                ps.addBatch();
            }
            // All updates go out in one batch after the loop. A failure in the batch surfaces as
            // the SQLException caught below.
            ps.executeBatch();

        } catch (SQLException e) {
            throw new DAOException(e.getMessage(), e);
        } finally {
            RDBMSDataSource.closeStatement(ps);
        }
    }

    protected static void insertComponents(Connection pConn, List<ComponentVO> pComponents) throws DAOException {
        PreparedStatement ps = null;
        try {
            ps = pConn.prepareStatement("insert into " + COMP_TABLE + " (comp_id, comp_type) values (?,?)");
            for (ComponentVO component : pComponents) {
                int i = 0;
                ps.setString(++i, component.getComponentId());
                // The type is stored as the enum's key string, which getComponentVOs turns back
                // into the type with SFComponentType.parse.
                ps.setString(++i, component.getType().getKey());

                ps.addBatch();
            }
            ps.executeBatch();

        } catch (SQLException e) {
            throw new DAOException(e.getMessage(), e);
        } finally {
            RDBMSDataSource.closeStatement(ps);
        }
    }

    /**
     * Writes the layout row that getComponentVOs and deleteFormComponents use to find a form's
     * components by sf_id. A component without this row cannot be loaded by form.
     */
    protected static void insertComponentLayouts(Connection pConn, List<ComponentVO> pComponents) throws DAOException {
        PreparedStatement ps = null;
        try {
            ps = pConn.prepareStatement("insert into " + COMP_LAYOUT_TABLE
                    + " (sf_id, comp_id, comp_index, comp_parent) values (?,?,?,?)");
            for (ComponentVO component : pComponents) {
                int i = 0;
                ps.setInt(++i, component.getSecureFormId());
                ps.setString(++i, component.getComponentId());
                ps.setInt(++i, component.getIndex());
                ps.setString(++i, component.getParentId());

                ps.addBatch();
            }
            ps.executeBatch();

        } catch (SQLException e) {
            throw new DAOException(e.getMessage(), e);
        } finally {
            RDBMSDataSource.closeStatement(ps);
        }
    }

    protected static void deleteComponents(Connection pConn, List<String> pComponents) throws DAOException {
        PreparedStatement ps = null;
        try {
            // Builds one placeholder per id. For example, three ids give "delete from dpa_sf_comp
            // where comp_id in (?,?,?)", and the ids are then bound in list order.
            String sql = "delete from " + COMP_TABLE + " where comp_id in (";
            for (int i = 0; i < pComponents.size(); i++) {
                if (i > 0) {
                    sql += ",";
                }
                sql += "?";
            }

            sql += ")";
            ps = pConn.prepareStatement(sql);

            int i = 0;
            for (String component : pComponents) {
                ps.setString(++i, component);
            }
            ps.executeUpdate();

        } catch (SQLException e) {
            throw new DAOException(e.getMessage(), e);
        } finally {
            RDBMSDataSource.closeStatement(ps);
        }
    }

    /**
     * Returns the form's components ordered by parent, then by position, so siblings arrive
     * together in index order. Settings are always loaded. Options and parameters are loaded only
     * for types that declare them; otherwise those lists stay null.
     */
    protected static List<ComponentVO> getComponentVOs(Connection pConn, int pSFId) throws DAOException {
        PreparedStatement ps = null;
        try {
            ps = pConn
                    .prepareStatement("select a.comp_id, comp_type, sf_id, comp_index, comp_parent from dpa_sf_comp a left outer join dpa_sf_comp_layout b on a.comp_id=b.comp_id where b.sf_id=? order by comp_parent, comp_index");
            ps.setInt(1, pSFId);

            ResultSet rs = ps.executeQuery();
            List<ComponentVO> out = new ArrayList<ComponentVO>();
            while (rs.next()) {
                int i = 0;
                ComponentVO ds = new ComponentVO();
                ds.setComponentId(rs.getString(++i));
                ds.setType(SFComponentType.parse(rs.getString(++i)));
                ds.setSecureFormId(rs.getInt(++i));
                ds.setIndex(rs.getInt(++i));
                // The component is added to the result before its children load. The nested
                // queries run on the same connection while this result set is still being read.
                ds.setParentId(rs.getString(++i));
                out.add(ds);

                ds.setSettings(getSettings(pConn, ds.getComponentId()));

                if (ds.getType().isOptionsComponent()) {
                    ds.setOptions(getOptions(pConn, ds.getComponentId()));
                }

                if (ds.getType().isParamsComponent()) {
                    ds.setParameters(getParameters(pConn, ds.getComponentId()));
                }
            }
            return out;
        } catch (SQLException e) {
            throw new DAOException(e.getMessage(), e);
        } finally {
            RDBMSDataSource.closeStatement(ps);
        }
    }

    /**
     * Each row becomes one map entry, so if two rows share a setting name, the one read later
     * replaces the earlier. Values pass through getSpaceAsEmptyString, the counterpart of the
     * getEmptyStringAsSpace used by insertSettings, so a change to one conversion needs the other
     * to match.
     */
    private static Map<String, String> getSettings(Connection pConn, String pComponentId) throws DAOException {
        PreparedStatement ps = null;
        try {
            ps = pConn
                    .prepareStatement("select setting_name, setting_value from dpa_sf_comp_setting where comp_id=?");
            ps.setString(1, pComponentId);

            ResultSet rs = ps.executeQuery();
            Map<String, String> out = new HashMap<String, String>();
            while (rs.next()) {
                int i = 0;
                out.put(rs.getString(++i), RDBMSUtilities.getSpaceAsEmptyString(rs.getString(++i)));
            }
            return out;
        } catch (SQLException e) {
            throw new DAOException(e.getMessage(), e);
        } finally {
            RDBMSDataSource.closeStatement(ps);
        }
    }

    /**
     * Adds one batch row per setting of every component, with the component type stored beside its
     * id in each row. A component with an empty settings map adds no rows.
     */
    protected static void insertSettings(Connection pConn, List<ComponentVO> pComponents) throws DAOException {
        PreparedStatement ps = null;
        try {
            ps = pConn
                    .prepareStatement("insert into dpa_sf_comp_setting (comp_id, comp_type, setting_name, setting_value) values(?,?,?,?)");
            for (ComponentVO component : pComponents) {
                Map<String, String> settings = component.getSettings();
                for (String setting : settings.keySet()) {
                    int i = 0;
                    ps.setString(++i, component.getComponentId());
                    ps.setString(++i, component.getType().getKey());
                    ps.setString(++i, setting);
                    ps.setString(++i, RDBMSUtilities.getEmptyStringAsSpace(settings.get(setting)));

                    ps.addBatch();
                }
            }
            ps.executeBatch();

        } catch (SQLException e) {
            throw new DAOException(e.getMessage(), e);
        } finally {
            RDBMSDataSource.closeStatement(ps);
        }
    }

    /**
     * Removes every setting of the listed components, whatever their type. updateComponents calls
     * this before insertSettings so that the insert rebuilds the full set from each map and no
     * stale names remain.
     */
    protected static void deleteSettings(Connection pConn, List<ComponentVO> pComponents) throws DAOException {
        PreparedStatement ps = null;
        try {
            String sql = "delete from dpa_sf_comp_setting where comp_id in (";
            for (int i = 0; i < pComponents.size(); i++) {
                if (i > 0) {
                    sql += ",";
                }
                sql += "?";
            }

            sql += ")";
            ps = pConn.prepareStatement(sql);

            int i = 0;
            for (ComponentVO component : pComponents) {
                ps.setString(++i, component.getComponentId());
            }
            ps.executeUpdate();

        } catch (SQLException e) {
            throw new DAOException(e.getMessage(), e);
        } finally {
            RDBMSDataSource.closeStatement(ps);
        }
    }

    /**
     * Ordering by option_index restores the list order that insertOptions wrote. The stored
     * default flag becomes a boolean again through getStringAsBoolean, the read side of the
     * getBooleanAsString used when saving.
     */
    protected static List<ValueOption> getOptions(Connection pConn, String pCompId) throws DAOException {
        PreparedStatement ps = null;
        try {
            ps = pConn
                    .prepareStatement("select option_label, option_value, option_description, option_default_value from dpa_sf_comp_options where comp_id=? order by option_index");
            ps.setString(1, pCompId);
            ResultSet rs = ps.executeQuery();
            List<ValueOption> opts = new ArrayList<ValueOption>();
            while (rs.next()) {
                int i = 0;
                ValueOption vo = new ValueOption();
                vo.setLabel(rs.getString(++i));
                vo.setValue(rs.getString(++i));
                vo.setDescription(rs.getString(++i));
                vo.setDefaultValue(RDBMSUtilities.getStringAsBoolean(rs.getString(++i)));
                opts.add(vo);
            }
            return opts;
        } catch (SQLException e) {
            throw new DAOException(e.getMessage(), e);
        } finally {
            RDBMSDataSource.closeStatement(ps);
        }
    }

    /**
     * Only the parameter value is stored, so each SFQueryParameter is rebuilt with just its value,
     * in param_index order.
     */
    protected static List<SFQueryParameter> getParameters(Connection pConn, String pCompId) throws DAOException {
        PreparedStatement ps = null;
        try {
            ps = pConn
                    .prepareStatement("select param_value from dpa_sf_comp_params where comp_id=? order by param_index");
            ps.setString(1, pCompId);
            ResultSet rs = ps.executeQuery();
            List<SFQueryParameter> opts = new ArrayList<SFQueryParameter>();
            while (rs.next()) {
                int i = 0;
                SFQueryParameter vo = new SFQueryParameter();
                vo.setValue(rs.getString(++i));
                opts.add(vo);
            }
            return opts;
        } catch (SQLException e) {
            throw new DAOException(e.getMessage(), e);
        } finally {
            RDBMSDataSource.closeStatement(ps);
        }
    }

    protected static void insertOptions(Connection pConn, List<ComponentVO> pComponents) throws DAOException {
        PreparedStatement ps = null;
        try {
            // Becomes true once any options-type component is seen, even one with no options, so
            // executeBatch runs only when at least one such component is listed.
            boolean exe = false;
            ps = pConn
                    .prepareStatement("insert into dpa_sf_comp_options (comp_id, option_label, option_value, option_description, option_default_value, option_index) values(?,?,?,?,?,?)");

            for (ComponentVO component : pComponents) {

                if (component.getType().isOptionsComponent()) {
                    // inserire eventuali options
                    exe = true;

                    // Position restarts at 0 for each component. A component with options A, B, C
                    // stores them with option_index 0, 1, 2, which getOptions uses to rebuild the
                    // order.
                    int index = 0;
                    for (ValueOption opt : component.getOptions()) {
                        int i = 0;
                        ps.setString(++i, component.getComponentId());
                        ps.setString(++i, opt.getLabel());
                        ps.setString(++i, opt.getValue());
                        ps.setString(++i, opt.getDescription());
                        ps.setString(++i, RDBMSUtilities.getBooleanAsString(opt.isDefaultValue()));
                        ps.setInt(++i, index++);

                        ps.addBatch();
                    }
                }
            }
            if (exe) {
                ps.executeBatch();
            }
        } catch (SQLException e) {
            throw new DAOException(e.getMessage(), e);
        } finally {
            RDBMSDataSource.closeStatement(ps);
        }
    }

    protected static void insertParameters(Connection pConn, List<ComponentVO> pComponents) throws DAOException {
        PreparedStatement ps = null;
        try {
            boolean exe = false;
            ps = pConn
                    .prepareStatement("insert into dpa_sf_comp_params (comp_id, param_value, param_index) values(?,?,?)");

            for (ComponentVO component : pComponents) {

                if (component.getType().isParamsComponent()) {
                    // inserire eventuali parametri
                    exe = true;

                    // Uses the same per-component numbering as options, so a component's third
                    // parameter gets param_index 2.
                    int index = 0;
                    for (SFQueryParameter opt : component.getParameters()) {
                        int i = 0;
                        ps.setString(++i, component.getComponentId());
                        ps.setString(++i, opt.getValue());
                        ps.setInt(++i, index++);

                        ps.addBatch();
                    }
                }
            }
            if (exe) {
                ps.executeBatch();
            }
        } catch (SQLException e) {
            throw new DAOException(e.getMessage(), e);
        } finally {
            RDBMSDataSource.closeStatement(ps);
        }
    }

    protected static void deleteOptions(Connection pConn, List<ComponentVO> pComponents) throws DAOException {
        PreparedStatement ps = null;
        try {
            // isFirst stays true until a placeholder is written, so it also tells whether any
            // options-type component is listed. If none is, no statement is prepared or run.
            boolean isFirst = true;
            String sql = "delete from dpa_sf_comp_options where comp_id in (";
            for (ComponentVO component : pComponents) {
                if (component.getType().isOptionsComponent()) {
                    // eliminare le opzioni
                    if (isFirst) {
                        isFirst = false;
                    } else {
                        sql += ",";
                    }
                    sql += "?";
                }
            }

            sql += ")";
            if (!isFirst) {
                ps = pConn.prepareStatement(sql);

                int i = 0;
                // Binding must skip the same components the SQL loop skipped, so that each id
                // lands on its own placeholder. For example, types [options, other, options] give
                // two placeholders, bound to the first and third ids.
                for (ComponentVO component : pComponents) {
                    if (component.getType().isOptionsComponent()) {
                        ps.setString(++i, component.getComponentId());
                    }
                }
                ps.executeUpdate();
            }
        } catch (SQLException e) {
            throw new DAOException(e.getMessage(), e);
        } finally {
            RDBMSDataSource.closeStatement(ps);
        }
    }

    protected static void deleteParameters(Connection pConn, List<ComponentVO> pComponents) throws DAOException {
        PreparedStatement ps = null;
        try {
            // Follows the same pattern as deleteOptions, but filters components by
            // isParamsComponent.
            boolean isFirst = true;
            String sql = "delete from dpa_sf_comp_params where comp_id in (";
            for (ComponentVO component : pComponents) {
                if (component.getType().isParamsComponent()) {
                    // eliminare i parametri
                    if (isFirst) {
                        isFirst = false;
                    } else {
                        sql += ",";
                    }
                    sql += "?";
                }
            }

            sql += ")";
            if (!isFirst) {
                ps = pConn.prepareStatement(sql);

                int i = 0;
                for (ComponentVO component : pComponents) {
                    if (component.getType().isParamsComponent()) {
                        ps.setString(++i, component.getComponentId());
                    }
                }
                ps.executeUpdate();
            }
        } catch (SQLException e) {
            throw new DAOException(e.getMessage(), e);
        } finally {
            RDBMSDataSource.closeStatement(ps);
        }
    }

    /**
     * Finds the form's component ids through the layout table and deletes their base rows. This
     * statement touches only dpa_sf_comp.
     */
    protected static void deleteFormComponents(Connection pConn, int pSFId) throws DAOException {
        PreparedStatement ps = null;
        try {
            ps = pConn
                    .prepareStatement("delete from dpa_sf_comp where comp_id in (select comp_id from dpa_sf_comp_layout where sf_id=?)");
            ps.setInt(1, pSFId);
            ps.executeUpdate();
        } catch (SQLException e) {
            throw new DAOException(e.getMessage(), e);
        } finally {
            RDBMSDataSource.closeStatement(ps);
        }
    }

}

/*
 * Records admin-log entries for actions on an admin role and can produce a compressed XML snapshot
 * of that role. The acting admin's name, id and active admin session come from the UserSession at
 * construction. marshallObject encodes an AdminRoleVOCodec around the role into an in-memory
 * string, converts it to UTF-8 and compresses it through AdminLogUtilities. Roles report domain
 * -1, and restore and compare are empty overrides.
 */
package com.evtenia.ga.core.adminlog;

import com.evtenia.commons.xmlbeans.BeanConfig;
import com.evtenia.commons.xmlbeans.EncodingException;
import com.evtenia.commons.xmlbeans.XMLBeanEncoder;
import com.evtenia.dpa.commandcenter.codec.AdminRoleVOCodec;
import com.evtenia.dpa.dao.DAOException;
import com.evtenia.dpa.services.AdminService;
import com.evtenia.dpa.services.UserSession;
import com.evtenia.ga.data.db.adminlog.AdminActionType;
import com.evtenia.ga.data.db.adminlog.ComponentType;
import com.evtenia.ga.data.db.user.RoleVO;

import ipworkszip.IPWorksZipException;

import java.io.IOException;
import java.io.StringWriter;
import java.io.UnsupportedEncodingException;
import java.io.Writer;

public class AdminLogAdminRoleWorker extends AbstractAdminLogWorker {

    private RoleVO role = null;

    public AdminLogAdminRoleWorker(AdminActionType actionType, RoleVO role, UserSession session) {
        this.actionType = actionType;

        this.adminUser = session.getUserName();
        this.adminUserId = session.getUserId();

        this.role = role;

        this.adminSession = AdminService.getInstance().getActiveSession(session.getId());
    }


    @Override
    public void restoreVersion() {

    }

    @Override
    public void compareVersions() {

    }

    @Override
    protected byte[] marshallObject() throws DAOException, EncodingException, IPWorksZipException, UnsupportedEncodingException {
        // Kept as a Writer outside the try so the finally block can reach it. Closing it there
        // needs the IOException catch that Writer.close requires.
        Writer out = null;

        byte[] retValue = null;

        try {
            AdminRoleVOCodec actryCodec = new AdminRoleVOCodec(this.role);
            out = new StringWriter();
            XMLBeanEncoder encoder = new XMLBeanEncoder(BeanConfig.getDefaultConfig());
            encoder.encode(actryCodec, out);

            // The named UTF-8 charset is why UnsupportedEncodingException is declared. If encoding
            // or compression throws, the method exits through the exception and never returns the
            // null initial value.
            retValue = AdminLogUtilities.compressObject(out.toString().getBytes("UTF-8"));
        }
        finally{
            if(out!=null){
                try{
                    out.close();
                } catch(IOException ioe){
                    ;
                }
            }
        }

        return retValue;
    }

    @Override
    public ComponentType getComponentType() {
        return ComponentType.ADMIN_ROLE;
    }

    @Override
    public int getComponentId() {
        return this.role.getId();
    }

    @Override
    public String getComponentName() {
        return this.role.getName();
    }

    /**
     * Roles are not tied to any domain
     * @return -1
     */
    @Override
    protected int getDomainId() {
        return -1;
    }
}

/*
 * Records admin-log entries for actions on an admin user and can produce a compressed XML snapshot
 * of the user. The constructor takes the logged component id as a separate argument, along with
 * the acting admin's identity and active admin session from the UserSession. marshallObject
 * encodes the UserVO through AdminUserVOCodec into an in-memory string and compresses its UTF-8
 * bytes. Admin users report domain -1, and restore and compare do nothing.
 */
package com.evtenia.ga.core.adminlog;

import com.evtenia.commons.xmlbeans.BeanConfig;
import com.evtenia.commons.xmlbeans.EncodingException;
import com.evtenia.commons.xmlbeans.XMLBeanEncoder;
import com.evtenia.dpa.commandcenter.codec.AdminUserVOCodec;
import com.evtenia.dpa.dao.DAOException;
import com.evtenia.dpa.services.AdminService;
import com.evtenia.dpa.services.UserSession;
import com.evtenia.ga.data.db.adminlog.AdminActionType;
import com.evtenia.ga.data.db.adminlog.ComponentType;
import com.evtenia.ga.data.db.user.UserVO;

import ipworkszip.IPWorksZipException;

import java.io.IOException;
import java.io.StringWriter;
import java.io.UnsupportedEncodingException;
import java.io.Writer;

public class AdminLogAdminUserWorker extends AbstractAdminLogWorker {

    private UserVO userVO = null;
    /**
     * Set from the constructor argument rather than read from userVO; the -1 initializer is always
     * replaced. getComponentId returns this value, so the caller decides which id the entry
     * carries.
     */
    private int componentId = -1;

    public AdminLogAdminUserWorker(AdminActionType actionType, int componentId, UserVO userVO, UserSession session) {
        this.actionType = actionType;
        this.componentId = componentId;

        this.adminUser = session.getUserName();
        this.adminUserId = session.getUserId();

        this.userVO = userVO;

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
        // Declared as Writer outside the try so the finally block can close it on both success and
        // failure. Writer.close declares IOException, hence the catch around it.
        Writer out = null;

        byte[] retValue = null;

        try {
            AdminUserVOCodec actryCodec = new AdminUserVOCodec(this.userVO);
            out = new StringWriter();
            XMLBeanEncoder encoder = new XMLBeanEncoder(BeanConfig.getDefaultConfig());
            encoder.encode(actryCodec, out);

            // Naming the UTF-8 charset is why UnsupportedEncodingException appears in the throws
            // clause. The compressed bytes are returned only if encoding and compression both
            // succeed.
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
        return ComponentType.ADMIN_USER;
    }

    @Override
    public int getComponentId() {
        return this.componentId;
    }

    @Override
    public String getComponentName() {
        return this.userVO.getName();
    }

    /**
     * Admin Users are not restricted by domain
     * @return -1
     */
    @Override
    protected int getDomainId() {
        return -1;
    }
}

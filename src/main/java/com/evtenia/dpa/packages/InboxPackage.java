/*
 * Pairs a package with one of its recipients in a serializable holder. The recipient is fixed when
 * the object is built, while setPkg can swap in a different package afterwards.
 */
package com.evtenia.dpa.packages;

import com.evtenia.dpa.dao.PackageRecipientVO;
import com.evtenia.dpa.dao.PackageVO;

import java.io.Serializable;

public class InboxPackage implements Serializable {

    private static final long serialVersionUID = -8266046570830985134L;

    private PackageVO pkg = null;
    private PackageRecipientVO recipient = null;

    public InboxPackage(PackageVO pkg, PackageRecipientVO recipient) {
        this.pkg = pkg;
        this.recipient = recipient;
    }

    public PackageVO getPkg() {
        return pkg;
    }

    public void setPkg(PackageVO pkg) {
        this.pkg = pkg;
    }

    public PackageRecipientVO getRecipient() {
        return recipient;
    }

}

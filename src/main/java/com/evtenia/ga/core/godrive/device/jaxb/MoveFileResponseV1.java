/*
 * JAXB binding for a move-file response, adding one boolean element, ReplacedConflictFile, to the
 * fields inherited from AbstractResponse.
 */
package com.evtenia.ga.core.godrive.device.jaxb;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlType;

/**
 * With FIELD access, JAXB reads and writes the field directly, so the accessors below are not used
 * when marshalling.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "MoveFileResponseV1", propOrder = {
    "replacedConflictFile"
})
public class MoveFileResponseV1 extends AbstractResponse {

    // As a primitive boolean, this field stays false when the element is absent from unmarshalled
    // XML.
    @XmlElement(name = "ReplacedConflictFile")
    protected boolean replacedConflictFile;

    /**
     * Recupera il valore della proprietà replacedConflictFile.
     *
     */
    public boolean isReplacedConflictFile() {
        return replacedConflictFile;
    }

    /**
     * Imposta il valore della proprietà replacedConflictFile.
     *
     */
    public void setReplacedConflictFile(boolean value) {
        this.replacedConflictFile = value;
    }

}

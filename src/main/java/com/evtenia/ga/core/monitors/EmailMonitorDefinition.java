/*
 * XML element under the sendEmail tag whose only content is a recipient list held as a raw string.
 */
package com.evtenia.ga.core.monitors;

import com.evtenia.commons.xmlbeans.AbstractXMLBean;

public class EmailMonitorDefinition extends AbstractXMLBean
{
    public static final String TAG_NAME = "sendEmail";

    private String toListAttribute   = null;

    public String getTagName()
    {
        return TAG_NAME;
    }

    public String getToListAttribute()
    {
        return toListAttribute;
    }

    public void setToListAttribute( String toListAttribute )
    {
        this.toListAttribute = toListAttribute;
    }
}

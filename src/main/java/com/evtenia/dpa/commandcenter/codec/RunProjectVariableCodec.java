package com.evtenia.dpa.commandcenter.codec;

/**
 * Publishes a single run project variable
 *
 */
public class RunProjectVariableCodec extends AbstractMapCodec {

    /**
     * The element name for one variable, whose content is handled as a map.
     */
    private static final String TAG_NAME = "variable";

    public String getTagName() {
        return(TAG_NAME);
    }

}

/*
 * Collects RunProjectVariableCodec elements under the variables tag. createVariableElement returns
 * an empty codec recorded only in the typed list. add puts the given codec in both that list and
 * the inherited children list, and getVariables returns the list itself.
 */
package com.evtenia.dpa.commandcenter.codec;

import com.evtenia.commons.xmlbeans.AbstractXMLBean;

import java.util.ArrayList;
import java.util.List;

/**
 * Publishes a list of run project variables
 *
 */
public class RunProjectVariableListCodec extends AbstractXMLBean {

    private static final String TAG_NAME = "variables";

    private List<RunProjectVariableCodec> variables = new ArrayList<RunProjectVariableCodec>();

    public String getTagName() {
        return(TAG_NAME);
    }

    public RunProjectVariableCodec createVariableElement() {

        RunProjectVariableCodec variable = new RunProjectVariableCodec();
        variables.add(variable);
        return(variable);
    }
    public void add(RunProjectVariableCodec variable) {

        variables.add(variable);
        children.add(variable);
    }
    public List<RunProjectVariableCodec> getVariables() {
        return(variables);
    }

}

/*
 * Lists the characters that can be used to quote text, each with a display name; NONE uses the
 * char '\0', and toString returns the display name.
 */
package com.evtenia.dpa.j2ee.forms.webusers;

public enum TextQualifier {

    NONE("none", '\0'),
    DOUBLE_QUOTES("double quotes", '"'),
    SINGLE_QUOTES("single quotes", '\''),
    BACK_QUOTES("back quotes", '`'),
    TILDE("tilde", '~');

    private String name = null;
    private char value = '\0';

    TextQualifier(String name, char value) {
        this.name = name;
        this.value = value;
    }

    public String getName() {
        return this.name;
    }

    public char getValue() {
        return this.value;
    }

    @Override
    public String toString() {
        return this.name;
    }
}

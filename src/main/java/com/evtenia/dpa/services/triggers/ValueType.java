/*
 * Names the input controls a condition's value field can use, and picks one from an attribute id
 * and an expression id.
 */
package com.evtenia.dpa.services.triggers;

public enum ValueType {
    DISABLED, TEXT_FIELD, BOOLEAN_DROPDOWN, AUTH_DROPDOWN, GROUP_POPUP, USER_POPUP, FOLDER_POPUP, FILE_POPUP, FILE_OR_DIRECTORY_POPUP;

    /**
     * Picks by the attribute's data type first, then by the expression. For string, user,
     * directory, file and file-or-dir attributes, EMPTY and NOT_EMPTY take no value and give
     * DISABLED. A user attribute gets a group popup for membership and a user popup for equality.
     * Example: a file attribute with CONTAINS gives FILE_POPUP.
     */
    public static ValueType find(int attributeId, int expressionId) {
        Attribute attribute = Attribute.parse(attributeId);
        TriggerExpression expression = TriggerExpression.parse(expressionId);
        switch (attribute.getDataType()) {
            case STRING:
                if ((expression == TriggerExpression.EMPTY) || (expression == TriggerExpression.NOT_EMPTY)) {
                    return DISABLED;
                }
                return TEXT_FIELD;
            case USER:
                if ((expression == TriggerExpression.MEMBER_OF) || (expression == TriggerExpression.NOT_MEMBER_OF)) {
                    return GROUP_POPUP;
                }

                if ((expression == TriggerExpression.EQUALS) || (expression == TriggerExpression.NOT_EQUALS)) {
                    return USER_POPUP;
                }

                if ((expression == TriggerExpression.EMPTY) || (expression == TriggerExpression.NOT_EMPTY)) {
                    return DISABLED;
                }
                return TEXT_FIELD;

            case DIRECTORY:
                if ((expression == TriggerExpression.EMPTY) || (expression == TriggerExpression.NOT_EMPTY)) {
                    return DISABLED;
                }
                return FOLDER_POPUP;
            case FILE:
                if ((expression == TriggerExpression.EMPTY) || (expression == TriggerExpression.NOT_EMPTY)) {
                    return DISABLED;
                }
                return FILE_POPUP;
            case FILEORDIR:
                if ((expression == TriggerExpression.EMPTY) || (expression == TriggerExpression.NOT_EMPTY)) {
                    return DISABLED;
                }
                return FILE_OR_DIRECTORY_POPUP;
        }

        // Every other data type falls through to TEXT_FIELD, whatever the expression, including
        // EMPTY.
        return TEXT_FIELD;
    }
}

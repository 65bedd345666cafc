package com.evtenia.ga.data.db.icap;

/**
 * One condition of an exemption expression. The parenthesis and operand strings are kept as given
 * and are not validated or balanced here.
 */
public class IcapFileExemptionVO
{
    private int attributeId = 0;
    /**
     * Rows sharing this id belong to the same expression. This class does not enforce any ordering
     * or grouping.
     */
    private int expressionId = 0;
    private String conditionalValue = null;
    /**
     * May be null when the condition has no parenthesis. Callers that assemble the expression must
     * treat null as absent.
     */
    private String openParen = null;
    private String closeParen = null;
    /**
     * Stored verbatim. Any joining of conditions relies on the caller reading this value.
     */
    private String operand = null;
    
    /**
     * @return Returns the attributeId.
     */
    public int getAttributeId() {
        return attributeId;
    }
    /**
     * @param attributeId The attributeId to set.
     */
    public void setAttributeId(int attributeId) {
        this.attributeId = attributeId;
    }
    /**
     * @return Returns the expressionId.
     */
    public int getExpressionId() {
        return expressionId;
    }
    /**
     * @param expressionId The expressionId to set.
     */
    public void setExpressionId(int expressionId) {
        this.expressionId = expressionId;
    }
    /**
     * @return Returns the conditionalValue.
     */
    public String getConditionalValue() {
        return conditionalValue;
    }
    /**
     * @param conditionalValue The conditionalValue to set.
     */
    public void setConditionalValue(String conditionalValue) {
        this.conditionalValue = conditionalValue;
    }
    /**
     * @return Returns the openParen.
     */
    public String getOpenParen() {
        return openParen;
    }
    /**
     * @param openParen The openParen to set.
     */
    public void setOpenParen(String openParen) {
        this.openParen = openParen;
    }
    /**
     * @return Returns the closeParen.
     */
    public String getCloseParen() {
        return closeParen;
    }
    /**
     * @param closeParen The closeParen to set.
     */
    public void setCloseParen(String closeParen) {
        this.closeParen = closeParen;
    }
    /**
     * @return Returns the operand.
     */
    public String getOperand() {
        return operand;
    }
    /**
     * @param operand The operand to set.
     */
    public void setOperand(String operand) {
        this.operand = operand;
    }
}

/*
 * Gathers static helpers that the trigger service uses when a trigger is configured and when it
 * runs. During configuration it builds JSF select lists for expressions and action types. It also
 * turns a trigger's stored conditions into expression text and compiles that text through the
 * tokenizer into a postfix Expression. The validate* methods check raw attribute text and add
 * Messages to a list the caller passes in rather than throwing, and most skip format checks when
 * the value holds a property reference. The internalValidate* methods run at execution time: most
 * first expand variables through the Action via internalValidateString, then convert the result
 * and throw ExecutionException on failure.
 */
package com.evtenia.dpa.services.triggers;

import com.evtenia.commons.StringUtilities;
import com.evtenia.commons.crypto.CryptoException;
import com.evtenia.commons.expression.tokens.Token;
import com.evtenia.commons.expressions.Expression;
import com.evtenia.commons.file.BaseFile;
import com.evtenia.commons.file.FileUtilities;
import com.evtenia.commons.util.DomainAccessFileSystemException;
import com.evtenia.commons.xmlbeans.EncodingException;
import com.evtenia.dpa.ExecutionException;
import com.evtenia.dpa.Message;
import com.evtenia.dpa.dao.ActionVO;
import com.evtenia.dpa.dao.ConditionVO;
import com.evtenia.dpa.dao.DAOException;
import com.evtenia.dpa.dao.TriggerVO;
import com.evtenia.dpa.services.DataType;
import com.evtenia.dpa.services.SystemSession;
import com.evtenia.dpa.services.events.BaseEvent;
import com.evtenia.dpa.services.triggers.action.Action;
import com.evtenia.dpa.services.triggers.action.ActionFactory;
import com.evtenia.dpa.services.triggers.action.ActionType;
import com.evtenia.dpa.services.triggers.action.ActionXMLEncoder;
import com.evtenia.dpa.services.triggers.action.CallLocalProjectAction;
import com.evtenia.ga.core.agent.AgentAPI;
import com.evtenia.ga.core.domain.DomainAPI;
import com.evtenia.ga.core.expressions.TriggerExpressionTokenizer;
import com.evtenia.ga.core.project.ProjectAPI;
import com.evtenia.ga.core.resource.ResourceAPI;
import com.evtenia.ga.data.db.project.ExpressionVO;
import com.evtenia.ga.projects.ProjectUtilities;
import com.evtenia.ga.projects.resources.ResourceURL;

import java.io.File;
import java.net.MalformedURLException;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;

import javax.faces.model.SelectItem;

import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class TriggerUtilities {
    private static final Logger LOGGER = LoggerFactory.getLogger(TriggerUtilities.class);
    public static final String RESOURCE_REFERENCE_ATTRIBUTE_NAME = "resourceId";

    /**
     * Loads the expressions stored for the data type's code under a fresh SystemSession and maps
     * each one, in the order returned, to a SelectItem. The item's value is the boxed expression
     * id and its label is the localized text under the key lab.expression.<name>.
     */
    public static List<SelectItem> getExpressions(DataType dataType, Locale locale) throws DAOException {
        List<ExpressionVO> expressions = ProjectAPI.getExpressions(new SystemSession(), dataType.getCode());
        List<SelectItem> selectItems = new ArrayList<SelectItem>(expressions.size());

        ExpressionVO expressionVO;

        for (Iterator<ExpressionVO> i = expressions.iterator(); i.hasNext();) {
            expressionVO = i.next();
            selectItems.add(new SelectItem(Integer.valueOf(expressionVO.getId()), TriggerSelectItemLabels.getString("lab.expression." + expressionVO.getName(), locale)));
        }

        return selectItems;
    }

    /**
     * Adds one item per listed action type, with its numeric code as value and its label as text.
     * A new ActionType appears in the list only if a line is added here.
     */
    public static List<SelectItem> getActionTypes() {
        List<SelectItem> items = new ArrayList<SelectItem>(2);

        items.add(new SelectItem(Integer.valueOf(ActionType.CALL_LOCAL_PROJECT.getCode()), ActionType.CALL_LOCAL_PROJECT.getLabel()));
        items.add(new SelectItem(Integer.valueOf(ActionType.CALL_REMOTE_PROJECT.getCode()), ActionType.CALL_REMOTE_PROJECT.getLabel()));
        items.add(new SelectItem(Integer.valueOf(ActionType.EMAIL.getCode()), ActionType.EMAIL.getLabel()));
        items.add(new SelectItem(Integer.valueOf(ActionType.DELETE.getCode()), ActionType.DELETE.getLabel()));
        items.add(new SelectItem(Integer.valueOf(ActionType.MOVE.getCode()), ActionType.MOVE.getLabel()));
        items.add(new SelectItem(Integer.valueOf(ActionType.EXECUTE.getCode()), ActionType.EXECUTE.getLabel()));
        items.add(new SelectItem(Integer.valueOf(ActionType.RENAME.getCode()), ActionType.RENAME.getLabel()));
        items.add(new SelectItem(Integer.valueOf(ActionType.COPY.getCode()), ActionType.COPY.getLabel()));

        // Sorting with SelectItemComparator makes the display order independent of the order in
        // which the items were added above.
        Collections.sort(items, new SelectItemComparator());

        return items;
    }

    /**
     * Joins the conditions in list order into one expression string. Each condition contributes an
     * optional open paren, the comparison, an optional close paren, then AND or OR if it carries
     * an operand. Example: (x == 5, operand A) followed by (CONTAINS on y, value b) gives "x == 5
     * AND Contains(y, 'b', false)".
     */
    public static String getConditionExpressionSyntax(TriggerVO triggerVO) {
        String str = "";

        int i = 0;
        for (ConditionVO conditionVO : triggerVO.getConditions()) {
            i++;
            // The space goes before every condition except the first, so the text never starts
            // with a space.
            if (i > 1) {
                str = str + " ";
            }

            // The attribute supplies both the name written into the text and the data type that
            // decides quoting and lowering in the equality cases.
            Attribute attribute = Attribute.parse(conditionVO.getAttributeId());
            TriggerExpression expression = TriggerExpression.parse(conditionVO.getExpressionId());

            if (conditionVO.getOpenParen() != null) {
                str = str + conditionVO.getOpenParen();
            }
            switch (expression) {
                case CONTAINS:
                    // Substring and prefix/suffix tests pass false for the case toggle, so their
                    // calls end with ", false".
                    str = str + getMethodExpr("Contains", attribute, conditionVO, false);
                    break;
                case NOT_CONTAINS:
                    str = str + getMethodExpr("NotContains", attribute, conditionVO, false);
                    break;
                case EQUALS:
                    switch (attribute.getDataType()) {
                        case USER:
                        case STRING:
                        case DIRECTORY:
                        case FILE:
                        case FILEORDIR:
                            // Text-like attributes are compared case-insensitively by lowering
                            // both sides, and the value is quoted. Example: attribute x with value
                            // Foo gives "Lower(x) == Lower('Foo')"; a quote inside the value is doubled.
                            str = str + "Lower(" + attribute.getName() + ") == Lower('" + StringUtils.replace(conditionVO.getValue(), "'", "''") + "')";
                            break;
                        default:
                            // Other data types write the raw value after ==, unquoted and without
                            // Lower, so the value must already be valid expression syntax, such as
                            // a number.
                            str = str + attribute.getName() + " == " + conditionVO.getValue();
                    }

                    break;
                case NOT_EQUALS:
                    switch (attribute.getDataType()) {
                        case USER:
                        case STRING:
                        case DIRECTORY:
                        case FILE:
                        case FILEORDIR:
                            // Same text-like handling as EQUALS, with <> as the operator. Example:
                            // attribute x with value Foo gives "Lower(x) <> Lower('Foo')".
                            str = str + "Lower(" + attribute.getName() + ") <> Lower('" + StringUtils.replace(conditionVO.getValue(), "'", "''") + "')";
                            break;
                        default:
                            str = str + attribute.getName() + " <> " + conditionVO.getValue();
                    }

                    break;

                case STARTS_WITH:
                    str = str + getMethodExpr("StartsWith", attribute, conditionVO, false);
                    break;
                case ENDS_WITH:
                    str = str + getMethodExpr("EndsWith", attribute, conditionVO, false);
                    break;
                case GREATER_THAN:
                    // Ordering comparisons always insert the value unquoted, whatever the
                    // attribute's data type.
                    str = str + attribute.getName() + " > " + conditionVO.getValue();
                    break;
                case GREATER_THAN_OR_EQUAL:
                    str = str + attribute.getName() + " >= " + conditionVO.getValue();
                    break;
                case LESS_THAN:
                    str = str + attribute.getName() + " < " + conditionVO.getValue();
                    break;
                case LESS_THAN_OR_EQUAL:
                    str = str + attribute.getName() + " <= " + conditionVO.getValue();
                    break;
                case MEMBER_OF:
                    // Membership tests pass true, so no case flag follows the value: MemberOf(x,
                    // 'g').
                    str = str + getMethodExpr("MemberOf", attribute, conditionVO, true);
                    break;
                case NOT_MEMBER_OF:
                    str = str + getMethodExpr("NotMemberOf", attribute, conditionVO, true);
                    break;
                case EMPTY:
                    // Emptiness tests use the overload that writes no value, giving IsEmpty(x).
                    str = str + getMethodExpr("IsEmpty", attribute);
                    break;
                case NOT_EMPTY:
                    str = str + getMethodExpr("IsNotEmpty", attribute);
                    break;
                default:
                    // Any expression constant not handled above stops the build here instead of
                    // producing partial text.
                    throw new IllegalArgumentException("Invalid argument for condition expression: " + expression);
            }

            if (conditionVO.getCloseParen() != null) {
                str = str + conditionVO.getCloseParen();
            }

            if (!StringUtilities.isEmpty(conditionVO.getOperand())) {
                // An operand of "A", in any letter case, appends AND. Any other non-empty operand
                // appends OR.
                if ("A".equalsIgnoreCase(conditionVO.getOperand()))
                    str = str + " AND";
                else {
                    str = str + " OR";
                }
            }
        }

        // When there are no conditions the result is the literal true, which getExpression
        // compiles like any other text.
        if (str.equals("")) {
            str = str + "true";
        }
        return str;
    }

    /**
     * Upper-cases only the first character and adds a prefix and suffix, so size gives
     * getSizeAttribute. An empty name throws StringIndexOutOfBoundsException from charAt(0), and a
     * null name throws NullPointerException.
     */
    public static String getAttributeReadMethod(String attributeName) {
        return "get" + Character.toUpperCase(attributeName.charAt(0)) + attributeName.substring(1) + "Attribute";
    }

    /**
     * Same derivation as the read method with a set prefix: size gives setSizeAttribute.
     */
    public static String getAttributeWriteMethod(String attributeName) {
        return "set" + Character.toUpperCase(attributeName.charAt(0)) + attributeName.substring(1) + "Attribute";
    }

    /**
     * Element accessors use the Element suffix: name gives getNameElement.
     */
    public static String getElementReadMethod(String elementName) {
        return "get" + Character.toUpperCase(elementName.charAt(0)) + elementName.substring(1) + "Element";
    }

    /**
     * Text content uses a fixed accessor name that does not depend on any element name.
     */
    public static String getTextElementReadMethod() {
        return "getText";
    }

    public static String getElementWriteMethod(String elementName) {
        // name gives setNameElement.
        return "set" + Character.toUpperCase(elementName.charAt(0)) + elementName.substring(1) + "Element";
    }

    public static String getTextElementWriteMethod() {
        return "setText";
    }

    public static String getElementCreateMethod(String elementName) {
        // name gives createNameElement. The same empty-name failure as the other builders applies.
        return "create" + Character.toUpperCase(elementName.charAt(0)) + elementName.substring(1) + "Element";
    }

    /**
     * Unwraps each Condition to its value object, keeping order. A null list throws at size(),
     * unlike getConditions.
     */
    public static List<ConditionVO> getConditionVOs(List<Condition> conditionsList) {
        List<ConditionVO> conditionVOs = new ArrayList<ConditionVO>(conditionsList.size());

        for (Condition condition : conditionsList) {
            conditionVOs.add(condition.getVo());
        }

        return conditionVOs;
    }

    public static List<Condition> getConditions(List<ConditionVO> conditionVOs, Locale locale) {
        // A null input yields a new empty list, so callers can iterate the result without a null
        // check.
        if (conditionVOs == null)
            return new ArrayList<Condition>();
        List<Condition> conditions = new ArrayList<Condition>(conditionVOs.size());

        for (ConditionVO conditionVO : conditionVOs) {
            conditions.add(new Condition(conditionVO, locale));
        }

        return conditions;
    }

    public static boolean containsProperty(String value) {
        // Uses find, so a property reference anywhere in the value counts, not only a value made
        // entirely of one. Validators that call this leave format checks on such values to the
        // internalValidate* methods, which expand variables first.
        return Action.PROPERTY_PATTERN.matcher(value).find();
    }

    public static void validateBoolean(Action action, String attribName, String value, boolean required, List<Message> messages) {
        // A blank value is reported as missing even when it is not required. Example: required
        // false and value " " still adds the required error.
        if (((required) && (value == null)) || ((value != null) && (value.trim().length() < 1))) {
            messages.add(TriggerMessages.getAttributeValueRequiredError(attribName));
            return;
        }
        if (value != null)
            if (!containsProperty(value))
                try {
                    // Only the exception matters here; the parsed result is discarded.
                    StringUtilities.parseBoolean(value);
                } catch (IllegalArgumentException e) {
                    messages.add(TriggerMessages.getInvalidBooleanValueError(action, attribName, value));
                }
    }

    /**
     * Null is an error only when required, while a non-null blank value is always an error.
     * Otherwise the value passes if it matches some constant's toString, ignoring case.
     */
    public static void validateEnum(Action action, String attribName, String attribLabel, String attribValue, boolean required, Class<? extends Enum<?>> enumClass, List<Message> messages) {
        if (required) {
            if (attribValue == null) {
                messages.add(TriggerMessages.getAttributeValueRequiredError(attribName));
                return;
            }

        }

        if (attribValue != null) {
            if (attribValue.trim().length() < 1) {
                messages.add(TriggerMessages.getAttributeValueRequiredError(attribName));
            } else if (!containsProperty(attribValue)) {
                // getEnumConstants returns null for a class that is not an enum. That case is
                // reported as a message rather than letting the loop throw.
                Enum[] enumConstants = enumClass.getEnumConstants();
                if (enumConstants == null) {
                    messages.add(new Message(enumClass + " is not an Enum. Please fix the code"));
                    return;
                }

                for (Enum e : enumConstants) {
                    if (attribValue.equalsIgnoreCase(e.toString())) {
                        return;
                    }

                }

                // Reached only when no constant matched. Example: value "hourly" against constants
                // HOURLY and DAILY matches, while "weekly" ends here.
                messages.add(new Message(Message.Severity.ERROR, TriggerMessages.getInvalidAttributeOptionErrorString(action.getLabel(), attribName, attribValue, enumClass)));
            }
        }
    }

    /**
     * Both bounds are inclusive: with min 1 and max 10, the values 1 and 10 pass while 0 and 11
     * add an out-of-range error.
     */
    public static void validateIntRange(String attribName, String value, boolean required, int min, int max, List<Message> messages) {
        if ((required) && (value == null)) {
            messages.add(TriggerMessages.getAttributeValueRequiredError(attribName));
            return;
        }

        if (value != null) {
            if (value.trim().length() < 1) {
                messages.add(TriggerMessages.getAttributeValueRequiredError(attribName));
            } else if (!containsProperty(value))
                try {
                    // parseInt rejects surrounding spaces, decimals and numbers beyond int range,
                    // and each of these becomes an invalid-number error.
                    int intValue = Integer.parseInt(value);
                    if ((intValue < min) || (intValue > max))
                        messages.add(TriggerMessages.getWholeNumberOutOfRangeError(attribName, min, max));
                } catch (NumberFormatException e) {
                    messages.add(TriggerMessages.getInvalidWholeNumberError(attribName));
                }
        }
    }

    /**
     * Checks only the lower bound, inclusive: with min 0 the value 0 passes and -1 fails. Unlike
     * validateIntRange, its messages include the action's label.
     */
    public static void validateIntTooLow(Action action, String attribName, String value, boolean required, int min, List<Message> messages) {
        if ((required) && (value == null)) {
            messages.add(TriggerMessages.getAttributeValueRequiredError(attribName));
            return;
        }

        if (value != null) {
            if (value.trim().length() < 1) {
                messages.add(TriggerMessages.getAttributeValueRequiredError(attribName));
            } else if (!containsProperty(value))
                try {
                    int intValue = Integer.parseInt(value);
                    if (intValue < min) {
                        messages.add(TriggerMessages.getWholeNumberTooLowError(action.getLabel(), attribName, intValue, min));
                    }
                } catch (NumberFormatException e) {
                    messages.add(TriggerMessages.getInvalidAttributeValueError(action.getLabel(), attribName, value));
                }
        }
    }

    /**
     * Only presence is checked: a null value when required, or a blank value when allowBlanks is
     * false. Content is never inspected, so no property check is made.
     */
    public static void validateString(String attribName, String value, boolean required, boolean allowBlanks, List<Message> messages) {
        if ((required) && (value == null)) {
            messages.add(TriggerMessages.getAttributeValueRequiredError(attribName));
            return;
        }

        if ((value != null) &&
                (!allowBlanks) && (value.trim().length() < 1))
            messages.add(TriggerMessages.getAttributeValueRequiredError(attribName));
    }

    /**
     * Checks that a file reference is reachable from the domain. A value parsed as a ResourceURL
     * is checked by protocol: "resource" through ResourceAPI.hasDomainAccess and "agent" through
     * AgentAPI.findAgent. Other protocols get no check. DAO failures become messages.
     */
    public static void validateFile(int domainId, String attribName, String value, boolean required, List<Message> messages) {
        if ((required) && (StringUtilities.isEmpty(value))) {
            messages.add(TriggerMessages.getAttributeValueRequiredError(attribName));
            return;
        }

        if ((!StringUtilities.isEmpty(value)) && (!containsProperty(value)))
            try {
                ResourceURL url = new ResourceURL(value);
                if (url.getResourceProtocol().equalsIgnoreCase("resource")) {
                    ResourceAPI.hasDomainAccess(url.getResourceType(), url.getResourceName(), domainId, 0, 0);
                } else if (url.getResourceProtocol().equalsIgnoreCase("agent")) {
                    AgentAPI.findAgent(domainId, url.getResourceName());
                }
            } catch (MalformedURLException mue) {
                // Text that ResourceURL rejects is treated as a file-system path. Only absolute
                // paths are checked against the domain, so a relative path passes with no message.
                File f = new File(value);
                if (f.isAbsolute())
                    try {
                        DomainAPI.hasAccess(domainId, value);
                    } catch (DomainAccessFileSystemException e1) {
                        messages.add(new Message(e1.getMessage()));
                    }
            } catch (DAOException doe) {
                messages.add(new Message(doe.getMessage()));
            }
    }

    public static void validateIdentifier(String attribName, String value, boolean required, List<Message> messages) {
        if ((required) && (value == null)) {
            messages.add(TriggerMessages.getAttributeValueRequiredError(attribName));
            return;
        }

        // The required check above uses the raw value. The blank and identifier checks below apply
        // to the text after stripVariable.
        value = StringUtilities.stripVariable(value);

        if (value != null)
            if (value.trim().length() < 1)
                messages.add(TriggerMessages.getAttributeValueRequiredError(attribName));
            else if (!ProjectUtilities.isIdentifier(value))
                messages.add(TriggerMessages.getInvalidIdentifierError(attribName));
    }

    /**
     * The ExecutionException names the original, unexpanded value, because value is never
     * reassigned here. Any RuntimeException from parsing is swallowed so that this message is
     * thrown instead.
     */
    public static boolean internalValidateBoolean(Action action, BaseEvent event, String attribName, String value) throws ExecutionException {
        String expandedValue = internalValidateString(action, event, attribName, value, false);
        try {
            return StringUtilities.parseBoolean(expandedValue);
        } catch (RuntimeException e) {
        }
        throw new ExecutionException(TriggerMessages.getInvalidBooleanValueErrorString(action, attribName, value));
    }

    public static <T extends Enum<T>> T internalValidateEnum(Action action, BaseEvent event, String attribName, String value, Class<T> enumClass) throws ExecutionException {
        // value is reassigned to the expanded text, so the error thrown below shows the expanded
        // value rather than the raw one.
        value = internalValidateString(action, event, attribName, value, false);

        // Returns the first constant whose toString equals the value ignoring case; the cast to T
        // holds because the constants come from enumClass.
        for (Enum e : (Enum[]) enumClass.getEnumConstants()) {
            if (value.equalsIgnoreCase(e.toString())) {
                return (T) e;
            }
        }
        throw new ExecutionException(TriggerMessages.getInvalidAttributeOptionErrorString(action.getLabel(), attribName, value, enumClass));
    }

    public static File internalValidateFile(Action action, BaseEvent event, String attribName, String value) throws ExecutionException {
        value = internalValidateString(action, event, attribName, value, false);
        try {
            // Any exception from resolveFile is discarded and replaced by the generic
            // invalid-value error that carries the expanded value.
            return action.resolveFile(value);
        } catch (Exception e) {
        }
        throw new ExecutionException(TriggerMessages.getInvalidAttributeValueErrorString(action.getLabel(), attribName, value));
    }

    public static BaseFile internalValidateBaseFile(Action action, BaseEvent event, String attribName, String value) throws ExecutionException {
        value = internalValidateString(action, event, attribName, value, false);
        try {
            // Resolves against the event's domain. A domain access failure is rethrown with its
            // own message and cause, while every other exception falls through to the generic
            // invalid-value error.
            return action.resolveBaseFile(event.getDomainId(), value);
        } catch (DomainAccessFileSystemException e1) {
            throw new ExecutionException(e1.getMessage(), e1);
        } catch (Exception e) {
        }
        throw new ExecutionException(TriggerMessages.getInvalidAttributeValueErrorString(action.getLabel(), attribName, value));
    }

    public static int internalValidateIntRange(Action action, BaseEvent event, String attribName, String value, int min, int max) throws ExecutionException {
        value = internalValidateString(action, event, attribName, value, false);
        try {
            // Bounds are inclusive. The out-of-range ExecutionException thrown in the try is not a
            // NumberFormatException, so it propagates unchanged.
            int intValue = Integer.parseInt(value);
            if ((intValue < min) || (intValue > max)) {
                throw new ExecutionException(TriggerMessages.getWholeNumberOutOfRangeErrorString(attribName, min, max));
            }
            return intValue;
        } catch (NumberFormatException e) {
            throw new ExecutionException(TriggerMessages.getInvalidWholeNumberErrorString(attribName));
        }
    }

    public static String internalValidateString(Action action, BaseEvent event, String attribName, String value, boolean allowBlanks) throws ExecutionException {
        // Null is rejected before expansion. Blankness is tested after expansion, so a variable
        // that expands to empty text fails unless allowBlanks is true.
        if (value == null) {
            throw new ExecutionException(TriggerMessages.getAttributeValueRequiredErrorString(attribName));
        }

        value = action.expandVariables(value, event);

        if ((!allowBlanks) && (value.trim().length() < 1)) {
            throw new ExecutionException(TriggerMessages.getAttributeValueRequiredErrorString(attribName));
        }
        return value;
    }

    /**
     * Unlike the other internalValidate* methods, this one does not go through
     * internalValidateString, so that an object variable keeps its type.
     */
    public static Object internalValidateObject(Action action, BaseEvent event, String attribName, String value, boolean allowNulls)
            throws ExecutionException {
        if (value == null) {
            throw new ExecutionException(TriggerMessages.getAttributeValueRequiredErrorString(attribName));
        }

        // When findDataType reports OBJECT, the variable expands to the object itself and
        // allowNulls rejects a null result. Otherwise the value is expanded as text, and
        // allowNulls acts like allowBlanks.
        if (action.findDataType(value) == DataType.OBJECT) {
            Object obj = action.expandObjectVariable(value, event);
            if ((!allowNulls) && (obj == null))
                throw new ExecutionException(TriggerMessages.getAttributeValueRequiredErrorString(attribName));
            return obj;
        }
        value = action.expandVariables(value, event);

        if ((!allowNulls) && (value.trim().length() < 1)) {
            throw new ExecutionException(TriggerMessages.getAttributeValueRequiredErrorString(attribName));
        }
        return value;
    }

    /**
     * An equal base and target give "/". Otherwise the relative path from FileUtilities is
     * prefixed with "/". A null base is rejected up front, while any Throwable from FileUtilities
     * is logged and null is returned, so callers must handle null.
     */
    public static String getRelativePath(File baseDir, File targetFile) {
        if (baseDir == null)
            throw new NullPointerException("baseDir cannot be null");
        if (baseDir.equals(targetFile)) {
            return "/";
        }
        try {
            String relPath = FileUtilities.getRelativePath(baseDir, targetFile);
            // Forces forward slashes on every platform: a relative path in\a.txt on Windows
            // becomes /in/a.txt.
            if (File.separatorChar != '/')
                relPath = relPath.replace(File.separatorChar, '/');
            return "/" + relPath;
        } catch (Throwable t) {
            LOGGER.error(t.getMessage(), t);
        }
        return null;
    }

    public static String prepareAttribute(String value) {
        // Delegates to checkString, so the empty-to-null rule is kept in one place.
        return checkString(value);
    }

    public static String checkString(String value) {
        // Only the empty string becomes null. Null and whitespace-only text are returned
        // unchanged.
        if (value != null) {
            if (value.length() < 1) {
                return null;
            }
        }
        return value;
    }

    public static void writeToLog(String message, Message.Severity severity, long actionStatusId, int actionRunId, Object... params) throws ExecutionException {
        // Fills placeholders such as {0} from params, so "Moved {0}" with a.txt gives "Moved
        // a.txt". MessageFormat treats single quotes as escapes, so an apostrophe in message must
        // be doubled to appear.
        String formattedMessage = MessageFormat.format(message, params);
        switch (severity) {
            case INFO:
                TriggerDetailLogger.logInfo(actionStatusId, actionRunId, formattedMessage);
                break;
            case ERROR:
                TriggerDetailLogger.logError(actionStatusId, actionRunId, formattedMessage);
                break;
            case WARN:
                TriggerDetailLogger.logWarning(actionStatusId, actionRunId, formattedMessage);
                break;
            // Any severity other than INFO, ERROR or WARN throws rather than being logged.
            default:
                throw new ExecutionException("Error while writing to Trigger log");
        }
    }

    public static boolean isEmpty(List<?> list) {
        // Treats null and an empty list alike, so callers need no separate null check.
        return (list == null) || (list.isEmpty());
    }

    public static Expression getExpression(TriggerVO triggerVO) {
        // Runs the whole pipeline: condition text, then tokens from TriggerExpressionTokenizer,
        // then postfix order, then an Expression. The tokenizer must accept every form that
        // getConditionExpressionSyntax writes.
        String conditionExpressionSyntax = getConditionExpressionSyntax(triggerVO);
        Token[] parsedTokens = new TriggerExpressionTokenizer().tokenize(conditionExpressionSyntax);
        Token[] postfixExpression = Expression.toPostfixExpression(parsedTokens);
        return new Expression(postfixExpression);
    }

    private static String getMethodExpr(String methodName, Attribute attribute) {
        // Passing a null ConditionVO leaves out the value argument, and passing true leaves out
        // the case flag, so only the attribute name appears in the call.
        return getMethodExpr(methodName, attribute, null, true);
    }

    /**
     * Builds "Name(attr[, 'value'][, false])". The trailing false is added only when
     * showCaseSensitveToggle is false. Example: Contains on x with value a gives "Contains(x, 'a',
     * false)". A quote inside the value is doubled, as the tokenizer reads it back.
     */
    private static String getMethodExpr(String methodName, Attribute attribute, ConditionVO conditionVO, boolean showCaseSensitveToggle) {
        String str = methodName + "(" + attribute.getName();
        if (conditionVO != null) {
            str = str + ", '" + StringUtils.replace(conditionVO.getValue(), "'", "''") + "'";
        }

        if (!showCaseSensitveToggle) {
            str = str + ", false";
        }
        str = str + ")";
        return str;
    }

    public static void prepareActionVOExportPromote(TriggerVO triggerVO) throws EncodingException, CryptoException {
        // Returns early when the trigger has no action or the action has no XML.
        ActionVO actionVO = triggerVO.getAction();
        if ((actionVO == null) || (actionVO.getXml() == null)) {
            return;
        }
        // Only a CallLocalProjectAction changes: it updates the project user password from the
        // trigger. The re-encoded XML is then written back into the same ActionVO, and other
        // action types leave the XML untouched.
        Action action = ActionFactory.getInstance().compile(triggerVO.getAction(), true);
        if ((action instanceof CallLocalProjectAction)) {
            ((CallLocalProjectAction) action).updateProjectUserPassword(triggerVO);
            actionVO.setXml(new ActionXMLEncoder().encode(action));
        }
    }
}

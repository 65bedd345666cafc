/*
 * Builds ICAP metadata and exemption expressions from the IcapAttribute, IcapResponseObject,
 * IcapExpression and IcapValueType enums. getAttributes lists each attribute with the comparisons
 * its data type allows, each mapped to a value type. getResponseObjects does the same for response
 * objects, without value types. getExemptionExpressionSyntax turns stored exemption rows into one
 * expression string. getExpression tokenizes that string and converts it to a postfix Expression,
 * and IcapServiceImpl evaluates the same string to decide exemptions.
 */
package com.evtenia.ga.service.shared.icap;

import com.evtenia.commons.StringUtilities;
import com.evtenia.commons.expression.tokens.Token;
import com.evtenia.commons.expressions.Expression;
import com.evtenia.ga.core.expressions.AntivirusExpressionTokenizer;
import com.evtenia.ga.data.db.icap.IcapFileExemptionVO;
import com.evtenia.ga.data.db.icap.fileaction.IcapResponseObjectVO;
import com.evtenia.ga.data.db.icap.fileexemption.IcapAttributeVO;
import com.evtenia.ga.data.db.icap.fileexemption.IcapExpressionVO;
import com.evtenia.ga.data.db.icap.fileexemption.IcapValueTypeVO;
import com.evtenia.ga.service.ServiceException;
import com.evtenia.ga.service.shared.icap.data.IcapAttribute;
import com.evtenia.ga.service.shared.icap.data.IcapExpression;
import com.evtenia.ga.service.shared.icap.data.IcapResponseObject;
import com.evtenia.ga.service.shared.icap.data.IcapValueType;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang3.StringUtils;

public class IcapServiceWorker {

  /**
   * One VO per IcapAttribute, in enum order; any exception while building them is wrapped in a
   * ServiceException.
   */
  protected static List<IcapAttributeVO> getAttributes() throws ServiceException {
    List<IcapAttributeVO> attributeVOs = new ArrayList<>();

    try {
      for (IcapAttribute attribute : IcapAttribute.values()) {
        IcapAttributeVO attributeVO = new IcapAttributeVO();
        attributeVO.setId(attribute.getId());
        attributeVO.setName(attribute.getName());
        attributeVO.setDataType(attribute.getDataType());
        attributeVO.setExpressions(getExemptionExpressions(attribute.getId()));
        attributeVOs.add(attributeVO);
      }

      return attributeVOs;
    }
    catch (Exception e) {
      throw new ServiceException(e);
    }
  }

  /**
   * One VO per IcapResponseObject, in enum order, with the comparisons from
   * findFileActionExpressions; failures are wrapped in a ServiceException.
   */
  protected static List<IcapResponseObjectVO> getResponseObjects() throws ServiceException {
    List<IcapResponseObjectVO> responseObjectVOs = new ArrayList<>();

    try {
      for (IcapResponseObject responseObject : IcapResponseObject.values()) {
        IcapResponseObjectVO responseObjectVO = new IcapResponseObjectVO();
        responseObjectVO.setId(responseObject.getId());
        responseObjectVO.setName(responseObject.getName());
        responseObjectVO.setExpressions(getReponseObjectExpressions(responseObject.getId()));
        responseObjectVOs.add(responseObjectVO);
      }

      return responseObjectVOs;
    }
    catch (Exception e) {
      throw new ServiceException(e);
    }
  }

  /**
   * Copies the id and expression text of each allowed comparison into a VO.
   */
  private static List<IcapExpressionVO> getReponseObjectExpressions(int id) {
    List<IcapExpressionVO> icapExpressionVOs = new ArrayList<>();
    List<IcapExpressionVO> icapExpressionVOs1 = new ArrayList<>();

    List<IcapExpression> expressions = findFileActionExpressions(id);
    for (IcapExpression expression : expressions) {
      IcapExpressionVO expressionVO = new IcapExpressionVO();
      expressionVO.setId(expression.getId());
      expressionVO.setExpression(expression.getExpression());
      icapExpressionVOs.add(expressionVO);
    }

    return icapExpressionVOs;
  }

  /**
   * A LinkedHashMap keeps the comparison order of findFileExemptionExpressions, pairing each
   * comparison with the value type from getValueTypes.
   */
  private static Map<IcapExpressionVO, IcapValueTypeVO> getExemptionExpressions(int id) {
    List<IcapExpressionVO> icapExpressionVOs = new ArrayList<>();
    Map<IcapExpressionVO, IcapValueTypeVO> map = new LinkedHashMap<>();

    List<IcapExpression> fileExemptions = findFileExemptionExpressions(id);
    for (IcapExpression exemption : fileExemptions) {
      IcapExpressionVO expressionVO = new IcapExpressionVO();
      expressionVO.setId(exemption.getId());
      expressionVO.setExpression(exemption.getExpression());
      icapExpressionVOs.add(expressionVO);
      map.put(expressionVO, getValueTypes(id, expressionVO.getId()));
    }

    return map;
  }

  private static List<IcapExpression> findFileExemptionExpressions(int id) {
    List<IcapExpression> fileExemptionCodes = new ArrayList<>();
    IcapAttribute attr = IcapAttribute.parse(id);

    // STRING allows 8 comparisons, and USER allows the same 8 plus MEMBER and NOT_MEMBER. INT
    // allows equality and the four ordering comparisons. With no default branch, any other data
    // type gets an empty list.
    switch (attr.getDataType()) {
    case STRING:
      fileExemptionCodes.add(IcapExpression.EQUALS);
      fileExemptionCodes.add(IcapExpression.NOT_EQUALS);
      fileExemptionCodes.add(IcapExpression.CONTAINS);
      fileExemptionCodes.add(IcapExpression.NOT_CONTAINS);
      fileExemptionCodes.add(IcapExpression.STARTS_WITH);
      fileExemptionCodes.add(IcapExpression.ENDS_WITH);
      fileExemptionCodes.add(IcapExpression.EMPTY);
      fileExemptionCodes.add(IcapExpression.NOT_EMPTY);
      break;
    case USER:
      fileExemptionCodes.add(IcapExpression.EQUALS);
      fileExemptionCodes.add(IcapExpression.NOT_EQUALS);
      fileExemptionCodes.add(IcapExpression.CONTAINS);
      fileExemptionCodes.add(IcapExpression.NOT_CONTAINS);
      fileExemptionCodes.add(IcapExpression.STARTS_WITH);
      fileExemptionCodes.add(IcapExpression.ENDS_WITH);
      fileExemptionCodes.add(IcapExpression.EMPTY);
      fileExemptionCodes.add(IcapExpression.NOT_EMPTY);
      fileExemptionCodes.add(IcapExpression.MEMBER);
      fileExemptionCodes.add(IcapExpression.NOT_MEMBER);
      break;
    case INT:
      fileExemptionCodes.add(IcapExpression.EQUALS);
      fileExemptionCodes.add(IcapExpression.NOT_EQUALS);
      fileExemptionCodes.add(IcapExpression.GREATER_THAN);
      fileExemptionCodes.add(IcapExpression.GREATER_EQUALS);
      fileExemptionCodes.add(IcapExpression.LESS_THAN);
      fileExemptionCodes.add(IcapExpression.LESS_EQUALS);
      break;
    }

    return fileExemptionCodes;
  }

  private static List<IcapExpression> findFileActionExpressions(int id) {
    List<IcapExpression> fileActionResponseCodes = new ArrayList<>();
    IcapResponseObject rp = IcapResponseObject.parse(id);

    // RESPONSE_HEADER gets the 8 text comparisons. RESPONSE_CODE gets equality, ordering,
    // STARTS_WITH and ENDS_WITH. Any other object gets an empty list.
    switch (rp) {
    case RESPONSE_HEADER:
      fileActionResponseCodes.add(IcapExpression.EQUALS);
      fileActionResponseCodes.add(IcapExpression.NOT_EQUALS);
      fileActionResponseCodes.add(IcapExpression.CONTAINS);
      fileActionResponseCodes.add(IcapExpression.NOT_CONTAINS);
      fileActionResponseCodes.add(IcapExpression.STARTS_WITH);
      fileActionResponseCodes.add(IcapExpression.ENDS_WITH);
      fileActionResponseCodes.add(IcapExpression.EMPTY);
      fileActionResponseCodes.add(IcapExpression.NOT_EMPTY);
      break;
    case RESPONSE_CODE:
      fileActionResponseCodes.add(IcapExpression.EQUALS);
      fileActionResponseCodes.add(IcapExpression.NOT_EQUALS);
      fileActionResponseCodes.add(IcapExpression.GREATER_THAN);
      fileActionResponseCodes.add(IcapExpression.GREATER_EQUALS);
      fileActionResponseCodes.add(IcapExpression.LESS_THAN);
      fileActionResponseCodes.add(IcapExpression.LESS_EQUALS);
      fileActionResponseCodes.add(IcapExpression.STARTS_WITH);
      fileActionResponseCodes.add(IcapExpression.ENDS_WITH);
      break;
    }

    return fileActionResponseCodes;
  }

  /**
   * Chooses how the value for an attribute and comparison pair is entered: for example USER with
   * MEMBER gets GROUP_POPUP, USER with EQUALS gets USER_POPUP, and EMPTY or NOT_EMPTY gets
   * DISABLED on USER and STRING. INT and every other case get TEXT_FIELD.
   */
  private static IcapValueTypeVO getValueTypes(int attrId, int expId) {
    IcapAttribute attr = IcapAttribute.parse(attrId);
    IcapExpression exp = IcapExpression.parse(expId);
    IcapValueTypeVO vt = new IcapValueTypeVO();

    switch (attr.getDataType()) {
    case USER:
      if (exp == IcapExpression.MEMBER || exp == IcapExpression.NOT_MEMBER) {
        vt.setId(IcapValueType.GROUP_POPUP.getId());
        vt.setValueType(IcapValueType.GROUP_POPUP.getValue());
      }
      else if (exp == IcapExpression.EQUALS || exp == IcapExpression.NOT_EQUALS) {
        vt.setId(IcapValueType.USER_POPUP.getId());
        vt.setValueType(IcapValueType.USER_POPUP.getValue());
      }
      else if (exp == IcapExpression.EMPTY || exp == IcapExpression.NOT_EMPTY) {
        vt.setId(IcapValueType.DISABLED.getId());
        vt.setValueType(IcapValueType.DISABLED.getValue());
      }
      else {
        vt.setId(IcapValueType.TEXT_FIELD.getId());
        vt.setValueType(IcapValueType.TEXT_FIELD.getValue());
      }

      break;
    case INT:
      vt.setId(IcapValueType.TEXT_FIELD.getId());
      vt.setValueType(IcapValueType.TEXT_FIELD.getValue());
      break;
    case STRING:
      if (exp == IcapExpression.EMPTY || exp == IcapExpression.NOT_EMPTY) {
        vt.setId(IcapValueType.DISABLED.getId());
        vt.setValueType(IcapValueType.DISABLED.getValue());
      }
      else {
        vt.setId(IcapValueType.TEXT_FIELD.getId());
        vt.setValueType(IcapValueType.TEXT_FIELD.getValue());
      }

      break;
    default:
      vt.setId(IcapValueType.TEXT_FIELD.getId());
      vt.setValueType(IcapValueType.TEXT_FIELD.getValue());
    }

    return vt;

  }

  /**
   * The tokenizer reads the same syntax that getExemptionExpressionSyntax builds, and the tokens
   * are reordered to postfix before being wrapped.
   */
  protected static Expression getExpression(List<IcapFileExemptionVO> fileExemptions) {
    String syntax = getExemptionExpressionSyntax(fileExemptions);
    Token[] tokens = new AntivirusExpressionTokenizer(true).tokenize(syntax);

    return new Expression(Expression.toPostfixExpression(tokens));
  }

  /**
   * Each row adds its open paren, its comparison, its close paren and its AND/OR joiner, and rows
   * are separated by single spaces. Example: row 1 has "(", STRING attribute N EQUALS O'Brien and
   * operand "A", and row 2 has INT attribute M GREATER_THAN 10 with ")". The result is "(Lower(N)
   * == Lower('O''Brien') AND M > 10)".
   */
  protected static String getExemptionExpressionSyntax(List<IcapFileExemptionVO> fileExemptions) {
    int x = 0;
    String syntax = "";

    for (IcapFileExemptionVO fileExemption : fileExemptions) {
      // x counts rows, so the separating space is added before every row except the first.
      if (++x > 1) {
        syntax += " ";
      }

      // The attribute and comparison ids are resolved through the enums; an expression id with no
      // case below ends in IllegalArgumentException.
      IcapAttribute attribute = IcapAttribute.parse(fileExemption.getAttributeId());
      IcapExpression expression = IcapExpression.parse(fileExemption.getExpressionId());

      if (fileExemption.getOpenParen() != null) {
        syntax += fileExemption.getOpenParen();
      }

      switch (expression) {
      case EQUALS:
        switch (attribute.getDataType()) {
        case STRING:
        case USER:
          // String and user equality compares lowercased values, so "Admin" matches "admin"; the
          // value is quoted as a literal, a quote inside it doubled.
          syntax += "Lower(" + attribute.getName() + ") == Lower('" + StringUtils.replace(fileExemption.getConditionalValue(), "'", "''") + "')";
          break;
        default:
          // Non-text equality inserts the value unquoted, so INT 10 gives "M == 10".
          syntax += attribute.getName() + " == " + fileExemption.getConditionalValue();
          break;
        }

        break;

      case NOT_EQUALS:
        switch (attribute.getDataType()) {
        case STRING:
        case USER:
          syntax += "Lower(" + attribute.getName() + ") <> Lower('" + StringUtils.replace(fileExemption.getConditionalValue(), "'", "''") + "')";
          break;
        default:
          syntax += attribute.getName() + " <> " + fileExemption.getConditionalValue();
          break;
        }

        break;
      // The text comparisons pass false as the last argument, so getMethodExpr appends ", false",
      // for example "Contains(N, 'abc', false)".
      case CONTAINS:
        syntax += getMethodExpr("Contains", attribute, fileExemption, false);
        break;
      case NOT_CONTAINS:
        syntax += getMethodExpr("NotContains", attribute, fileExemption, false);
        break;
      case STARTS_WITH:
        syntax += getMethodExpr("StartsWith", attribute, fileExemption, false);
        break;
      case ENDS_WITH:
        syntax += getMethodExpr("EndsWith", attribute, fileExemption, false);
        break;
      // The ordering comparisons also insert the value unquoted.
      case GREATER_THAN:
        syntax += attribute.getName() + " > " + fileExemption.getConditionalValue();
        break;
      case GREATER_EQUALS:
        syntax += attribute.getName() + " >= " + fileExemption.getConditionalValue();
        break;
      case LESS_THAN:
        syntax += attribute.getName() + " < " + fileExemption.getConditionalValue();
        break;
      case LESS_EQUALS:
        syntax += attribute.getName() + " <= " + fileExemption.getConditionalValue();
        break;
      // The membership calls pass true, so no ", false" is added: "MemberOf(N, 'value')".
      case MEMBER:
        syntax += getMethodExpr("MemberOf", attribute, fileExemption, true);
        break;
      case NOT_MEMBER:
        syntax += getMethodExpr("NotMemberOf", attribute, fileExemption, true);
        break;
      // A null row leaves out the value, giving "IsEmpty(N)"; the stored conditional value is
      // ignored.
      case EMPTY:
        syntax += getMethodExpr("IsEmpty", attribute, null, true);
        break;
      case NOT_EMPTY:
        syntax += getMethodExpr("IsNotEmpty", attribute, null, true);
        break;
      default:
        throw new IllegalArgumentException("Invalid argument for file exemption expression: " + expression);

      }

      if (fileExemption.getCloseParen() != null) {
        syntax += fileExemption.getCloseParen();
      }
      // The joiner is "A" for AND in either case; any other non-empty operand becomes OR, and an
      // empty or missing one adds nothing.
      if (!StringUtilities.isEmpty(fileExemption.getOperand())) {
        if ("A".equalsIgnoreCase(fileExemption.getOperand())) {
          syntax += " AND";
        }
        else {
          syntax += " OR";
        }
      }
    }

    // An empty rule list yields "false", so the evaluator and the tokenizer always receive a
    // non-empty expression.
    if (syntax.equals("")) {
      syntax += "false";
    }

    return syntax;
  }

  /**
   * Builds a call such as Contains(name, 'value', false); the value part is omitted when
   * fileExemption is null, and ", false" only when ignoreCase is false. A quote inside the value is
   * doubled, as the tokenizer reads it back.
   */
  private static String getMethodExpr(String methodName, IcapAttribute attribute, IcapFileExemptionVO fileExemption,
      boolean ignoreCase) {
    String ex;
    ex = methodName + "(" + attribute.getName();
    if (fileExemption != null) {
      ex += ", '" + StringUtils.replace(fileExemption.getConditionalValue(), "'", "''") + "'";
    }
    if (!ignoreCase) {
      ex += ", false";
    }
    ex += ")";

    return ex;
  }

}

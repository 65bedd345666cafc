/*
 * Enumerates two channel kinds, each bound to a one-letter code that toString returns. parse
 * matches that code case-insensitively and throws IllegalArgumentException for anything else, null
 * included.
 */
package com.evtenia.ga.data.db.as4.messagechannel;

public enum MessageChannelType
{
  DEFAULT("D"),
  NAMED("N");

  private String code = null;

  MessageChannelType(String code)
  {
    this.code = code;
  }

  public String getCode()
  {
    return code;
  }

  public static MessageChannelType parse(String value)
  {
    for(MessageChannelType type : MessageChannelType.values())
    {
      if(type.getCode().equalsIgnoreCase(value))
      {
        return type;
      }
    }
    throw new IllegalArgumentException("Invalid Message Channel Type: " + value);
  }

  public String toString()
  {
    return getCode();
  }

};

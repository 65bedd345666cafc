/*
 * Carries a message key, optional format arguments and a severity that defaults to ERROR. It turns
 * them into text for a given locale from the ShareItem resource bundle.
 */
package com.evtenia.ga.core.godrive;

import com.evtenia.ga.core.IMessage;
import com.evtenia.ga.core.MessageType;

import java.text.MessageFormat;
import java.util.Locale;
import java.util.ResourceBundle;

public class GoDriveShareMessage implements IMessage {
  private MessageType       messageType=MessageType.ERROR;
  private String            messageKey=null;
  private Object[]          variables=null;
    
  public GoDriveShareMessage(String key) {
    this.messageKey=key;
  }
  
  /**
   * A call with only a key picks the one-argument constructor; an explicit empty argument list
   * leaves variables empty, and getMessage then skips formatting.
   */
  public GoDriveShareMessage(String key,Object... variables) {
    this.messageKey=key;
    this.variables=variables;
  }
  
  public GoDriveShareMessage(MessageType messageType, String key) {
    this.messageType=messageType;
    this.messageKey=key;
  }
  
  public GoDriveShareMessage(MessageType messageType, String key,Object... variables) {
    this.messageType=messageType;
    this.messageKey=key;
    this.variables=variables;
  }
  
  @Override
  public MessageType getMessageType() {
    return(this.messageType);
  }
  
  @Override 
  public String getMessage(Locale locale) {
    String              ret=null;
    
    // Formatting runs only when there is at least one argument, so a pattern "Shared with {0}" and
    // the argument "team" yield "Shared with team"; with no arguments the bundle text is returned
    // as is.
    if(this.variables !=null && this.variables.length > 0)
      ret=MessageFormat.format(getString(locale,this.messageKey),this.variables);
    else
      ret=this.getString(locale,this.messageKey);
    return(ret);
  }
  private String getString(Locale l,String key) {
    // ResourceBundle throws MissingResourceException if the key is absent for this locale and its
    // fallbacks.
    return(ResourceBundle.getBundle("com.evtenia.ga.webclient.godrive.ShareItem",l).getString(this.messageKey));
  }
}

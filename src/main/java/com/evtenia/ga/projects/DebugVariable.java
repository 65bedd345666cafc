/*
 * Wraps a project Variable for the debugger, exposing a display value and letting the user
 * overwrite it, with each change logged through the variable's project. Immutable variables show
 * only their type name unless they hold a BaseFile. Encrypted variables are shown and compared by
 * their stored value attribute rather than their live value.
 */
package com.evtenia.ga.projects;

import com.evtenia.commons.crypto.CryptoException;
import com.evtenia.commons.crypto.EncryptionTool;
import com.evtenia.commons.file.BaseFile;
import com.evtenia.dpa.DPASettings;
import com.evtenia.dpa.logging.MessageType;
import com.evtenia.dpa.util.FileList;
import com.evtenia.ga.ui.admin.projects.designer.Debugger;

import java.text.MessageFormat;
import java.util.ResourceBundle;

public class DebugVariable
{
  private Variable variable = null;

  private boolean immutable = false;

  private boolean undefined = false;

  private Debugger debugger = null;

  public DebugVariable(Variable var, boolean immutable, Debugger debugger)
  {
    this.variable = var;
    this.immutable = immutable;
    this.debugger = debugger;
  }

  public Variable getWrappedVariable()
  {
    return this.variable;
  }

  public boolean isCollectionType()
  {
    Object obj = this.variable.getDebugValue();

    return ((obj instanceof FileList)) || ((obj instanceof BaseFile));
  }

  public String getValue()
  {
    Object obj = this.variable.getDebugValue();

    // For example, an immutable variable holding a FileList displays "FileList", while one holding
    // a BaseFile goes on to the encryption check.
    if ((this.immutable) && (!(obj instanceof BaseFile))) return obj.getClass().getSimpleName();

    return this.variable.isValueEncrypted() ? this.variable.getRawValue() : obj.toString();
  }

  public String getName()
  {
    return this.variable.getName();
  }

  public boolean isImmutable()
  {
    return this.immutable;
  }

  public void setNewValue(String newValue)
  {
    String oldValue = null;
    String msg = null;
    MessageType severity = null;
    // An undefined variable only gets its live value set and an INFO message. A defined one is
    // compared against its value attribute, encrypted again when marked encrypted, and written to
    // both the attribute and the live value. The WARN message is built even when nothing changed,
    // and a failed encryption is rethrown unchecked.
    if (this.undefined) {
      this.variable.setValue(newValue);
      msg = MessageFormat.format(getBundleString("info.variableSet"), new Object[] { this.variable.getName(), newValue });
      severity = MessageType.INFO;
    } else {
      oldValue = this.variable.getValueAttribute();

      if (!this.variable.getValueAttribute().equals(newValue)) {
        if (this.variable.isValueEncrypted()) {
          try {
            newValue = EncryptionTool.encryptPassword(newValue);
          } catch (CryptoException ce) {
            throw new RuntimeException("Failed to encrypt the value of variable '" + this.variable.getName() + "'", ce);
          }
        }

        this.variable.setValueAttribute(newValue);
        this.variable.setValue(newValue);
      }

      msg = MessageFormat.format(getBundleString("warn.variableChanged"), new Object[] { this.variable.getName(), oldValue, newValue });
      severity = MessageType.WARN;
    }

    // The message reaches the project's log only when the debugger is in normal log mode.
    if (this.debugger.isNormalLog()) this.variable.getProject().fireLogEvent(this, severity, msg);
  }

  public String getNewValue() {
    return this.variable.isValueEncrypted() ? this.variable.getValueAttribute() : this.variable.getDebugValue().toString();
  }

  public boolean isUndefined()
  {
    return this.undefined;
  }

  public void setUndefined(boolean b)
  {
    this.undefined = b;
  }

  private static String getBundleString(String str)
  {
    return ResourceBundle.getBundle("com.evtenia.ga.ui.admin.projects.DebugProject", DPASettings.getCurrentSettings().getSystemLogLocale()).getString(str);
  }
}

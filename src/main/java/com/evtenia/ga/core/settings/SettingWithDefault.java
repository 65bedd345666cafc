package com.evtenia.ga.core.settings;

import java.io.Serializable;

/**
 * This class is used for settings that have a default value.
 *
 * @param  <T>		The class of the setting's value, needs to be <code>Serializable</code>.
 */
public class SettingWithDefault<T extends Serializable> implements Serializable {
  private static final long serialVersionUID = 6400662874939499405L;

  private T defaultValue = null;
  private T value = null;
  private boolean usingDefault = true;

  /**
   * Builder for <code>SettingWithDefault</code> or {@link ObservableSettingWithDefault}
   * <p>
   * When using this Builder you must set the default value in the constructor. This builder will create a
   * {@link ObservableSettingWithDefault} if a {@link ObservableSettingWithDefault.ValueChangeHandler ValueChangeHandler} is set,
   * otherwise it creates a {@code SettingWithDefault}
   *
   * @param  <T>		the Class of the setting's value, needs to be <code>Serializable</code>.
   */
  public static class Builder<T extends Serializable> {
    private T defaultValue = null;
    private T value;
    private ObservableSettingWithDefault.ValueChangeHandler<T> valueChangeHandler;

    /**
     * Creates a Builder with the {@code defaultValue}
     * 
     * @param defaultValue	the default value of the {@code SettingWithDefault}
     */
    public Builder(T defaultValue) {
      this.defaultValue = defaultValue;
    }

    /**
     * Sets the {@code SettingWithDefault}'s value.
     * 
     * <p>If this is not set, then the value is set to the default value and "using default" is then set to {@code true}
     * 
     * @param value		value of the {@code SettingWithDefault}
     * @return a reference to this object
     */
    public Builder<T> value(T value) {
      this.value = value;
      return this;
    }

    /**
     * Sets the {@code SettingWithDefault}'s {@link ObservableSettingWithDefault.ValueChangeHandler ValueChangeHandler}
     * 
     * <p>If no <code>ValueChangeHandler</code> is set, the setting returned will just be a {@code SettingWithDefault}.  If this is
     * set, then a {@link ObservableSettingWithDefault} is returned.
     * 
     * @param valueChangeHandler	the handler notified of value changes
     * @return a reference to this object
     */
    public Builder<T> valueChangeHandler(ObservableSettingWithDefault.ValueChangeHandler<T> valueChangeHandler) {
      this.valueChangeHandler = valueChangeHandler;
      return this;
    }

    /**
     * Returns an instance of {@code SettingWithDefault} that is configured based given parameters to the builder.
     * 
     * <p>Note: This will return {@link ObservableSettingWithDefault} if {@code valueChangeHandler} is not {@code null}.
     * 
     * @return an instance of {@code SettingWithDefault}
     * @see ObservableSettingWithDefault
     */
    public SettingWithDefault<T> build() {
      SettingWithDefault<T> swd;
      if (valueChangeHandler != null) {
        swd = new ObservableSettingWithDefault<>(defaultValue, valueChangeHandler);
      } else {
        swd = new SettingWithDefault<>(defaultValue);
      }

      // A null value is treated as unset, so the result stays on the default; there is no way to
      // build a setting that explicitly holds null.
      if (value != null) {
        // For an observable setting, this fires the handler a second time, after the constructor's
        // first call.
        swd.setValue(value);
      }

      return swd;
    }
  }

  /**
   * Package private constructor, used by {@link ObservableSettingWithDefault} to configure this class
   * 
   * @param defaultValue	the default value, also used as the initial value
   */
  SettingWithDefault(T defaultValue) {
    this.defaultValue = defaultValue;
    this.value = defaultValue;
    this.usingDefault = true;
  }

  public T getDefaultValue() {
    return defaultValue;
  }

  public T getValue() {
    return value;
  }

  /**
   * Any explicit value clears the using-default flag, even one equal to the default.
   */
  public void setValue(T value) {
    this.value = value;
    this.usingDefault = false;
  }

  public boolean isUsingDefault() {
    return usingDefault;
  }

  public void setUsingDefault(boolean usingDefault) {
    // The value is only reset to the default when switching from custom to default. Switching to
    // false keeps the current value, which equals the default until setValue is called.
    if (!this.usingDefault && usingDefault) {
      this.value = defaultValue;
    }
    this.usingDefault = usingDefault;
  }
}

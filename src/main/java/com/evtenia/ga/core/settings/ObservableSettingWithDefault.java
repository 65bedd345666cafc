package com.evtenia.ga.core.settings;

import java.io.Serializable;
import java.util.Objects;

/**
 * This class is a {@link SettingWithDefault} with a {@link ValueChangeHandler} that notifies subscribers when the value or
 * using-default status of the setting has been changed.
 *
 * @param <T>		the type of the value in this setting
 */
class ObservableSettingWithDefault<T extends Serializable> extends SettingWithDefault<T> {
  private static final long serialVersionUID = -2452139168555093139L;

  private ValueChangeHandler<T> valueChangeHandler;

  private boolean prevUsingDefault;
  private T prevValue;

  /**
   * Package private constructor, the {@link SettingWithDefault.Builder} should be used to create
   * <code>ObservableSettingWithDefault</code> instances.
   */
  ObservableSettingWithDefault(T defaultValue, ValueChangeHandler<T> valueChangeHandler) {
    super(defaultValue);

    this.valueChangeHandler = valueChangeHandler;
    // Setting the last-seen flag opposite to the current one makes the first check report a
    // change, so the handler fires once during construction with the initial state.
    this.prevUsingDefault = !super.isUsingDefault(); // Initialize it so hasChanged() will always return true the first time
    // This runs after the superclass constructor, so the handler sees the default value with
    // using-default true.
    invokeValueChangeHandler();
  }

  @Override
  public void setValue(T value) {
    super.setValue(value);
    invokeValueChangeHandler();
  }

  @Override
  public void setUsingDefault(boolean usingDefault) {
    super.setUsingDefault(usingDefault);
    invokeValueChangeHandler();
  }

  /**
   * Fires the value change handler if the value or using-default status have changed since the last time this was called.
   */
  private void invokeValueChangeHandler() {
    if (valueChangeHandler != null) {
      boolean usingDefault = isUsingDefault();
      T value = getValue();

      // The handler only fires on a real change. For example, setting the same value twice fires
      // once, and calling setUsingDefault(true) while already using the default does not fire.
      if (hasChanged(usingDefault, value)) {
        prevUsingDefault = usingDefault;
        prevValue = value;
        valueChangeHandler.fire(usingDefault, value);
      }
    }
  }

  private boolean hasChanged(boolean usingDefault, T value) {
    // Values are compared with Objects.equals, so null on either side is handled.
    return prevUsingDefault != usingDefault || !Objects.equals(prevValue, value);
  }

  /**
   * A <code>ValueChangeHandler</code> will be invoked whenever the value or the using-default status of the
   * <code>ObservableSettingWithDefault</code> is changed.
   * 
   * <p>It extends <code>Serializable</code> so it can be held by <code>ObservableSettingWithDefault</code>, which implements
   * <code>Serializable</code> itself.
   *
   * @param <T>		The class of the setting's value
   */
  @FunctionalInterface
  static interface ValueChangeHandler<T extends Serializable> extends Serializable {
    /**
     * Called when the setting's value or using-default status has changed.
     * 
     * @param usingDefault	<code>true</code> if the parent setting is using the default value, <code>false</code> otherwise
     * @param value			the current value of this setting
     */
    void fire(boolean usingDefault, T value);
  }
}

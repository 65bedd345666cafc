/*
 * Checked exception with no state of its own; its four constructors pass message and cause
 * straight to Exception.
 */
package com.evtenia.ga.projects;

public class FileLockedException extends Exception
{
  private static final long serialVersionUID = 1L;

  public FileLockedException()
  {
  }

  public FileLockedException(String message)
  {
    super(message);
  }

  public FileLockedException(String message, Throwable cause)
  {
    super(message, cause);
  }

  public FileLockedException(Throwable cause) {
    super(cause);
  }
}

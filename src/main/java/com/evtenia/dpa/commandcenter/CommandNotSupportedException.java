/*
 * Checked exception that carries an optional message and cause through the standard Exception
 * constructor forms, and holds no other state.
 */
package com.evtenia.dpa.commandcenter;

public class CommandNotSupportedException extends Exception {

   private static final long serialVersionUID = -193682133320330753L;

   public CommandNotSupportedException() {}

   public CommandNotSupportedException( String message ) {
      super( message );
   }

   public CommandNotSupportedException( String message, Throwable cause ) {
      super( message, cause );
   }

   public CommandNotSupportedException( Throwable cause ) {
      super( cause );
   }

}

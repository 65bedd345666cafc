/*
 * Checked exception for job queue failures, offering the four standard Exception constructors for
 * a message and a cause.
 */
package com.evtenia.ga.projects;

public class JobQueueException extends Exception
{
   private static final long serialVersionUID = 1371245868126404385L;

   public JobQueueException()
   {
      super();
   }

   public JobQueueException(String s)
   {
      super(s);
   }

   public JobQueueException(String s, Throwable e)
   {
      super(s, e);
   }

   public JobQueueException(Throwable e)
   {
      super(e);
   }
}

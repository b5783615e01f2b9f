package com.lenovo.lps.reaper.sdk;

/**
 * Sends each uncaught exception to a reporter, then passes it on to the handler it replaced.
 */
final class ExceptionForwarder
  implements Thread.UncaughtExceptionHandler
{
  private Thread.UncaughtExceptionHandler defaultHandler;
  private CrashReporter reporter;

  ExceptionForwarder(CrashReporter reporter, Thread.UncaughtExceptionHandler defaultHandler)
  {
    this.reporter = reporter;
    this.defaultHandler = defaultHandler;
  }

  public final void uncaughtException(Thread t, Throwable e)
  {
    // Reporting comes first because the default handler may end the process before anything after
    // it runs.
    this.reporter.report(e, 0);
    this.defaultHandler.uncaughtException(t, e);
  }
}

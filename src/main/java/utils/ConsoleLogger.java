/*
 * Prints each message to standard output as its own line.
 */
package utils;

public final class ConsoleLogger {
  /**
   * Locks the class object, so concurrent callers print one at a time.
   */
  public static final synchronized void log(String s) {
    System.out.println(s);
  }
}

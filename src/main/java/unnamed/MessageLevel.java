/*
 * Four severity values passed with each report to MessageListener.
 */
package unnamed;

public enum MessageLevel {
   ERROR,
   INFO, 
   NONE,
   WARNING;
}

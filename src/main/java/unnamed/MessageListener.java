/*
 * Receives a message together with its topic and a MessageLevel severity.
 */
package unnamed;

public interface MessageListener {
   public void report(String topic, String message, MessageLevel level);
}

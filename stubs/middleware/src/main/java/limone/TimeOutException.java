/* Stand-in for the limone agent middleware (see README): only the members this project calls. */
package limone;

/** No answer came within the caller's remote_operation_timeout. */
public class TimeOutException extends Exception {
  public TimeOutException(String message) {
    super(message);
  }
}

/* Stand-in for the limone agent middleware (see README): only the members this project calls. */
package limone;

/** The agent asked for is not there. */
public class RejectionException extends Exception {
  public RejectionException(String message) {
    super(message);
  }
}

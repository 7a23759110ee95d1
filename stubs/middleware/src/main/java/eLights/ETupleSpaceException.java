/* Stand-in for the eLights tuple-space middleware (see README): only the members this project calls. */
package eLights;

public class ETupleSpaceException extends Exception {
  public ETupleSpaceException(String message) {
    super(message);
  }
}

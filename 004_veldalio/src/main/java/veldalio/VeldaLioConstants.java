/*
 * Picks a resource path prefix depending on whether the host runs Windows CE.
 */
package veldalio;

public abstract class VeldaLioConstants {
  public static final boolean isCE = System.getProperty("os.name").startsWith("Windows CE");
  public static final String path = isCE ? "/veldalio/" : "../";
}

/* Stand-in for the limone agent middleware (see README): only the members this project calls. */
package limone;

public interface AcquaintanceChangedListener {
  void acuaintanceChanged(AcquaintanceChangedEvent ev);
}

/*
 * Wraps a StateInfo under the field name that both agents query.
 */
package veldalio;

import eLights.EField;
import eLights.ETuple;

public class StateTuple extends ETuple {
  public StateTuple(StateInfo info) {
    super();
    addField(new EField("StateTuple", info));
  }
}

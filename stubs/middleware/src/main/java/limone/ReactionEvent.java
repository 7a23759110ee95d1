/* Stand-in for the limone agent middleware (see README): only the members this project calls. */
package limone;

import eLights.ETuple;

/** Carries a copy of the tuple that fired a reaction. */
public class ReactionEvent {
  private final ETuple tuple;

  ReactionEvent(ETuple tuple) {
    this.tuple = tuple;
  }

  public ETuple tuple() {
    return tuple;
  }
}

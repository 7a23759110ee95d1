/* Stand-in for the limone agent middleware (see README): only the members this project calls. */
package limone;

public interface ReactionListener {
  void reactsTo(ReactionEvent ev);
}

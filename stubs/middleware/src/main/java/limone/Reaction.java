/* Stand-in for the limone agent middleware (see README): only the members this project calls. */
package limone;

public class Reaction {
  final ReactivePattern pattern;
  final ReactionListener listener;

  public Reaction(ReactivePattern pattern, ReactionListener listener) {
    this.pattern = pattern;
    this.listener = listener;
  }
}

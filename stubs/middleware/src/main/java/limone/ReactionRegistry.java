/* Stand-in for the limone agent middleware (see README): only the members this project calls. */
package limone;

/** Registers its owner's reactions with every server that may hold a selected agent. */
public class ReactionRegistry {
  private final Agent owner;

  ReactionRegistry(Agent owner) {
    this.owner = owner;
  }

  public void registerReaction(Reaction reaction) {
    owner.server.register(owner, reaction);
  }
}

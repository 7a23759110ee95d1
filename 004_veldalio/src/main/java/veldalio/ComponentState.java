package veldalio;

import java.io.Serializable;

/**
 * All State data inherits from this state, showing that all states will have the
 * enabled flag.
 */
 
public abstract class ComponentState implements Serializable {

  /**
   * Subclasses travel inside StateInfo maps between agents, so they must stay serializable.
   */
  protected boolean enabled;
  
  public ComponentState(boolean enabled) {
    this.enabled = enabled;
  }

  public boolean isEnabled() {
    return enabled;
  }
}

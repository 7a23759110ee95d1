/* Stand-in for the limone agent middleware (see README): only the members this project calls. */
package limone;

import eBeacon.ProfileSelector;
import eLights.ETemplate;

import java.io.Serializable;

/** Tuples matching the template, written into the spaces of the agents the selector selects. */
public class ReactivePattern implements Serializable {
  final ProfileSelector selector;
  final ETemplate template;

  /** The mode is kept for the callers; every pattern here reacts once to each tuple written. */
  public ReactivePattern(ProfileSelector selector, int mode, ETemplate template) {
    this.selector = selector;
    this.template = template;
  }
}

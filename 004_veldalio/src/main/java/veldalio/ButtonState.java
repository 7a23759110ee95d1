/*
 * Carries a button's lit flag next to the inherited enabled flag.
 */
package veldalio;

public class ButtonState extends ComponentState {
  private boolean lit;

  public ButtonState(boolean enabled, boolean lit) {
    super(enabled);
    this.lit = lit;
  }

  public boolean isLit() {
    return lit;
  }
}

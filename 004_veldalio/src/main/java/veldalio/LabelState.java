/*
 * Carries a label's current text next to the inherited enabled flag.
 */
package veldalio;

public class LabelState extends ComponentState {

  private String text;

  public LabelState(boolean enabled, String text) {
    super(enabled);
    this.text = text;
  }

  public String getText() {
    return text;
  }
}

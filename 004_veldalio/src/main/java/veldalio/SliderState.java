package veldalio;

public class SliderState extends ComponentState {
  /**
   * Text shown with the slider, and the position it is set to.
   */
  private String label;
  private int value;

  public SliderState(boolean enabled, String label, int value) {
    super(enabled);
    this.label = label;
    this.value = value;
  }

  public String getLabel() {
    return label;
  }

  public int getValue() {
    return value;
  }
}

/*
 * Checks rules of the SWT remote's pages directly on one RemoteDisplay, without agents. The rules
 * are layout info for saved layouts, selecting and swapping in edit mode, how far scrolling can
 * go, reuse of one resize cursor, spans kept during drags, and click sources on labels. The first
 * page made becomes the selected page, which scrollDropsAStepPastEitherEnd fills; the other tests
 * each make a page of their own.
 */
package veldalio.swt.ui;

import java.util.Hashtable;
import java.util.List;

import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Cursor;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Label;
import org.junit.BeforeClass;
import org.junit.Test;

import veldalio.PersistentLayout;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

public class RemoteRulesTest {
  static RemoteDisplay display;
  /** The first page, so the selected one. */
  static RemotePage selected;

  @BeforeClass
  public static void make() {
    display = new RemoteDisplay();
    selected = display.makePage();
  }

  @Test
  public void layoutInfoGivesEachEntryTheNextOfFiveSlots() {
    RemotePage p = display.makePage();
    p.makeButton("A");
    p.makeBlank();
    // C spans two cells and is hidden, yet it still takes one slot.
    p.makeButton("C", 2, 1).setViewable(false);
    for (String f : List.of("D", "E", "F", "G", "H"))
      p.makeButton(f);
    Hashtable info = p.getPanel().getLayoutInfo();
    PersistentLayout c = (PersistentLayout) info.get("C"), h = (PersistentLayout) info.get("H");
    // Seven buttons give seven entries, and the blank adds none of its own. Slots run five to a
    // row: A takes 0 and the blank 1, so C takes slot 2 at (2,0), and H takes slot 7 at (7 % 5, 7
    // / 5) = (2,1).
    assertEquals(7, info.size());
    assertEquals(List.of(2, 0, 2, 1, false), List.of(c.x, c.y, c.width, c.height, c.viewable));
    assertEquals(List.of(2, 1, 1, true), List.of(h.x, h.y, h.width, h.viewable));
  }

  @Test
  public void editClicksSelectDeselectAndSwap() {
    RemotePanel panel = display.makePage().getPanel();
    RemoteButton a = panel.makeButton("A", 1, 1), b = panel.makeButton("B", 1, 1);
    Composite first = a.getParent();
    panel.setEditing(true);
    // In edit mode a click selects A and a second click deselects it; a click on A and then on B
    // swaps them.
    a.notifyListeners(SWT.MouseDown, null);
    assertTrue(a.isHighlighted());
    a.notifyListeners(SWT.MouseDown, null);
    assertFalse(a.isHighlighted());
    a.notifyListeners(SWT.MouseDown, null);
    b.notifyListeners(SWT.MouseDown, null);
    assertEquals(List.of(b, a), panel.getComponents());
    // B moves into the composite that held A, and neither stays highlighted.
    assertSame(first, b.getParent());
    assertFalse(a.isHighlighted() || b.isHighlighted());
  }

  @Test
  public void scrollDropsAStepPastEitherEnd() {
    for (int i = 0; i < 20; i++)
      selected.makeButton("B" + i);
    Control contents = selected.getPanel().getContents();
    // Twenty buttons make contents 192 pixels tall.
    assertEquals(192, contents.getSize().y);
    // At the top, scrolling up stays at 0; one step down reaches -144, and another is refused
    // because it would pass the end.
    display.scroll(144);
    assertEquals(0, contents.getLocation().y);
    display.scroll(-144);
    assertEquals(-144, contents.getLocation().y);
    display.scroll(-144);
    assertEquals(-144, contents.getLocation().y);
  }

  static void mouse(Control c, int type, int x, int y) {
    Event e = new Event();
    e.x = x;
    e.y = y;
    c.notifyListeners(type, e);
  }

  @Test
  public void hoveringAnEdgeReusesOneCursor() {
    RemoteButton b = display.makePage().getPanel().makeButton("A", 1, 1);
    b.resize();
    b.setEditing(true);
    // After resize, the point (45, 46) is one at which a move in edit mode sets a cursor on the
    // shell; a second move there must give back the same cursor object.
    mouse(b, SWT.MouseMove, 45, 46);
    Cursor c = b.getShell().getCursor();
    mouse(b, SWT.MouseMove, 45, 46);
    assertSame(c, b.getShell().getCursor());
  }

  @Test
  public void draggingInwardKeepsASpanOfOne() {
    RemoteButton b = display.makePage().getPanel().makeButton("A", 1, 1);
    b.resize();
    b.setEditing(true);
    mouse(b, SWT.MouseMove, 45, 46);
    mouse(b, SWT.MouseDown, 45, 46);
    // Dragging from that point back to (0, 0) must still leave a span of one in each direction.
    mouse(b, SWT.MouseMove, 0, 0);
    assertEquals(List.of(1, 1), List.of(b.getWidth(), b.getHeight()));
  }

  @Test
  public void aLabelGivenNoClickSourceTakesAnother() {
    RemoteLabel l = display.makePage().getPanel().makeLabel("L", 1, 1);
    Label other = new Label(l, SWT.NONE);
    // A null click source is replaced by the other label, whose double-click in edit mode hides
    // the label.
    l.setClickSource(null);
    l.setClickSource(other);
    l.setEditing(true);
    mouse(other, SWT.MouseDoubleClick, 0, 0);
    assertFalse(l.isViewable());
  }
}

package veldalio.swt;

import java.util.function.Supplier;

import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.CTabFolder;
import org.eclipse.swt.custom.CTabItem;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Widget;

import veldalio.Wait;
import veldalio.swt.ui.RemoteComponent;
import veldalio.swt.ui.RemotePanel;

/** Reaches the SWT remote's widgets from the other threads of its JVM. */
public class Ui {
  static Display display;

  /** Waits for the display the remote makes in this JVM, and its window. */
  static Display display() {
    return Wait.until("the remote's window", () -> {
      for (Thread t : Thread.getAllStackTraces().keySet())
        try {
          display = Display.findDisplay(t);
          if (display != null && on(() -> display.getShells().length > 0))
            return display;
        } catch (RuntimeException e) {
          // the display is still being made
        }
      return null;
    });
  }

  /** Runs on the display's thread and returns what it gives. */
  @SuppressWarnings("unchecked")
  static <T> T on(Supplier<T> s) {
    Object[] r = new Object[1];
    display.syncExec(() -> r[0] = s.get());
    return (T) r[0];
  }

  static Shell shell() {
    return display.getShells()[0];
  }

  static CTabFolder tabs() {
    return (CTabFolder) ((Composite) shell().getChildren()[0]).getChildren()[0];
  }

  static String tabTexts() {
    String s = "";
    for (CTabItem i : tabs().getItems())
      s += (s.isEmpty() ? "" : "|") + i.getText();
    return s;
  }

  /** The control buttons: 0 up, 1 down, 2 grid, 3 edit, 4 help. */
  static RemoteComponent control(int i) {
    return (RemoteComponent) ((RemotePanel) shell().getChildren()[1]).getComponents().get(i);
  }

  static RemotePanel page() {
    return (RemotePanel) tabs().getSelection().getControl();
  }

  static RemoteComponent component(String function) {
    for (Object o : page().getComponents())
      if (((RemoteComponent) o).getFunctionName().equals(function))
        return (RemoteComponent) o;
    return null;
  }

  static void send(Widget w, int type, int x, int keyCode) {
    Event e = new Event();
    e.x = x;
    e.keyCode = keyCode;
    w.notifyListeners(type, e);
  }

  /** A click: press and release. */
  static void press(Widget w) {
    send(w, SWT.MouseDown, 0, 0);
    send(w, SWT.MouseUp, 0, 0);
  }
}

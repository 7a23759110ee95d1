package torvano;

import java.awt.Component;
import java.awt.Container;
import java.awt.Dialog;
import java.awt.EventQueue;
import java.awt.Frame;
import java.awt.Window;
import java.awt.event.WindowEvent;
import java.io.ByteArrayOutputStream;
import java.io.OutputStream;
import java.io.PrintStream;
import java.util.Hashtable;
import java.util.Vector;
import java.util.function.BooleanSupplier;

import javax.swing.AbstractButton;

import limone.AgentID;
import limone.LimoneServer;
import limone.util.Launcher;
import veldalio.ActionInfo;
import veldalio.ActionTuple;
import veldalio.AdvertisementInfo;
import veldalio.ComponentState;
import veldalio.HelpInfo;
import veldalio.StateInfo;
import veldalio.VeldaLioAgent;
import veldalio.VeldaLioGUIManager;

import static org.junit.Assert.fail;

/** The remote's core for the tests: keeps each page's latest states and sends actions as the remotes do. */
public class Remote extends VeldaLioAgent implements VeldaLioGUIManager {
  static Remote remote;
  static String[] ports;
  /** Device name -> AgentIDs of its pages, in arrival order; device ID -> its name, its latest states. */
  static Hashtable pages = new Hashtable(), names = new Hashtable(), states = new Hashtable();
  /** What this JVM wrote to stderr, where the stand-ins log. */
  static ByteArrayOutputStream log = new ByteArrayOutputStream();

  public Remote(AgentID id, String name) { super(id, name); remote = this; }
  protected void instantiateGUIManager() { gm = this; }

  public void addDevice(AgentID id, AdvertisementInfo ai, HelpInfo hi) {
    Vector v = (Vector)pages.computeIfAbsent(ai.getDeviceName(), k -> new Vector());
    v.add(id);
    names.put(ai.getDeviceID(), ai.getDeviceName());
  }
  public void deleteDevice(String deviceID) { pages.remove(names.get(deviceID)); }
  public void update(StateInfo si) { states.put(si.getDeviceID(), si.getFunctionToState()); }

  static void start(int port) {
    final PrintStream err = System.err;
    if (ports == null)
      System.setErr(new PrintStream(new OutputStream() {
        public void write(int b) { err.write(b); log.write(b); }
      }, true));
    pages.clear();
    states.clear();
    ports = new String[] {"-mPort", "" + port, "-sPort", "" + (port + 1)};
    Launcher.main(new String[] {"-newServer", ports[0], ports[1], ports[2], ports[3]});
    Launcher.main(new String[] {"-load", "torvano.Remote", "-name", "Remote", ports[0], ports[1], ports[2], ports[3]});
  }

  static void stop() { LimoneServer.getServer().shutdown(); }

  /** Loads the device definition into a GenericDeviceAgent, as the program does. */
  static void load(String device) {
    Launcher.main(new String[] {"-load", "veldalio.GenericDeviceAgent", "-name", device, "-noExit",
                                ports[0], ports[1], ports[2], ports[3]});
  }

  static Vector pages(String name) {
    Vector v = (Vector)pages.get(name);
    return v == null ? new Vector() : v;
  }

  static ComponentState state(String name, String function) {
    for (Object id : states.keySet())
      if (((String)id).startsWith(name)) return (ComponentState)((Hashtable)states.get(id)).get(function);
    return null;
  }

  static AgentID page(String name, int n) { return (AgentID)pages(name).get(n); }

  /** Sends the action to the agent of that page, as the remotes' buttons and sliders do. */
  static void act(AgentID page, ActionInfo action) throws Exception {
    remote.getAQL().getAgentProxy(page).out(new ActionTuple(action));
  }

  static void await(String what, BooleanSupplier done) throws InterruptedException {
    for (int i = 0; i < 150 && !done.getAsBoolean(); i++) Thread.sleep(100);
    if (!done.getAsBoolean()) fail("timed out waiting for " + what);
  }

  /** The n-th shown window with that title. */
  static Window window(String title, int n) throws InterruptedException {
    Window[] w = new Window[1];
    await(title, () -> {
      int k = n;
      for (Window x : Window.getWindows())
        if (x.isShowing() && (x instanceof Frame ? ((Frame)x).getTitle() : x instanceof Dialog ? ((Dialog)x).getTitle() : "").equals(title)
            && k-- == 0) w[0] = x;
      return w[0] != null;
    });
    return w[0];
  }

  /** Closes the n-th shown window with that title, as its user would. */
  static void close(String title, int n) throws InterruptedException {
    Window w = window(title, n);
    w.dispatchEvent(new WindowEvent(w, WindowEvent.WINDOW_CLOSING));
  }

  /** The components of that class in the container, in order. */
  static Vector find(Container c, Class type) {
    Vector v = new Vector();
    for (Component x : c.getComponents()) {
      if (type.isInstance(x)) v.add(x);
      if (x instanceof Container) v.addAll(find((Container)x, type));
    }
    return v;
  }

  static void click(Container c, String text) throws Exception {
    for (Object b : find(c, AbstractButton.class))
      if (((AbstractButton)b).getText().equals(text)) EventQueue.invokeAndWait(((AbstractButton)b)::doClick);
  }
}

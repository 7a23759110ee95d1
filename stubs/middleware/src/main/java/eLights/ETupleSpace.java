/* Stand-in for the eLights tuple-space middleware (see README): only the members this project calls. */
package eLights;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Consumer;

/** An agent's own tuple space; each tuple written is handed to the writer hook (its reactions). */
public class ETupleSpace {
  private final List<ETuple> tuples = new ArrayList<>();
  private final Consumer<ETuple> written;
  private boolean closed;

  public ETupleSpace(Consumer<ETuple> written) {
    this.written = written;
  }

  public void out(ETuple tuple) {
    synchronized (this) {
      tuples.add(tuple);
      notifyAll();
      // Reactions are queued in the order written, before another writer can get in between.
      written.accept(tuple);
    }
  }

  /** Removes and returns a matching tuple, waiting until one is there. */
  public synchronized ETuple in(ETemplate template) throws ETupleSpaceException {
    while (true) {
      ETuple t = rdp(template);
      if (t != null) {
        tuples.remove(t);
        return t;
      }
      if (closed)
        throw new ETupleSpaceException("tuple space closed");
      try {
        wait();
      } catch (InterruptedException e) {
        throw new ETupleSpaceException("interrupted");
      }
    }
  }

  /** A matching tuple, left in the space, or null. */
  public synchronized ETuple rdp(ETemplate template) {
    for (ETuple t : tuples)
      if (template.matches(t))
        return t;
    return null;
  }

  /** Wakes and fails the callers still waiting in in(). */
  public synchronized void close() {
    closed = true;
    notifyAll();
  }
}

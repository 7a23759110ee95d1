/* Stand-in for the limone agent middleware (see README): only the members this project calls. */
package limone;

import eBeacon.Profile;
import eLights.ETemplate;
import eLights.ETuple;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.SocketTimeoutException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.RejectedExecutionException;

/**
 * This JVM's agent server. It answers other servers on its own port (sPort) on the loopback
 * address. Servers meet through the shared port (mPort): the first to bind it keeps the roster,
 * each server reports its agents and reactions there every BEAT ms and reads back everyone's, and
 * when the keeper goes another server binds the port and keeps the roster from then on.
 */
public class LimoneServer {
  static final int BEAT = 500;
  /** A server not heard from for this long has gone. */
  static final int EXPIRY = 2500;
  /** A new roster is only complete once every live server has reported to it. */
  static final int WARMUP = 3 * BEAT;

  private static LimoneServer current;

  private final String serverId = UUID.randomUUID().toString();
  private final int mPort;
  private final int sPort;
  private final ServerSocket socket;
  private ServerSocket rosterSocket;
  private long rosterStart;
  private final Map<String, Object[]> roster = new HashMap<>();
  private final ExecutorService pool = Executors.newCachedThreadPool(LimoneServer::daemon);
  private final Object beat = new Object();
  private volatile boolean running = true;
  private int agentCount;

  private final Map<AgentID, Agent> agents = new LinkedHashMap<>();
  /** Agents of the other servers: id -> {Profile, Integer port}. */
  private Map<AgentID, Object[]> remote = new HashMap<>();
  /** This server's reactions: key -> {Agent owner, Reaction}. */
  private final Map<String, Object[]> reactions = new LinkedHashMap<>();
  private int reactionsVersion;
  private int reactionCount;
  /** The other servers' reactions: serverId -> {Integer port, Integer version, key -> pattern}. */
  private final Map<String, Object[]> remoteReactions = new HashMap<>();
  /** One sender a server, so each gets its reaction events in the order written. */
  private final Map<Integer, ExecutorService> senders = new HashMap<>();

  private LimoneServer(int mPort, int sPort) throws IOException {
    this.mPort = mPort;
    this.sPort = sPort;
    socket = new ServerSocket(sPort, 50, InetAddress.getLoopbackAddress());
    Thread accept = new Thread(() -> accept(socket), "limone server " + sPort);
    accept.start(); // not a daemon: the server keeps the JVM running until it is shut down
    Thread t = new Thread(this::beatLoop, "limone roster");
    t.setDaemon(true);
    t.start();
  }

  public static synchronized LimoneServer getServer() {
    return current;
  }

  public static synchronized LimoneServer start(int mPort, int sPort) throws IOException {
    current = new LimoneServer(mPort, sPort);
    return current;
  }

  /** Constructs the agent, runs agentInit(), then makes it known and starts agentRun(). */
  public AgentID load(String className, String name) throws Exception {
    AgentID id;
    synchronized (this) {
      id = new AgentID(serverId + "/" + (++agentCount));
    }
    Agent a;
    try {
      a = (Agent) Class.forName(className).getConstructor(AgentID.class, String.class)
          .newInstance(id, name);
      a.agentInit();
    } catch (Exception | Error e) {
      dropReactions(id);
      throw e;
    }
    List<Agent> others;
    List<Profile> known = new ArrayList<>();
    synchronized (this) {
      others = new ArrayList<>(agents.values());
      agents.put(id, a);
      for (Agent o : others)
        known.add(o.profile);
      for (Object[] r : remote.values())
        known.add((Profile) r[0]);
    }
    for (Agent o : others)
      fire(o, AcquaintanceChangedEvent.ARRIVED, a.profile);
    for (Profile p : known)
      fire(a, AcquaintanceChangedEvent.ARRIVED, p);
    beatNow();
    new Thread(a::agentRun, "agent " + name).start();
    return id;
  }

  /** Makes the agent unknown to others, then calls its agentDone() and shutDown(). */
  public void killAgent(AgentID id) {
    Agent a;
    List<Agent> others;
    synchronized (this) {
      a = agents.remove(id);
      if (a == null)
        return;
      others = new ArrayList<>(agents.values());
    }
    dropReactions(id);
    a.tupleSpace.close();
    for (Agent o : others)
      fire(o, AcquaintanceChangedEvent.DEPARTED, a.profile);
    beatNow();
    a.events.shutdown();
    a.agentDone();
    a.shutDown();
  }

  /** Kills this server's agents, leaves the roster and closes the sockets. */
  public void shutdown() {
    List<AgentID> ids;
    synchronized (this) {
      ids = new ArrayList<>(agents.keySet());
    }
    for (AgentID id : ids)
      killAgent(id);
    running = false;
    try {
      call(mPort, new Object[] {"bye", serverId}, BEAT);
    } catch (IOException e) {
      // the roster's keeper has gone; the others find out through the roster's expiry
    }
    close(socket);
    synchronized (this) {
      close(rosterSocket);
      for (ExecutorService s : senders.values())
        s.shutdown();
      if (current == this)
        current = null;
    }
    pool.shutdown();
  }

  synchronized boolean knows(AgentID id) {
    return agents.containsKey(id) || remote.containsKey(id);
  }

  /** A remote operation on the target agent, in this server or another. */
  Object request(Agent caller, AgentID target, Object[] msg)
      throws RejectionException, TimeOutException {
    Object[] reply;
    Integer port;
    synchronized (this) {
      Object[] r = remote.get(target);
      port = agents.containsKey(target) ? null : r == null ? -1 : (Integer) r[1];
    }
    try {
      if (port == null)
        reply = (Object[]) copy(handle((Object[]) copy(msg)));
      else if (port < 0)
        reply = new Object[] {"reject"};
      else
        reply = call(port, msg, (int) caller.remote_operation_timeout);
    } catch (SocketTimeoutException e) {
      throw new TimeOutException("no answer from " + target + " within "
                                 + caller.remote_operation_timeout + " ms");
    } catch (IOException e) {
      throw new RejectionException(target + ": " + e);
    }
    if ("reject".equals(reply[0]))
      throw new RejectionException(target + " is not there");
    return reply[1];
  }

  /** Registers the reaction here and pushes this server's reactions to the other servers. */
  void register(Agent owner, Reaction reaction) {
    Object[] push;
    List<Integer> ports = new ArrayList<>();
    synchronized (this) {
      reactions.put(serverId + "#" + (++reactionCount), new Object[] {owner, reaction});
      reactionsVersion++;
      push = reactionsMessage();
      for (Object[] r : remoteReactions.values())
        ports.add((Integer) r[0]);
    }
    for (int port : ports) {
      try {
        call(port, push, (int) owner.remote_operation_timeout);
      } catch (IOException e) {
        // that server gets them from the roster
      }
    }
  }

  /** Hands a tuple just written into the agent's space to every reaction that matches it. */
  void written(Agent a, ETuple tuple) {
    synchronized (this) {
      for (Object[] r : reactions.values()) {
        Reaction re = (Reaction) r[1];
        if (re.pattern.selector.selects(a.profile) && re.pattern.template.matches(tuple))
          react((Agent) r[0], re, (ETuple) copy(tuple));
      }
      for (Object[] s : remoteReactions.values()) {
        for (Map.Entry<String, ReactivePattern> e : ((Map<String, ReactivePattern>) s[2]).entrySet()) {
          ReactivePattern p = e.getValue();
          if (p.selector.selects(a.profile) && p.template.matches(tuple)) {
            Object[] msg = {"event", e.getKey(), copy(tuple)};
            int port = (Integer) s[0];
            later(senders.computeIfAbsent(port,
                k -> Executors.newSingleThreadExecutor(LimoneServer::daemon)), () -> {
              try {
                call(port, msg, EXPIRY);
              } catch (IOException ex) {
                // that server has gone
              }
            });
          }
        }
      }
    }
  }

  private void react(Agent owner, Reaction re, ETuple tuple) {
    later(owner.events, () -> re.listener.reactsTo(new ReactionEvent(tuple)));
  }

  private void fire(Agent a, int type, Profile p) {
    later(a.events, () -> a.aql.fire(new AcquaintanceChangedEvent(type, p)));
  }

  private static void later(ExecutorService queue, Runnable r) {
    try {
      queue.execute(r);
    } catch (RejectedExecutionException e) {
      // its agent has been killed, or this server shut down
    }
  }

  private synchronized void dropReactions(AgentID id) {
    if (reactions.values().removeIf(r -> ((Agent) r[0]).getAgentID().equals(id)))
      reactionsVersion++;
  }

  private Object[] reactionsMessage() {
    Map<String, ReactivePattern> patterns = new LinkedHashMap<>();
    for (Map.Entry<String, Object[]> e : reactions.entrySet())
      patterns.put(e.getKey(), ((Reaction) e.getValue()[1]).pattern);
    return new Object[] {"reactions", serverId, sPort, reactionsVersion, patterns};
  }

  /** Answers one message from another server (or, copied, from this one). */
  private Object[] handle(Object[] m) {
    String op = (String) m[0];
    if (op.equals("beat") || op.equals("bye"))
      return keepRoster(m);
    synchronized (this) {
      if (op.equals("reactions")) {
        takeReactions(m);
        return new Object[] {"ok", null};
      }
      if (op.equals("event")) {
        for (Map.Entry<String, Object[]> e : reactions.entrySet())
          if (e.getKey().equals(m[1]))
            react((Agent) e.getValue()[0], (Reaction) e.getValue()[1], (ETuple) m[2]);
        return new Object[] {"ok", null};
      }
    }
    Agent a;
    synchronized (this) {
      a = agents.get(m[1]);
    }
    if (a == null)
      return new Object[] {"reject"};
    if (op.equals("rdp"))
      return new Object[] {"ok", a.tupleSpace.rdp((ETemplate) m[2])};
    a.tupleSpace.out((ETuple) m[2]);
    return new Object[] {"ok", null};
  }

  private void takeReactions(Object[] m) {
    Object[] known = remoteReactions.get(m[1]);
    if (known == null || (Integer) known[1] < (Integer) m[3])
      remoteReactions.put((String) m[1], new Object[] {m[2], m[3], m[4]});
  }

  /** The roster's keeper: records a server's report and answers with everyone's. */
  private Object[] keepRoster(Object[] m) {
    synchronized (roster) {
      long now = System.currentTimeMillis();
      if (m[0].equals("bye")) {
        roster.remove(m[1]);
        return new Object[] {"ok", null};
      }
      Object[] report = (Object[]) m[1];
      roster.put((String) report[0], new Object[] {report, now});
      List<Object[]> all = new ArrayList<>();
      for (Iterator<Object[]> i = roster.values().iterator(); i.hasNext();) {
        Object[] r = i.next();
        if (now - (Long) r[1] > EXPIRY)
          i.remove();
        else
          all.add((Object[]) r[0]);
      }
      return new Object[] {"ok", all, now - rosterStart};
    }
  }

  private void beatLoop() {
    while (running) {
      Object[] report;
      synchronized (this) {
        Map<AgentID, Profile> profiles = new LinkedHashMap<>();
        for (Agent a : agents.values())
          profiles.put(a.getAgentID(), a.profile);
        report = new Object[] {serverId, profiles, reactionsMessage()};
      }
      try {
        Object[] reply = call(mPort, new Object[] {"beat", report}, EXPIRY);
        meet((List<Object[]>) reply[1], (Long) reply[2]);
      } catch (IOException e) {
        keepRosterHere();
      }
      synchronized (beat) {
        try {
          beat.wait(BEAT);
        } catch (InterruptedException e) {
          return;
        }
      }
    }
  }

  private void beatNow() {
    synchronized (beat) {
      beat.notifyAll();
    }
  }

  private synchronized void keepRosterHere() {
    if (!running)
      return;
    try {
      rosterSocket = new ServerSocket(mPort, 50, InetAddress.getLoopbackAddress());
      rosterStart = System.currentTimeMillis();
      ServerSocket s = rosterSocket;
      pool.execute(() -> accept(s));
    } catch (IOException e) {
      // another server keeps the roster
    }
  }

  /** Takes the roster: agents that arrived or went, and the other servers' reactions. */
  private void meet(List<Object[]> reports, long rosterAge) {
    Map<AgentID, Object[]> now = new HashMap<>();
    List<Profile> arrived = new ArrayList<>();
    List<Profile> departed = new ArrayList<>();
    List<Agent> locals;
    synchronized (this) {
      if (!running)
        return;
      List<String> servers = new ArrayList<>();
      for (Object[] report : reports) {
        Object[] rm = (Object[]) report[2];
        if (report[0].equals(serverId))
          continue;
        servers.add((String) report[0]);
        for (Map.Entry<AgentID, Profile> e : ((Map<AgentID, Profile>) report[1]).entrySet())
          now.put(e.getKey(), new Object[] {e.getValue(), rm[2]});
        takeReactions(rm);
      }
      for (Map.Entry<AgentID, Object[]> e : remote.entrySet()) {
        if (now.containsKey(e.getKey()))
          continue;
        if (rosterAge < WARMUP)
          now.put(e.getKey(), e.getValue());
        else
          departed.add((Profile) e.getValue()[0]);
      }
      for (Map.Entry<AgentID, Object[]> e : now.entrySet())
        if (!remote.containsKey(e.getKey()))
          arrived.add((Profile) e.getValue()[0]);
      if (rosterAge >= WARMUP)
        remoteReactions.keySet().retainAll(servers);
      remote = now;
      locals = new ArrayList<>(agents.values());
    }
    for (Agent a : locals) {
      for (Profile p : departed)
        fire(a, AcquaintanceChangedEvent.DEPARTED, p);
      for (Profile p : arrived)
        fire(a, AcquaintanceChangedEvent.ARRIVED, p);
    }
  }

  private void accept(ServerSocket server) {
    while (!server.isClosed()) {
      try {
        Socket s = server.accept();
        pool.execute(() -> answer(s));
      } catch (IOException | RejectedExecutionException e) {
        close(server);
      }
    }
  }

  private void answer(Socket s) {
    try (Socket c = s) {
      c.setSoTimeout(EXPIRY);
      Object[] msg = (Object[]) new ObjectInputStream(c.getInputStream()).readObject();
      ObjectOutputStream out = new ObjectOutputStream(c.getOutputStream());
      out.writeObject(handle(msg));
      out.flush();
    } catch (IOException | ClassNotFoundException e) {
      // the caller went away or sent what this JVM cannot read
    }
  }

  static Object[] call(int port, Object[] msg, int timeout) throws IOException {
    try (Socket s = new Socket()) {
      s.connect(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), timeout);
      s.setSoTimeout(timeout);
      ObjectOutputStream out = new ObjectOutputStream(s.getOutputStream());
      out.writeObject(msg);
      out.flush();
      return (Object[]) new ObjectInputStream(s.getInputStream()).readObject();
    } catch (ClassNotFoundException e) {
      throw new IOException(e);
    }
  }

  static Object copy(Object o) {
    try {
      ByteArrayOutputStream bytes = new ByteArrayOutputStream();
      ObjectOutputStream out = new ObjectOutputStream(bytes);
      out.writeObject(o);
      out.close();
      return new ObjectInputStream(new ByteArrayInputStream(bytes.toByteArray())).readObject();
    } catch (IOException | ClassNotFoundException e) {
      throw new IllegalArgumentException(e);
    }
  }

  private static void close(ServerSocket s) {
    try {
      if (s != null)
        s.close();
    } catch (IOException e) {
      // already closed
    }
  }

  private static Thread daemon(Runnable r) {
    Thread t = new Thread(r);
    t.setDaemon(true);
    return t;
  }
}

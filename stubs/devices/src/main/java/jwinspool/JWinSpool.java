// Stand-in for jwinspool.JWinSpool (the Windows print spooler calls), handing on to CUPS: see the class comment.
package jwinspool;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Stand-in for jwinspool.JWinSpool, the Windows print spooler calls behind PrinterAgent. It hands
 * each call on to this machine's CUPS through its commands (lpstat, lpq, lp, cancel). A printer
 * handle stands for a printer name between openPrinter and closePrinter; job ids are CUPS's.
 */
public class JWinSpool
{
  private static Hashtable handles = new Hashtable();
  private static int lastHandle = 0;

  /**
   * The name of CUPS's default printer, or null when there is none.
   */
  public static String getDefaultPrinter()
  {
    String[] lines = run(new String[] { "lpstat", "-d" });
    if (lines.length == 0 || lines[0].indexOf(": ") < 0)
    {
      return null;
    }
    return lines[0].substring(lines[0].indexOf(": ") + 2).trim();
  }

  /**
   * A handle for the named printer, or 0 when CUPS does not know it.
   */
  public static synchronized int openPrinter(String name)
  {
    if (name == null || run(new String[] { "lpstat", "-p", name }).length == 0)
    {
      return 0;
    }
    handles.put(Integer.valueOf(++lastHandle), name);
    return lastHandle;
  }

  public static synchronized boolean closePrinter(int handle)
  {
    return handles.remove(Integer.valueOf(handle)) != null;
  }

  public static int getNumJobs(int handle)
  {
    return jobs(handle).size();
  }

  /**
   * The id of the job at the index of the printer's queue, or 0 when there is none.
   */
  public static int getJobID(int handle, int index)
  {
    ArrayList jobs = jobs(handle);
    if (index < 0 || index >= jobs.size())
    {
      return 0;
    }
    return ((Integer) jobs.get(index)).intValue();
  }

  public static String getJobName(int handle, int jobID)
  {
    // lpq -l gives "owner: rank [job N host]" and then a line with the job's name and size.
    String[] lines = run(new String[] { "lpq", "-l", "-P", printer(handle) });
    for (int i = 0; i + 1 < lines.length; i++)
    {
      if (lines[i].matches(".*\\[job " + jobID + " .*\\]"))
      {
        Matcher m = Pattern.compile("^\\s*(.*?)\\s+\\d+ bytes$").matcher(lines[i + 1]);
        return m.matches() ? m.group(1) : "";
      }
    }
    return "";
  }

  /**
   * Bit 1 (paused) while the job is held.
   */
  public static int getJobStatus(int handle, int jobID)
  {
    String[] lines = run(new String[] { "lpstat", "-l", "-o", printer(handle) });
    boolean found = false;
    for (int i = 0; i < lines.length; i++)
    {
      if (!lines[i].startsWith("\t"))
      {
        found = lines[i].startsWith(printer(handle) + "-" + jobID + " ");
      }
      else if (found && lines[i].indexOf("job-hold-until-specified") >= 0)
      {
        return 1;
      }
    }
    return 0;
  }

  /**
   * Holds (1), releases (2) or cancels (5) the job.
   */
  public static boolean setJob(int handle, int jobID, int command)
  {
    String[] cmd;
    if (command == 1)
    {
      cmd = new String[] { "lp", "-i", printer(handle) + "-" + jobID, "-H", "hold" };
    }
    else if (command == 2)
    {
      cmd = new String[] { "lp", "-i", printer(handle) + "-" + jobID, "-H", "resume" };
    }
    else if (command == 5)
    {
      cmd = new String[] { "cancel", printer(handle) + "-" + jobID };
    }
    else
    {
      return false;
    }
    return exitCode(cmd) == 0;
  }

  /**
   * Bits: 1 paused (the queue is disabled), 2 error, 0x200 busy (printing), 0x1000 not available
   * (the queue rejects jobs).
   */
  public static int getPrinterStatus(int handle)
  {
    String[] lines = run(new String[] { "lpstat", "-l", "-p", printer(handle) });
    int status = 0;
    for (int i = 0; i < lines.length; i++)
    {
      if (i == 0 && lines[i].indexOf(" disabled ") >= 0)
      {
        status |= 1;
      }
      if (i == 0 && lines[i].indexOf(" now printing ") >= 0)
      {
        status |= 0x200;
      }
      if (lines[i].trim().startsWith("Alerts:") && lines[i].indexOf("-error") >= 0)
      {
        status |= 2;
      }
    }
    String[] accepting = run(new String[] { "lpstat", "-a", printer(handle) });
    if (accepting.length > 0 && accepting[0].indexOf("not accepting") >= 0)
    {
      status |= 0x1000;
    }
    return status;
  }

  private static synchronized String printer(int handle)
  {
    return (String) handles.get(Integer.valueOf(handle));
  }

  /**
   * The ids of the printer's queued jobs, in queue order.
   */
  private static ArrayList jobs(int handle)
  {
    ArrayList jobs = new ArrayList();
    String prefix = printer(handle) + "-";
    String[] lines = run(new String[] { "lpstat", "-o", printer(handle) });
    for (int i = 0; i < lines.length; i++)
    {
      String id = lines[i].split("\\s+")[0];
      if (id.startsWith(prefix) && id.substring(prefix.length()).matches("\\d+"))
      {
        jobs.add(Integer.valueOf(id.substring(prefix.length())));
      }
    }
    return jobs;
  }

  private static String[] run(String[] cmd)
  {
    ArrayList lines = new ArrayList();
    try
    {
      Process p = new ProcessBuilder(cmd).redirectError(ProcessBuilder.Redirect.INHERIT).start();
      BufferedReader in = new BufferedReader(new InputStreamReader(p.getInputStream()));
      for (String line = in.readLine(); line != null; line = in.readLine())
      {
        lines.add(line);
      }
      if (p.waitFor() != 0)
      {
        lines.clear();
      }
    }
    catch (Exception e)
    {
      e.printStackTrace();
    }
    return (String[]) lines.toArray(new String[0]);
  }

  private static int exitCode(String[] cmd)
  {
    try
    {
      return new ProcessBuilder(cmd).inheritIO().start().waitFor();
    }
    catch (Exception e)
    {
      e.printStackTrace();
      return -1;
    }
  }
}

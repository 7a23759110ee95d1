package torvano;

import java.awt.Font;
import java.awt.Graphics;
import java.awt.print.Book;
import java.awt.print.PageFormat;
import java.awt.print.Printable;
import java.awt.print.PrinterException;
import java.awt.print.PrinterJob;
import java.net.InetAddress;
import java.util.Hashtable;
import java.util.Timer;
import java.util.TimerTask;

import javax.print.PrintService;

import jwinspool.JWinSpool;

import veldalio.ButtonAdvertisement;
import veldalio.ButtonState;
import veldalio.ComponentAdvertisement;
import veldalio.ComponentState;
import veldalio.DeviceDefinition;
import veldalio.GenericDeviceAgent;
import veldalio.LabelAdvertisement;
import veldalio.LabelState;

/**
 * A DeviceDefinition to remotely inspect and control the available printers
 * and print queues. New print jobs can be added by sending Printable objects.
 */
public class PrinterAgent implements DeviceDefinition
{
  static
  {
    // Runs once on class load. A missing native library fails loading of this class.
    System.loadLibrary("JWinSpool");
  }
  
  private GenericDeviceAgent agent;
  private Hashtable adTable, helpTable;
  private String[] functions = { "PrevPrinter", "Printer", "NextPrinter",
      "PrevJob", "Job", "NextJob",
      "Pause", "Stop", "Test" };
  private int jobIndex = 0;
  private int printerIndex = 0;
  private String ip;
  private RefreshTask task;
  private Timer timer;

  public PrinterAgent()
  {
    // The first printer when the spooler's default printer has no PrintService with the same name.
    printerIndex = Math.max(getDefaultPrinter(), 0);
    
    adTable = new Hashtable();
    adTable.put("PrevPrinter",
      new ButtonAdvertisement("PrevPrinter", false, "REWIND", 0, 0 ));
    adTable.put("Printer", new LabelAdvertisement("Printer", 1, 0, 3, 1));
    adTable.put("NextPrinter",
      new ButtonAdvertisement("NextPrinter", false, "FASTFORWARD", 4, 0));
    adTable.put("PrevJob",
      new ButtonAdvertisement("PrevJob", false, "PREVIOUS", 0, 1 ));
    adTable.put("Job", new LabelAdvertisement("Job", 1, 1, 3, 1));
    adTable.put("NextJob",
      new ButtonAdvertisement("NextJob", false, "NEXT", 4, 1));
    adTable.put("Pause",
      new ButtonAdvertisement("Pause", false, "PAUSE", 1, 2));
    adTable.put("Stop", new ButtonAdvertisement("Stop", false, "STOP", 2, 2));
    adTable.put("Test", new ButtonAdvertisement("Test", false, "RECORD", 3, 2));

    helpTable = new Hashtable();
    helpTable.put("PrevPrinter", "Show the previous printer");
    // Labels get empty help text.
    helpTable.put("Printer", "");
    helpTable.put("NextPrinter", "Show the next printer");
    helpTable.put("PrevJob", "Show the previous printer job");
    helpTable.put("Job", "");
    helpTable.put("NextJob", "Show the next printer job");
    helpTable.put("Pause", "Pause the current print job");
    helpTable.put("Stop", "Cancel the current print job");
    helpTable.put("Test", "Print a test page");

    // Check the job queues every few seconds.
    timer = new Timer(false);
    task = new RefreshTask(this);
    // A non-daemon timer thread, so it keeps the JVM running until shutDown cancels it. The first
    // run has no delay, then it repeats every 5000 ms. reactToButton also calls run on its own
    // thread, so both hold the agent's lock while they touch printerIndex and jobIndex.
    timer.scheduleAtFixedRate(task, 0, 5000);

    try
    {
      ip = InetAddress.getLocalHost().getHostAddress();
    }
    catch (Exception e)
    {
      e.printStackTrace();
    }
  }

  // Periodically refresh the GUI with the current state of the print queues
  // and printers.
  static class RefreshTask extends TimerTask
  {
    private final PrinterAgent printerAgent;
    
    RefreshTask(PrinterAgent printerAgent)
    {
      this.printerAgent = printerAgent;
    }

    public void run()
    {
      // The timer starts before setAgent is called, so ticks do nothing until an agent is
      // attached.
      if (printerAgent.agent == null)
      {
        return;
      }
      synchronized (printerAgent)
      {
        // Keep the selected job index within the current queue.
        if (printerAgent.printerEmpty(printerAgent.printerIndex))
        {
          printerAgent.jobIndex = 0;
        }
        else if (printerAgent.jobIndex >= printerAgent.getNumJobs(
          printerAgent.getPrinterName(printerAgent.printerIndex)))
        {
          printerAgent.jobIndex =
            printerAgent.getNumJobs(
              printerAgent.getPrinterName(printerAgent.printerIndex)) - 1;
        }

        // Refresh the GUI.
        String[] names =
        {
          "Printer", "Job", "PrevPrinter", "NextPrinter",
          "PrevJob", "NextJob", "Pause", "Stop"
        };
        // The names leave out "Test", whose state comes from getState's default branch.
        ComponentState[] cs = new ComponentState[names.length];
        for (int i = 0; i < names.length; i++)
        {
          cs[i] = printerAgent.getState(names[i]);
        }
        // The names and cs arrays are index-aligned: cs[i] is the state of names[i].
        printerAgent.agent.changeState(names, cs);
      }
    }
  }

  /**
   * Get the name of the default printer on this system.
   */
  public String getDefaultPrinterName()
  {
    return JWinSpool.getDefaultPrinter();
  }

  /**
   * Get the index of the default printer in the list of PrintServices
   * available to Java. Returns -1 if there is no default printer or if
   * the printer does not have a corresponding PrintService.
   */
  public int getDefaultPrinter()
  {
    String name = getDefaultPrinterName();
    // The index refers to the service list at the time of this call. Every method queries the list
    // again, so stored indices assume the list has not changed in between.
    PrintService[] services = PrinterJob.lookupPrintServices();
    for (int i = 0; i < services.length; i++)
    {
      // Exact, case-sensitive match against the spooler's default printer name.
      if (services[i].getName().equals(name))
      {
        return i;
      }
    }

    return -1;
  }

  /**
   * Get the number of printers.
   */
  public int getNumPrinters()
  {
    PrintService[] services = PrinterJob.lookupPrintServices();
    return services.length;
  }

  /**
   * Given a printer id number in the range of [0,getNumPrinters), return
   * the name of the printer.
   */
  public String getPrinterName(int index)
  {
    PrintService[] services = PrinterJob.lookupPrintServices();
    // No printers at all give an empty name, which the spooler cannot open.
    return index < services.length ? services[index].getName() : "";
  }

  /**
   * Get the name of the <code>index</code>'th job of the print queue for the
   * specified printer.
   */
  public String getJobName(String printer, int index)
  {
    // Each query opens its own printer handle and closes it on every path after a successful open.
    // A handle of 0 means the open failed.
    int printerHandle = JWinSpool.openPrinter(printer);
    if (printerHandle == 0)
    {
      return "";
    }

    int jobID = JWinSpool.getJobID(printerHandle, index);
    // A job id of 0 is treated as no job at this index.
    if (jobID == 0)
    {
      JWinSpool.closePrinter(printerHandle);
      return "";
    }

    String name = JWinSpool.getJobName(printerHandle, jobID);
    JWinSpool.closePrinter(printerHandle);
    // A null name becomes "", so the Job label text is never null.
    return name == null ? "" : name;
  }

  /**
   * Add a new job to the print queue.
   *
   * @param printer the printer to send the job to
   * @param printJob a Printable object that prints the data for the job
   * @param jobName a name for the job
   */
  public boolean addJob(String printer, Printable printJob, String jobName)
  {
    PrinterJob printerJob = PrinterJob.getPrinterJob();
    PrintService service = getPrinterService(printer);
    if (service == null)
    {
      return false;
    }

    try
    {
      printerJob.setPrintService(service);
      Book book = new Book();
      // A Book with one page in the default PageFormat, so the Printable is only asked for page 0.
      book.append(printJob, new PageFormat());
      printerJob.setPageable(book);
      printerJob.setJobName(jobName);
      // Only PrinterException is caught and mapped to false.
      printerJob.print();
      return true;
    }
    catch (PrinterException e)
    {
      return false;
    }
  }

  /**
   * Delete a print job from a printer's queue.
   *
   * @param printer the printer to delete the job from
   * @param index the index of the job in the job queue to delete
   *
   * @return true if the job was successfully deleted
   */
  public boolean deleteJob(String printer, int index)
  {
    // The status code goes unchanged to JWinSpool.setJob as the requested action.
    return setJobStatus(printer, index, 5);
  }

  /**
   * Suspend a print job from a printer's queue.
   *
   * @param printer the printer holding the job
   * @param index the index of the job in the job queue to suspend
   *
   * @return true if the job was successfully stopped
   */
  public boolean pauseJob(String printer, int index)
  {
    return setJobStatus(printer, index, 1);
  }

  /**
   * Continue a suspended print job from a printer's queue.
   *
   * @param printer the printer holding the job
   * @param index the index of the job in the job queue to continue
   *
   * @return true if the job was successfully continued
   */
  public boolean unpauseJob(String printer, int index)
  {
    return setJobStatus(printer, index, 2);
  }

  /**
   * Get whether a job is paused or not.
   *
   * @param printer the printer to check
   * @param index the index of the job in the job queue to check
   *
   * @return true if the job is paused
   */
  public boolean isJobPaused(String printer, int index)
  {
    // Status 0 from a failed open or a missing job reads as not paused.
    return (getJobStatus(printer, index) & 1) != 0;
  }

  private int getJobStatus(String printer, int index)
  {
    int printerHandle = JWinSpool.openPrinter(printer);
    if (printerHandle == 0)
    {
      return 0;
    }
    int jobID = JWinSpool.getJobID(printerHandle, index);
    if (jobID == 0)
    {
      JWinSpool.closePrinter(printerHandle);
      return 0;
    }
    int status = JWinSpool.getJobStatus(printerHandle, jobID);
    JWinSpool.closePrinter(printerHandle);
    return status;
  }

  private boolean setJobStatus(String printer, int index, int status)
  {
    int printerHandle = JWinSpool.openPrinter(printer);
    if (printerHandle == 0)
    {
      return false;
    }
    int jobID = JWinSpool.getJobID(printerHandle, index);
    if (jobID == 0)
    {
      JWinSpool.closePrinter(printerHandle);
      return false;
    }
    boolean result = JWinSpool.setJob(printerHandle, jobID, status);
    JWinSpool.closePrinter(printerHandle);
    return result;
  }

  /**
   * Check whether the printer is available.
   */
  public boolean isPrinterAvailable(String printer)
  {
    // Since getPrinterStatus returns 0 when the printer cannot be opened, an unopenable printer
    // reads as available, not busy, not in error and not paused.
    return (getPrinterStatus(printer) & 0x1000) == 0;
  }

  /**
   * Check whether the printer is busy.
   */
  public boolean isPrinterBusy(String printer)
  {
    return (getPrinterStatus(printer) & 0x200) != 0;
  }

  /**
   * Check whether the printer is in an error state.
   */
  public boolean isPrinterError(String printer)
  {
    return (getPrinterStatus(printer) & 2) != 0;
  }

  public boolean isPrinterPaused(String printer)
  {
    return (getPrinterStatus(printer) & 1) != 0;
  }

  /**
   * Get the number of jobs on the printer's queue.
   */
  public int getNumJobs(String printer)
  {
    // An unopenable printer reports 0 jobs, so printerEmpty treats it as empty.
    int printerHandle = JWinSpool.openPrinter(printer);
    if (printerHandle == 0)
    {
      return 0;
    }
    int numJobs = JWinSpool.getNumJobs(printerHandle);
    JWinSpool.closePrinter(printerHandle);
    return numJobs;
  }

  /**
   * Returns 0 on a failed open, which looks the same as a printer with no status bits set.
   */
  private int getPrinterStatus(String printer)
  {
    int printerHandle = JWinSpool.openPrinter(printer);
    if (printerHandle == 0)
    {
      return 0;
    }
    int status = JWinSpool.getPrinterStatus(printerHandle);
    JWinSpool.closePrinter(printerHandle);
    return status;
  }

  private PrintService getPrinterService(String name)
  {
    PrintService[] services = PrinterJob.lookupPrintServices();
    for (int i = 0; i < services.length; i++)
    {
      if (services[i].getName().equals(name))
      {
        return services[i];
      }
    }

    return null;
  }

  // DeviceDefinition interface
  public String getName()
  {
    return "Printer";
  }

  public String getID()
  {
    return new StringBuffer().append(getName()).append(ip).toString();
  }

  public String getIcon()
  {
    return "X10";
  }

  public void setAgent(GenericDeviceAgent agent)
  {
    this.agent = agent;
  }

  public synchronized void reactToButton(String buttonName, boolean down)
  {
    if (buttonName.equals("PrevPrinter"))
    {
      if (printerIndex > 0)
      {
        printerIndex--;
      }
    }
    else if (buttonName.equals("NextPrinter"))
    {
      // Stops at the last printer and does not wrap around. The same applies at index 0 above.
      if (printerIndex < getNumPrinters() - 1)
      {
        printerIndex++;
      }
    }
    else if (buttonName.equals("PrevJob"))
    {
      if (jobIndex > 0)
      {
        jobIndex--;
      }
    }
    else if (buttonName.equals("NextJob"))
    {
      if (jobIndex < getNumJobs(getPrinterName(printerIndex)))
      {
        jobIndex++;
      }
    }
    else if (buttonName.equals("Pause"))
    {
      // Toggles based on the current state, read in a separate spooler call. The state can change
      // between that read and the write.
      if (isJobPaused(getPrinterName(printerIndex), jobIndex))
      {
        unpauseJob(getPrinterName(printerIndex), jobIndex);
      }
      else
      {
        pauseJob(getPrinterName(printerIndex), jobIndex);
      }
    }
    else if (buttonName.equals("Stop"))
    {
      deleteJob(getPrinterName(printerIndex), jobIndex);
    }
    else if (buttonName.equals("Test"))
    {
      addJob(getPrinterName(printerIndex), new TestPage(),
        "PrinterAgent Test Page");
    }

    // Pushes the new states at once instead of waiting up to 5 s for the timer.
    task.run();
  }

  public void reactToSlider(String sliderName, int value)
  {
  }

  public String[] getFunctions()
  {
    return functions;
  }

  public String getHelpText(String componentName)
  {
    return (String) helpTable.get(componentName);
  }

  public ComponentAdvertisement getAdvertisement(String id)
  {
    return (ComponentAdvertisement) adTable.get(id);
  }

  public ComponentState getState(String id)
  {
    // Unknown ids, including "Test", fall through to enabled and not pressed.
    if (id.equals("Printer"))
    {
      return new LabelState(true, getPrinterName(printerIndex));
    }
    else if (id.equals("Job"))
    {
      if (printerEmpty(printerIndex))
      {
        // The label is disabled while the queue is empty.
        return new LabelState(false, "(Printer queue is empty)");
      }
      return new LabelState(true, getJobName(getPrinterName(printerIndex), jobIndex));
    }
    else if (id.equals("PrevPrinter"))
    {
      return new ButtonState(printerIndex > 0, false);
    }
    else if (id.equals("NextPrinter"))
    {
      return new ButtonState(printerIndex < getNumPrinters() - 1, false);
    }
    else if (id.equals("PrevJob"))
    {
      return new ButtonState(!printerEmpty(printerIndex) && jobIndex > 0, false);
    }
    else if (id.equals("NextJob"))
    {
      return new ButtonState(!printerEmpty(printerIndex) && jobIndex < getNumJobs(getPrinterName(printerIndex)) - 1, false);
    }
    else if (id.equals("Pause"))
    {
      // The second argument carries the paused state of the selected job. Every other button
      // passes false.
      return new ButtonState(!printerEmpty(printerIndex),
        isJobPaused(getPrinterName(printerIndex), jobIndex));
    }
    else if (id.equals("Stop"))
    {
      return new ButtonState(!printerEmpty(printerIndex), false);
    }
    else
    {
      return new ButtonState(true, false);
    }
  }

  private boolean printerEmpty(int index)
  {
    // Every call opens the printer again, so one refresh makes many spooler round trips.
    return getNumJobs(getPrinterName(index)) == 0;
  }

  public void shutDown()
  {
    timer.cancel();
  }
  
  /**
   * Returns PAGE_EXISTS for any pageIndex. It relies on the one-page Book in addJob so that only
   * page 0 is printed.
   */
  class TestPage implements Printable
  {
    public int print(Graphics g, PageFormat pf, int pageIndex) throws PrinterException
    {
      g.setFont(new Font("Arial", Font.PLAIN, 12));
      // The text sits 10% into the imageable area, and the cast truncates. For example, X 72 and
      // width 468 give 72 + 46.8 = 118.8, which becomes 118.
      g.drawString("Hello, World!",
                   (int)(pf.getImageableX() + pf.getImageableWidth() * 0.1),
                   (int)(pf.getImageableY() + pf.getImageableHeight() * 0.1));
      return PAGE_EXISTS;
    }
  };
}

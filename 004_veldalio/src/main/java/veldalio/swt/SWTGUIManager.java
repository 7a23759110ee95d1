/*
 * Builds one page of remote-control widgets per device inside a RemoteDisplay and turns widget
 * clicks into ActionTuples sent to the device's agent. The public entry points addDevice,
 * deleteDevice and update first wait for the display to exist, then hand the real work to
 * display.runCommand, where pageTable, mapping device IDs to pages, is read and written. Each
 * device's layout is stored as a serialized Hashtable under VeldaLioConstants.path/layout; it is
 * read back when the device is added and written when the device is removed or the display closes.
 * A click flashes the widget and sends its tuple from a fresh thread.
 */
package veldalio.swt;

import java.awt.image.BufferedImage;
import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Timer;
import java.util.TimerTask;
import java.util.Vector;

import eLights.EField;
import eLights.ETuple;

import limone.AgentID;
import limone.AgentProxy;
import limone.LimoneServer;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.widgets.Slider;

import veldalio.ActionInfo;
import veldalio.ActionTuple;
import veldalio.AdvertisementInfo;
import veldalio.ButtonAdvertisement;
import veldalio.ButtonState;
import veldalio.ComponentAdvertisement;
import veldalio.ComponentState;
import veldalio.HelpInfo;
import veldalio.ImageAdvertisement;
import veldalio.ImageState;
import veldalio.LabelAdvertisement;
import veldalio.LabelState;
import veldalio.PersistentLayout;
import veldalio.SliderAdvertisement;
import veldalio.SliderState;
import veldalio.StateInfo;
import veldalio.VeldaLioAgent;
import veldalio.VeldaLioConstants;
import veldalio.VeldaLioGUIManager;
import veldalio.swt.ui.RemoteBlank;
import veldalio.swt.ui.RemoteButton;
import veldalio.swt.ui.RemoteComponent;
import veldalio.swt.ui.RemoteDisplay;
import veldalio.swt.ui.RemoteIconManager;
import veldalio.swt.ui.RemoteImage;
import veldalio.swt.ui.RemoteLabel;
import veldalio.swt.ui.RemotePage;
import veldalio.swt.ui.RemoteSlider;

/**
 * An implementation of VeldaLioGUIManager which handles the Remote GUI.
 */
public class SWTGUIManager implements VeldaLioGUIManager
{
  /**
   * Volatile because one thread sets it (the startDisplay thread or the constructor's caller)
   * while waitForDisplay polls it from others.
   */
  volatile RemoteDisplay display;

  /**
   * Device ID to RemotePage; runAddDevice adds entries and runDeleteDevice removes them.
   */
  private Hashtable pageTable;
  /**
   * Supplies this agent's own AgentID for outgoing tuples and the AQL used to find device proxies.
   */
  VeldaLioAgent agent;

  /**
   * The display is created on another thread, so it may still be null when this returns; each
   * entry point calls waitForDisplay first.
   */
  public SWTGUIManager(VeldaLioAgent a)
  {
    agent = a;
    pageTable = new Hashtable();

    startDisplay();
  }

  /**
   * Adopts a display built by the caller, so display is already set before any entry point runs.
   */
  public SWTGUIManager(VeldaLioAgent a, RemoteDisplay dis)
  {
    agent = a;
    pageTable = new Hashtable();
    display = dis;
    // replaces the launcher's closing runnable, so the layouts are saved before the server stops
    display.onClose(new Runnable()
    {
      public void run()
      {
        savePages();
        LimoneServer.getServer().shutdown();
      }
    });
  }

  /**
   * The new thread creates the display, installs the close handler, preloads four variants of each
   * of the seven standard icons and then calls open.
   */
  private void startDisplay()
  {
    new Thread() {
      public void run()
      {
        display = new RemoteDisplay();
        display.onClose(new Runnable()
        {
          public void run()
          {
            // Layouts are saved first, while pageTable still holds every page, and only then are
            // the agent killed and the server stopped.
            savePages();
            LimoneServer.getServer().killAgent(agent.getAgentID());
            LimoneServer.getServer().shutdown();
          }
        });
        String images[] =
        { "FASTFORWARD", "REWIND", "PLAY", "STOP", "PAUSE", "PREVIOUS", "NEXT" };

        for (int i = 0; i < images.length; i++)
        {
          String filename = RemoteIconManager.iconFilename(images[i]);
          display.loadImage(filename + ".png");
          display.loadImage(filename + "-lit.png");
          display.loadImage(filename + "-disabled.png");
          display.loadImage(filename + "-icon.png");
        }
        display.open();
      }
    }.start();
  }

  /**
   * A display not yet created counts as running; after that, the result follows whether the
   * display is open.
   */
  private boolean isRunning()
  {
    if (display == null)
      return true; // not started yet
    return display.isOpen();
  }

  /**
   * Spin-waits in 100 ms steps until display is set; an interrupt is printed and the wait goes on.
   */
  private void waitForDisplay()
  {
    // this synchronization would be better if it used locks
    while (display == null)
    {
      try
      {
        Thread.sleep(100);
      }
      catch (InterruptedException e)
      {
        e.printStackTrace();
      }
    }
  }

  /**
   * Writes each stored page's layout to its own file; an error for one device is printed by
   * savePage and the others are still saved.
   */
  final void savePages()
  {
    for (Enumeration en = pageTable.keys(); en.hasMoreElements();)
    {
      String deviceID = (String) en.nextElement();
      RemotePage p = (RemotePage) pageTable.get(deviceID);
      if (p == null)
        continue;
      savePage(deviceID, p);
    }
  }

  /**
   * Canonicalizes both the layout folder and <deviceID>.dat inside it, then rejects any ID whose
   * file lands outside that folder. For example, "tv" resolves to layout/tv.dat and passes, while
   * "../tv" resolves one level up and throws IOException.
   */
  private File layoutFile(String deviceID) throws IOException
  {
    File base = new File(VeldaLioConstants.path + "layout/").getCanonicalFile();
    File file = new File(base, deviceID + ".dat").getCanonicalFile();
    if (!file.getPath().startsWith(base.getPath() + File.separator))
      throw new IOException("Invalid device ID: " + deviceID);
    return file;
  }

  /**
   * Writes the panel's layout info with Java serialization; runAddDevice later reads it back as a
   * Hashtable. Closing oos also closes the buffered stream it wraps. Any IOException, including a
   * rejected device ID, is printed and not rethrown.
   */
  private void savePage(String deviceID, RemotePage p)
  {
    try (FileOutputStream out = new FileOutputStream(layoutFile(deviceID)))
    {
      ObjectOutputStream oos = new ObjectOutputStream(new BufferedOutputStream(
          out));
      oos.writeObject(p.getPanel().getLayoutInfo());
      oos.flush();
      oos.close();
    }
    catch (IOException e)
    {
      e.printStackTrace();
    }
  }

  /**
   * Blocks the caller until the display exists, then passes runAddDevice to display.runCommand,
   * where the widgets are created.
   */
  public void addDevice(final AgentID id, final AdvertisementInfo ai,
      final HelpInfo help)
  {
    waitForDisplay();
    display.runCommand(new java.lang.Runnable() {
      public void run()
      {
        runAddDevice(id, ai, help);
      }
    });
  }

  /**
   * Places each advertised component on a five-column grid. Positions and sizes come from the
   * advertisement unless a saved PersistentLayout with the same function name overrides them. One
   * pass sizes the grid, a second fills it, and a third walks it, creating one widget per filled
   * cell and one blank per empty cell.
   */
  private void runAddDevice(final AgentID id, final AdvertisementInfo ai,
      final HelpInfo help)
  {
    Enumeration en = ai.getAllFunctionInfo().elements();
    Vector componentVector = new Vector();

    String humanizedName = ai.getDeviceName();
    String deviceID = ai.getDeviceID();
    // the page grid is five columns wide
    int columns = 5;
    int rows = -1;
    // If there are saved layout data for the device, this Hashtable is used to hold them temporarily. 
    Hashtable layoutData = null;

    // if there are saved information, get them instead
    File file = null;
    try
    {
      file = layoutFile(deviceID);
    }
    catch (IOException e)
    {
      e.printStackTrace();
    }
    // If no file exists, if layoutFile failed, or if the file cannot be read or deserialized,
    // layoutData stays null and the advertised layout is used.
    if (file != null && file.exists())
    {
      try (FileInputStream in = new FileInputStream(file))
      {
        ObjectInputStream ois = new ObjectInputStream(
            new BufferedInputStream(in));
        layoutData = (Hashtable) ois.readObject();
        ois.close();
      }
      catch (IOException e)
      {
        e.printStackTrace();
        layoutData = null;
      }
      catch (ClassNotFoundException e)
      {
        e.printStackTrace();
        layoutData = null;
      }
    }

    // read from the remote control advertisement
    for (; en.hasMoreElements();)
    {
      ComponentAdvertisement info = (ComponentAdvertisement) en.nextElement();

      componentVector.addElement(info);

      int localRows = info.getY();
      int localHeight = info.getHeight();
      if (layoutData != null)
      {
        PersistentLayout pl = (PersistentLayout) layoutData.get(info
            .getFunctionName());
        if (pl != null)
        {
          localRows = pl.y;
          localHeight = pl.height;
        }
      }
      if (localRows + localHeight - 1 > rows)
        rows = localRows + localHeight - 1;
    }
    // rows first holds the largest bottom row index, y + height - 1, over all components, and this
    // increment turns it into a count. For example, a single component at y=2 with height 2 has
    // bottom row 3, so rows becomes 4 and the grid gets rows+1 = 5 rows. With no components, rows
    // goes from -1 to 0 and the grid is one row of five blanks.
    rows++;

    /*
     * Create matrix
     */
    ComponentAdvertisement cai[][];
    // Indexed as [column][row], with one row more than the count computed above.
    cai = new ComponentAdvertisement[columns][rows + 1];
    for (int j = 0; j < rows + 1; j++)
    {
      for (int i = 0; i < columns; i++)
        cai[i][j] = null;
    }

    for (en = componentVector.elements(); en.hasMoreElements();)
    {
      ComponentAdvertisement info = (ComponentAdvertisement) en.nextElement();

      int localX = info.getX();
      int localY = info.getY();
      if (layoutData != null)
      {
        PersistentLayout pl = (PersistentLayout) layoutData.get(info
            .getFunctionName());
        if (pl != null)
        {
          localX = pl.x;
          localY = pl.y;
        }
      }
      // An x outside 0 to 4 throws ArrayIndexOutOfBoundsException; if two components share a cell,
      // only the later one is kept.
      cai[localX][localY] = info;
    }

    // create page
    final RemotePage page = display.makePage();

    // set the icon image for the device
    String imageFile = RemoteIconManager.deviceFilename(ai.getDeviceIcon());
    if (imageFile != null)
    {
      page.setImage(display.loadImage(imageFile));
    }

    page.setText(humanizedName);
    // Cells are visited row by row and left to right within a row, so widgets and blanks are
    // created on the page in that order.
    for (int j = 0; j < rows + 1; j++)
    {
      for (int i = 0; i < columns; i++)
      {
        /*
         * here goes some values if layoutData is not null and there is 
         * an entry with the same function name
         */
        final ComponentAdvertisement info = cai[i][j];
        // Size 1x1 and visible are the defaults; the advertisement replaces the size, and a saved
        // layout then replaces both the size and the visibility.
        int xLength = 1;
        int yLength = 1;
        boolean viewable = true;
        if (info != null)
        {
          xLength = info.getWidth();
          yLength = info.getHeight();
          if (layoutData != null)
          {
            PersistentLayout pl = (PersistentLayout) layoutData.get(info
                .getFunctionName());
            if (pl != null)
            {
              xLength = pl.width;
              yLength = pl.height;
              viewable = pl.viewable;
            }
          }
        }
        else
        {
          // An empty cell gets a RemoteBlank placeholder, which runUpdate skips.
          page.makeBlank();
          continue;
        }

        if (info instanceof ButtonAdvertisement)
        {
          final ButtonAdvertisement bai = (ButtonAdvertisement) info;
          final RemoteButton button = page.makeButton(info.getFunctionName(),
              xLength, yLength);

          button.setText(info.getFunctionName());
          button.setViewable(viewable);

          // help must not be null here; a function with no help text gets none set.
          String h = help.getFunctionHelp(info.getFunctionName());
          if (h != null)
          {
            button.setHelpText(h);
          }

          // The four variants loaded here share one base name, the same naming startDisplay uses
          // when it preloads the standard icons.
          String icon = RemoteIconManager.iconFilename(bai.getIcon());
          if (icon != null)
          {
            button.setImage(display.loadImage(icon + ".png"));
            button.setIconImage(display.loadImage(icon + "-icon.png"));
            button.setDisabledImage(display.loadImage(icon + "-disabled.png"));
            button.setLitImage(display.loadImage(icon + "-lit.png"));
          }

          button.addSelectionListener(new SelectionAdapter() {
            public void widgetSelected(SelectionEvent e)
            {
              // The device's AgentID captured from addDevice routes this click to that device's
              // agent.
              buttonClicked(button, info.getFunctionName(), id);
            }
          });
        }
        else if (info instanceof SliderAdvertisement)
        {
          final SliderAdvertisement sai = (SliderAdvertisement) info;
          final RemoteSlider slider = page.makeSlider(info.getFunctionName(),
              xLength, yLength);

          String h = help.getFunctionHelp(info.getFunctionName());
          if (h != null)
          {
            slider.setHelpText(h);
          }

          // For example, with min 0, max 100 and a thumb of 10, the maximum becomes 110, so the
          // highest selection is 110 - 10 = 100.
          slider.getSlider().setMinimum(sai.getMin());
          // the Slider takes its thumb off the top, so the thumb is added to the maximum
          slider.getSlider().setMaximum(sai.getMax() + slider.getSlider().getThumb());
          slider.setViewable(viewable);

          slider.addSelectionListener(new SelectionAdapter() {
            public void widgetSelected(SelectionEvent e)
            {
              sliderClicked(slider, info.getFunctionName(), id);
            }
          });
        }
        else if (info instanceof LabelAdvertisement)
        {
          // Labels and images get no listener; their content arrives only through update.
          page.makeLabel(info.getFunctionName(), xLength, yLength).setViewable(
              viewable);
        }
        else if (info instanceof ImageAdvertisement)
        {
          page.makeImage(info.getFunctionName(), xLength, yLength).setViewable(
              viewable);
        }

      }
    }

    // The layout is recomputed before the page is registered, which makes it visible to runUpdate,
    // runDeleteDevice and savePages.
    display.resizeComponents();
    pageTable.put(ai.getDeviceID(), page);
  }

  /**
   * Same pattern as addDevice: wait for the display, then hand runDeleteDevice to runCommand.
   */
  public void deleteDevice(final String deviceID)
  {
    waitForDisplay();
    display.runCommand(new java.lang.Runnable() {
      public void run()
      {
        runDeleteDevice(deviceID);
      }
    });
  }

  /**
   * The layout is saved before the page is removed, so a later addDevice for the same ID restores
   * it; an unknown ID only causes a resize.
   */
  private void runDeleteDevice(String deviceID)
  {
    RemotePage page = (RemotePage) pageTable.get(deviceID);
    if (page != null)
    {
      savePage(deviceID, page);
      display.removePage(page);
      pageTable.remove(deviceID);
    }
    display.resizeComponents();
  }

  /**
   * Called by the internal <code>Listener</code> when a slider is clicked.
   * Notify the device agent with an <code>ActionTuple</code>.
   * 
   * @param slider
   *    The <code>RemoteSlider</code> that is clicked.
   * @param funcName
   *    The function name of the slider.
   * @param id
   *    The AgentID of the device agent.
   */
  final void sliderClicked(final RemoteSlider slider, String funcName,
      final AgentID id)
  {
    // Toggles the highlight on the display thread, then a daemon Timer toggles it back 150 ms
    // later, again through runCommand, and cancels itself.
    display.runCommand(new java.lang.Runnable() {
      public void run()
      {
        // do flash
        slider.setHighlighted(!slider.isHighlighted());
        final Timer timer = new Timer(true);
        timer.schedule(new TimerTask() {
          public void run()
          {
            display.runCommand(new java.lang.Runnable() {
              public void run()
              {
                slider.setHighlighted(!slider.isHighlighted());
              }
            });
            timer.cancel();
          }
        }, 150);
      }
    });

    // Captured before the background thread starts, so the value sent is the one present at click
    // time.
    final int selection = slider.getSlider().getSelection();

    // The tuple carries this agent's ID in field aID. If the AQL has no proxy for the device, the
    // action is silently dropped; any send error is printed.
    new Thread() {
      public void run()
      {
        ActionInfo ai = new ActionInfo(slider.getFunctionName(), selection);
        ETuple tuple = new ActionTuple(ai);
        tuple.addField(new EField("aID", agent.getAgentID()));
        AgentProxy proxy = agent.getAQL().getAgentProxy(id);
        if (proxy == null)
          return;
        try
        {
          proxy.out(tuple);
        }
        catch (Exception e)
        {
          e.printStackTrace();
        }
      }
    }.start();

  }

  /**
   * Called by the internal <code>Listener</code> when a button is clicked.
   * Notify the device agent with an <code>ActionTuple</code>.
   * 
   * @param button
   *    The <code>RemoteButton</code> that is clicked.
   * @param funcName
   *    The function name of the button.
   * @param id
   *    The AgentID of the device agent.
   */
  final void buttonClicked(final RemoteButton button, String funcName,
      final AgentID id)
  {
    display.runCommand(new java.lang.Runnable() {
      public void run()
      {
        // do flash
        button.setHighlighted(!button.isHighlighted());
        final Timer timer = new Timer(true);
        timer.schedule(new TimerTask() {
          public void run()
          {
            display.runCommand(new java.lang.Runnable() {
              public void run()
              {
                button.setHighlighted(!button.isHighlighted());
              }
            });
            timer.cancel();
          }
        }, 150);
      }
    });

    // The sent value is the inverse of the button's lit state, read on this new thread; a lit
    // button sends false and an unlit one sends true.
    new Thread() {
      public void run()
      {
        ActionInfo ai = new ActionInfo(button.getFunctionName(), !button
            .isLit());
        ETuple tuple = new ActionTuple(ai);
        tuple.addField(new EField("aID", agent.getAgentID()));
        AgentProxy proxy = agent.getAQL().getAgentProxy(id);
        if (proxy == null)
          return;
        try
        {
          proxy.out(tuple);
        }
        catch (Exception e)
        {
          e.printStackTrace();
        }
      }
    }.start();

  }

  /**
   * Same pattern as addDevice: wait for the display, then apply the state through runCommand.
   */
  public void update(final StateInfo si)
  {
    waitForDisplay();
    display.runCommand(new java.lang.Runnable() {
      public void run()
      {
        runUpdate(si);
      }
    });
  }

  /**
   * Matches each page component to a state by function name. Unknown devices, blanks and
   * components with no state entry are left alone, and each property except an image is set only
   * when it differs.
   */
  private void runUpdate(final StateInfo si)
  {
    RemotePage page = (RemotePage) pageTable.get(si.getDeviceID());
    if (page == null)
    {
      return;
    }

    Hashtable h = si.getFunctionToState();

    for (Enumeration en = page.getPanel().getComponents()
        .elements(); en.hasMoreElements();)
    {
      RemoteComponent rc = (RemoteComponent) en.nextElement();
      if (rc instanceof RemoteBlank)
        continue;
      ComponentState co = (ComponentState) h.get(rc.getFunctionName());
      if (co == null)
      {
        continue;
      }
      /*
       * RemoteButton
       */
      if (rc instanceof RemoteButton)
      {
        final RemoteButton button = (RemoteButton) rc;
        final ButtonState bs = (ButtonState) co;

        boolean boEnabled = bs.isEnabled();
        if (button.isClickable() != boEnabled)
        {
          button.setClickable(boEnabled);
        }

        boolean boLit = bs.isLit();
        if (button.isLit() != boLit)
        {
          button.setLit(boLit);
        }
      }
      else if (rc instanceof RemoteSlider)
      {
        final RemoteSlider slider = (RemoteSlider) rc;
        final Slider s = slider.getSlider();
        final SliderState ss = (SliderState) co;

        // A slider holding keyboard focus is skipped entirely, including its enabled state and
        // label, so remote updates never move it under the user.
        if (s.isFocusControl())
        {
          continue;
        }

        boolean boEnabled = ss.isEnabled();
        if (slider.isClickable() != boEnabled)
        {
          slider.setClickable(boEnabled);
        }

        final int value = ss.getValue();

        // An editing slider also keeps its current position, though its enabled state and label
        // are still updated.
        if (!slider.isEditing() && s.getSelection() != value)
        {
          s.setSelection(value);
        }

        String label = ss.getLabel();
        if (!label.equals(slider.getText()))
        {
          slider.setText(label);
        }
      }
      else if (rc instanceof RemoteLabel)
      {
        final RemoteLabel label = (RemoteLabel) rc;
        final LabelState ls = (LabelState) co;

        boolean boEnabled = ls.isEnabled();
        if (label.isClickable() != boEnabled)
        {
          label.setClickable(boEnabled);
        }

        String l = ls.getText();
        if (!l.equals(label.getText()))
        {
          label.setText(l);
        }
      }
      else if (rc instanceof RemoteImage)
      {
        final RemoteImage remoteImage = (RemoteImage) rc;
        // The image is converted and set on every update, with no check for change.
        final BufferedImage image = ((ImageState) co).getImage();

        remoteImage.setImage(RemoteIconManager.imageAWTtoSWT(remoteImage.getDisplay(), image));
      }
    }
  }

}

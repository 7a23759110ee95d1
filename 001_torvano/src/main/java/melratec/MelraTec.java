/*
 * Declares Windows message codes and native entry points for finding a window by class name,
 * reading its title, and sending or posting messages to its handle.
 */
package melratec;

public class MelraTec
{
    public static final int WM_KEYDOWN = 0x100;
    public static final int WM_KEYUP   = 0x101;
    public static final int WM_CHAR    = 0x102;
    public static final int WM_COMMAND = 0x111;
    public static final int WM_USER    = 0x400;

    public native static int findWindow(String windowClassName);
    public native static long sendMessage(int hWnd, int msg, int wParam, int lParam);
    public native static boolean postMessage(int hWnd, int msg, int wParam, int lParam);
    public native static String getWindowText(int hWnd);
}

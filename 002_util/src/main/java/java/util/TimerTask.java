package java.util;

/**
 * Subclass this to create and run arbitrary tasks from a Timer.
 */
public abstract class TimerTask implements Runnable
{
}

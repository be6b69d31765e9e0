/*
 * Sends exceptions to the program's error dialog, either passed in directly through handle or,
 * once installed on a thread, through uncaughtException, which simply calls handle.
 */
package garrara.auctionsieve;

/**
 * Shows an uncaught exception in the error dialog. A ThreadDeath means a deliberate stop, not an
 * error, and is ignored.
 */
public class GenericExceptionHandler implements Thread.UncaughtExceptionHandler
{
    public GenericExceptionHandler()
    {
    }

    public void handle(Throwable t)
    {
        if(!(t instanceof ThreadDeath))
        {
            AuctionSieve.showGenericExceptionMessage(t);
        }
    }

    public void uncaughtException(Thread thread, Throwable t)
    {
        handle(t);
    }
}

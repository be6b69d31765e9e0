/*
 * Starts the program and runs its startup sequence, and also provides the shared error dialog and
 * the shutdown steps. main installs exception handlers, creates the single instance (which builds
 * the options), and starts run on a thread in a dedicated thread group. run works in a fixed
 * order: proxy setup before any update check, look and feel before any window, a splash screen,
 * optional update and message checks, a one-time copy of data files into the user folder, a forced
 * first sieve when none exist, and then the main UI, which reopens the sieves recorded in the
 * options. Static fields share startup state, such as first run and UI built, with other classes.
 * shutdown moves ended watch list items into price history and interrupts the threads in the
 * group.
 */
package garrara.auctionsieve;

import garrara.app.Version;
import garrara.auctionsieve.itemdb.ClipboardWatcher;
import garrara.auctionsieve.itemdb.PriceHistory;
import garrara.auctionsieve.itemdb.WatchList;
import garrara.auctionsieve.net.ProxyManager;
import garrara.auctionsieve.sieve.Sieve;
import garrara.auctionsieve.sieve.SieveFileNames;
import garrara.auctionsieve.sieve.SieveList;
import garrara.auctionsieve.sieve.dialog.FirstTimeNewSieveDialog;
import garrara.auctionsieve.ui.ASUIUtils;
import garrara.auctionsieve.ui.AuctionSieveUI;
import garrara.auctionsieve.ui.FeedbackDialog;
import garrara.auctionsieve.ui.MessageOfTheDay;
import garrara.auctionsieve.ui.SplashScreen;
import garrara.auctionsieve.ui.TipOfTheDayDialog;
import garrara.auctionsieve.ui.UpdateHandler;
import garrara.ui.ProgressWindow;
import garrara.util.FileUtils;
import garrara.util.LinedStringBuffer;
import garrara.util.NetUtils;
import garrara.util.StringUtils;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.FlowLayout;
import java.awt.GridLayout;
import java.awt.Toolkit;
import java.awt.datatransfer.Clipboard;
import java.awt.datatransfer.ClipboardOwner;
import java.awt.datatransfer.StringSelection;
import java.awt.datatransfer.Transferable;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.io.File;
import java.io.IOException;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.util.ArrayList;
import java.util.Set;

import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.LookAndFeel;
import javax.swing.UIManager;

/**
 * Main method for AuctionSieve<br>
 *
 * Entry point for program execution.
 *
 */
public class AuctionSieve implements Runnable
{
    /**
     * Included as the first line of the error report built by showGenericExceptionMessage.
     */
    public static final Version VERSION = new Version(3,0,6,0);

    /**
     * Copied from the options in run and forced to true when no sieve exists; shutdown reads it to
     * decide whether to show the feedback dialog.
     */
    public static boolean firstRun=false;
    /**
     * Set only after the first-sieve dialog has returned a sieve, so together with firstRun it
     * marks the stretch before that point.
     */
    public static boolean createdFirstSieve = false;

    /**
     * Set by the constructor; main creates only one instance, so this refers to the running
     * program object.
     */
    public static AuctionSieve instance;

    /**
     * Holds the startup thread and the file transfer thread; its uncaughtException override sends
     * their errors to the error dialog, and shutdown interrupts every thread in it.
     */
    public static ThreadGroup myThreadGroup;

    public AuctionSieveOptions auctionSieveOptions;

    /**
     * Stays null until run builds it; it is also the parent of error dialogs, so errors raised
     * before then get a dialog with no parent window.
     */
    public static AuctionSieveUI ui;

    // set once the main UI has been constructed and shown
    public static boolean uiConstructed = false;

    private SplashScreen splashScreen;

    public static final String imagesDirDefault = "images/";

    public static final ImageIcon iconImage = new ImageIcon(ClassLoader.getSystemResource(imagesDirDefault+"auction_sieve-hammer-32.png"));

    public static void main(String[] args)
    {
        // The property names a handler class for exceptions thrown on the AWT event thread, while
        // the default handler covers threads that have no handler of their own.
        System.setProperty("sun.awt.exception.handler", "garrara.auctionsieve.GenericExceptionHandler");
        Thread.setDefaultUncaughtExceptionHandler(new GenericExceptionHandler());
        System.setProperty("apple.laf.useScreenMenuBar", "true"); // must be set before a GUI component is created

        try
        {
            AuctionSieve auctionSieve = new AuctionSieve();

            // ThreadDeath is what Thread.stop raises, so it is not reported as an error.
            myThreadGroup = new ThreadGroup("mine") {
                    public void uncaughtException(Thread t, Throwable e)
                    {
                        if(!(e instanceof java.lang.ThreadDeath))
                        {
                            showGenericExceptionMessage(e);
                        }
                    }
                };

            // Startup runs on this thread rather than on main, so anything it fails to catch
            // reaches the group handler above.
            new Thread(myThreadGroup,auctionSieve).start();
        }
        catch (Throwable t)
        {
            // Catches failures while building the instance or the thread group, such as an error
            // thrown while the options are built.
            showGenericExceptionMessage(t);
        }
    }

    public AuctionSieve()
    {
        instance = this;

        // run reads the startup decisions from this object, so it must exist before the thread
        // starts.
        auctionSieveOptions = new AuctionSieveOptions();
    }

    // this is called in another thread (notice AuctionSieve implements Runnable)
    public void run()
    {
        // initialise network proxy settings (important so that this occurs before update checks!)
        ProxyManager.initialise();

        // Done before the splash screen is created, so the splash screen and every later window
        // use the chosen look and feel.
        setLookAndFeel();

        splashScreen = new SplashScreen();
        splashScreen.setVisible(true);

        // May later be forced to true by ifNeededCreateFirstEverSieve when no sieve exists.
        firstRun = auctionSieveOptions.firstRun;

        if(auctionSieveOptions.autoUpdateCheckOnStartup)
        {
            // The check happens before files are transferred or sieves are loaded, and it is told
            // whether this is a first run.
            UpdateHandler uh = new UpdateHandler(splashScreen,auctionSieveOptions.autoUpdateCheckForBeta);

            uh.checkForUpdates(firstRun);
        }

        if(auctionSieveOptions.needsToBeCopiedToUserDir)
        {
            // The result is ignored: on failure the error dialog has already been shown, and
            // startup goes on with the options as they stand.
            transferFilesToUserDir(splashScreen);
        }

        // check the message of the day on startup
        MessageOfTheDay motd = new MessageOfTheDay(splashScreen);
        motd.checkForUpdates(false);

        // Must come before the UI is built, because the dialog it may show ends the program when
        // the user creates no sieve.
        Sieve firstEverSieveCreated = ifNeededCreateFirstEverSieve();

        ui = new AuctionSieveUI();
        ui.createIt();

        // A freshly created first sieve takes precedence; otherwise sieves are reopened by file
        // name prefix when the options use prefixes, or else by the older name records, either the
        // single last sieve or a list of them.
        if(firstEverSieveCreated != null)
        {
            ui.sieveCreated(firstEverSieveCreated);
            ui.openSieve(firstEverSieveCreated);
        }
        else if(auctionSieveOptions.propertiesUsesSieveFileNamePrefixes())
        {
            // open multiple sieves
            ArrayList<String> openSieveFileNamesCopy = new ArrayList<String>(auctionSieveOptions.openSieveFileNames);
            // The list is copied first, so the loop works on a snapshot even if opening a sieve
            // changes the options.
            String openSieveFileNameSelectedCopy = auctionSieveOptions.openSieveFileNameSelected;
            Sieve selectedSieve = null;

            for(String openSieveFileName : openSieveFileNamesCopy)
            {
                Sieve s = SieveList.getInstance().getSieveFromFileName(openSieveFileName);
                // An entry with no matching sieve is skipped, so a stale record does not stop
                // startup.
                if(s!=null)
                {
                    ui.openSieve(s);

                    // The selection is matched by file name prefix; if several entries match, the
                    // last one wins, and if none match, the selection is left as openSieve set it.
                    if(s.sieveFileNames.getFileNamePrefix().equals(openSieveFileNameSelectedCopy))
                    {
                        selectedSieve = s;
                    }
                }
            }

            if(selectedSieve != null)
            {
                ui.setSelectedSieve(selectedSieve);
            }
        }
        else if(auctionSieveOptions.openSieveNames.size() == 0)
        {
            // open the single last sieve used
            String name = auctionSieveOptions.lastSieveUsedName;
            // An empty or missing last-sieve name means no sieve is opened at all.
            if (!StringUtils.isEmpty(name))
            {
                Sieve sieve = SieveList.getInstance().getSieve(name);
                if (sieve != null)
                {
                    ui.openSieve(sieve);
                }
            }
        }
        else
        {
            // open multiple sieves
            ArrayList<String> openSieveNamesCopy = new ArrayList<String>(auctionSieveOptions.openSieveNames);
            // Same snapshot approach as the prefix branch, with the selection matched by sieve
            // name instead.
            String openSieveSelectedCopy = auctionSieveOptions.openSieveSelected;
            Sieve selectedSieve = null;

            for(String openSieveName : openSieveNamesCopy)
            {
                Sieve s = SieveList.getInstance().getSieve(openSieveName);
                if(s!=null)
                {
                    ui.openSieve(s);

                    if(s.name.equals(openSieveSelectedCopy))
                    {
                        selectedSieve = s;
                    }
                }
            }

            if(selectedSieve != null)
            {
                ui.setSelectedSieve(selectedSieve);
            }
        }

        // The main window is shown and flagged before the splash screen is hidden, so there is
        // never a moment with no window on screen.
        ui.setVisible(true);
        uiConstructed = true;
        
        splashScreen.setVisible(false);

        // A tip is shown only while the saved tip number is still inside the tips array: with 10
        // tips, tipNumber 9 shows one and tipNumber 10 shows none.
        if(auctionSieveOptions.showTipsOnStartup && auctionSieveOptions.tipNumber < TipOfTheDayDialog.tips.length)
        {
            new TipOfTheDayDialog().show();
        }

        ClipboardWatcher.getInstance().checkState();

        // Sieves are run only after the window is visible and the startup dialogs have been shown.
        if(AuctionSieveOptions.getInstance().autoRunSievesOnStart)
        {
            ui.runAllOpenSieves();
        }
    }

    /**
     * Runs the copy on a thread in the program's group while this thread polls every 100 ms until
     * that thread ends, then hides the progress window. Returns false after showing the error
     * dialog if the copy threw an IOException. The progress range holds four files per sieve plus
     * three final steps; for example, 2 sieves give a maximum of 11.
     */
    private boolean transferFilesToUserDir(Component parentComponent)
    {
        final String[] sieveInfoFilenames = SieveList.getSieveInfoFilenames();

        final ProgressWindow progressWindow = new ProgressWindow(parentComponent,"Housekeeping","Performing some housekeeping - transferring sieves to your user folder",sieveInfoFilenames.length*4+3,false,true);
        progressWindow.show();

        // The one-element array lets the anonymous Runnable hand back its exception, because local
        // variables it captures must be final.
        final IOException[] possibleException = {null};

        // run the transfer in its own thread while the progress window is displayed
        Runnable r = new Runnable() {
                public void run()
                {
                    try
                    {
                        transferFilesToUserDirInternal(sieveInfoFilenames,progressWindow);
                    }
                    catch (IOException ioe)
                    {
                        possibleException[0] = ioe;
                    }
                }
            };

        Thread t = new Thread(myThreadGroup,r);
        t.start();

        // Interruptions are ignored, so the loop ends only when the copy thread finishes, much
        // like a join.
        while(true)
        {
            if(!t.isAlive())
            {
                break;
            }

            try
            {
                Thread.sleep(100);
            }
            catch (InterruptedException e)
            {
                // ignore
            }
        }

        progressWindow.hide();

        if(possibleException[0] != null)
        {
            showGenericExceptionMessage("transferring files to your user folder.",possibleException[0]);
            return false;
        }
        else
        {
            return true;
        }
    }

    /**
     * Copies the four files of each sieve, then the watch list and price history files; only after
     * that does it mark the transfer done, switch the options to the user folder, and save them.
     * An IOException from any copy skips every later copy, the option changes and the save.
     */
    private void transferFilesToUserDirInternal(String[] sieveInfoFilenames,ProgressWindow progressWindow) throws IOException
    {
        // transfer from app install dir to user home dir
        int i=0;
        for(String infoFilename : sieveInfoFilenames)
        {
            SieveFileNames s = new SieveFileNames(infoFilename,true); // use old version of sieve file naming scheme
            transferFile(s.getInfoFileName(),progressWindow,i++);
            transferFile(s.getCatchFileName(),progressWindow,i++);
            transferFile(s.getTrashFileName(),progressWindow,i++);
            transferFile(s.getSeenFileName(),progressWindow,i++);
        }

        // Relative names such as this one are resolved against the current working directory.
        transferFile("watchlist.txt",progressWindow,i+1);
        transferFile("pricehistory.txt",progressWindow,i+2);

        auctionSieveOptions.transferToUserDirSuccessful = true;
        // set to use new dir
        auctionSieveOptions.setUseUserDir(true);

        auctionSieveOptions.save();

        progressWindow.update(i+3,"Done!");
    }

    /**
     * Shows progress before copying; a file that does not exist is skipped without error, so only
     * a failed copy throws. It then pauses 20 ms per file, whether or not the file existed.
     */
    private void transferFile(String filename,ProgressWindow progressWindow,int progress) throws IOException
    {
        progressWindow.update(progress,"Transferring : "+filename);

        File f = new File(filename);
        if(f.exists())
        {
            FileUtils.copy(f,AuctionSieveEnvironment.getInstance().userHomeDirAuctionSieveDir);
        }

        try
        {
            Thread.sleep(20);
        }
        catch (InterruptedException e)
        {
            // continue
        }
    }

    /**
     * With no saved name, it records the current look and feel, and if that is Metal it switches
     * to the system one and records that instead. With a saved name that differs from the current
     * one, it installs the installed look and feel with exactly that name; an unknown name or a
     * failed install leaves the current one in place. The saved name is never rewritten in that
     * second case.
     */
    private void setLookAndFeel()
    {
        LookAndFeel lf = UIManager.getLookAndFeel();

        String lfprop = auctionSieveOptions.lookAndFeel;
        if(lfprop==null)
        {
            auctionSieveOptions.lookAndFeel = lf.getName();

            if("Metal".equalsIgnoreCase(auctionSieveOptions.lookAndFeel))
            {
                // java default look and feel for the user who's first run this is
                // so switch to the regular look and feel for the platform instead

                String sysLookAndFeelClassName = UIManager.getSystemLookAndFeelClassName();
                try
                {
                    UIManager.setLookAndFeel(sysLookAndFeelClassName);
                    // set to whatever the current one is - i.e. the metal one is not used!
                    auctionSieveOptions.lookAndFeel = UIManager.getLookAndFeel().getName();
                }
                catch (Exception e)
                {
                    // ignore - default will be used
                }
            }
        }
        else
        {
            // This comparison is exact and case-sensitive, unlike the case-insensitive Metal check
            // above.
            if(!lfprop.equals(lf.getName()))
            {
                // user previously had a different look and feel, change it to that one
                UIManager.LookAndFeelInfo[] lfs = UIManager.getInstalledLookAndFeels();
                for(int x=0;x<lfs.length;x++)
                {
                    UIManager.LookAndFeelInfo l = lfs[x];
                    if(l.getName().equals(lfprop))
                    {
                        try
                        {
                            UIManager.setLookAndFeel(l.getClassName());
                        }
                        catch (Exception e)
                        {
                            // ignore - default will be used
                        }
                        break;
                    }
                }
            }
        }
    }

    /**
     * Returns null when at least one sieve exists; otherwise it forces firstRun and returns the
     * sieve from the dialog, since createNewSieve exits instead of returning null.
     */
    private Sieve ifNeededCreateFirstEverSieve()
    {
        Sieve newSieve = null;

        if(noSievesExist())
        {
            firstRun = true;
            newSieve = createNewSieve();
            createdFirstSieve = true;
        }

        return newSieve;
    }

    private boolean noSievesExist()
    {
        return SieveList.getInstance().getSieves().size()==0;
    }

    private Sieve createNewSieve()
    {
        // Hidden first so that only the dialog is on screen.
        splashScreen.setVisible(false);

        FirstTimeNewSieveDialog dialog = new FirstTimeNewSieveDialog();
        Sieve sieve = dialog.showAndGetNewSieve();
        if(sieve==null)
        {
            // display a message and terminate the program
            JOptionPane.showMessageDialog(null,"You must create a new Sieve to continue. Thanks for trying AuctionSieve.");
            // The program ends here, so a null sieve is never returned to the caller.
            System.exit(0);
        }

        return sieve;
    }

    public static void showGenericExceptionMessage(Throwable t)
    {
        showGenericExceptionMessage(null,t);
    }

    public static void showGenericExceptionMessage(String doingWhat,Throwable t)
    {
        showGenericExceptionMessage(doingWhat,t,null);
    }

    /**
     * Builds one report text from the version, OS, Java and directory details, the optional extra
     * line and the stack trace. The same text fills the read-only text area, is URL-encoded into
     * the body of the mail link, and is what the copy button places on the clipboard. The dialog's
     * parent is ui, which is null until run builds it.
     */
    public static void showGenericExceptionMessage(String doingWhat,Throwable t,final String addtnlInfo)
    {
        final StringWriter sw = new StringWriter();
        final PrintWriter pw = new PrintWriter(sw);
        // Writes the stack trace into the string buffer, so it can be added to the report as text.
        t.printStackTrace(pw);

        AuctionSieveEnvironment ase = AuctionSieveEnvironment.getInstance();

        LinedStringBuffer lsb = new LinedStringBuffer();
        lsb.addLine("AuctionSieve version "+AuctionSieve.VERSION);
        lsb.addLine("Operating System = "+ase.osName);
        lsb.addLine("Java version = "+ase.javaVersion);
        lsb.addLine("Java vm version = "+System.getProperty("java.vm.version"));
        lsb.addLine("Java runtime version = "+System.getProperty("java.runtime.version"));
        lsb.addLine("Current dir = "+ase.currentDir);
        lsb.addLine("User home dir = "+ase.userHomeDir);
        lsb.addLine("Tmp dir = "+ase.tmpDir);
        lsb.addLine("Tmp dir being used = "+ase.auctionSieveTmpDir);
        if(addtnlInfo != null)
        {
            lsb.addLine(addtnlInfo);
        }
        lsb.addLine(sw.toString());

        // Eight rows, one for each label added below.
        JPanel panel = new JPanel(new GridLayout(8,1));
        if(doingWhat==null)
        {
            panel.add(new JLabel("An error has occurred:"));
        }
        else
        {
            panel.add(new JLabel("An error has occurred while "+doingWhat));
        }
        panel.add(new JLabel(" "));
        panel.add(new JLabel(t.toString()));
        panel.add(new JLabel(" "));
        panel.add(new JLabel("If you are unable to resolve this problem, please contact"));
        panel.add(ASUIUtils.createLinkJLabel("support@helpdesk.example","mailto:support@helpdesk.example?subject=AuctionSieve%20error&body="+NetUtils.urlEncode(lsb.toString())));
        panel.add(new JLabel("with the following information:"));
        panel.add(new JLabel("(You can also try selecting 'Check for beta updates' from the Tools menu.)"));

        final JTextArea ta = new JTextArea(lsb.toString(),23,100);
        ta.setEditable(false);
        ta.setToolTipText("Copy this text and paste it in an email to support@helpdesk.example");

        final JButton copyToClipboard = new JButton("Copy to clipboard");
        copyToClipboard.setMnemonic(KeyEvent.VK_C);
        copyToClipboard.addActionListener(
                new ActionListener()
                {
                    public void actionPerformed(ActionEvent e)
                    {
                        // grab the contents
                        String errorStr = ta.getText();

                        // The clipboard owner does nothing, because losing ownership of the copied
                        // text needs no action.
                        Toolkit.getDefaultToolkit().getSystemClipboard().setContents(new StringSelection(errorStr),
                                new ClipboardOwner()
                                {
                                    public void lostOwnership(Clipboard clipboard, Transferable contents)
                                    {

                                    }
                                }
                        );

                        JOptionPane.showMessageDialog(ui,"Text copied!");
                    }
                }
        );
        JPanel copyToClipboardPanel = new JPanel(new FlowLayout(FlowLayout.LEFT));
        copyToClipboardPanel.add(copyToClipboard);

        JPanel p = new JPanel(new BorderLayout());
        p.add(panel,BorderLayout.NORTH);
        p.add(new JScrollPane(ta),BorderLayout.CENTER);
        p.add(copyToClipboardPanel,BorderLayout.SOUTH);

        JOptionPane.showMessageDialog(ui,p,"Error!",JOptionPane.ERROR_MESSAGE);
    }

    public void shutdown()
    {
        // Listeners are removed before the items are moved, so the move below runs with no
        // listeners attached.
        PriceHistory.instance.removeListeners();
        WatchList.instance.removeListeners();

        // move any items in WatchList that have ended into PriceHistory
        Set endedItems = WatchList.instance.getEndedItems();
        PriceHistory.instance.addEbayItems(endedItems);
        WatchList.instance.removeEbayItems(endedItems);

        signalShutdownToThreads();

        // First-run users are shown the feedback dialog; everyone else waits 200 ms so the
        // interrupted threads have time to stop.
        if(firstRun)
        {
            new FeedbackDialog(false).show();
        }
        else
        {
            try
            {
                // wait a bit for the shutdown to be done
                Thread.sleep(200);
            }
            catch (InterruptedException e)
            {
                // ignore
            }
        }
    }

    // interrupt every thread in the program's thread group
    private void signalShutdownToThreads()
    {
        // enumerate silently drops threads that do not fit in the array, so 20 spare slots allow
        // for threads started between the count and the copy; unused slots stay null, which is why
        // the null check is needed.
        Thread[] list = new Thread[myThreadGroup.activeCount()+20];
        myThreadGroup.enumerate(list);
        for(Thread t : list)
        {
            if(t != null)
            {
                t.interrupt();
            }
        }
    }

    /**
     * True only during a first run, before the first-sieve dialog has returned a sieve.
     */
    public static boolean beforeFirstSieveCreation()
    {
        return firstRun && !createdFirstSieve;
    }
}

/*
 * Static helpers used by several windows. They cover link labels that open a browser or mail
 * program on a background thread, running a Runnable on the event thread and waiting for it,
 * thinner split-pane dividers under Metal, and the "n selected" label that switches buttons on and
 * off.
 */
package garrara.auctionsieve.ui;

import garrara.auctionsieve.AuctionSieve;
import garrara.auctionsieve.AuctionSieveEnvironment;

import java.awt.Color;
import java.awt.Cursor;
import java.awt.Desktop;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.io.IOException;
import java.lang.reflect.InvocationTargetException;
import java.net.URI;
import java.net.URISyntaxException;

import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JSplitPane;
import javax.swing.SwingUtilities;
import javax.swing.UIManager;

/**
 * Static helpers shared by the windows. None of them needs the main window, so error reporting can
 * use them before it exists.
 */
public final class ASUIUtils {

    private ASUIUtils() {
    }

    public static JLabel createLinkJLabel(String url) {
        // The url itself is used as the label text.
        return createLinkJLabel(url, url);
    }

    /**
     * A blue label with a hand cursor that opens the url in the browser when clicked. The url is
     * not shown as a tooltip because an error report mail link can be very long.
     */
    public static JLabel createLinkJLabel(String text, final String url) {
        final JLabel label = new JLabel(text);
        label.setForeground(Color.blue);
        label.setCursor(Cursor.getPredefinedCursor(Cursor.HAND_CURSOR));
        label.addMouseListener(new MouseAdapter() {
            @Override
            public void mouseClicked(MouseEvent e) {
                label.setForeground(new Color(0x40, 0, 0x80)); // "visited link" colour
                launchBrowserInBackground(url);
            }
        });
        return label;
    }

    /**
     * Opens the url in the browser on a thread of its own; a failure is shown as an error.
     */
    public static void launchBrowserInBackground(final String url) {
        // Runs in the program's thread group; only an IOException is caught and shown, and other
        // failures end the thread.
        new Thread(AuctionSieve.myThreadGroup, new Runnable() {
            public void run() {
                try {
                    launchBrowser(url);
                } catch (IOException ioe) {
                    AuctionSieve.showGenericExceptionMessage("trying to load your browser", ioe);
                }
            }
        }).start();
    }

    /**
     * Opens the url with the desktop's default program: xdg-open on Linux, java.awt.Desktop
     * elsewhere (mailto: links go to the mail program). It may block, so call it off the event
     * thread.
     */
    public static void launchBrowser(String url) throws IOException {
        // On Linux the xdg-open process is started but never waited for, so a failure inside it is
        // not reported.
        if (AuctionSieveEnvironment.getInstance().osName.startsWith("linux")) {
            new ProcessBuilder("xdg-open", url).inheritIO().start();
            return;
        }
        try {
            URI uri = new URI(url);
            if (url.startsWith("mailto:")) {
                // A mailto: url goes to the mail program and any other url to the browser.
                Desktop.getDesktop().mail(uri);
            } else {
                Desktop.getDesktop().browse(uri);
            }
        } catch (URISyntaxException e) {
            // Both failures are wrapped in an IOException so callers deal with a single exception
            // type.
            throw new IOException("Can't open " + url, e);
        } catch (UnsupportedOperationException e) {
            throw new IOException("Can't open " + url, e);
        }
    }

    /**
     * Runs r on the event thread and returns when it has finished.
     */
    public static void doUIStuff(Runnable r) {
        // Run directly on the event thread, because invokeAndWait cannot be called from it.
        if (SwingUtilities.isEventDispatchThread()) {
            r.run();
            return;
        }
        try {
            SwingUtilities.invokeAndWait(r);
        } catch (InterruptedException e) {
            // The interrupt flag is restored; r may or may not have run.
            Thread.currentThread().interrupt();
        } catch (InvocationTargetException e) {
            // An exception thrown by r is reported here, and the caller returns as if r had
            // finished.
            AuctionSieve.showGenericExceptionMessage(e.getCause());
        }
    }

    /**
     * Metal's dividers are thick; they are made thinner. Other look and feels keep their own.
     */
    public static void setDividerSize(JSplitPane pane) {
        if ("Metal".equalsIgnoreCase(UIManager.getLookAndFeel().getName())) {
            // 6 pixels, only under Metal.
            pane.setDividerSize(6);
        }
    }

    /**
     * Shows how many items are checked and enables the components only while some are.
     */
    public static void updateItemsSelected(JLabel label, int count, JComponent[] components) {
        for (JComponent component : components) {
            component.setEnabled(count > 0);
        }
        // With 3 items the label reads "3 selected" and the components are enabled; with 0 it is
        // empty and they are disabled.
        label.setText(count == 0 ? "" : count + " selected");
    }
}

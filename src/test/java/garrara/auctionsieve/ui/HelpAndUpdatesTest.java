/*
 * Prepares the files the local server reads, then starts it. The beta line of stubs/releases.txt
 * is split for the checks, a jar of known bytes is written into DATA for each release line, the
 * old feedback log is removed and the options file's bytes are kept. Each test drives a menu item,
 * answers its modal dialog and looks for the effect in one of several places: the dialog's text,
 * the browser log, the feedback log, the options object or the saved options file. text() turns a
 * dialog into one string that assertions can search.
 */
package garrara.auctionsieve.ui;

import static garrara.auctionsieve.Gui.answer;
import static garrara.auctionsieve.Gui.dialog;
import static garrara.auctionsieve.Gui.find;
import static garrara.auctionsieve.Gui.later;
import static garrara.auctionsieve.Gui.menu;
import static garrara.auctionsieve.Gui.until;
import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import garrara.auctionsieve.AuctionSieve;
import garrara.auctionsieve.AuctionSieveOptions;
import garrara.auctionsieve.StandInServerProcess;
import garrara.auctionsieve.net.ProxyManager;

import java.awt.Component;
import java.awt.Container;
import java.awt.Window;
import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

import javax.swing.AbstractButton;
import javax.swing.JDialog;
import javax.swing.JEditorPane;
import javax.swing.JLabel;
import javax.swing.JTextArea;
import javax.swing.SwingUtilities;
import javax.swing.event.HyperlinkEvent;
import javax.swing.text.JTextComponent;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/**
 * Tools > Check for updates and the Help menu's news, feedback and tips, against the stand-in server
 * (stubs/StandInServer.java), each modal dialog answered as a user would. Needs a display.
 */
class HelpAndUpdatesTest {

    private static final Path DATA = Path.of("target/standin-data");
    private static final File BROWSER_LOG = new File("stubs/browser.log");
    private static final String NEWS_LINK = "http://www.bidfilter.example/news.html";
    /**
     * Ten characters repeated 2000 times make 20000 bytes, which the update dialog reports as
     * 20000 / 1024 = 19 KB by integer division.
     */
    private static final byte[] JAR = "jar bytes ".repeat(2000).getBytes();
    private static List<String> releases;
    /**
     * Tokens of the first beta line: [1] is the version and [2] the jar's file name.
     */
    private static String[] beta;
    private static Process server;
    private static AuctionSieveOptions options;
    private static Path optionsFile;
    private static byte[] optionsBefore;
    /**
     * The group's thread count once the UI is built; tearDown waits for the count to fall back to
     * this.
     */
    private static int idleThreads;

    @BeforeAll
    static void setUp() throws Exception {
        releases = Files.readAllLines(Path.of("stubs/releases.txt"));
        // get() throws when releases.txt has no beta line, which stops the setup.
        beta = releases.stream().filter(l -> l.startsWith("beta ")).findFirst().get().split("\\s+");
        Files.createDirectories(DATA);
        Files.deleteIfExists(DATA.resolve("feedback.log"));
        // the jars of both lines, whose sizes the update check reports
        for (String line : releases)
            if (line.matches("(stable|beta) .*"))
                Files.write(DATA.resolve(line.split("\\s+")[2]), JAR);
        options = new AuctionSieve().auctionSieveOptions;
        // the options file is shared with later test runs: put it back afterwards
        optionsFile = Path.of(options.sieveStorageDir, "auctionsieve.properties");
        // null records that no file existed, so tearDown deletes the file instead of writing old
        // bytes back.
        optionsBefore = Files.exists(optionsFile) ? Files.readAllBytes(optionsFile) : null;
        AuctionSieve.myThreadGroup = new ThreadGroup("mine");
        server = StandInServerProcess.start(DATA.toFile());
        AuctionSieve.ui = new AuctionSieveUI();
        AuctionSieve.ui.createIt();
        idleThreads = AuctionSieve.myThreadGroup.activeCount(); // the Watchlist's refresher
    }

    @AfterAll
    static void tearDown() throws Exception {
        server.destroy();
        // invokeAndWait makes sure every window is disposed before the wait for the threads
        // begins.
        SwingUtilities.invokeAndWait(() -> {
            for (Window w : Window.getWindows())
                w.dispose();
        });
        // the menus' threads save the options as they end
        until(() -> AuctionSieve.myThreadGroup.activeCount() <= idleThreads);
        if (optionsBefore == null)
            Files.deleteIfExists(optionsFile);
        else
            Files.write(optionsFile, optionsBefore);
    }

    /**
     * Walks the tree depth first: a label adds its text and a newline, a text component its whole
     * document. Every Swing component is also a Container, so each one is searched inside as well.
     * getDocument().getText can throw BadLocationException, hence the throws clause.
     */
    private static String text(Container c) throws Exception {
        StringBuilder s = new StringBuilder();
        for (Component k : c.getComponents())
            s.append(k instanceof JLabel l ? l.getText() + "\n" : "")
                    .append(k instanceof JTextComponent t ? t.getDocument().getText(0, t.getDocument().getLength()) : "")
                    .append(k instanceof Container x ? text(x) : "");
        return s.toString();
    }

    @Test
    void checkForUpdatesFindsNoneThenOffersTheBetaWhoseJarDownloads() throws Exception {
        menu("Tools", "Check for updates");
        JDialog none = dialog("Message");
        assertTrue(text(none).contains("No updates available"));
        answer(none, "OK");

        menu("Tools", "Check for beta updates");
        JDialog offer = dialog("Update available!");
        assertTrue(text(offer).contains("New version : " + beta[1]));
        assertTrue(text(offer).contains("Download size : " + JAR.length / 1024 + "KB"));
        // The second line of the version history, which follows the "history" line in
        // releases.txt.
        assertTrue(text(offer).contains(releases.get(releases.indexOf("history") + 2).trim()));
        answer(offer, "Cancel");

        // "Download update" fetches the jar this way, then replaces auctionsieve.jar and exits
        int[] progress = {0};
        // The callback receives the byte count so far, so after the download its last value must
        // equal the full length.
        File jar = ProxyManager.instance().getRawFile("http://www.lotsorter.example/download/" + beta[2],
                "target/" + beta[2], (bytes, message) -> progress[0] = bytes);
        assertArrayEquals(JAR, Files.readAllBytes(jar.toPath()));
        assertEquals(JAR.length, progress[0]);
        jar.delete();
    }

    @Test
    void latestNewsShowsAndTheStartCheckShowsItOnlyWhenChanged() throws Exception {
        // Zero stands for no news seen yet; viewing the news stores a non-zero checksum.
        options.lastMotdChecksum = 0;
        menu("Help", "Latest News");
        JDialog news = dialog("Latest News");
        assertTrue(text(news).contains("There is nothing new today."));
        // its links open in the browser (the stand-in logs them)
        JEditorPane page = find(news, JEditorPane.class, null);
        later(() -> page.fireHyperlinkUpdate(new HyperlinkEvent(page, HyperlinkEvent.EventType.ACTIVATED, null, NEWS_LINK)));
        until(() -> BROWSER_LOG.exists() && Files.readString(BROWSER_LOG.toPath()).contains(NEWS_LINK));
        answer(news, "OK");
        // The checksum is stored after the dialog is answered, so the test waits for it.
        until(() -> options.lastMotdChecksum != 0);
        int seen = options.lastMotdChecksum;

        // at start, as AuctionSieve.run checks it
        Runnable atStart = () -> new MessageOfTheDay(null).checkForUpdates(false);
        // Runs on its own thread because, when the news has changed, the check shows a modal
        // dialog that blocks until someone answers it.
        Thread start = new Thread(atStart);
        start.start();
        // If the thread is still alive after ten seconds, it is waiting on a dialog, which means
        // unchanged news was shown again.
        start.join(10000);
        assertFalse(start.isAlive(), "unchanged news shown again");

        // Taken as a checksum the news does not have, so the start check must show the news.
        options.lastMotdChecksum = 1;
        start = new Thread(atStart);
        start.start();
        answer(dialog("Latest News"), "OK");
        start.join(10000);
        // Answering the dialog stores the news checksum again.
        assertEquals(seen, options.lastMotdChecksum);
    }

    @Test
    void giveFeedbackSendsTheAnswers() throws Exception {
        menu("Help", "Give Feedback...");
        JDialog form = dialog("Feedback");
        later(find(form, AbstractButton.class, "It's interesting - I'd like to try it some more")::doClick);
        find(form, JTextArea.class, null).setText("Sorts my lamps well");
        answer(form, "Send feedback");
        Path log = DATA.resolve("feedback.log");
        // appendFeedback writes one line of tab-separated fields; the chosen answer arrives as b=1
        // and the typed text as c.
        until(() -> Files.exists(log) && Files.readString(log).contains("\tb=1\tc=Sorts my lamps well\t"));
    }

    @Test
    void tipOfTheDayWrapsAroundAndKeepsTheTipNumber() throws Exception {
        String[] tips = TipOfTheDayDialog.tips;
        // Saved as 0 so that the dialog opens at tips[0], whatever an earlier run left behind.
        options.tipNumber = 0;
        options.save();
        menu("Help", "Tip of the Day");
        JDialog dialog = dialog("Tip of the Day");
        JTextArea tip = find(dialog, JTextArea.class, null);
        assertEquals(tips[0], tip.getText());
        later(find(dialog, AbstractButton.class, "Previous tip")::doClick);
        // Previous from the first tip wraps around to the last.
        until(() -> tips[tips.length - 1].equals(tip.getText()));
        later(find(dialog, AbstractButton.class, "Next tip")::doClick);
        // Next from the last tip wraps back to the first.
        until(() -> tips[0].equals(tip.getText()));
        answer(dialog, "OK");
        // After OK the saved number is 1, one past tips[0], the tip shown last.
        until(() -> Files.readString(optionsFile).contains("tipNumber=1"));
    }
}

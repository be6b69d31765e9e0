/*
 * Builds a feedback form with four mutually exclusive ratings and optional comment, email and name
 * fields, then shows it in a modal option dialog. On confirmation it encodes everything into a GET
 * query and fetches it on a background thread. The constructor builds the whole component tree
 * once, so show() only displays contentPanel and reads the fields afterwards. The fromMenu flag
 * changes the question wording, the button labels and the m query parameter. Email and name are
 * preloaded from AuctionSieveOptions and are written back and saved after every dialog, whether or
 * not feedback was sent.
 */
package garrara.auctionsieve.ui;

import garrara.auctionsieve.AuctionSieve;
import garrara.auctionsieve.AuctionSieveOptions;
import garrara.auctionsieve.net.ProxyManager;
import garrara.ui.ProgressWindow;
import garrara.util.NetUtils;

import java.awt.FlowLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.GridLayout;
import java.io.IOException;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.ButtonGroup;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;

public class FeedbackDialog {
	/**
	 * Button labels used when the dialog is not opened from the menu; index 0 is the default
	 * button and is the only one that maps to OK_OPTION in show().
	 */
	private static Object [] optionNames = {"Send feedback & Exit", "Exit - don't send"};
	private static Object [] fromMenuOptionNames = {"Send feedback", "Cancel"};
	
	private static String title = "Feedback";
	
	private JPanel contentPanel;
	
	private JRadioButton awesomeRadioButton;
	private ButtonGroup feedbackButtonGroup;
	private JRadioButton notNeededRadioButton;
	private JRadioButton junkRadioButton;
	private JTextArea commentTextArea;
	private JTextField emailTextField;
	private JTextField nameTextField;
	private JRadioButton itsInterestingRadioButton;

	private boolean fromMenu;
	
	/**
	 * fromMenu is stored before createUI() runs because createUI reads it to choose the question
	 * text.
	 */
	public FeedbackDialog(boolean fromMenu) {
		this.fromMenu = fromMenu;
		createUI();
	}
	private void createUI() {

		JLabel didYouLikeIt = new JLabel("Did you like AuctionSieve?");
		if (fromMenu) 
		{
			didYouLikeIt.setText("Do you like AuctionSieve?");
		}
		didYouLikeIt.setHorizontalAlignment(SwingConstants.LEFT);
		didYouLikeIt.setHorizontalTextPosition(SwingConstants.LEFT);
		
		awesomeRadioButton = new JRadioButton("It's awesomely awesome - I'll use it!");
		itsInterestingRadioButton = new JRadioButton("It's interesting - I'd like to try it some more");
		notNeededRadioButton = new JRadioButton("It's ok but doesn't fit my needs (And here are my needs...)");
		junkRadioButton = new JRadioButton("What a heap of junk! (And here's why...)");
		
		feedbackButtonGroup = new ButtonGroup();
		feedbackButtonGroup.add(awesomeRadioButton);
		feedbackButtonGroup.add(itsInterestingRadioButton);
		feedbackButtonGroup.add(notNeededRadioButton);
		feedbackButtonGroup.add(junkRadioButton);
		
		// Six rows: the question label, the four radio buttons and a blank label used as a spacer.
		JPanel radioPanel = new JPanel(new GridLayout(6, 1));
		radioPanel.add(didYouLikeIt);
		radioPanel.add(awesomeRadioButton);
		radioPanel.add(itsInterestingRadioButton);
		radioPanel.add(notNeededRadioButton);
		radioPanel.add(junkRadioButton);
		radioPanel.add(new JLabel(" "));

		JLabel commentLabel = new JLabel("Comment (optional) :");
		JLabel emailLabel = new JLabel("Email (optional) :");
		JLabel nameLabel = new JLabel("Name (optional) :");
		
		// Three rows by thirty columns, wrapped at word boundaries so long comments stay within
		// that width.
		commentTextArea = new JTextArea(3, 30);
		commentTextArea.setLineWrap(true);
		commentTextArea.setWrapStyleWord(true);
		JScrollPane commentTextAreaScrollPane = new JScrollPane(commentTextArea); 
		
		emailTextField = new JTextField(30);
		emailTextField.setText(AuctionSieveOptions.instance.feedbackEmail);
		
		nameTextField = new JTextField(30);
		nameTextField.setText(AuctionSieveOptions.instance.feedbackName);
		
		JPanel formPanel = new JPanel(new GridBagLayout());
		GridBagConstraints c = new GridBagConstraints();

		// Rows 0 to 2 put a label in column 0 and its field in column 1; the top-left anchor keeps
		// each label level with the top of the taller comment area.
		c.anchor = GridBagConstraints.NORTHWEST;
		c.gridx=0;
		c.gridy=0;
		formPanel.add(commentLabel, c);
		c.gridx=1;
		formPanel.add(commentTextAreaScrollPane, c);
		c.gridx=0;
		c.gridy=1;
		formPanel.add(emailLabel, c);
		c.gridx=1;
		formPanel.add(emailTextField, c);
		c.gridx=0;
		c.gridy=2;
		formPanel.add(nameLabel, c);
		c.gridx=1;
		formPanel.add(nameTextField, c);
		
		// One FlowLayout instance is shared by both link rows; the zero gaps keep each prefix text
		// flush with its link.
		FlowLayout flowLayout = new FlowLayout(FlowLayout.LEFT, 0, 0);
		
		JLabel faqLink = ASUIUtils.createLinkJLabel("http://www.bidfilter.example/support/faq/");
		JPanel tmpPanel = new JPanel(flowLayout);
		tmpPanel.add(new JLabel("For help, visit "));
		tmpPanel.add(faqLink);
		
		JLabel forumLink = ASUIUtils.createLinkJLabel("http://www.bidfilter.example/forums/");
		JPanel tmpPanel2 = new JPanel(flowLayout);
		tmpPanel2.add(new JLabel("Or "));
		tmpPanel2.add(forumLink);

		// From row 3 on, cells span both columns: a blank spacer row, then the two help-link rows.
		c.gridx=0;
		c.gridy=3;
		c.gridwidth=2;
		formPanel.add(new JLabel(" "), c);
		
		c.gridy=4;
		formPanel.add(tmpPanel, c);
		
		c.gridy=5;
		formPanel.add(tmpPanel2, c);
		
		Box verticalBox = Box.createVerticalBox();
		verticalBox.add(radioPanel);
		verticalBox.add(formPanel);
		
		contentPanel = new JPanel();
		contentPanel.add(verticalBox);
		contentPanel.setBorder(BorderFactory.createTitledBorder("I love feedback..."));
	}
	public void show() {
		// showOptionDialog blocks this thread, so a separate thread waits 500 ms and then asks, on
		// the event dispatch thread, for focus on the first radio button once the dialog has had
		// time to appear.
		new Thread(new Runnable() { public void run() {
			try { Thread.sleep(500); } catch (InterruptedException e) { }
			SwingUtilities.invokeLater(new Runnable() { public void run() {
				awesomeRadioButton.requestFocus();
			}});
		}}).start();
		Object [] optionNames = FeedbackDialog.optionNames;
		if (fromMenu) {
			optionNames = fromMenuOptionNames;
		}
		// The custom option array replaces the OK/Cancel buttons, so the result is the clicked
		// index or CLOSED_OPTION (-1) when the window is closed; OK_OPTION is 0, so only the first
		// button sends.
		int result = JOptionPane.showOptionDialog(AuctionSieve.ui, contentPanel, title, JOptionPane.OK_CANCEL_OPTION, JOptionPane.PLAIN_MESSAGE, null,
				optionNames,optionNames[0]);
		if (result == JOptionPane.OK_OPTION) {
			sendFeedback(constructFeedbackURL());
		}
		// Runs after send, cancel or close alike, so edited email and name persist in every case.
		AuctionSieveOptions.instance.feedbackEmail = emailTextField.getText();
		AuctionSieveOptions.instance.feedbackName = nameTextField.getText();
		AuctionSieveOptions.instance.save();
	}
	/**
	 * Builds the feedback GET URL; every free-text value and system property is URL-encoded, while
	 * the version and rating code are appended as they are.
	 */
	private String constructFeedbackURL() {
		String feedbackID = "0";
		
		// The rating maps to 0 to 3 in button order, and to X when nothing is selected; the
		// initial "0" is always overwritten.
		if (awesomeRadioButton.isSelected()) {
			feedbackID = "0";
		} else if (itsInterestingRadioButton.isSelected()) {
			feedbackID = "1";
		} else if (notNeededRadioButton.isSelected()) {
			feedbackID = "2";
		} else if (junkRadioButton.isSelected()) {
			feedbackID = "3";
		} else {
			feedbackID = "X";
		}
		String comment = NetUtils.urlEncode(commentTextArea.getText());
		String email = NetUtils.urlEncode(emailTextField.getText());
		String name = NetUtils.urlEncode(nameTextField.getText());
		String osName = NetUtils.urlEncode(System.getProperty("os.name"));
		String osVersion = NetUtils.urlEncode(System.getProperty("os.version"));
		String javaVersion = NetUtils.urlEncode(System.getProperty("java.version"));
		
		return "http://www.bidfilter.example/feedback.jsp?" +
		"v=" + AuctionSieve.VERSION +
		"&b=" + feedbackID +
		"&c=" + comment + 
		"&e=" + email +
		"&n=" + name + 
		"&os.name=" + osName +
		"&os.version=" + osVersion +
		"&java=" + javaVersion + 
		"&m=" + (fromMenu ? "1" : "0");
	}
	
	/**
	 * Fetches the URL on a thread in AuctionSieve.myThreadGroup while the calling thread polls
	 * every 400 ms, until the fetch ends or the progress window is cancelled.
	 */
	private void sendFeedback(final String url) {
		String sendingFeedback = "Sending feedback";
		final ProgressWindow progressWindow = new ProgressWindow(AuctionSieve.ui, sendingFeedback, sendingFeedback);
		progressWindow.show();

		// A one-element array lets the anonymous runnable hand an IOException back to this method;
		// it is read only after the loop sees the thread has finished.
		final IOException[] possibleException = new IOException[1];
		Runnable runner = new Runnable() {
			public void run() {
				try {
					ProxyManager.instance().getRawHtml(url);
				} catch (IOException e) {
					possibleException[0] = e;
				}
			}
		};
		final Thread thread = new Thread(AuctionSieve.myThreadGroup, runner);
		thread.start();
		
		while (thread.isAlive() && !progressWindow.cancelled) {
			try { Thread.sleep(400); } catch (InterruptedException e) { }
		}
		progressWindow.hide();
		// On cancel the worker is interrupted if it is still alive, and no error is reported, even
		// if the worker stores one later.
		if (progressWindow.cancelled) {
			if (thread.isAlive()) {
				thread.interrupt();
			}
			return;
		}
		
		// The response body is discarded; only a failure produces a message.
		if (possibleException[0] != null) {
			AuctionSieve.showGenericExceptionMessage("sending the feedback form", possibleException[0]);
		}
		
	}
}

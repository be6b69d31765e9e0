/*
 * Shows a modal chooser listing every sieve in the shared SieveList; Open returns the selected
 * sieve, and Close or dismissing the dialog returns null. Deletion is reached from the Delete
 * button or the Delete and Backspace keys; it asks for confirmation, notifies the main window
 * before and after the sieve deletes itself, then reloads the list. A double click synthesises
 * keystrokes to finish the dialog.
 */
package garrara.auctionsieve.sieve.dialog;

import garrara.auctionsieve.AuctionSieve;
import garrara.auctionsieve.sieve.Sieve;
import garrara.auctionsieve.sieve.SieveList;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.Robot;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.Collection;

import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.ListSelectionModel;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

public class SelectSieveDialog
{
    /**
     * JOptionPane returns the index of the chosen option, so "Open" at index 0 matches OK_OPTION
     * in showAndGetSieve.
     */
    final static Object[] optionNames = new Object[] { "Open", "Close" };
    final static String title = "Manage Sieves";
    private final JPanel mainPanel;
    private final JList sieveJList;
    
    public SelectSieveDialog()
    {
        JLabel label = new JLabel("Select Sieve :");
        
        sieveJList = new JList();
        // With single selection, getSelectedValue gives the only chosen sieve.
        sieveJList.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
        sieveJList.addMouseListener(new MouseAdapter()
        {
            public void mouseClicked(MouseEvent event)
            {
                // user double clicked? If so, close the dialog (with 'open' action)
                if (event.getClickCount() > 1)
                {
                    try
                    {
                        // Robot sends real Tab then Enter keystrokes through the system input
                        // queue, so the outcome depends on where focus lands after Tab. If Robot
                        // cannot be created or used, the exception is swallowed and the double
                        // click does nothing.
                        Robot robot = new Robot();
                        robot.keyPress(KeyEvent.VK_TAB);
                        robot.keyRelease(KeyEvent.VK_TAB);
                        robot.keyPress(KeyEvent.VK_ENTER);
                        robot.keyRelease(KeyEvent.VK_ENTER);
                    }
                    catch (Exception e)
                    {
                        // nevermind
                    }
                }
            }
        });
        
        sieveJList.addKeyListener(new KeyAdapter()
        {
            public void  keyPressed(KeyEvent e)
            {
                int keyCode = e.getKeyCode();
                
                // These keys work only while the list itself has keyboard focus.
                if (keyCode == KeyEvent.VK_DELETE || keyCode == KeyEvent.VK_BACK_SPACE)
                    handleDeleteRequest();
            }
        });
        
        JScrollPane scrollPane = new JScrollPane(sieveJList);
        
        final JButton deleteButton = new JButton("Delete...");
        // Starts disabled because nothing is selected yet; the selection listener below keeps it
        // in step.
        deleteButton.setEnabled(false);
        deleteButton.addActionListener(new ActionListener()
        {
            public void actionPerformed(ActionEvent e)
            {
                handleDeleteRequest();
            }
        });
        JPanel buttonsPanel = new JPanel(new BorderLayout());
        buttonsPanel.add(deleteButton, BorderLayout.NORTH);
        
        sieveJList.addListSelectionListener(new ListSelectionListener()
        {
            public void valueChanged(ListSelectionEvent event)
            {
                deleteButton.setEnabled(!sieveJList.isSelectionEmpty());
            }
        });
        
        mainPanel = new JPanel(new BorderLayout());
        mainPanel.add(label, BorderLayout.NORTH);
        mainPanel.add(scrollPane, BorderLayout.CENTER);
        mainPanel.add(buttonsPanel, BorderLayout.EAST);
        // Fixed preferred size, regardless of how many sieves are listed.
        mainPanel.setPreferredSize(new Dimension(400, 400));
    }
    
    // Ask for confirmation, then delete the selected sieve and refresh the list.
    private void handleDeleteRequest()
    {
        // Needed for the keyboard path, which stays active even when the button is disabled.
        if (sieveJList.isSelectionEmpty()) return;
        
        Sieve sieve = (Sieve) sieveJList.getSelectedValue();
        int answer = JOptionPane.showConfirmDialog(AuctionSieve.ui,
            "Are you sure you want to delete '" + sieve + "'?",
            "Delete Sieve?", JOptionPane.YES_NO_OPTION);
        
        if (answer == JOptionPane.YES_OPTION)
        {
            // The main window is notified before and after the sieve deletes itself.
            AuctionSieve.ui.sieveBeingDeleted(sieve);
            sieve.delete();
            AuctionSieve.ui.sieveDeleted(sieve);
            
            // Re-reads the shared list so the JList shows its current contents.
            populateSieveList();
        }
    }
    
    public Sieve showAndGetSieve()
    {
        populateSieveList();
        
        int result = JOptionPane.showOptionDialog(
            AuctionSieve.ui, this.mainPanel, title, JOptionPane.OK_CANCEL_OPTION,
            JOptionPane.PLAIN_MESSAGE, null, optionNames, optionNames[0]);
        
        if (result == JOptionPane.OK_OPTION)
            return (Sieve) this.sieveJList.getSelectedValue();
        else
            return null;
    }
    
    private void populateSieveList()
    {
        SieveList sieveList = SieveList.getInstance();
        Collection<Sieve> sieves = sieveList.getSieves();
        // Copies the current contents into an array, so later changes to SieveList are not shown
        // until this runs again.
        this.sieveJList.setListData(sieves.toArray(new Object[sieves.size()]));
    }
}

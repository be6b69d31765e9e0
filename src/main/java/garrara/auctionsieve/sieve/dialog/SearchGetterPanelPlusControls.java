/*
 * Wraps one SearchGetterPanel together with Remove, Move Up and Move Down buttons, laid out side
 * by side in a single panel that the owning SearchOptionsDialog places in its scrolling list. Each
 * button only calls back into that dialog, passing this object. The dialog then changes its list
 * and layout and uses the three enable setters to switch buttons on or off by position.
 * getSearchGetter reads the current field values from the inner panel. Sorting delegates to the
 * inner panel's comparison.
 */
package garrara.auctionsieve.sieve.dialog;

import garrara.auctionsieve.sieve.searchgetter.SearchGetter;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;

import javax.swing.JButton;
import javax.swing.JPanel;

// A 'search getter panel' plus 'remove' and 'move up' and 'move down' buttons.
public class SearchGetterPanelPlusControls implements Comparable
{
    /**
     * Package-private so the dialog can call setFields on it directly when filling or copying
     * rows.
     */
    final SearchGetterPanel searchGetterPanel = new SearchGetterPanel();
    /**
     * The component the dialog adds to and removes from its grid; the dialog finds the row by this
     * object in its list.
     */
    final JPanel panel;
    private final JButton removeButton;
    private final JButton moveUpButton;
    private final JButton moveDownButton;
    
    public SearchGetterPanelPlusControls(final SearchOptionsDialog searchOptionsDialog)
    {
    	removeButton = new JButton("Remove");
        removeButton.setMnemonic(KeyEvent.VK_R);
        removeButton.addActionListener(new ActionListener()
        {
            public void actionPerformed(ActionEvent e)
            {
                // The dialog removes both this object and its panel, then updates the buttons of
                // the remaining rows.
                searchOptionsDialog.removeSearchGetterPanelPlusControls(SearchGetterPanelPlusControls.this);
            }
        });
        
        moveUpButton = new JButton("Move Up");
        moveUpButton.setMnemonic(KeyEvent.VK_V);
        moveUpButton.addActionListener(new ActionListener()
        {
            public void actionPerformed(ActionEvent e)
            {
                searchOptionsDialog.moveSearchGetterPanelPlusControlsUp(SearchGetterPanelPlusControls.this);
            }
        });
        
        moveDownButton = new JButton("Move Down");
        moveDownButton.setMnemonic(KeyEvent.VK_W);
        moveDownButton.addActionListener(new ActionListener()
        {
            public void actionPerformed(ActionEvent e)
            {
                searchOptionsDialog.moveSearchGetterPanelPlusControlsDown(SearchGetterPanelPlusControls.this);
            }
        });
        
        // Set up a panel to hold the three buttons on the right-hand side of this search panel.
        JPanel buttonsPanel = new JPanel(new GridLayout(3, 1));
        buttonsPanel.add(removeButton);
        buttonsPanel.add(moveUpButton);
        buttonsPanel.add(moveDownButton);
        // One constraints object serves both adds, since GridBagLayout copies it; with default
        // relative placement the two parts sit left to right, pinned to the top-left.
        GridBagConstraints constraints = new GridBagConstraints();
        constraints.anchor = GridBagConstraints.NORTHWEST;
                
        // Set up a panel to hold the search getter panel and this new button panel.
        panel = new JPanel(new GridBagLayout());
        panel.add(searchGetterPanel, constraints);
        panel.add(buttonsPanel, constraints);
    }
    
	public void setRemoveButtonEnabled(boolean enable)
	{
		removeButton.setEnabled(enable);
	}
	
	public void setMoveDownButtonEnabled(boolean enable)
	{
		moveDownButton.setEnabled(enable);
	}
	
	public void setMoveUpButtonEnabled(boolean enable)
	{
		moveUpButton.setEnabled(enable);
	}
	
	public SearchGetter getSearchGetter()
	{
		return searchGetterPanel.getSearchGetter();
	}

	// Sorted by keyword
	public int compareTo(Object o)
	{
		// Any object that is not of this type makes the cast throw ClassCastException.
		SearchGetterPanelPlusControls searchGetterPanelPlusControls = (SearchGetterPanelPlusControls) o;
		return searchGetterPanel.compareTo(searchGetterPanelPlusControls.searchGetterPanel);
	}
}

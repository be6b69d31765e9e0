package garrara.auctionsieve.sieve.dialog;

import garrara.auctionsieve.sieve.searchgetter.SearchGetter;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.GridLayout;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.util.ArrayList;
import java.util.Collections;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JViewport;

/**
 * Edits a list of search getters, one panel for each, in a scrolling area that shows at most
 * visiblePanelCount panels at a time. The list order is the panel order, and the same index is
 * used for both.
 */
public class SearchOptionsDialog
{
    final static Object[] optionNames = new Object[] { "OK", "Cancel" };
    final static String title = "Search Options";
    private JPanel mainPanel;
    private JPanel searchPanelsPanel;
    private int searchPanelWidth;
    private int searchPanelHeight;
    private JScrollPane searchPanelsScrollingPanel;
    private ArrayList<SearchGetterPanelPlusControls> searchPanelPlusControlList;
    private GridLayout searchPanelsLayout;
    private static final int visiblePanelCount = 2;
    private JButton sortButton;
    private static final int searchPanelHGap = 0;
    private static final int searchPanelVGap = 8;

    /**
     * A new UI is built on every call. Returns the edited getters in on-screen order on OK, or
     * null on Cancel or close.
     */
    public ArrayList<SearchGetter> show(final Component parent, ArrayList<SearchGetter> searchGetters)
    {
        int result = JOptionPane.showOptionDialog(
            parent, createUI(searchGetters), title, JOptionPane.OK_CANCEL_OPTION, JOptionPane.PLAIN_MESSAGE, null,
            optionNames, optionNames[0]);

        if (result == JOptionPane.OK_OPTION)
            return getSearchGetters();
        else
            return null;
    }

    private ArrayList<SearchGetter> getSearchGetters()
    {
        ArrayList<SearchGetter> searchGetters = new ArrayList<SearchGetter>();
        for (SearchGetterPanelPlusControls searchPanel : this.searchPanelPlusControlList)
            searchGetters.add(searchPanel.getSearchGetter());
        return searchGetters;
    }

    // Create the main user interface: messages panel, search panels, and button panel.
    private JPanel createUI(ArrayList<SearchGetter> searchGetters)
    {
        // The buttons panel must be created before the search panels, because creating them
        // resizes the scroll pane, and that touches sortButton.
        JPanel messagePanel = createTopMessagePanel();
        JPanel buttonPanel = createBottomButtonsPanel();
        createSearchPanels(searchGetters);

        mainPanel = new JPanel(new BorderLayout());
        mainPanel.add(messagePanel, BorderLayout.NORTH);
        mainPanel.add(this.searchPanelsScrollingPanel, BorderLayout.CENTER);
        mainPanel.add(buttonPanel, BorderLayout.SOUTH);
        
        // Put everything inside another panel, with mainPanel at the top.
        JPanel containerPanel = new JPanel(new BorderLayout());
        containerPanel.add(mainPanel, BorderLayout.NORTH);
        
        // An invisible placeholder fills the centre of the container panel.
        JButton dummy = new JButton("never seen");
        dummy.setVisible(false);
        containerPanel.add(dummy, BorderLayout.CENTER);
        
        // Set an explicit height on the container panel so that only the visible
        // search panels plus the message and button panels are shown.
        int height =
            calculateSearchPanelsHeight(visiblePanelCount) +
            buttonPanel.getPreferredSize().height +
            messagePanel.getPreferredSize().height;
        
    	containerPanel.setPreferredSize(new Dimension(mainPanel.getPreferredSize().width, height));
        
        return containerPanel;
    }

    // Create the search panels
    private void createSearchPanels(ArrayList<SearchGetter> searchGetters)
    {
        // Create the search-panel-plus-controls list
        this.searchPanelPlusControlList = new ArrayList<SearchGetterPanelPlusControls>();
        
        // Put the search panels into the scrolling panel
        int rowCount = searchGetters.size();
        	searchPanelsLayout = new GridLayout(rowCount, 1, searchPanelHGap, searchPanelVGap);        
        this.searchPanelsPanel = new JPanel(searchPanelsLayout);
        
        for (int i = 0 ; i < rowCount ; i++)
        {
            SearchGetterPanelPlusControls searchPanelPlusControls = addSearchGetterPanel();
            
            // Initialise the search panel's fields to those from the incoming search getter
            searchPanelPlusControls.searchGetterPanel.setFields(searchGetters.get(i));
        }
        
        // Put the scrolling panel inside a JScrollPane
        this.searchPanelsScrollingPanel = new JScrollPane(this.searchPanelsPanel, JScrollPane.VERTICAL_SCROLLBAR_AS_NEEDED, JScrollPane.HORIZONTAL_SCROLLBAR_NEVER);
        this.searchPanelsScrollingPanel.setBorder(BorderFactory.createEmptyBorder());
        this.searchPanelsScrollingPanel.getVerticalScrollBar().setUnitIncrement(20);
        
        // Finally we can work out the width and height of each panel in the scrolling panel, including gaps
        int scrollbarWidth = this.searchPanelsScrollingPanel.getVerticalScrollBar().getMinimumSize().width;
        // The scrollbar's width is added so that the vertical bar, when it appears, doesn't
        // overlap panels that can never scroll sideways.
        this.searchPanelWidth = this.searchPanelsPanel.getPreferredSize().width + scrollbarWidth;
        // GridLayout gives every row the same height, so one row's height is the total minus the
        // gaps, divided by the row count. For example, 216 high with 2 rows and a gap of 8 gives
        // (216 - 8) / 2 = 104.
        this.searchPanelHeight = (this.searchPanelsPanel.getPreferredSize().height - (searchPanelVGap * (rowCount - 1))) / rowCount;
        
        updateFirstPanelRemoveButton();
        updateMoveUpAndDownButtons();
        resizeSearchPanelsScrollingPanel();
    }
    
    // Create the panel to hold the bottom buttons: 'add another search', etc..
    private JPanel createBottomButtonsPanel()
    {
        JButton addButton = createAddAnotherSearchButton();
        JButton sortButton = createSortButton();
        
        // Create a panel to hold both buttons: the 'add another search button' needs to be centred
        // horizontally and the 'sort' button needs to be on the right-hand side.
        JPanel buttonPanel = new JPanel(new BorderLayout());
        // Make this panel contain another, and inside that place a flowlayout panel.
        // The reason for this is so that the add button is naturally sized rather than
        // inheriting the size of the sort button.
        JPanel addButtonPanel = new JPanel(new FlowLayout(FlowLayout.CENTER, 0, 0));
        addButtonPanel.add(addButton);
        buttonPanel.add(addButtonPanel, BorderLayout.CENTER);
        buttonPanel.add(sortButton, BorderLayout.EAST);
        
        return buttonPanel;
    }
    
    // Create the 'add another search' button
    private JButton createAddAnotherSearchButton()
    {
        // Create "add another search" button
        JButton addButton = new JButton("Add another search");
        addButton.setMnemonic(KeyEvent.VK_A);
        addButton.addActionListener(new ActionListener()
        {
            public void actionPerformed(ActionEvent e)
            {
                // Add another search panel
                SearchGetterPanel newSearchPanel = addSearchGetterPanel().searchGetterPanel;
                
                // If there was a panel before the new one, copy the settings from that previous
                // panel, except for the 'Title/keywords/description' field, leaving that blank.
                int panelCount = searchPanelPlusControlList.size();
                // The new panel is always appended last, so index panelCount - 2 is the panel just
                // before it.
                if (panelCount >= 2)
                {
                    SearchGetter newSearchGetter = searchPanelPlusControlList.get(panelCount - 2).getSearchGetter();
                    newSearchGetter.searchTerm = "";
                    newSearchPanel.setFields(newSearchGetter);
                }
                
                resizeSearchPanelsScrollingPanel();
                
                // Need a re-validate for things to work properly.
                mainPanel.revalidate();
                
                // Focus and scroll to the new panel.
                newSearchPanel.getFocus();
                // Scrolling a 1×1 rectangle at the bottom edge of the last row brings that row
                // into view. For example, 3 rows of 104 give 3*104 + 2*8 = 328, so the rectangle
                // sits at y = 327.
                int scrollToY = calculateSearchPanelsHeight(searchPanelPlusControlList.size());
                searchPanelsScrollingPanel.getViewport().scrollRectToVisible(new Rectangle(0, scrollToY - 1, 1, 1));
            }
        });
        
        return addButton;
    }

    // Create the 'sort' button for the bottom-right of the dialog
    private JButton createSortButton()
    {
        this.sortButton = new JButton("Sort by keyword");
        this.sortButton.setMnemonic(KeyEvent.VK_T);
        this.sortButton.addActionListener(new ActionListener()
        {
            public void actionPerformed(ActionEvent e)
            {
                // The list is sorted first and the view is then rebuilt from it, so that component
                // index and list index agree again.
                Collections.sort(searchPanelPlusControlList);
                
                // Re-populate the panels panel
                searchPanelsPanel.removeAll();
                for (SearchGetterPanelPlusControls searchPanelPlusControls : searchPanelPlusControlList)
                    searchPanelsPanel.add(searchPanelPlusControls.panel);
                
                resizeSearchPanelsScrollingPanel();
                updateMoveUpAndDownButtons();
                
                // Need a re-validate for things to work properly.
                mainPanel.revalidate();
            }
        });
        
        return this.sortButton;
    }
    
    // create the message panel at the top of the dialog
    private JPanel createTopMessagePanel()
    {
        JLabel multipleSearchesLabel = new JLabel("A sieve can get auctions from multiple eBay searches.");
        JLabel duplicatesRemovedLabel = new JLabel("Results will be combined and any duplicates consolidated.");
        
        JPanel panel = new JPanel(new GridLayout(2, 1));
        panel.add(multipleSearchesLabel);
        panel.add(duplicatesRemovedLabel);
        
        return panel;
    }

    /**
     * The panel is appended to both the view and the list, so the two stay index-aligned.
     * moveSearchGetterPanel relies on that.
     */
    private SearchGetterPanelPlusControls addSearchGetterPanel()
    {
        SearchGetterPanelPlusControls newSearchPanelPlusControls = new SearchGetterPanelPlusControls(this);
        this.searchPanelsPanel.add(newSearchPanelPlusControls.panel);
        this.searchPanelPlusControlList.add(newSearchPanelPlusControls);
        
        updateMoveUpAndDownButtons();
        updateFirstPanelRemoveButton();
        
        return newSearchPanelPlusControls;
    }

    /**
     * The Sort button only appears once there are more panels than fit in view.
     */
    private void resizeSearchPanelsScrollingPanel()
    {
        int panelCount = this.searchPanelPlusControlList.size();
        this.searchPanelsLayout.setRows(panelCount);
        int panelsToShow = panelCount;
        if (panelsToShow > visiblePanelCount)
        {
            panelsToShow = visiblePanelCount;
            this.sortButton.setVisible(true);
        }
        else
        {
            this.sortButton.setVisible(false);
        }
        
        int panelSetHeight = calculateSearchPanelsHeight(panelsToShow);
        Dimension newPreferredSize = new Dimension(this.searchPanelWidth, panelSetHeight);
        this.searchPanelsScrollingPanel.setPreferredSize(newPreferredSize);
    }

    // Calculate the height of the given number of panels plus their intervening gaps
    private int calculateSearchPanelsHeight(int searchPanelCount)
    {
        // For example, 2 panels of 104 with a gap of 8 give 2*104 + 8 = 216.
        return this.searchPanelHeight * searchPanelCount + searchPanelVGap * (searchPanelCount - 1);
    }

    // Should be called every time a new panel is added or removed.
    private void updateFirstPanelRemoveButton()
    {
        // Only the first panel is updated. With exactly one panel its Remove button is disabled,
        // so the list can never be emptied. Every other panel keeps its Remove button enabled from
        // construction.
        boolean disableForOnlyPanel = (this.searchPanelPlusControlList.size() == 1);
        this.searchPanelPlusControlList.get(0).setRemoveButtonEnabled(!disableForOnlyPanel);
    }

    private void updateMoveUpAndDownButtons()
    {
        int panelCount = this.searchPanelPlusControlList.size();
        for (int panelIndex = 0 ; panelIndex < panelCount ; panelIndex ++)
        {
            SearchGetterPanelPlusControls panel = this.searchPanelPlusControlList.get(panelIndex);
            // The last panel can't move down and the first can't move up. A single panel can do
            // neither.
            panel.setMoveDownButtonEnabled(panelCount != 1 && panelIndex != (panelCount - 1));
            panel.setMoveUpButtonEnabled(panelCount != 1 && panelIndex != 0);
        }
    }

    public void removeSearchGetterPanelPlusControls(SearchGetterPanelPlusControls searchPanelPlusControls)
    {
        this.searchPanelsPanel.remove(searchPanelPlusControls.panel);
        this.searchPanelPlusControlList.remove(searchPanelPlusControls);
        
        resizeSearchPanelsScrollingPanel();
        updateMoveUpAndDownButtons();
        updateFirstPanelRemoveButton();
        
        // Need a re-validate for things to work properly.
        this.mainPanel.revalidate();
    }

    public void moveSearchGetterPanelPlusControlsUp(SearchGetterPanelPlusControls searchPanelPlusControls)
    {
        // indexOf returns -1 for a panel that isn't in the list. The guard also stops the first
        // panel from moving up.
        int currentPosition = this.searchPanelPlusControlList.indexOf(searchPanelPlusControls);
        if (currentPosition > 0)
        {
            int newPosition = currentPosition - 1;
            moveSearchGetterPanel(currentPosition, newPosition);
            scrollSearchPanels(true);
            updateMoveUpAndDownButtons();

            // Need a re-validate for things to work properly.
            this.mainPanel.revalidate();
        }
    }

    public void moveSearchGetterPanelPlusControlsDown(SearchGetterPanelPlusControls searchPanelPlusControls)
    {
        int currentPosition = this.searchPanelPlusControlList.indexOf(searchPanelPlusControls);
        if (currentPosition < this.searchPanelPlusControlList.size() - 1)
        {
            int newPosition = currentPosition + 1;
            moveSearchGetterPanel(currentPosition, newPosition);
            scrollSearchPanels(false);
            updateMoveUpAndDownButtons();

            // Need a re-validate for things to work properly.
            this.mainPanel.revalidate();
        }
    }

    /**
     * The same index is removed from the list and from the container, which depends on the two
     * staying aligned.
     */
    private void moveSearchGetterPanel(int currentPosition, int newPosition)
    {
        // Update the model
        SearchGetterPanelPlusControls searchPanelPlusControls = this.searchPanelPlusControlList.remove(currentPosition);
        this.searchPanelPlusControlList.add(newPosition, searchPanelPlusControls);
        
        // Update the view
        this.searchPanelsPanel.remove(currentPosition);
        this.searchPanelsPanel.add(searchPanelPlusControls.panel, newPosition);
    }

    /**
     * Shifts the view by one row plus its gap so that the moved panel stays in view, clamped to
     * the scrollable range.
     */
    private void scrollSearchPanels(boolean up)
    {
        JViewport viewport = this.searchPanelsScrollingPanel.getViewport();
        Point position = viewport.getViewPosition();
        
        int panelHeightIncludingGap = this.searchPanelHeight + searchPanelVGap;
        if (up)
        {
            position.y -= panelHeightIncludingGap;
            if (position.y < 0) position.y = 0;
        }
        else
        {
            position.y += panelHeightIncludingGap;
            // This is the visible area of two rows. For example, with rows 104 high and a view 328
            // high, the view position can go no lower than 328 - (2*104 + 8) = 112.
            int scrollPaneHeightIncludingGap = this.searchPanelHeight * 2 + searchPanelVGap;
            int maxViewY = viewport.getView().getHeight() - scrollPaneHeightIncludingGap;
            if (position.y > maxViewY) position.y = maxViewY;
        }
        
        viewport.setViewPosition(position);
    }
}

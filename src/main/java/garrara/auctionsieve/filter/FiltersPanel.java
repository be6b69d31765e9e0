/*
 * Builds a vertical column of checkboxes inside a scroll pane, one per filter, each bound to its
 * own Filter object. A click writes the new state into the filter before the sieve is saved, so
 * the saved state includes it, and only then refilters the results.
 */
package garrara.auctionsieve.filter;

import garrara.auctionsieve.sieve.ui.SievePanel;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.BorderFactory;
import javax.swing.BoxLayout;
import javax.swing.JCheckBox;
import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.JScrollPane;

/**
 * One checkbox per filter of the sieve. Ticking or clearing one saves the sieve and refilters the
 * results.
 */
public class FiltersPanel
{
	private final SievePanel sievePanel;
	private final JPanel checkBoxesPanel = new JPanel();
	private final JScrollPane scrollPane = new JScrollPane(this.checkBoxesPanel);

	public FiltersPanel(final SievePanel sievePanel)
	{
		this.sievePanel = sievePanel;
		this.checkBoxesPanel.setLayout(new BoxLayout(this.checkBoxesPanel, BoxLayout.Y_AXIS));
		this.checkBoxesPanel.setBorder(BorderFactory.createTitledBorder("Filters"));
	}

	/**
	 * Rebuilds the checkboxes from the filters. Nothing is refiltered: the first call comes before
	 * the results panels exist.
	 */
	public void setFilters(final Filters filters)
	{
		// Old checkboxes are removed first, so calling this again replaces them rather than adding
		// a second set.
		this.checkBoxesPanel.removeAll();
		for (final Filter filter : filters)
		{
			final JCheckBox checkBox = new JCheckBox(filter.label, filter.enabled);
			checkBox.setToolTipText(filter.toolTip);
			checkBox.addActionListener(new ActionListener()
			{
				public void actionPerformed(final ActionEvent e)
				{
					filter.enabled = checkBox.isSelected();
					FiltersPanel.this.sievePanel.sieve.save();
					FiltersPanel.this.sievePanel.filteredResultsPanel.refilterMainResults();
				}
			});
			this.checkBoxesPanel.add(checkBox);
		}
		// Needed so the replaced checkboxes are laid out again.
		this.checkBoxesPanel.revalidate();
	}

	public JComponent getPanel()
	{
		return this.scrollPane;
	}
}

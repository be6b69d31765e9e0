/*
 * Builds a nested menu of sieves from their space-separated tags. Each submenu path is a set of
 * tags: a submenu lists the sieves tagged with exactly that set, and deeper submenus hold sieves
 * that carry further tags. createMenu must run first, because it parses every sieve's tags into
 * tagList and fills the tag maps that the recursion and getMostCommonTag read. Opening a sieve
 * always happens on a new thread in AuctionSieve.myThreadGroup.
 */
package garrara.auctionsieve.ui;

import garrara.auctionsieve.AuctionSieve;
import garrara.auctionsieve.sieve.Sieve;
import garrara.auctionsieve.sieve.SieveList;
import garrara.util.Count;

import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.KeyStroke;

public class MenuTags {
	private final Map<String, Count> tagCountMap = new HashMap();
	/**
	 * Maps each tag to the sieves whose tags include it; filled by populateTagMaps.
	 */
	private final Map<String, List<Sieve>>tagToSieveListMap = new HashMap();
	private Collection<Sieve> allSieves = null;
	
	public MenuTags() {
		
	}
	public void createMenu(JMenu menu) {
		allSieves = SieveList.getInstance().getSieves();
		populateTagMaps();

		createSubMenu(menu, Collections.EMPTY_LIST, allSieves);
	}
	/**
	 * Recursive: narrows to the sieves having all of tags, adds one submenu per further tag in
	 * alphabetical order, then lists the sieves whose tag set equals tags exactly. Example: A
	 * "cars red" and B "cars" give root submenus cars and red; cars lists B plus a red submenu
	 * listing A, and red lists a cars submenu listing A. Recursion ends because each level adds a
	 * tag not yet in the path.
	 */
	private void createSubMenu(JMenu menu, List<String> tags, Collection<Sieve> parentSieves) {
		List<Sieve> sieves = getSievesWithAtLeast(tags, parentSieves);
		Set<String> subTags = getSubTags(sieves, tags);
		List<String> sortedSubTags = new ArrayList(subTags);
		Collections.sort(sortedSubTags);
		for (final String tag : sortedSubTags) {
			JMenu tagMenu = new JMenu(tag);
			menu.add(tagMenu);
			List<String> myTags = new ArrayList(tags);
			myTags.add(tag);
			createSubMenu(tagMenu, myTags, sieves);
		}
		
		final List<Sieve> sievesAtThisLevel = getSievesWithOnly(tags, sieves);
		Collections.sort(sievesAtThisLevel);
		for (Sieve sieve : sievesAtThisLevel) {
			menu.add(createSieveMenuItem(sieve));
		}

		// "Open all" appears only where this level lists sieves, and only the root one gets the
		// menu-shortcut+O accelerator.
		if (sievesAtThisLevel.size() > 0) {
			menu.addSeparator();
			JMenuItem openAll = new JMenuItem("Open all");
			if (tags.size() == 0) {
				openAll.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_O, Toolkit.getDefaultToolkit().getMenuShortcutKeyMask()));
			}
		// The listener captures sievesAtThisLevel and opens those sieves one after another, in
		// sorted order, on a single background thread.
		openAll.addActionListener( new ActionListener() {
				public void actionPerformed(ActionEvent evt) {
					new Thread(AuctionSieve.myThreadGroup, new Runnable() {
					public void run() {
					for (Sieve sieve : sievesAtThisLevel) {
						AuctionSieve.ui.openSieve(sieve);
						}
					}}).start();
				}
			});
			menu.add(openAll);
		}
	}

	/**
	 * The union of all tags of the given sieves, minus the tags already on the path.
	 */
	private Set<String> getSubTags(List<Sieve> sieves, List<String> tags) {
		Set<String> subTags = new HashSet();
		for (Sieve s : sieves) {
			subTags.addAll(s.tagList);
		}
		subTags.removeAll(tags);
		return subTags;
	}

	/**
	 * With no tags the parent list is copied as it is; otherwise it is intersected with each tag's
	 * sieve list, and every tag on the path came from some sieve's tagList, so the map holds it.
	 */
	private List<Sieve> getSievesWithAtLeast(List<String> tags, Collection<Sieve> parentSieves) {
		if (tags.isEmpty()) return new ArrayList(parentSieves);
		
		List<Sieve> sieves = new ArrayList(parentSieves);
		for (String tag : tags) {
			sieves.retainAll(tagToSieveListMap.get(tag));
		}
		return sieves;
	}
	/**
	 * Keeps the sieves whose tag set equals tags, checking containment both ways so order does not
	 * matter; an untagged sieve matches only the empty path at the root.
	 */
	private List<Sieve> getSievesWithOnly(List<String> tags, List<Sieve> sieves) {
		List<Sieve> result = new ArrayList();
		for (Sieve s : sieves) {
			if (s.tagList.containsAll(tags) && tags.containsAll(s.tagList)) result.add(s);
		}
		return result;
	}

	private JMenuItem createSieveMenuItem(final Sieve sieve) {
		final JMenuItem sieveMenuItem = new JMenuItem(sieve.name);
		sieveMenuItem.addActionListener( new ActionListener() {
			public void actionPerformed(ActionEvent evt) {
				new Thread(AuctionSieve.myThreadGroup, new Runnable() {
					public void run() {
						AuctionSieve.ui.openSieve(sieve);
					}}).start(); 
			}
		});
		return sieveMenuItem;
	}
	private void populateTagMaps() {
		tagCountMap.clear();
		for (Sieve sieve : allSieves) {
			// An empty tag string gives an empty tagList, which places the sieve at the root only.
			if (sieve.tags.length()==0) {
				sieve.tagList = new ArrayList();
				continue;
			}
			final String[] t = sieve.tags.split(" ");
			// Arrays.asList returns a fixed-size list backed by the split array.
			sieve.tagList = Arrays.asList(t);
			for (String tag : t) {
				getCount(tag).count++;
				getSieveList(tag).add(sieve);
			}
		}
	}
	private List<Sieve> getSieveList(String tag) {
		List<Sieve> result = tagToSieveListMap.get(tag);
		if (result==null) {
			result = new ArrayList();
			tagToSieveListMap.put(tag, result);
		}
		return result;
	}
	private Count getCount(String tag) {
		Count c = tagCountMap.get(tag);
		if (c == null) {
			c = new Count();
			tagCountMap.put(tag, c);
		}
		return c;
	}
	
	/**
	 * Returns the tag carried by the most sieves, or null when no sieve has tags. The subtraction
	 * comparator cannot overflow because list sizes are non-negative, and ties go to whichever tag
	 * comes first in the map's iteration order, since the sort is stable.
	 */
	public String getMostCommonTag() {
		Set<String> tags = tagToSieveListMap.keySet();
		
		// sorts tags by descending number of sieves
		Comparator<String> c = new Comparator<String>() {
			@Override
			public int compare(String tag1, String tag2) {
				return tagToSieveListMap.get(tag2).size() - 
					 tagToSieveListMap.get(tag1).size();
			}
		};
		List<String> tagList = new ArrayList(tags);
		Collections.sort(tagList, c);
		
		if (tagList.size()>0) return tagList.get(0); 
		return null;
	}
}

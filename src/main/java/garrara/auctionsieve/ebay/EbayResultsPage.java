/*
 * Cuts a results page's HTML into one piece of text per item row, scrapes each row into an
 * EbayItem, and reads the page count from the pager text. getItems drives the work: getItemRows
 * finds the rows by marker strings, each row is scraped on its own so that one bad row doesn't
 * lose the rest, and repeated ids are dropped. The site supplies the words used to find the page
 * count and is stored on every item.
 */
package garrara.auctionsieve.ebay;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Splits one search or category results page into its item rows (the "s-item" list rows) and
 * scrapes each row with EbayResultsPageItem.
 */
public class EbayResultsPage {
	private static final String ROW_START = "<li class=\"s-item\"";
	/**
	 * The rows end where the page's pagination block starts.
	 */
	private static final String ROWS_END = "class=\"s-pagination";
	
	private final String html;
	private final EbaySite site;
	
	public EbayResultsPage(String html, EbaySite site) {
		this.html = (html == null) ? "" : html;
		this.site = site;
	}
	
	/**
	 * Each row runs from its start to the next row's start; the last one runs to the pagination
	 * block, or to the end of the page.
	 */
	private List<String> getItemRows() {
		ArrayList<String> rows = new ArrayList<String>();
		int start = html.indexOf(ROW_START);
		if (start < 0) {
			return(rows);
		}
		// The pagination marker is searched for only after the first row, so a match earlier on
		// the page can't cut the rows short.
		int end = html.indexOf(ROWS_END, start);
		if (end < 0) {
			end = html.length();
		}
		while (start >= 0 && start < end) {
			// The search starts past the current marker so that it doesn't find that marker again.
			int next = html.indexOf(ROW_START, start + ROW_START.length());
			// A row start found beyond the pagination block is ignored, so the last row ends at
			// the block.
			if (next < 0 || next > end) {
				next = end;
			}
			rows.add(html.substring(start, next));
			// Reaching end stops the loop after the row just added.
			start = (next == end) ? -1 : next;
		}
		return(rows);
	}
	
	/**
	 * The scraped items in page order. A row that can't be scraped, has no id or repeats an id is
	 * left out.
	 */
	public List<EbayItem> getItems() {
		ArrayList<EbayItem> items = new ArrayList<EbayItem>();
		HashSet<String> ids = new HashSet<String>();
		for (String row : getItemRows()) {
			EbayItem item;
			try {
				// A RuntimeException from scraping drops only that row.
				item = new EbayResultsPageItem(row).scrapeItem();
			} catch (RuntimeException e) {
				continue;
			}
			// ids.add returns false for an id already seen, so only the first row with each id is
			// kept.
			if (item.id != null && item.id.length() > 0 && ids.add(item.id)) {
				item.ebaySite = site;
				items.add(item);
			}
		}
		return(items);
	}
	
	/**
	 * M from the page's "Page N of M" text in the site's words (e.g. "Seite 1 von 3"), or -1.
	 */
	public int getPageCount() {
		// If the site's words are "Page" and "of", then "Page 2 of 1,234" gives 1234; both "." and
		// "," are stripped, so "1.234" also reads as 1234.
		Pattern pattern = Pattern.compile(Pattern.quote(site.getPageText()) + "\\s+\\d+\\s+"
				+ Pattern.quote(site.getOfText()) + "\\s+([\\d.,]+)", Pattern.CASE_INSENSITIVE | Pattern.UNICODE_CASE);
		// &nbsp; is turned into a space first so that the \s+ between the words matches it.
		Matcher matcher = pattern.matcher(html.replace("&nbsp;", " "));
		if (!matcher.find()) {
			return(-1);
		}
		try {
			// A count too large for an int throws here and gives -1.
			return(Integer.parseInt(matcher.group(1).replaceAll("[.,]", "")));
		} catch (NumberFormatException e) {
			return(-1);
		}
	}
}

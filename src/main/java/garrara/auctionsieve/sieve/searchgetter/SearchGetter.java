/*
 * Holds one saved search's criteria in public fields, turns them into an eBay search URL, and
 * stores or loads them as properties under a key prefix. calculateTheURLPrefix must run before
 * getURL. It records the auction ending time, then has the inner EbayUrlPopulator write the
 * standard filters, the search term and an empty page parameter into a URL for the chosen site,
 * keeping the result as urlPrefix. getForwardingHandler reuses the same populator to re-apply the
 * standard filters and an explicit page to a redirected URL. Both paths read the outer fields at
 * call time, so edits made between calls change later URLs.
 */
package garrara.auctionsieve.sieve.searchgetter;

import garrara.auctionsieve.AuctionSieve;
import garrara.auctionsieve.AuctionSieveOptions;
import garrara.auctionsieve.ebay.Category;
import garrara.auctionsieve.ebay.Country;
import garrara.auctionsieve.ebay.EbaySite;
import garrara.auctionsieve.ebay.EbayUrl;
import garrara.auctionsieve.ebay.PreferredLocationList;
import garrara.auctionsieve.net.ForwardingHandler;
import garrara.auctionsieve.sieve.Getter;
import garrara.io.HBProperties;
import garrara.util.NetUtils;
import garrara.util.StringUtils;

import java.util.ArrayList;
import java.util.StringTokenizer;

public class SearchGetter implements Getter
{
	/**
	 * The position of each entry defines its meaning: getSearchTermType compares searchTermType
	 * against entries 1 and 2, and any other string counts as all of the words.
	 */
	public static final String[] searchTermTypes = {"All of these words", "Any of these words", "Exact phrase"};
	/**
	 * Entry 0 means exclude; addSellerExclusionStuff treats any other value of
	 * sellerExclusionOption as include.
	 */
	public static final String[] sellerExclusionTypes = { "Exclude", "Include" };
	
	public String searchTerm = "";
	public String searchTermType = searchTermTypes[0];
	public boolean includeDescription = false;
	public String excludeWords = "";
	public String sellerExclusionOption = sellerExclusionTypes[0];
	public String sellerExclusionIds = "";
	public EbaySite ebaySite = EbaySite.defaultEbaySite;
	
	public StoreOption storeOption = StoreOption.ALL_ITEMS;
	public ArrayList<Category>	categories = new ArrayList<Category>();
	/**
	 * Price bounds are kept as text and passed to the URL unchanged; an empty string leaves that
	 * bound out.
	 */
	public String minPrice = "";
	public String maxPrice = "";
	public boolean includeStoreItems = false;
	public boolean onlyPayPal = false;
	public boolean quantityGreaterThanOne = false;
	public boolean saleItems = false;
	public boolean freeShipping = false;
	public boolean completedItems = false;
	public boolean bestOffer = false;
	/**
	 * Built by calculateTheURLPrefix. It is null until the first successful build, and a failed
	 * build leaves the previous value in place.
	 */
	private String urlPrefix;
	
	public final SearchOptionLocation searchOptionLocation = new SearchOptionLocation();
	
	/**
	 * Set by calculateTheURLPrefix and read by addSorting, including from forwarding handlers
	 * created earlier, which see whatever value is current when they rewrite.
	 */
	private AuctionEndingTime currentAuctionEndingTimeBeingUsed;
	
	public ConditionOptions conditionOptions = new ConditionOptions();
	public SellerOptions sellerOptions = new SellerOptions();
	
	@Override
	public String getGettingLabel()
	{
		return "Search " + searchTerm;
	}

	@Override
	public void calculateTheURLPrefix(AuctionEndingTime theAuctionEndingTime)
	{
		// Stored before the URL is built because addSorting reads it through the populator.
		this.currentAuctionEndingTimeBeingUsed = theAuctionEndingTime;
		EbayUrl ebayUrl = null;
		try
		{
			ebayUrl = new EbayUrl(ebaySite.getSearchString());
			// Populates the URL in place in a fixed order: standard filters, then the search term,
			// then the empty page value last.
			new EbayUrlPopulator(ebayUrl).addSearchParameters();
			urlPrefix = ebayUrl.getUrlString();
		}
		catch ( Throwable t )
		{
			// ebayUrl is still null when the EbayUrl constructor itself threw, so the message then
			// shows an empty partial URL; urlPrefix is not updated on this path.
			String urlString = (ebayUrl == null) ? "" : ebayUrl.getUrlString();
			AuctionSieve.showGenericExceptionMessage("Got error encoding string <" + urlString + ">", t,
					"Only managed to do <" + urlString + ">");
		}
	}
	
	@Override
	public String getURL(int page)
	{
		// Appends the page number straight after the prefix, which yields a page parameter only if
		// the prefix string ends with the empty _pgn value set last in addSearchParameters; for
		// page 3 the prefix gains a trailing 3.
		return urlPrefix + page;
	}
	
	@Override
	public ForwardingHandler getForwardingHandler(final int page)
	{
		return new ForwardingHandler()
		{
			@Override
			public String rewriteURL(String theInputURL)
			{
				EbayUrl ebayUrl = new EbayUrl(theInputURL);
				// Re-applies the standard filters and sets _pgn to the captured page; the search
				// term is not re-added, so it comes only from the forwarded URL.
				new EbayUrlPopulator(ebayUrl).setSearchParametersOnForwardedUrl(page);
				return ebayUrl.getUrlString();
			}
		};
	}
	
	/**
	 * Writes the outer search settings into one EbayUrl as query parameters, changing the wrapped
	 * URL in place.
	 */
	private class EbayUrlPopulator
	{
		private EbayUrl ebayUrl;

		public EbayUrlPopulator(EbayUrl theEbayUrl)
		{
			ebayUrl = theEbayUrl;
		}
		
		private void addSearchParameters()
		{
			addStandardStuff();
			addSearchTerm();
			// An empty value here leaves room for getURL to append the page number.
			addPageNumber("");
		}

		private void setSearchParametersOnForwardedUrl(int thePageNumber)
		{
			addStandardStuff();
			addPageNumber(Integer.toString(thePageNumber));
		}
		
		private void addPageNumber(String theValue)
		{
			ebayUrl.setParameter("_pgn", theValue);
		}
		
		private void addSearchTerm()
		{
			// The whole term, with its grouping, quotes and minus-prefixed excluded words, is
			// URL-encoded as a single value.
			ebayUrl.setParameter("_nkw", NetUtils.urlEncode(getFullSearchTerm()));
		}
		
		/**
		 * Example: red blue with Any of these words becomes (red, blue), with Exact phrase it is
		 * wrapped in double quotes, and with All of these words it stays as typed; an excludeWords
		 * of old then appends " -old".
		 */
		private String getFullSearchTerm()
		{
			String searchTerm = SearchGetter.this.searchTerm;
			if ( getSearchTermType() == 2 )
			{
				// Any of the words: "(word1, word2, ...)"
				StringTokenizer stringTokenizer = new StringTokenizer(SearchGetter.this.searchTerm, " " );
				StringBuilder searchTermBuffer = new StringBuilder();
				searchTermBuffer.append('(');
				boolean firstWord = true;
				while ( stringTokenizer.hasMoreTokens() )
				{
					if ( firstWord )
					{
						firstWord = false;
					}
					else
					{
						searchTermBuffer.append(", ");
					}
					searchTermBuffer.append(stringTokenizer.nextToken());
				}
				searchTermBuffer.append(')');
				searchTerm = searchTermBuffer.toString();
			}
			else if ( getSearchTermType() == 3 )
			{
				searchTerm = '"' + SearchGetter.this.searchTerm + '"';
			}
			// Excluded words are appended only when they contain a non-space character.
			if ( SearchGetter.this.excludeWords.trim().length() == 0 )
			{
				return searchTerm;
			}
			else
			{
				return searchTerm + formatExcludeWords();
			}
		}

		// 1 = all of these words, 2 = any of these words, 3 = exact phrase.
		private int getSearchTermType()
		{
			if ( SearchGetter.this.searchTermType.equals(searchTermTypes[1]))
			{
				return 2;
			}
			else if ( SearchGetter.this.searchTermType.equals(searchTermTypes[2]))
			{
				return 3;
			}
			else
			{
				return 1;
			}
		}

		/**
		 * Shared by the first URL and every forwarded URL, so any filter added here applies to
		 * both; only the search term and the page handling differ.
		 */
		private void addStandardStuff()
		{
			addIncludeDescription();
			addSorting();
			addPayPal();
			addMultipleItemListing();
			addPriceRange();
			addCondition();
			addCompleted();
			addSellerType();
			addBestOffer();
			addCategory();
			addStoreOptions();
			addAvailability();
			addSellerExclusionStuff();
			ensureListView();
			turnOffJavascript();
			addItemsPerPage();
		}
		
		private void addIncludeDescription()
		{
			if ( SearchGetter.this.includeDescription )
			{
				ebayUrl.setParameter("LH_TitleDesc", "1");
			}
		}
		
		/**
		 * Sort order depends on the ending time last passed to calculateTheURLPrefix: NEW_TODAY
		 * gets _sop 10, and every other value, including null, gets 1.
		 */
		private void addSorting()
		{
			if ( SearchGetter.this.currentAuctionEndingTimeBeingUsed
					== AuctionEndingTime.NEW_TODAY )
			{
				ebayUrl.setParameter("_sop", "10");
			}
			else
			{
				ebayUrl.setParameter("_sop", "1");
			}
		}
		
		private void addPayPal()
		{
			if ( SearchGetter.this.onlyPayPal )
			{
				ebayUrl.setParameter("pt", "2");
			}
		}
		private void addMultipleItemListing()
		{
			if ( SearchGetter.this.quantityGreaterThanOne )
			{
				ebayUrl.setParameter("_samilow", "2");
				ebayUrl.setParameter("LH_MIL", "1");
			}
		}
		
		private void addPriceRange()
		{
			if ( SearchGetter.this.minPrice.length() > 0 )
			{
				ebayUrl.setParameter("_udlo", SearchGetter.this.minPrice);
			}
			if ( SearchGetter.this.maxPrice.length() > 0 )
			{
				ebayUrl.setParameter("_udhi", SearchGetter.this.maxPrice);
			}
		}

		private void addCondition()
		{
			if ( SearchGetter.this.conditionOptions.beingUsed() )
			{
				ebayUrl.setParameter("LH_ItemCondition", SearchGetter.this.conditionOptions.getOptionValues());
			}
		}

		private void addCompleted()
		{
			if ( SearchGetter.this.completedItems )
			{
				ebayUrl.setParameter("LH_Complete", "1");
			}
		}

		private void addSellerType()
		{
			if ( SearchGetter.this.sellerOptions.beingUsed() )
			{
				ebayUrl.setParameter("LH_SellerType", SearchGetter.this.sellerOptions.sellerType.parameterValue);
			}
		}

		private void addBestOffer()
		{
			if ( SearchGetter.this.bestOffer )
			{
				ebayUrl.setParameter("LH_BO", "1");
			}
		}

		/**
		 * _sacat is added once per category with addParameter rather than set, so three categories
		 * produce three _sacat values; _arr is added only when at least one category exists.
		 */
		private void addCategory()
		{
			for ( Category category: SearchGetter.this.categories )
			{
				ebayUrl.addParameter("_sacat", category.id);
			}
			if ( SearchGetter.this.categories.size() > 0 )
			{
				ebayUrl.setParameter("_arr", "1");
			}
		}

		/**
		 * AUCTION_AND_BINS sets both LH_Auction and LH_BIN; ALL_ITEMS and SALE set neither,
		 * leaving the format unrestricted. The sale and free-shipping flags are independent of the
		 * store option.
		 */
		private void addStoreOptions()
		{
			if ( SearchGetter.this.storeOption == StoreOption.AUCTIONS
					|| SearchGetter.this.storeOption == StoreOption.AUCTION_AND_BINS )
			{
				ebayUrl.setParameter("LH_Auction", "1");
			}
			if ( SearchGetter.this.storeOption == StoreOption.BINS
					|| SearchGetter.this.storeOption == StoreOption.AUCTION_AND_BINS )
			{
				ebayUrl.setParameter("LH_BIN", "1");
			}
			if ( SearchGetter.this.storeOption == StoreOption.CLASSIFIED )
			{
				ebayUrl.setParameter("LH_CAds", "1");
			}
			if ( SearchGetter.this.saleItems )
			{
				ebayUrl.setParameter("LH_SaleItems", "1");
			}
			if ( SearchGetter.this.freeShipping )
			{
				ebayUrl.setParameter("LH_FS", "1");
			}
		}
		
		/**
		 * Only one location filter is sent, checked in the order located-in, then available-to,
		 * then preferred location; the country or location code is written as it is.
		 */
		private void addAvailability()
		{
			if ( SearchGetter.this.searchOptionLocation.isLocatedInSet() )
			{
				ebayUrl.setParameter("_salic", SearchGetter.this.searchOptionLocation.getLocatedIn().code);
				ebayUrl.setParameter("LH_LocatedIn", "1");
			}
			else if ( SearchGetter.this.searchOptionLocation.isAvailableToSet() )
			{
				ebayUrl.setParameter("_saact", SearchGetter.this.searchOptionLocation.getAvailableTo().code);
				ebayUrl.setParameter("LH_AvailTo", "1");
			}
			else if ( SearchGetter.this.searchOptionLocation.isPreferredLocationSet() )
			{
				ebayUrl.setParameter("_fsradio2=%26LH_PrefLoc", "1");
				ebayUrl.setParameter("LH_SubLocation", "1");
				ebayUrl.setParameter("_sargn=-1%26saslc",
						SearchGetter.this.searchOptionLocation.getPreferredLocation().code);
				// Worldwide preferred locations also set LH_PrefLoc to 2.
				if ( SearchGetter.this.searchOptionLocation.getPreferredLocation().isWorldwide() )
				{
					ebayUrl.setParameter("LH_PrefLoc", "2");
				}
			}
		}
		
		/**
		 * When excluding and the global seller list option is on, the global list is appended
		 * after the search's own ids with a space, so a b plus c gives a b c; include mode never
		 * adds the global list.
		 */
		private void addSellerExclusionStuff()
		{
			boolean excludeSellers = SearchGetter.this.sellerExclusionOption.equals(sellerExclusionTypes[0]);
			String sellers = SearchGetter.this.sellerExclusionIds;
			if ( excludeSellers && AuctionSieveOptions.getInstance().useGlobalSellerList )
			{
				String globalSellerList = AuctionSieveOptions.getInstance().globalSellerList;
				if ( globalSellerList.length() > 0 )
				{
					if ( sellers.length() > 0 )
					{
						sellers = sellers + " " + globalSellerList;
					}
					else
					{
						sellers = globalSellerList;
					}
				}
			}
			// Trimming means a list of only spaces sends no seller filter at all.
			sellers = sellers.trim();
			if ( sellers.length() > 0 )
			{
				if ( excludeSellers )
				{
					ebayUrl.setParameter("_saslop", "2");	// exclude
				}
				else
				{
					ebayUrl.setParameter("_saslop", "1");	// include
				}
				// The space-separated ids are URL-encoded as one value.
				sellers = NetUtils.urlEncode(sellers);
				ebayUrl.setParameter("_sasl", sellers);
				ebayUrl.setParameter("LH_SpecificSeller", "1");
			}
		}
		
		private void ensureListView()
		{
			// Ensure we get list view rather than gallery view.
			ebayUrl.setParameter("_dmd", "1");
		}
		
		private void turnOffJavascript()
		{
			ebayUrl.setParameter("jsoff", "1");
		}
		
		private void addItemsPerPage()
		{
			// Ask for 50 results per page.
			ebayUrl.setParameter("_ipg", "50");
		}
	}
	
	@Override
	public EbaySite getEbaySite()
	{
		return ebaySite;
	}
	
	public String getExcludeWords()
	{
		return excludeWords;
	}
	
	public void setExcludeWords(String theExcludeWords)
	{
		this.excludeWords = theExcludeWords;
	}
	
	/**
	 * Starts with " -" and turns each space into " -", so old broken becomes " -old -broken",
	 * ready to follow the search term.
	 */
	private String formatExcludeWords()
	{
		StringBuilder buf = new StringBuilder();
		buf.append(" -");
		for ( int i=0; i < excludeWords.length(); i++)
		{
			char ch = excludeWords.charAt(i);
			if ( ch == ' ' )
			{
				buf.append(" -");
			}
			else
			{
				buf.append(ch);
			}
		}
		return buf.toString();
	}

	@Override
	public boolean includeStoreItems()
	{
		return includeStoreItems;
	}

	
	/**
	 * Each missing key falls back to the default the field has on construction; ebaySite is read
	 * before the preferred-location lookup below, which depends on it.
	 */
	public void readFromPropertiesWithPrefix(HBProperties props, String prefix)
	{
		this.searchTerm = props.getProperty(prefix + "searchTerm", "");
		this.searchTermType = props.getProperty(prefix + "searchTermType", searchTermTypes[0]);
		this.includeDescription = props.getProperty(prefix + "includeDescription", false);
		this.onlyPayPal = props.getProperty(prefix + "onlyPayPal", false);
		this.quantityGreaterThanOne = props.getProperty(prefix + "quantityGreaterThanOne", false);
		this.minPrice = props.getProperty(prefix + "minPrice", "");
		this.maxPrice = props.getProperty(prefix + "maxPrice", "");
		this.categories = Category.getCategories(
				props.getProperty(prefix + "categoryList", ""));
		this.setExcludeWords(props.getProperty(prefix + "excludeWords", ""));
		this.sellerExclusionIds = props.getProperty(prefix + "sellerExclusionIds", "");
		this.sellerExclusionOption = props.getProperty(prefix + "sellerExclusionOption",
				sellerExclusionTypes[0]);
		this.ebaySite = EbaySite.get(props.getProperty(prefix + "ebaySite", ""));
		this.saleItems = props.getProperty(prefix + "saleItems", false);
		this.includeStoreItems = props.getProperty(prefix + "includeStoreItems", false);
		this.freeShipping = props.getProperty(prefix + "freeShipping", false);
		this.completedItems = props.getProperty(prefix + "completedItems", false);
		this.bestOffer = props.getProperty(prefix + "bestOffer", false);
		
		// This has to be after "saleItems" is read in, since some values of "storeOption" cause
		// saleItems to get set.
		String storeOptionString = props.getProperty(prefix + "storeOption", "");
		// An empty or absent storeOption keeps the current value. The old Sale items value sets
		// saleItems, and because SALE is not in allStoreOptions, getValue then turns it into
		// ALL_ITEMS.
		if ( !storeOptionString.equals("") )
		{
			if ( storeOptionString.equals(StoreOption.SALE.displayString) )
			{
				// Old style storeOption which is now a saleItem.
				this.saleItems = true;
			}
			this.storeOption = StoreOption.getValue(storeOptionString);
		}
		// Old style for archive only BIN.
		if ( props.getProperty(prefix + "onlyBIN", false)
				&& this.storeOption != StoreOption.CLASSIFIED )
		{
			this.storeOption = StoreOption.BINS;
		}

		String locatedIn = props.getProperty(prefix + "locatedIn", "");
		String availableTo = props.getProperty(prefix + "availableTo", "");
		String preferredLocation = props.getProperty(prefix + "preferredLocation", "");
		// Only the first non-empty location key is applied; if all three are empty,
		// searchOptionLocation keeps its existing settings because the field is reused, not
		// recreated.
		if ( !StringUtils.isEmpty(locatedIn) )
		{
			this.searchOptionLocation.setLocatedIn(Country.getCountry(locatedIn));
		}
		else if ( !StringUtils.isEmpty(availableTo) )
		{
			this.searchOptionLocation.setAvailableTo(Country.getCountry(availableTo));
		}
		else if ( !StringUtils.isEmpty(preferredLocation) )
		{
			// The preferred location is resolved in the list of the site read above, so the same
			// code can map differently per site.
			PreferredLocationList preferredLocationList = this.ebaySite.getPreferredLocations();
			this.searchOptionLocation.setPreferredLocation(
					preferredLocationList.getPreferredLocation(preferredLocation));
		}
		
		this.conditionOptions.readFromPropertiesWithPrefix(props, prefix);
		this.sellerOptions.readFromPropertiesWithPrefix(props, prefix);
	}
	
	/**
	 * Mirrors readFromPropertiesWithPrefix key for key; storeOption is written as its display
	 * string and the site as its country code, the forms the reader converts back.
	 */
	public void writeToPropertiesWithPrefix(HBProperties theProperties, String thePrefix)
	{
		theProperties.setPropertyWithNullCheck(thePrefix + "searchTerm", this.searchTerm);
		theProperties.setPropertyWithNullCheck(thePrefix + "searchTermType",
				this.searchTermType);
		theProperties.setProperty(thePrefix + "includeDescription",
				this.includeDescription);
		theProperties.setProperty(thePrefix + "onlyPayPal", this.onlyPayPal);
		theProperties.setProperty(thePrefix + "quantityGreaterThanOne", 
				this.quantityGreaterThanOne);
		theProperties.setPropertyWithNullCheck(thePrefix + "minPrice", this.minPrice);
		theProperties.setPropertyWithNullCheck(thePrefix + "maxPrice", this.maxPrice);
		theProperties.setPropertyWithNullCheck(thePrefix + "categoryList",
				Category.categoryListToIdList(this.categories));
		theProperties.setPropertyWithNullCheck(thePrefix + "excludeWords",
				this.getExcludeWords());
		theProperties.setPropertyWithNullCheck(thePrefix + "sellerExclusionIds", 
				this.sellerExclusionIds);
		theProperties.setPropertyWithNullCheck(thePrefix + "sellerExclusionOption",
				this.sellerExclusionOption);
		theProperties.setPropertyWithNullCheck(thePrefix + "ebaySite", 
				this.ebaySite.getCountryCode());
		theProperties.setProperty(thePrefix + "saleItems", this.saleItems);
		theProperties.setProperty(thePrefix + "includeStoreItems",
				this.includeStoreItems);
		theProperties.setProperty(thePrefix + "storeOption", this.storeOption.displayString);
		theProperties.setProperty(thePrefix + "freeShipping", this.freeShipping);
		theProperties.setProperty(thePrefix + "completedItems", this.completedItems);
		theProperties.setProperty(thePrefix + "bestOffer", this.bestOffer);
		// All three location codes are written, although on reading only the first non-empty one
		// is applied.
		theProperties.setProperty(thePrefix + "locatedIn",
				this.searchOptionLocation.getLocatedIn().code);
		theProperties.setProperty(thePrefix + "availableTo",
				this.searchOptionLocation.getAvailableTo().code);
		theProperties.setProperty(thePrefix + "preferredLocation",
				this.searchOptionLocation.getPreferredLocation().code);

		this.conditionOptions.writeToPropertiesWithPrefix(theProperties, thePrefix);
		this.sellerOptions.writeToPropertiesWithPrefix(theProperties, thePrefix);
	}
}

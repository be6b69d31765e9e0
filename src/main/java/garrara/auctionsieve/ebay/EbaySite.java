/*
 * Defines the fixed set of supported regional sites. Each constant carries its host, country code,
 * the localised page and title words, two codes placed in item links, its preferred locations and
 * whether it handles seller type. get maps a country code to one of these constants and falls back
 * to US. getSearchString and getItemURLPrefix build URLs from the host and the codes.
 * defaultEbaySite holds the site used by default and starts as US.
 */
package garrara.auctionsieve.ebay;

import garrara.auctionsieve.AuctionSieve;

public class EbaySite {	
	/**
	 * The arguments are, in order: name, host, country code, the page-label and of-label text, the
	 * item-title heading, the two codes used by getItemURLPrefix, the preferred locations and the
	 * seller-type flag. US has the empty country code, and several sites reuse the same pair of
	 * link codes.
	 */
	public static final EbaySite US = new EbaySite("US", "ebay.com", "", "Page", "of", "Item Title", "711-53200-19255-0", "229466", PreferredLocationList.PREFERRED_LOCATIONS_US, false);
	public static final EbaySite UK = new EbaySite("UK", "ebay.co.uk", "uk", "Page", "of", "Item Title", "710-53481-19255-0", "229508", PreferredLocationList.PREFERRED_LOCATIONS_UK, true);
	public static final EbaySite AUSTRALIA = new EbaySite("Australia", "ebay.com.au", "au", "Page", "of", "Item Title", "705-53470-19255-0", "229515", PreferredLocationList.PREFERRED_LOCATIONS_AU, false);
	public static final EbaySite AUSTRIA = new EbaySite("Austria", "ebay.at", "at", "Seite", "von", "Artikelbezeichnung", "5221-53469-19255-0", "229473", PreferredLocationList.PREFERRED_LOCATIONS_AUSTRIA, true);
	public static final EbaySite BELGIUMFRANCE = new EbaySite("Belgium (fr)", "befr.ebay.be", "befr", "Page", "/", "Titre de l'objet", "1553-53471-19255-0", "229522", PreferredLocationList.PREFERRED_LOCATIONS_BEFR, false);
	public static final EbaySite BELGIUMNETHERLANDS = new EbaySite("Belgium (nl)", "benl.ebay.be", "benl", "Pagina", "van", "Titel object", "1553-53471-19255-0", "229522", PreferredLocationList.PREFERRED_LOCATIONS_BENL, false);
	public static final EbaySite CANADA = new EbaySite("Canada", "ebay.ca", "ca", "Page", "of", "Item Title", "706-53473-19255-0", "229529", PreferredLocationList.PREFERRED_LOCATIONS_CANADA, false);
	public static final EbaySite FRANCE = new EbaySite("France", "ebay.fr", "fr", "Page", "sur", "Titre de l'objet", "709-53476-19255-0", "229480", PreferredLocationList.PREFERRED_LOCATIONS_FRANCE, true);
	public static final EbaySite GERMANY = new EbaySite("Germany", "ebay.de", "de", "Seite", "von", "Artikelbezeichnung", "707-53477-19255-0", "229487", PreferredLocationList.PREFERRED_LOCATIONS_GERMANY, true);
	public static final EbaySite INDIA = new EbaySite("India", "ebay.in", "in", "Page", "of", "Item Title", "4686-53472-19255-0", "229550", PreferredLocationList.PREFERRED_LOCATIONS_INDIA, false);
	public static final EbaySite IRELAND = new EbaySite("Ireland", "ebay.ie", "ie", "Page", "of", "Item Title", "5282-53468-19255-0", "229543", PreferredLocationList.PREFERRED_LOCATIONS_IRELAND, true);
	public static final EbaySite ITALY = new EbaySite("Italy", "ebay.it", "it", "Pagina", "di", "Titolo", "724-53478-19255-0", "229494", PreferredLocationList.PREFERRED_LOCATIONS_ITALY, true);
	public static final EbaySite NETHERLANDS = new EbaySite("Netherlands", "ebay.nl", "nl", "Pagina", "van", "Titel object", "1346-53482-19255-0", "229557", PreferredLocationList.PREFERRED_LOCATIONS_NETHERLANDS, false);
	public static final EbaySite POLAND = new EbaySite("Poland", "ebay.pl", "pl", "Strona", "z", "Nazwa przedmiotu", "711-53200-19255-0", "229466", PreferredLocationList.PREFERRED_LOCATIONS_POLAND, false);
	public static final EbaySite SINGAPORE = new EbaySite("Singapore", "ebay.com.sg", "sg", "page", "of", "Item Title", "711-53200-19255-0", "229466", PreferredLocationList.PREFERRED_LOCATIONS_SINGAPORE, false);
	public static final EbaySite SPAIN = new EbaySite("Spain", "ebay.es", "es", "Página", "de", "Todos los artículos", "1185-53479-19255-0", "229501", PreferredLocationList.PREFERRED_LOCATIONS_SPAIN, true);
	public static final EbaySite SWITZERLAND = new EbaySite("Switzerland", "ebay.ch", "ch", "Seite", "von", "Artikelbezeichnung", "5222-53480-19255-0", "229536", PreferredLocationList.PREFERRED_LOCATIONS_SWITZERLAND, true);
	
	private final String hostName, countryCode;
	private final String pageText, ofText, itemTitle, displayName;
	/**
	 * Built on the first call to getSearchString and reused after that.
	 */
	private String searchString = null;
	private String epnCode = null;
	private String epnVectorCode = null;
	private final PreferredLocationList preferredLocations;
	private boolean handlesSellerType = false;
	
	/**
	 * The name is used only to build displayName, for example "UK - ebay.co.uk", and is not stored
	 * by itself.
	 */
	private EbaySite(String name, String hostName, String countryCode, String pageText, String ofText, String itemTitle, String epnCode, String epnVectorCode, PreferredLocationList preferredLocations, boolean handlesSellerType) {
		this.hostName = hostName;
		this.countryCode = countryCode;
		this.pageText = pageText;
		this.ofText = ofText;
		this.itemTitle = itemTitle;
		this.epnCode = epnCode;
		this.epnVectorCode = epnVectorCode;
		this.preferredLocations = preferredLocations;
		this.displayName = name + " - " + hostName;
		this.handlesSellerType = handlesSellerType;
	}
	
	public String getCountryCode() { return(countryCode); }
	public String getHostName() { return(hostName); }

	public String toString() {
		return(displayName);
	}
	
	/**
	 * Public and not final, so other code can change which site is the default.
	 */
	public static EbaySite defaultEbaySite = US;
	
	/**
	 * Lists each constant above once, with US first; get finds only the sites that appear here.
	 */
	public static final EbaySite[] VALUES = new EbaySite[] {
		US, UK, AUSTRALIA, AUSTRIA, BELGIUMFRANCE, BELGIUMNETHERLANDS, CANADA, FRANCE, GERMANY, INDIA, IRELAND, ITALY, NETHERLANDS, POLAND, SINGAPORE, SPAIN, SWITZERLAND
	};
	
	/**
	 * Matches the country code exactly and case-sensitively. An unknown code or null returns US,
	 * and so does "" because that is US's own code. For example, get("de") gives GERMANY but
	 * get("DE") gives US.
	 */
	public static EbaySite get(String countryCode) {
		for (int i = 0; i < VALUES.length; i++) {
			EbaySite site = VALUES[i];
			
			if (site.countryCode.equals(countryCode)) {
				return(site);
			}
		}
		
		return(US);
	}
	
	public String getPageText() {
		return(pageText);
	}
	public String getOfText() {
		return(ofText);
	}
	public String getItemTitle() {
		return(itemTitle);
	}
	
	public boolean handlesSellerType() {
		return(handlesSellerType);
	}
	
	public PreferredLocationList getPreferredLocations() {
		return(preferredLocations);
	}
	
	public String getSearchString() {
		if (searchString == null) {
			searchString = "http://www." + getHostName() + "/sch/i.html?";
		}
		
		return(searchString);
	}
	
	/**
	 * Package-private. Places this site's two codes and the application version into a fixed link
	 * template; for example, UK puts "710-53481-19255-0" after /rover/1/ and "229508" after
	 * icep_vectorid=.
	 */
	String getItemURLPrefix() {
		return("http://rover.ebay.com/rover/1/" + epnCode + "/1?icep_ff3=2&pub=YOUR_PUBLISHER_ID&toolid=10001&campid=YOUR_CAMPAIGN_ID&ipn=psmain&icep_vectorid=" + epnVectorCode + "&kwid=902099&mtid=824&kw=lg&customid=AuctionSieve" + AuctionSieve.VERSION.toString());
	}
}

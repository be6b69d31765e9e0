/*
 * Turns the HTML of one search-results entry into an EbayItem by pattern matching rather than
 * parsing. The constructor normalises the raw text once. scrapeItem first sets the picture and new
 * flags from plain substring checks over the whole entry. doScrape then walks a
 * FieldStringTokenizer through five fields in order: item link and image, title, price, bid count
 * with any Buy It Now price, and time left. Each field tries a chain of markers taken from several
 * page layouts and keeps the first that yields text; a mark saved on the tokenizer is the common
 * starting point most fields return to, and the price step may move it forward.
 */
package garrara.auctionsieve.ebay;

import garrara.auctionsieve.AuctionSieveStats;
import garrara.auctionsieve.sieve.ui.EbayImages;
import garrara.util.FieldStringTokenizer;
import garrara.util.SimpleElement;
import garrara.util.StringUtils;

public class EbayResultsPageItem {
	private final String itemRawHtml;
	
	public EbayResultsPageItem(String itemRawHtml) {
		// High spaces are converted here, once, so every later marker search in this class sees
		// the same converted text.
		this.itemRawHtml = StringUtils.convertHighSpaces(itemRawHtml);
	}
	
	/**
	 * Picture flags are set before doScrape, so an entry with no recognisable item link still
	 * returns an item carrying them, but with no id or title. hasPicture becomes true only when no
	 * camera spacer is present, and isDefaultPicture is written (to false) only when neither a
	 * spacer nor a default camera image is found.
	 */
	public EbayItem scrapeItem() {
		EbayItem item = new EbayItem();
		
		if (!hasCameraSpacer()) {
			item.hasPicture = true;
			
			if (!hasDefaultCameraPicture()) {
				item.isDefaultPicture = false;
			}
		}
		
		// doScrape may later set isNew to true from the title markup but never clears it, so
		// either source is enough to mark the item new.
		item.isNew = hasNewIcon();
		
		doScrape(item);
		
		return item;
	}
	
	private void doScrape(EbayItem item) {
		FieldStringTokenizer tokenizer = new FieldStringTokenizer(this.itemRawHtml);
		tokenizer.complain = true;
		
		// The first attempt reads the link between "itemZ" and "QQ". The tokenizer is then rewound
		// and marked at the start, so the fallbacks below and every later field begin from the top
		// of the entry.
		String itemLink = tokenizer.getField("itemZ", "QQ");
		
		tokenizer.rewind();
		tokenizer.setMark();
		
		// Field 1: The Item Link
		
			if (itemLink == null) {
				// Each fallback runs only while the link is still null. A match seeks back to the
				// last "/" before the query and takes the text from there up to "?".
				if (tokenizer.seek("?cmd=ViewItem")) {
					if (tokenizer.seekBackwards("/")) {
						itemLink = tokenizer.getField("/", "?");
					}
				}
			}
			
			if (itemLink == null) {
				if (tokenizer.seek("?pt=")) {
					if (tokenizer.seekBackwards("/")) {
						itemLink = tokenizer.getField("/", "?");
					}
				}
			}
			
			if (itemLink == null) {
				if (tokenizer.seek("href=\"http", true)) { // force accounting for ignoring case
					if (tokenizer.seek("?")) { // Special handling necessary for id# with ? right after it
						if (tokenizer.seekBackwards("/")) {
							itemLink = tokenizer.getField("/", "?");
						}
					}
					else if (tokenizer.seek("\"")) {
						if (tokenizer.seekBackwards("/")) {
							itemLink = tokenizer.getField("/", "\"");
						}
					}
				}
			}
			
			if (itemLink == null) {
				if (tokenizer.seek("href=http", true)) {
					if (tokenizer.seek("?")) {
						if (tokenizer.seekBackwards("/")) {
							itemLink = tokenizer.getField("/", "?");
						}
					}
				}
			}
			
			if (itemLink == null) {
				// Without a link there is no id, so title, price, bids and time are all left
				// unset.
				return;
			}
			
			item.id = StringUtils.getLeadingDigits(itemLink);
		
		
		//get the category ID
			item.categoryId = "";
		
		// get the image ID
			if(tokenizer.seek("http://thumbs")){
				item.imageId = 
					tokenizer.getField("ebaystatic.com/m/", "/140.jpg");
				if(item.imageId == null){
					//individual pic not found, try the l180 format
					item.imageId = 
							tokenizer.getField("ebaystatic.com/d/l180/m/", ".jpg");
					if(item.imageId == null)
					{
						//nope still not found, try yet another alternate format
						item.imageId = 
								tokenizer.getField("ebaystatic.com/d/l225/m/", ".jpg");
						
						if(item.imageId == null)
						{
						// nope, still nothing, try the "g" image format.
						item.imageId = 
								tokenizer.getField("ebaystatic.com/images/g/", "/s-l225.jpg");
						item.imageType = EbayImages.Type.G;
						
							if(item.imageId == null)
							{
								// nope, still nothing, try the "m" image format
								item.imageId = 
										tokenizer.getField("ebaystatic.com/images/m/", "/s-l225.jpg");
								item.imageType = EbayImages.Type.M;
							}
						}
					}
				}
			}
			else if(tokenizer.seek("://i.ebayimg.com/"))
			{
				// On the ebayimg host the g folder is tried first and the m folder second;
				// imageType names whichever was tried last.
				item.imageId =
						tokenizer.getField("thumbs/images/g/", "/");
				item.imageType = EbayImages.Type.G;
				
				if(item.imageId == null) {
					item.imageId =
							tokenizer.getField("thumbs/images/m/", "/");
					item.imageType = EbayImages.Type.M;
				}
			}
		
		// Each field restarts from the mark set at the top of the entry, not from where the image
		// search stopped.
		tokenizer.goToMark();
		
		// Field 2: Item Title
			
			tokenizer.seek("div class=\"ittl\"");
			tokenizer.seek("div class=\"ttl\"");
			tokenizer.seek("class=\"details ttl\"");
			tokenizer.seek("class=\"dtl ttl\"");
			tokenizer.seek("lv-title-box");
			tokenizer.seek("lvtitle");
			
			String itemTitle = tokenizer.getField("itemprop=\"name\">", "</a");
			
			if (itemTitle != null) {
				itemTitle = StringUtils.removeTagWithAttribute(itemTitle, "\"new\"");
				itemTitle = StringUtils.cleanupWithTagRemoval(itemTitle);
			}
			else if (tokenizer.seek("s-item__title\"")) {
				itemTitle = tokenizer.getField(">", "</h3");
				if (itemTitle != null && itemTitle.contains("LIGHT_HIGHLIGHT")) {
					item.isNew = true;
					// The highlight span is dropped by cutting through the end of the first
					// "/span>". For example, "<span class=LIGHT_HIGHLIGHT>New listing</span>Brass
					// lamp" keeps "Brass lamp".
					itemTitle = itemTitle.substring(itemTitle.indexOf("/span>")+6);
					itemTitle = StringUtils.removeHTML(itemTitle);
				}
				else {
					itemTitle = StringUtils.removeHTML(itemTitle);
				}

			}
			else if (tokenizer.seek("s-item__title>")) {
				itemTitle = tokenizer.getField(">", "</h3");
				if (itemTitle != null && itemTitle.contains("LIGHT_HIGHLIGHT")) {
					item.isNew = true;
					itemTitle = itemTitle.substring(itemTitle.indexOf("/span>")+6);
					itemTitle = StringUtils.removeHTML(itemTitle);
				}
				else {
					itemTitle = StringUtils.removeHTML(itemTitle);
				}
			}
			else {
				// Complicated selection of tags!
				SimpleElement el = tokenizer.getNextElement("a");
				if (el != null) {
					itemTitle = StringUtils.removeHTML(el.getAttributeValue("title"), true);
					if ("".equals(itemTitle))
					{
						itemTitle = StringUtils.removeHTML(el.body, true);
						itemTitle = StringUtils.removeTagWithAttribute(itemTitle, "\"newly\"");
					}
				}
				
				if (itemTitle == null
						|| itemTitle.length() == 0) {
					itemTitle = StringUtils.removeHTML(tokenizer.getField(">", "</a"), true);
				}

				// titles may start with &nbsp;, chop that part off
				if(itemTitle.contains("&nbsp;"))
				{
					// Records on the shared stats instance that a title carried &nbsp;; the flag
					// is only ever set to true here.
					AuctionSieveStats.instance.nbsp=true;
					// Everything up to and including the first "&nbsp;" (6 chars) is cut, e.g.
					// "&nbsp;Lamp" gives "Lamp".
					itemTitle = itemTitle.substring(itemTitle.indexOf("&nbsp;")+6);
				}
				
				if (itemTitle.length() == 0) {
					// Flags the empty title on the shared stats instance before the fallback; when
					// no anchor was found, null is passed as the body.
					AuctionSieveStats.instance.titleZeroLength = true;
					// Did not find anything... fall back to the element body
					itemTitle = StringUtils.removeTagWithAttribute(el == null ? null : el.body, "\"newly\"");
				}
				else {
					/*
					 *  Text of the element body with the "newly" tag removed; used instead of the
					 *  title when it is shorter and not truncated.
					 */
					
					String text = StringUtils.removeTagWithAttribute(el == null ? null : el.body, "\"newly\"");
					text = StringUtils.removeHTML(text);
					
					if(text.length() > 0) {
						// The body text wins only when it is shorter and not cut off. For example,
						// a 40-character title attribute against a 25-character body that does not
						// end in "..." is replaced by the body.
						if (itemTitle.length() > text.length()
								&& !text.endsWith("...")) {
							itemTitle = text;
						}
					}
				}
			}

			item.setTitle(itemTitle);
		
		tokenizer.goToMark();
		
		// Field 3: Price - Start or current BIN
			
			boolean hasBIN = tokenizer.seek("lvformat bin");
			
			tokenizer.goToMark(); // Back to the mark before looking for the price
			
			PriceInfo priceInfo = item.priceInfo;
			
			tokenizer.seek("class=\"prices");
			
			// The price markers are tried in order, and the first one found supplies the price.
			if (tokenizer.seek("prices g-b")) {
				priceInfo.setPrice(StringUtils.cleanupWithTagRemoval(tokenizer.getField(">", "</td")));
			}
			else if (tokenizer.seek("prc g-b")) {
				priceInfo.setPrice(StringUtils.cleanupWithTagRemoval(tokenizer.getField(">", "</td")));
			} 
			else if (tokenizer.seek("span class=\"g-b")) {
				priceInfo.setPrice(StringUtils.cleanupWithTagRemoval(tokenizer.getField(">", "</span")));
			} 
			else if (tokenizer.seek("class=\"g-b")) {
				priceInfo.setPrice(StringUtils.cleanupWithTagRemoval(tokenizer.getField(">", "</div")));
			} 
			else if (tokenizer.seek("t1 prc")) {
				priceInfo.setPrice(tokenizer.getField("prc\">", "</b"));
			}
			else if (tokenizer.seek("lv-ps\"")) {
				tokenizer.seek("lv-pb5");
				priceInfo.setPrice(tokenizer.getField("b>", "</b"));
			}
			else if (tokenizer.seek("itemprop=\"price\"")) {
				priceInfo.setPrice(tokenizer.getField(">", "</"));
			}
			else if(tokenizer.seek("s-item__price")) {
				priceInfo.setPrice(tokenizer.getField(">", "</"));
			}
			else if (tokenizer.seek("lvprice prc")) {
				priceInfo.setPrice(tokenizer.getField(">", "</span"));
			}
		
			// The mark moves to the price only for a Buy It Now entry whose price was found. The
			// bids, Buy It Now and final time searches then start there instead of at the top.
			if (priceInfo.getPrice() != null) {
				if (hasBIN) {
					tokenizer.setMark(); // Now set to start of price	
				}				
			}
		
		tokenizer.goToMark();
		
		// Field 4: Bids (or null if non auction/BIN)
			String bids = tokenizer.getField("td class=\"bids\">", "</td");
			if(bids == null){
				bids = tokenizer.getField("s-item__bidCount\">", "</");
				if(bids == null){
				bids = tokenizer.getField("td class=\"bids \">", "</td");
				if(bids == null){
					bids = tokenizer.getField("td class=\"bids bin1\">", "</td");
					if(bids == null){
						bids = tokenizer.getField("td class=\"lv-bds\">", "</td");
						if(bids == null){
							bids = tokenizer.getField("class=\"bids\">", "</");
							if(bids == null){
								bids = tokenizer.getField("lvformat bids\">", "</");
								if(bids == null){
									bids = tokenizer.getField("lvformat\">", "</");
									if(bids == null){
										bids = tokenizer.getField("/b>", "<b");
										if(bids == null){
										//In a last place effort, look for an lvaucbin
											bids = tokenizer.getField("lvaucbin bids\">", "</");
			
											//bids in a list item
											if(bids == null){
												bids = tokenizer.getField("item__bids\">", "</");
											}
											
										}
									}
								}
							}
						}
					}
				}
			}
			}
			
			bids = StringUtils.cleanupWithTagRemoval(bids);
			String bidNumber = StringUtils.getLeadingDigits(bids);
			// Text longer than ten characters is not taken as a bid count and gives an empty
			// number. For example, "5 bids" (6 characters) keeps its leading digits.
			if (bids.length()>10) bidNumber = "";
			
			item.setBids(bidNumber);
			
		// Determine status of Field 3 and pull out a Buy It Now price if possible
			
			boolean hasLvPricePrc = tokenizer.containsMoreThanOnce("lvprice prc");
			boolean hasSItemPrice = tokenizer.containsMoreThanOnce("s-item__price");// new site format
			// If either newer price marker appears more than once, the tokenizer is left where the
			// bid search stopped rather than returned to the mark.
			boolean includePriceIfNotAppropriate = (hasLvPricePrc || hasSItemPrice);
			
			if (!includePriceIfNotAppropriate) {
				tokenizer.goToMark(); // Zero at start of price
			}
			if(hasSItemPrice){
				// For the s-item layout the Buy It Now price is read directly; it can be
				// overwritten below when a Buy It Now field is accepted.
				priceInfo.setBuyItNowPrice(tokenizer.getField("s-item__price\">", "</"));
			}
			
			boolean hasBinLvBin = tokenizer.seek("lvaucbin bin");
			boolean hasTsp = tokenizer.seek("class=\"g-b tsp");
			
			boolean acceptingBINField = false;
			if (hasBinLvBin || hasTsp || hasLvPricePrc) {
				acceptingBINField = true;
			}
			
			// A Buy It Now field is also accepted when the entry is marked Buy It Now, shows a Buy
			// It Now image, or has a blank bid number, for example when the bid text was over ten
			// characters.
			acceptingBINField |= hasBIN || hasBuyItNowImage();
			acceptingBINField |= StringUtils.ensureNotNull(bidNumber).trim().length() == 0;
			
			if (acceptingBINField) {
				tokenizer.seek("class=\"prices");
				
				if (tokenizer.seek("class=\"lvprice prc")) {
					priceInfo.setBuyItNowPrice(tokenizer.getField(">", "</span"));
				}
				else if (tokenizer.seek("class=\"binc")) {
					priceInfo.setBuyItNowPrice(tokenizer.getField(">", "</b"));
				}
				else if (tokenizer.seek("itemprop=\"price\"")) {
					priceInfo.setBuyItNowPrice(tokenizer.getField(">", "</div"));
				} 
				else if (tokenizer.seek("class=\"g-b")) {
					// In this layout the amount follows the first closing div. Shipping and fee
					// tags are stripped before it is stored.
					String text = tokenizer.getField("</div>", "</td");
					if (text != null) {
						text = StringUtils.removeTagWithAttribute(text, "tfsp");
						text = StringUtils.removeTagWithAttribute(text, "ship fee");
						text = StringUtils.removeTagWithAttribute(text, "fee");
						text = StringUtils.removeTagWithAttribute(text, "ship");
						priceInfo.setBuyItNowPrice(text);
					}
				}
				else if (tokenizer.seek("conprices g-b")){
					priceInfo.setBuyItNowPrice(tokenizer.getField("</div>", "</td"));
				}
				else if (tokenizer.seek("bin1")) {
					if (tokenizer.seek("prc \"")) {
						priceInfo.setBuyItNowPrice(tokenizer.getField("prc \">", "</td"));
					}
					else {
						String text = tokenizer.getField("prc\">", "</td");
						if (text != null) {
							text = StringUtils.removeTagWithAttribute(text, "tfsp");
							priceInfo.setBuyItNowPrice(text);
						}
						else {
							text = tokenizer.getField("prc'>", "</td");
							if (text != null) {
								text = StringUtils.removeTagWithAttribute(text, "tfsp");
								priceInfo.setBuyItNowPrice(text);
							}
						}
					}
				}
				else if (tokenizer.seek("lv-bp")) {
					priceInfo.setBuyItNowPrice(tokenizer.getField(">", "<")); // a not /a sometimes
				}
				
				// When the tsp marker was found, the Buy It Now price is kept as read and
				// ensureBuyItNowFilled is not called.
				if (!hasTsp) {
					priceInfo.ensureBuyItNowFilled();
				}
			}
			
			// s-item entries return to the mark, so the time-left search starts from the price
			// again rather than from after the Buy It Now read.
			if(hasSItemPrice)
				tokenizer.goToMark(); // Zero at start of price
			
		// Field 5: Time Left
		
		String timeLeft = tokenizer.getField("time alert\">", "</span");
		
		timeLeft = StringUtils.removeTags(timeLeft);
		
		if (StringUtils.isEmpty(timeLeft)) {
			timeLeft = tokenizer.getField("s-item__time-left\">", "</span");
			timeLeft = StringUtils.removeTags(timeLeft);
			if (StringUtils.isEmpty(timeLeft)) {
				timeLeft = tokenizer.getField("s-item__time-left>", "</span");
				timeLeft = StringUtils.removeTags(timeLeft);
				if (StringUtils.isEmpty(timeLeft)) {
					timeLeft = tokenizer.getField("s-item__listingDate\">", "</span");
					timeLeft = StringUtils.removeTags(timeLeft);
					if (StringUtils.isEmpty(timeLeft)) {
						timeLeft = tokenizer.getField("class=\"time\">", "</span");
						timeLeft = StringUtils.removeTags(timeLeft);
						if (StringUtils.isEmpty(timeLeft)) {
							timeLeft = tokenizer.getField("class=\"lv-tl\">", "</td");
							timeLeft = StringUtils.removeTags(timeLeft);
							if (StringUtils.isEmpty(timeLeft)) {
								timeLeft = tokenizer.getField("class=\"lv-tl lv-ls\">", "</td");
								timeLeft = StringUtils.removeTags(timeLeft);
								if (StringUtils.isEmpty(timeLeft)) {
									timeLeft = tokenizer.getField("time rt\">", "</td");
									timeLeft = StringUtils.removeTags(timeLeft);
									if (StringUtils.isEmpty(timeLeft)) {
										timeLeft = tokenizer.getField("time alert rt\">", "</td");
										timeLeft = StringUtils.removeTags(timeLeft);
										if (StringUtils.isEmpty(timeLeft)) {
											timeLeft = tokenizer.getField("alert\">", "</td");
											timeLeft = StringUtils.removeTags(timeLeft);
											if (StringUtils.isEmpty(timeLeft)) {
												timeLeft = tokenizer.getField("alert\">", "</span"); // for ebay search page format 3
												timeLeft = StringUtils.removeTags(timeLeft);
												if (StringUtils.isEmpty(timeLeft)) {
													timeLeft = tokenizer.getField("span class=\"time\">", "</span");
													timeLeft = StringUtils.removeTags(timeLeft);
													if (StringUtils.isEmpty(timeLeft)) {
														timeLeft = tokenizer.getField("span class=\"tlft\">", "</span");
														timeLeft = StringUtils.removeTags(timeLeft);
														if (StringUtils.isEmpty(timeLeft)) {
															if (tokenizer.seek("tme rt")) { // another one for the search page format 3 - xs
																timeLeft = tokenizer.getField("span>", "</span");
																timeLeft = StringUtils.removeTags(timeLeft);
															}
															else if (tokenizer.seek("class=\"timeleft")) {
																timeLeft = tokenizer.getField("class=\"tme\"", "</span");
																timeLeft = StringUtils.removeTags(timeLeft);
															}
															else if (tokenizer.seek("s-item/details/time/index")) { // new xml format from ebay
																timeLeft = tokenizer.getField("</span>", "</span");
																timeLeft = StringUtils.removeTags(timeLeft);
															}															
															
															if (StringUtils.isEmpty(timeLeft)) {
																// The last fallback restarts from the mark, because
																// the failed searches above may have moved the
																// tokenizer, and looks inside the hidlb block.
																tokenizer.goToMark();
																if (tokenizer.seek("hidlb")) {
																	timeLeft = tokenizer.getField("span class=\"tlft\">", "</span");
																	timeLeft = StringUtils.removeTags(timeLeft);
																	
																	if (StringUtils.isEmpty(timeLeft)) {
																		timeLeft = tokenizer.getFieldIncludingDelimiters("<span", "</span");
																		timeLeft = StringUtils.removeTags(timeLeft);
																	}
																}
															}
														}
													}
												}
											}
										}
									}
								}
							}
						}
					}
				}
			}
		}
			if (StringUtils.isEmpty(timeLeft)) {
				String timeMs = null; //Ending time in millis
				// With no visible time left, the whole entry is rewound and searched for a timeMs
				// attribute holding the end time in milliseconds. Text that is not a valid long is
				// ignored, leaving neither time set.
				tokenizer.rewind();
				timeMs = StringUtils.removeTags(tokenizer.getField("timeMs=\"", "\""));
				if (!StringUtils.isEmpty(timeMs)) {
					try {
						item.setEndingTimeInMillis(Long.parseLong(timeMs));
					} catch (NumberFormatException e) {}					
				}
			}
			else {
				item.setTimeLeft(StringUtils.removeHTML(timeLeft));
			}
	}
	
	/**
	 * These checks scan the whole normalised entry with plain substring matches and never touch a
	 * tokenizer, so their result does not depend on call order.
	 */
	protected boolean hasCameraSpacer() {
		return(StringUtils.containsAtLeastOneOf(itemRawHtml, new String[]{"____64x15.gif", "ebcPic\"> </td", "ebcPic_noComp\"> </td>"}));
	}
	
	protected boolean hasNewIcon() {
		return(StringUtils.containsAtLeastOneOf(itemRawHtml, new String[]{"<span class=\"new\">", "<span class=\"newly\">", "iconNew", "new.gif", "iiNew", "\"s-item__title\"><span class=\"LIGHT_HIGHLIGHT\">"}));
	}
	
	protected boolean hasDefaultCameraPicture() {
		return(StringUtils.containsAtLeastOneOf(itemRawHtml, new String[]{"_p__64x15.gif", "iconPic_20x20.gif"}));
	}
	
	protected boolean hasBuyItNowImage() {
		return(StringUtils.containsAtLeastOneOf(itemRawHtml, new String[]{"bin_15x54.gif", "class=\"logoBin\"", "logoBinBo_70x20", "<div class=\"bin1\">", "class=\"lv-bi\"", "class=\"lv-cbin\"", "class=\"binc\""}));
	}
}

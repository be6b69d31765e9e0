/*
 * Values that AuctionSieveUI.updateTabStatus maps to the colour of a tab's title.
 */
package garrara.auctionsieve.sieve.ui;

/**
 * The state a sieve tab shows: nothing retrieved yet, a retrieval running (red) or results shown
 * (green).
 */
public enum SieveTabStatus
{
	EMPTY, RETRIEVING, FINISHED_RETRIEVING
}

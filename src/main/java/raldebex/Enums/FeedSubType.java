/*
 * Sub-feeds a feed can be switched between: home, recent, popular and featured.
 */
package raldebex.Enums;

public enum FeedSubType {

	Home,
	Recent,
	Popular,
	Featured
}

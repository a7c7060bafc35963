/*
 * Kind of item a feed view lists, or None.
 */
package raldebex.Enums;

public enum FeedViewType {

	None,
	Channels,
	Shows,
	Episodes
}

/*
 * Scopes a feed can cover: global, user, show or channel.
 */
package raldebex.Enums;

public enum FeedType {

	Global,
	User ,
	Show,
	Channel
}

package com.facebook;

/**
 * Stand-in for the Facebook SDK's session states, written from this app's callers. A session
 * starts CREATED, is OPENED once opened, and CLOSED once its token is cleared.
 */
public enum SessionState {
	CREATED,
	OPENING,
	OPENED,
	CLOSED
}

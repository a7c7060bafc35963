package com.facebook;

/**
 * Stand-in for the Facebook SDK's error type, written from this app's callers, which only meet it
 * as the error argument of a dialog's completion (always null here).
 */
public class FacebookException extends RuntimeException {

	private static final long serialVersionUID = 1L;
}

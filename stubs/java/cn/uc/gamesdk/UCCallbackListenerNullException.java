/*
 * Stand-in for the outside sign-in/billing SDK, written from its callers (ucSdkPlatform): thrown
 * when a call is given no listener.
 */
package cn.uc.gamesdk;

public class UCCallbackListenerNullException extends Exception {
	private static final long serialVersionUID = 1L;
}

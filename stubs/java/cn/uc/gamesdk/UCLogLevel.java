/*
 * Stand-in for the outside sign-in/billing SDK, written from its callers (ucSdkPlatform).
 */
package cn.uc.gamesdk;

public enum UCLogLevel {
	DEBUG
}

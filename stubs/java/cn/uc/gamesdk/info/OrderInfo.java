/*
 * Stand-in for the outside sign-in/billing SDK, written from its callers (ucSdkPlatform). No order
 * is ever made, so it carries nothing.
 */
package cn.uc.gamesdk.info;

public class OrderInfo {
}

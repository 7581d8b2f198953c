/*
 * Stand-in for the outside sign-in/billing SDK, written from its callers (ucSdkPlatform).
 */
package cn.uc.gamesdk.info;

public class FeatureSwitch {
	private final boolean first;
	private final boolean second;

	public FeatureSwitch(boolean first, boolean second) {
		this.first = first;
		this.second = second;
	}
}

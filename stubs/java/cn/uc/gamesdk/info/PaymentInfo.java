/*
 * Stand-in for the outside sign-in/billing SDK, written from its callers (ucSdkPlatform).
 */
package cn.uc.gamesdk.info;

public class PaymentInfo {
	private boolean allowContinuousPay;
	private String customInfo;
	private int serverId;

	public void setAllowContinuousPay(boolean allow) {
		this.allowContinuousPay = allow;
	}

	public void setCustomInfo(String customInfo) {
		this.customInfo = customInfo;
	}

	public void setServerId(int serverId) {
		this.serverId = serverId;
	}
}

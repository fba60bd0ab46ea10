/* Stand-in for the UC game SDK (sign-in and payment service, not rebuilt here): called members only. */
package cn.uc.gamesdk.info;

public class PaymentInfo {
	public String customInfo;
	public int serverId;
	public float amount;

	public void setCustomInfo(String customInfo) {
		this.customInfo = customInfo;
	}

	public void setServerId(int serverId) {
		this.serverId = serverId;
	}

	public void setAmount(float amount) {
		this.amount = amount;
	}
}

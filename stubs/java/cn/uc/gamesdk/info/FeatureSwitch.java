/* Stand-in for the UC game SDK (sign-in and payment service, not rebuilt here): called members only. */
package cn.uc.gamesdk.info;

public class FeatureSwitch {
	final boolean payHistory, logout;

	public FeatureSwitch(boolean payHistory, boolean logout) {
		this.payHistory = payHistory;
		this.logout = logout;
	}
}

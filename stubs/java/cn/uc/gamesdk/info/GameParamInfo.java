/* Stand-in for the UC game SDK (sign-in and payment service, not rebuilt here): called members only. */
package cn.uc.gamesdk.info;

public class GameParamInfo {
	int cpId, gameId, serverId;
	FeatureSwitch featureSwitch;

	public void setCpId(int cpId) {
		this.cpId = cpId;
	}

	public void setGameId(int gameId) {
		this.gameId = gameId;
	}

	public void setServerId(int serverId) {
		this.serverId = serverId;
	}

	public void setFeatureSwitch(FeatureSwitch featureSwitch) {
		this.featureSwitch = featureSwitch;
	}
}

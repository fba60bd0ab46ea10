/* Stand-in for the UC game SDK (sign-in and payment service, not rebuilt here): called members only. */
package cn.uc.gamesdk;

public interface UCCallbackListener<T> {
	void callback(int code, T data);
}

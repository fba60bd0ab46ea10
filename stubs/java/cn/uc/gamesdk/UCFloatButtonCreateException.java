/* Stand-in for the UC game SDK (sign-in and payment service, not rebuilt here): called members only. */
package cn.uc.gamesdk;

public class UCFloatButtonCreateException extends Exception {
}

package com.privozo.afksummer.supersdk;

/**
 * A login request's own listener. The login result reaches the game through
 * ISuperSDKAccountChange, so this one has no calls yet.
 */
public interface ISuperSDKLogin {
}

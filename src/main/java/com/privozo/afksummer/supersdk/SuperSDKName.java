package com.privozo.afksummer.supersdk;

/**
 * The SDKs the game shell can run on.
 */
public enum SuperSDKName {
    YY
}

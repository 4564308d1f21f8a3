package com.privozo.afksummer.supersdk;

/**
 * An exit listener. The exit goes through YYSDK's ExitHelper, so this one has no calls yet.
 */
public interface ISuperSDKExit {
}

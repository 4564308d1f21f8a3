package com.privozo.afksummer.supersdk;

/**
 * A login's result as the game receives it.
 */
public class SuperLoginSuccessData {
    public String userId;
    public String gameToken;
    public String time;
    public String sessionId;
}

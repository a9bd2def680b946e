package com.mellador.common.bean;

/**
 * The game's remote config, read by Gson; a missing key keeps its default.
 */
public class OtherConfig {
    // Seconds between union stat uploads; 0 or less means the SDK default.
    public int statInterval;
    // 1 shows the privacy screen with the two links.
    public int privacyOpen;
    public String privacyLink;
    public String termsLink;
    // 1 turns the real-name and play-time checks on.
    public int realNameAuthOpen;
}

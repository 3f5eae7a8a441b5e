/*
 * Holds app-wide settings as one lazily created shared object: getInstance builds it on the first
 * call and returns that same object afterwards, so every caller reads and writes the same public
 * fields.
 */
package com.rallelor.app;

public class AppConfig {

    public static enum ValidationResult {
        OK,
        INVALID,
        SKIP;
    }

    public boolean enabled=false;
    public String supportEmail;
    public String generalMessage;
    public String newVersionMessage;
    public String token="";
    public final String baseUrl="https://music.example";
    public final String appId="mapps";
    public String trackUrl;
    public String contentUrl;
    public String likeUrl;
    public String albumUrl;
    public String imageUrl;
    public String rateMessage;

    public String thumbnailKey="thumbnail";
    public String audioKey="audio";
    public String videoKey="video";

    public String streamFormat="DASH";

    private static AppConfig instance;

    /**
     * Synchronized so the null check and the construction happen as one step, and two threads
     * cannot each create their own instance.
     */
    public static synchronized AppConfig getInstance() {
        if(AppConfig.instance==null)
            AppConfig.instance=new AppConfig();
        return AppConfig.instance;
    }

    private AppConfig() {
    }

}

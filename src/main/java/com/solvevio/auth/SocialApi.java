package com.solvevio.auth;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * The sign-in platforms the app registered at start-up, by name ("tiktok", "facebook" ...).
 */
public class SocialApi {

    private static final SocialApi INSTANCE = new SocialApi();

    public static SocialApi getInstance() {
        return INSTANCE;
    }

    private final Map<String, Social> socials = new LinkedHashMap<>();

    private SocialApi() {
    }

    public synchronized void register(String platform, Social social) {
        socials.put(platform, social);
    }

    /**
     * Null when the platform is not available in this build.
     */
    public synchronized Social getSocial(String platform) {
        return socials.get(platform);
    }

    public synchronized Iterable<Social> getSocials() {
        return socials.values();
    }

    public synchronized void logoutAll() {
        for (Social social : socials.values()) {
            social.logout();
        }
    }
}

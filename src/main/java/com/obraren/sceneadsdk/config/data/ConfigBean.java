package com.obraren.sceneadsdk.config.data;

/**
 * The SDK's config from its server.
 */
public class ConfigBean {
    private final boolean adCanSlide;

    public ConfigBean(boolean adCanSlide) {
        this.adCanSlide = adCanSlide;
    }

    /** Whether the lock screen's ad may be swiped away or open. */
    public boolean isAdCanSlide() {
        return adCanSlide;
    }
}

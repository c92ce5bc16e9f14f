package xyz.adscope.amps.init;

import xyz.adscope.amps.config.AMPSPrivacyConfig;

/** Stand-in for the AMPS ad SDK's init settings, only stored. */
public class AMPSInitConfig {
    String appId;
    boolean debugLog;
    AMPSPrivacyConfig privacyConfig;

    public static class Builder {
        private final AMPSInitConfig config = new AMPSInitConfig();

        public Builder setAppId(String appId) {
            config.appId = appId;
            return this;
        }

        public Builder openDebugLog(boolean debugLog) {
            config.debugLog = debugLog;
            return this;
        }

        public Builder setAMPSPrivacyConfig(AMPSPrivacyConfig privacyConfig) {
            config.privacyConfig = privacyConfig;
            return this;
        }

        public AMPSInitConfig build() {
            return config;
        }
    }
}

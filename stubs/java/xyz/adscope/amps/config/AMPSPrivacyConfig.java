package xyz.adscope.amps.config;

/** Stand-in for the AMPS ad SDK's privacy settings; the app overrides none of them. */
public abstract class AMPSPrivacyConfig {
}

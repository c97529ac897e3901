/*
 * Holds app settings: a log level read from the bundled properties resource by loadConfig, and a
 * URL base and domain that callers set and read later, both starting as empty strings.
 */
package com.pritatia.game.common.context;

import java.io.InputStream;
import java.util.Properties;

public class AppConfig {
    private final static String configPath = "/assets/config.properties";
    private static AppConfig instance;
    private int logLevel; // 日志级别
    private String urlBase = "";
    private String urlDomain = "";

    public static AppConfig getInstance() {
        if (instance == null) {
            instance = new AppConfig();
        }
        return instance;
    }

    public void loadConfig() {
        InputStream in = AppConfig.class.getResourceAsStream(configPath);
        Properties config = new Properties();
        try {
            config.load(in);
            in.close();
            // Any failure here, such as a missing resource or a missing or non-numeric log_level,
            // is swallowed, so logLevel keeps its default of 0, which lets only error logs
            // through.
            logLevel = Integer.parseInt(config.getProperty("log_level"));
        } catch (Exception e) {
        }
    }

    public int getLogLevel() {
        return logLevel;
    }

    public String getURLBase() {
        return urlBase;
    }

    public void setURLBase(String urlBase) {
        this.urlBase = urlBase;
    }

    public String getUrlDomain() {
        return urlDomain;
    }

    public void setUrlDomain(String urlDomain) {
        this.urlDomain = urlDomain;
    }

}

/*
 * Holds the mutable backend addresses and certificate pins used across the app. Defaults come from
 * the field initializers and the static block, and setEnvironment overwrites them with one of two
 * EnvConfig presets. Because RequestQueueHolder reads the pins only once, setEnvironment has to
 * run before the first request for its pins to apply.
 */
package unnamed;

public final class ServerConfig {
    public static String apiBaseUrl = "https://ssld.oes.vendor.example/android/v2/";
    public static String webUrl = "https://my.vendor.example";
    public static String apiV2Url = "https://api.my.vendor.example/v2/";
    /** Address of the support service (its getSupport call); null means the support_url_prod resource. */
    public static String supportUrl;
    public static String[] pinnedHashes;

    static {
        // build type check, fixed at build time
        pinnedHashes = "release".equals("debug") ? CertificateHashes.debugHashes : CertificateHashes.releaseHashes;
    }

    /**
     * Only "prod" selects prodConfig. Any other value, including a misspelling, selects
     * oeaccConfig, and a null string makes the switch throw NullPointerException.
     */
    public static void setEnvironment(String env){
        EnvConfig config;
        switch (env){
            case "prod":
                config = prodConfig;
                break;
            default:
                config = oeaccConfig;
                break;
        }
        applyConfig(config);
    }

    /**
     * Replaces the three URLs and the pins together; supportUrl is left unchanged.
     */
    private static void applyConfig(EnvConfig config){
        ServerConfig.apiBaseUrl = config.apiUrl;
        ServerConfig.webUrl = config.webUrl;
        ServerConfig.apiV2Url = config.apiV2Url;
        ServerConfig.pinnedHashes = config.hashes;
    }


    /**
     * Bundles one environment's three base URLs and its pin list, which applyConfig copies into
     * the static fields.
     */
    public static final class EnvConfig {
        String apiUrl;
        String webUrl;
        String apiV2Url;
        String[] hashes;

        EnvConfig(String apiUrl, String webUrl, String apiV2Url, String[] hashes) {
            this.apiUrl = apiUrl;
            this.webUrl = webUrl;
            this.apiV2Url = apiV2Url;
            this.hashes = hashes;
        }
    }

    public static final EnvConfig oeaccConfig = new EnvConfig(
            "https://api.oeacc.vendor.example/android/v2/",
            "https://oeacc.vendor.example",
            "https://api.oeacc.vendor.example/v2/",
            new String[]{
                    "f0ccf098ce26984691b0e189dac816e2713d0682",
                    "497c6868e484ccf0ba0601a6c40b7f10072c6a3c",
                    "6e584e3375bd57f6d5421b1601c2d8c0f53a9f6e",
                    "4F9C7D21799CAD0ED8B90C579F1A0299E790F387"
            }
    );

    public static final EnvConfig prodConfig = new EnvConfig(
            "https://api.my.vendor.example/android/v2/",       //production
            "https://my.vendor.example",
            "https://api.my.vendor.example/v2/",
            new String[]{
                    "5d23c8bbbb5cc9521b950d38c54c14b3ab5fb486",
                    "8f6fb615ce13fc9cc6740db87b1825695fab663f",
                    "6e584e3375bd57f6d5421b1601c2d8c0f53a9f6e",
                    "4f9c7d21799cad0ed8b90c579f1a0299e790f387"
            }
    );

}

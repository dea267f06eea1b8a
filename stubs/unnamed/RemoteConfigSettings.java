// Stand-in for Firebase Remote Config's settings (see RemoteConfig.java): whether developer mode is on.
package unnamed;

public class RemoteConfigSettings {
    public final boolean developerModeEnabled;

    private RemoteConfigSettings(Builder builder) {
        developerModeEnabled = builder.developerModeEnabled;
    }

    public static class Builder {
        public boolean developerModeEnabled;

        public RemoteConfigSettings build() {
            return new RemoteConfigSettings(this);
        }
    }
}

/*
 * Immutable holder wrapping a single Settings2 instance.
 */
package unnamed;

final class SettingsHolder {
    final Settings2 settings;

    SettingsHolder(Settings2 settings) {
        this.settings = settings;
    }
}

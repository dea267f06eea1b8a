/*
 * Lists five named power modes; nothing here gives them behaviour.
 */
package unnamed;

public enum PowerMode {
	EVERYDAY_MODE,
	EMERGENCY_MODE,
	BATTERY_SAVER,
	INVISIBLE,
	CUSTOM
}

package unnamed;

/**
 * Posted once the server has taken this device's new id.
 */
public class DeviceIdUpdatedEvent {
}

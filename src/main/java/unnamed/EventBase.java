/*
 * Generic base for events, holding a JSON attribute payload.
 */
package unnamed;

public abstract class EventBase<T extends EventBase> {

    JsonAttributes payload;
}

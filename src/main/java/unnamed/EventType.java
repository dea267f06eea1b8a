/*
 * Carries only the recorded name; the three-argument constructor forwards the label alone, so
 * category and action leave no trace.
 */
package unnamed;

/**
 * A tracked event; its name is what the tracker records.
 */
public class EventType {
    public String name;

    public EventType(String name) {
        this.name = name;
    }

    /**
     * An event labelled within a category and action; the label is the name that is recorded.
     */
    public EventType(String category, String action, String label) {
        this(label);
    }
}

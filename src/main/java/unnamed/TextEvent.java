/*
 * Carries the remaining-time text from a worker thread to the fragment through EventBus.
 */
package unnamed;

public final class TextEvent {

    public String text;

    public TextEvent(final String text) {
        this.text = text;
    }
}

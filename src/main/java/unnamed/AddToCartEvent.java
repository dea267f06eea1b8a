package unnamed;

import java.math.BigDecimal;

/**
 * Sent when an item is added to a user's shopping cart.
 * */
public final class AddToCartEvent extends AnswersEvent<AddToCartEvent> {

    /**
     * Scale to micros: an amount of 1.25 times MICROS is 1,250,000.
     */
    static final BigDecimal MICROS = BigDecimal.valueOf(1000000L);

    @Override
    final String getName() {
        // The event name is fixed as "addToCart".
        return "addToCart";
    }
}

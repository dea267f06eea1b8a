/*
 * Holds only a private log tag and declares no operations.
 */
package unnamed

class TransactionsController {
    private val tag = "TransactionsController"
}

/*
 * The value starts null and stays null if the lambda never sets it, so readers must check it.
 */
package unnamed

/**
 * A mutable box for a value that a lambda sets.
 */
class Holder<T> {
    var value: T? = null
}

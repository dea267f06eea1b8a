/*
 * Implementers get a tag from their runtime class unless they override it.
 */
package unnamed

/**
 * Something that logs under its own tag: by default its class's simple name.
 */
interface Tagged {
    val tag: String
        get() = javaClass.simpleName
}

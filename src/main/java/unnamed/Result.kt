/*
 * Either a successful value, or an error with code (default -1) and message.
 */
package unnamed

sealed class Result<out T: Any> {
    data class Success<out T : Any>(val result: T): Result<T>()
    data class Error(val code: Int = -1, private val message: String): Result<Nothing>()
}

/*
 * Casts to kotlin.Result, so any other argument throws ClassCastException; exceptionOrNull is null
 * on success.
 */
package bluetooth

/**
 * Reads a boxed kotlin.Result for Java callers, which can't name Result's members.
 */
object BoxedResult {
    @JvmStatic
    fun isSuccess(result: Any?): Boolean = (result as Result<*>).isSuccess

    @JvmStatic
    fun exceptionOrNull(result: Any?): Throwable? = (result as Result<*>).exceptionOrNull()
}

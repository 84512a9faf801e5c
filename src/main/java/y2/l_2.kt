package y2

/**
 * Reads a boxed kotlin.Result for Java callers, which can't name Result's members: g gives
 * isSuccess and d gives exceptionOrNull().
 */
object l_2 {
    @JvmStatic
    fun g(result: Any?): Boolean = (result as Result<*>).isSuccess

    @JvmStatic
    fun d(result: Any?): Throwable? = (result as Result<*>).exceptionOrNull()
}

package app.result

/**
 * The state of a result that is worked out asynchronously: still loading, or ready with its data.
 */
sealed class ResultState<out T> {
    class Loading<out T> : ResultState<T>()

    data class Success<out T>(val data: T) : ResultState<T>()
}

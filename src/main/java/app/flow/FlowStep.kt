/*
 * One-method action contract; NavigationDispatcher implements it with fragment-based routing.
 */
package app.flow

interface FlowStep {
    fun execute()
}

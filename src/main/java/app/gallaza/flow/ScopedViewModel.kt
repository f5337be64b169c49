package app.gallaza.flow

import kotlinx.coroutines.CoroutineScope

abstract class ScopedViewModel {
  /**
   * Must be set through bindScope before any launch, or access throws.
   */
  lateinit var uiScope: CoroutineScope

  /**
   * Binds the CoroutineScope in which the use cases are launched.
   */
  fun bindScope(scope: CoroutineScope) {
    this.uiScope = scope
  }
}

package upload

import cg.i_2

/**
 * Each call delegates to the eg.a_2 and yg.a_2 accessors.
 */
class AppDispatcherProvider : DispatcherProvider {
    override fun getMainDispatcher(): i_2 = eg.a_2.a()
    override fun getIoDispatcher(): i_2 = yg.a_2.b()
}

package app.flow

/**
 * The screens the user went through.
 */
interface NavigationStack

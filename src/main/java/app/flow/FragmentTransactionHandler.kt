package app.flow

/**
 * Runs the host's fragment transactions.
 */
interface FragmentTransactionHandler

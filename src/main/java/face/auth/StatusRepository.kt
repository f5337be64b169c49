package face.auth

/**
 * The identification's status as the backend reports it.
 */
interface StatusRepository

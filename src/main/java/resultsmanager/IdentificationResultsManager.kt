package resultsmanager

/**
 * The results side of an identification session, handed to the session presenter.
 */
class IdentificationResultsManager

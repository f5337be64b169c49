package fg

/**
 * The events the upload helpers send each other during the flow.
 */
class FlowEventBus

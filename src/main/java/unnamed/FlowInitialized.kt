package unnamed

/**
 * Posted when the sign-in screen's OAuth set-up has finished.
 */
class FlowInitialized

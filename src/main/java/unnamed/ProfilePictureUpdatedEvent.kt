package unnamed

/**
 * Posted once the user's profile picture has been stored.
 */
class ProfilePictureUpdatedEvent

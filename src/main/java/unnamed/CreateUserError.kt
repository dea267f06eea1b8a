package unnamed

/**
 * Posted when a registration failed: 45 e-mail already used, 47 password too weak, 46 anything else.
 */
class CreateUserError(val errorCode: Int)

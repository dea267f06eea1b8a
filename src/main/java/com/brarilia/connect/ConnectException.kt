package com.brarilia.connect

/**
 * Open parent class for Connect exceptions.

 * Do not throw it, throw a specific exception.
 */
open class ConnectException : Exception()

/*
 * ConnectException subclass without message or cause, distinguishable only by its type.
 */
package com.brarilia.connect

class ConnectDeviceLocationResourceException : ConnectException()

package com.brarilia.common;

/**
 * Marks a class whose instances are written to and read from JSON with Gson.
 */
public interface GSONModel {
}

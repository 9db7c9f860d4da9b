package com.elnetia.util;

/**
 * The result that every IAction operation returns. Implementations create and return it.
 */
public class SimpleResponse {
}

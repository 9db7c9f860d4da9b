/*
 * Declares an empty utility class with no fields or methods.
 */
package com.elnetia.util;

public class EmailUtil {
}

/*
 * Declares one static no-argument image method whose body is empty.
 */
package com.lanvotia.awesomeAdmin.utils;

@SuppressWarnings({"unused", "WeakerAccess"})
public class ImageUtils {

    public static void compressJpg() {
    }
}

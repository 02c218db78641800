/*
 * Thin wrappers over Apache Commons IO.
 */
package com.lanvotia.awesomeAdmin.utils;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;

import org.apache.commons.io.FilenameUtils;

public class FileUtils {
    public static String getExtension(String filename) {
        // Returns the text after the last dot, so "a.tar.gz" gives "gz", and an empty string when
        // there is no dot.
        return FilenameUtils.getExtension(filename);
    }

    public static void write(InputStream inputStream, File file) throws IOException {
        // Creates missing parent directories and overwrites any existing file.
        org.apache.commons.io.FileUtils.copyInputStreamToFile(inputStream, file);
    }
}

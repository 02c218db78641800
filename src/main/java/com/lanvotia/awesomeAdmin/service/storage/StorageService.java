/*
 * Contract for storing content at a path and returning a reference to it.
 */
package com.lanvotia.awesomeAdmin.service.storage;

import java.io.InputStream;

public interface StorageService {
    String uploadFromInputStream(InputStream inputStream, String path);

    String uploadFromUrl(String url, String path);
}

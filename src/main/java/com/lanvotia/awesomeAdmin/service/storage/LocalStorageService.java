/*
 * Writes uploaded content under the directory set by storage.local_path when storage.provider is
 * "local", and returns a relative "files/..." reference. Both entry points go through upload,
 * which rejects target paths that leave the base directory or equal it, creates any missing parent
 * directories, and copies the stream into the file.
 */
package com.lanvotia.awesomeAdmin.service.storage;

import com.lanvotia.awesomeAdmin.exception.BusinessException;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.nio.file.Files;
import java.nio.file.LinkOption;
import java.nio.file.Path;
import java.nio.file.Paths;

import org.apache.commons.io.FileUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.boot.autoconfigure.condition.ConditionalOnProperty;
import org.springframework.stereotype.Service;

@Service
@ConditionalOnProperty(name = "storage.provider", havingValue = "local")
public class LocalStorageService implements StorageService {

    private static final Logger log = LoggerFactory.getLogger(LocalStorageService.class);

    @Value("${storage.local_path}")
    private String localPath;

    @Override
    public String uploadFromInputStream(InputStream fin, String path) {
        log.info("本地上传: inputStream -> {}", path);
        try {
            // Only IOException is wrapped here, so runtime exceptions from the copy reach the
            // caller unwrapped, whereas uploadFromUrl catches every Exception.
            return upload(fin, path);
        } catch (IOException e) {
            log.error("本地上传失败", e);
            throw new BusinessException("上传失败", e.getMessage());
        }
    }

    @Override
    public String uploadFromUrl(String url, String path) {
        log.info("本地上传: {} -> {}", url, path);
        // try-with-resources closes this stream once upload returns, and upload closes it as well.
        try (InputStream inputStream = new URL(url).openStream()) {
            return upload(inputStream, path);
        } catch (Exception e) {
            log.error("本地上传失败", e);
            throw new BusinessException("上传失败", e.getMessage());
        }
    }

    private String upload(InputStream inputStream, String path) throws IOException {
        Path basePath = Paths.get(localPath).toAbsolutePath().normalize();
        Path filePath = Paths.get(localPath, path).toAbsolutePath().normalize();
        // Normalizing collapses ".." segments before the check. With base "/data", the path
        // "../etc/x" resolves to "/etc/x", which is outside the base and is rejected. An empty
        // path or "." resolves to the base itself and is also rejected, since it names no file.
        if (!filePath.startsWith(basePath) || filePath.equals(basePath)) {
            throw new IOException("invalid path: " + path);
        }
        Path uploadPath = filePath.getParent();
        // LinkOption.values() contains only NOFOLLOW_LINKS, so a symbolic link at the parent
        // location is tested as the link itself.
        if (Files.notExists(uploadPath, LinkOption.values())) {
            Files.createDirectories(uploadPath);
        }
        FileUtils.copyToFile(inputStream, new File(filePath.toString()));
        try {
            inputStream.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
        // The reference is built from the caller's path as given, not the normalized one:
        // "img/a.png" becomes "files/img/a.png".
        return "files/" + path;
    }

}

/*
 * Accepts uploads either as a multipart file or as a base64 string. Each is turned into an
 * InputStream and handed with a storage path to StorageService, and the string the service returns
 * is sent back. When no path is given, one is built from a folder, a timestamp to the second,
 * eight random letters and an extension, so uploads within the same second differ only by the
 * random part. A stream that cannot be opened or decoded becomes a BusinessException.
 */
package com.lanvotia.awesomeAdmin.web;

import com.lanvotia.awesomeAdmin.exception.BusinessException;
import com.lanvotia.awesomeAdmin.service.storage.StorageService;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URLConnection;
import java.text.SimpleDateFormat;
import java.util.Base64;
import java.util.Date;

import org.apache.commons.io.FilenameUtils;
import org.apache.commons.lang3.RandomStringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.RestController;
import org.springframework.web.multipart.MultipartFile;

@RestController
@RequestMapping("/upload")
public class FileUploadController {
    private static final Logger log = LoggerFactory.getLogger(FileUploadController.class);
    @Autowired
    private StorageService storageService;

    @PostMapping("/file")
    public String uploadFile(@RequestParam("file") MultipartFile file,
                             @RequestParam(value = "path", required = false) String path) {
        if (path == null) {
            String basePath = "application";
            try {
                // The major MIME type becomes the folder, e.g. image/png gives image. A null
                // content type throws here, the exception is swallowed, and the folder stays
                // application.
                basePath = file.getContentType().split("/")[0];
            } catch (Exception e) {
            }
            // Example: a PNG named photo.png gives image/<yyyy-MM-dd-HH-mm-ss><8 letters>.png. A
            // file name with no extension leaves a trailing dot.
            path = basePath + "/" + new SimpleDateFormat("yyyy-MM-dd-HH-mm-ss").format(
                    new Date()) + RandomStringUtils.randomAlphabetic(8) + "." + FilenameUtils.getExtension(
                    file.getOriginalFilename());
        }

        InputStream is;
        try {
            is = file.getInputStream();
        } catch (IOException e) {
            log.error("上传失败", e);
            throw new BusinessException("上传失败", e.getMessage());
        }
        return storageService.uploadFromInputStream(is, path);
    }

    @PostMapping("/base64")
    public String uploadImage(@RequestParam("base64") String base64,
                              @RequestParam(value = "path", required = false) String path) {
        // Strips a data-URL prefix such as data:image/png;base64, by keeping what follows the
        // first comma. With no comma, indexOf gives -1, so the whole string is kept.
        base64 = base64.substring(base64.indexOf(',') + 1);
        Base64.Decoder decoder = Base64.getDecoder();

        if (path == null) {
            String ext = ".jpg";
            try {
                // The payload is decoded here only to sniff its type from the leading bytes, and
                // it is decoded again below for the upload.
                InputStream is = new ByteArrayInputStream(decoder.decode(base64.getBytes()));
                String type = URLConnection.guessContentTypeFromStream(is);
                // image/jpeg becomes .jpg and image/png becomes .png. For an unrecognised type the
                // guess is null, the resulting NullPointerException is swallowed, and .jpg stays.
                ext = type.replace("image/", ".").replace("jpeg", "jpg");
            } catch (Exception e) {
            }
            path = "image/" + new SimpleDateFormat("yyyy-MM-dd-HH-mm-ss").format(new Date()) + RandomStringUtils.randomAlphabetic(
                    8) + ext;
        }
        InputStream is;
        try {
            is = new ByteArrayInputStream(decoder.decode(base64.getBytes()));
        } catch (Exception e) {
            log.error("上传失败", e);
            throw new BusinessException("上传失败", e.getMessage());
        }
        return storageService.uploadFromInputStream(is, path);
    }
}

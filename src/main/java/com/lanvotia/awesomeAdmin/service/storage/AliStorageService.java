/*
 * Uploads content to an Aliyun OSS bucket and returns an address built from a configured domain,
 * and the bean exists only when storage.provider is "aliyun". The five connection settings are
 * bound from properties under the "aliyun" prefix through the Lombok-generated setters. Both
 * public methods pass their stream to upload. upload opens a fresh client for each call, writes
 * the object, then shuts the client down and closes the stream. Any failure is logged and rethrown
 * as BusinessException, with the cause's message attached.
 */
package com.lanvotia.awesomeAdmin.service.storage;

import com.aliyun.oss.OSSClient;
import com.aliyun.oss.model.ObjectMetadata;
import com.lanvotia.awesomeAdmin.exception.BusinessException;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;

import lombok.Data;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.boot.autoconfigure.condition.ConditionalOnProperty;
import org.springframework.boot.context.properties.ConfigurationProperties;
import org.springframework.boot.context.properties.EnableConfigurationProperties;
import org.springframework.stereotype.Service;

@Service
@EnableConfigurationProperties
@ConfigurationProperties(prefix = "aliyun")
@ConditionalOnProperty(name = "storage.provider", havingValue = "aliyun")
@Data
public class AliStorageService implements StorageService {

    private static final Logger log = LoggerFactory.getLogger(AliStorageService.class);
    private String accessKeyId;
    private String accessKeySecret;
    private String ossBucketName;
    private String ossEndPoint;
    private String ossDomain;

    @Override
    public String uploadFromInputStream(InputStream inputStream, String path) {
        log.info("阿里云OSS上传: inputStream -> {}", path);
        try {
            String result = upload(inputStream, path);
            log.info("上传成功 {}", result);
            return result;
        } catch (Exception e) {
            log.error("阿里云OSS上传失败", e);
            throw new BusinessException("上传失败", e.getMessage());
        }
    }

    @Override
    public String uploadFromUrl(String url, String path) {
        log.info("阿里云OSS上传: {} -> {}", url, path);
        try {
            // This method never closes the stream it opens here, because upload closes it. If
            // openStream itself throws, there is no stream to release.
            InputStream inputStream = new URL(url).openStream();
            String result = upload(inputStream, path);
            log.info("上传成功 {}", result);
            return result;
        } catch (Exception e) {
            log.error("阿里云OSS上传失败", e);
            throw new BusinessException("上传失败", e.getMessage());
        }
    }

    private String upload(InputStream inputStream, String path) {
        // A new client is built for every upload and shut down afterwards, so no connection state
        // is carried from one call to the next.
        OSSClient client = new OSSClient(ossEndPoint, accessKeyId, accessKeySecret);
        ObjectMetadata metadata = new ObjectMetadata();
        try {
            client.putObject(ossBucketName, path, inputStream, metadata);
        } finally {
            // This block runs even when putObject throws, so the client and stream are released on
            // failure while the exception still reaches the caller's catch.
            client.shutdown();
            try {
                inputStream.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        // ossDomain "D" with path "img/a.png" gives "D/img/a.png". A domain that already ends in
        // "/" produces a double slash.
        return ossDomain + "/" + path;
    }

}

package com.lanvotia.awesomeAdmin.config;

import java.nio.file.Paths;

import org.springframework.beans.factory.annotation.Value;
import org.springframework.context.annotation.Configuration;
import org.springframework.web.servlet.config.annotation.ResourceHandlerRegistry;
import org.springframework.web.servlet.config.annotation.WebMvcConfigurer;

@Configuration
public class WebMvcConfig implements WebMvcConfigurer {
    /**
     * The directory comes from storage.local_path and may be relative, in which case it is
     * resolved against the process working directory.
     */
    @Value("${storage.local_path}")
    private String localPath;

    /**
     * Serves the files LocalStorageService stored, at the "files/<path>" it answers.
     */
    @Override
    public void addResourceHandlers(ResourceHandlerRegistry registry) {
        // normalize() drops "." and ".." segments, so "./data/../up" becomes "<working dir>/up".
        // The trailing "/" makes Spring treat the location as a directory.
        registry.addResourceHandler("/files/**")
                .addResourceLocations("file:" + Paths.get(localPath).toAbsolutePath().normalize() + "/");
    }
}

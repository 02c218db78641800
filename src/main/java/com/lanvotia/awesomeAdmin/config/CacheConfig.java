package com.lanvotia.awesomeAdmin.config;

import org.springframework.cache.CacheManager;
import org.springframework.cache.annotation.EnableCaching;
import org.springframework.cache.support.SimpleCacheManager;
import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;

@EnableCaching
@Configuration
public class CacheConfig {
    @Bean
    public CacheManager cacheManager() {
        // No caches are set, so a lookup by any cache name finds none.
        SimpleCacheManager cacheManager = new SimpleCacheManager();
        return cacheManager;
    }
}

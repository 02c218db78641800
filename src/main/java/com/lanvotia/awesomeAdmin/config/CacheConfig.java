/*
 * Turns on Spring caching and registers one in-memory cache manager with four fixed named caches.
 */
package com.lanvotia.awesomeAdmin.config;

import java.util.stream.Collectors;
import java.util.stream.Stream;

import org.springframework.cache.CacheManager;
import org.springframework.cache.annotation.EnableCaching;
import org.springframework.cache.concurrent.ConcurrentMapCache;
import org.springframework.cache.support.SimpleCacheManager;
import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;

@EnableCaching
@Configuration
public class CacheConfig {
    @Bean
    public CacheManager cacheManager() {
        SimpleCacheManager cacheManager = new SimpleCacheManager();
        // Only these names exist, because SimpleCacheManager creates no caches on demand. Each
        // ConcurrentMapCache holds entries in an unbounded map with no expiry.
        cacheManager.setCaches(Stream.of("SysConfigServiceGetBigDecimal", "SysConfigServiceGetTime",
                "SysConfigServiceGetBoolean", "SysConfigServiceGetInt").map(ConcurrentMapCache::new)
                .collect(Collectors.toList()));
        // Spring calls afterPropertiesSet on the returned bean, which loads the caches.
        return cacheManager;
    }
}

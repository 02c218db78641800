/*
 * Serves CRUD and Excel export for SysConfig records under /sysConfig, reading through
 * SysConfigRepo and paging through SysConfigService. Each admin write, save or delete, empties the
 * four SysConfigService value caches completely, so later typed lookups reread stored values.
 * Export reuses the paging query, so it writes one page rather than the whole table.
 */
package com.lanvotia.awesomeAdmin.web;

import com.lanvotia.awesomeAdmin.domain.SysConfig;
import com.lanvotia.awesomeAdmin.dto.PageQuery;
import com.lanvotia.awesomeAdmin.exception.BusinessException;
import com.lanvotia.awesomeAdmin.repo.SysConfigRepo;
import com.lanvotia.awesomeAdmin.service.SysConfigService;
import com.lanvotia.awesomeAdmin.utils.excel.ExcelUtils;

import java.io.IOException;
import java.util.List;

import javax.servlet.http.HttpServletResponse;

import lombok.AllArgsConstructor;
import org.springframework.cache.annotation.CacheEvict;
import org.springframework.cache.annotation.Caching;
import org.springframework.data.domain.Page;
import org.springframework.security.access.prepost.PreAuthorize;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.PathVariable;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.ResponseBody;
import org.springframework.web.bind.annotation.RestController;

@RestController
@RequestMapping("/sysConfig")
@AllArgsConstructor
public class SysConfigController extends BaseController {
    private SysConfigService sysConfigService;
    private SysConfigRepo sysConfigRepo;

    /**
     * Each cache is cleared whole, not by key, so a change to one record drops the cached values
     * of all records, which reload on next use. Eviction runs only after the method returns
     * normally.
     */
    @PreAuthorize("hasRole('ADMIN')")
    @PostMapping("/save")
    @Caching(evict = {
            @CacheEvict(value = "SysConfigServiceGetBigDecimal", allEntries = true),
            @CacheEvict(value = "SysConfigServiceGetTime", allEntries = true),
            @CacheEvict(value = "SysConfigServiceGetBoolean", allEntries = true),
            @CacheEvict(value = "SysConfigServiceGetInt", allEntries = true)
    })
    public SysConfig save(@RequestBody SysConfig record) {
        return sysConfigRepo.save(record);
    }

    @PostMapping("/all")
    public Page<SysConfig> all(@RequestBody PageQuery pageQuery) {
        return sysConfigService.all(pageQuery);
    }

    @GetMapping("/get/{id}")
    public SysConfig get(@PathVariable String id) {
        // The path value is looked up as a name through findByName; an absent name raises
        // BusinessException.
        return sysConfigRepo.findByName(id).orElseThrow(new BusinessException("无记录"));
    }

    @PreAuthorize("hasRole('ADMIN')")
    @PostMapping("/del/{id}")
    @Caching(evict = {
            @CacheEvict(value = "SysConfigServiceGetBigDecimal", allEntries = true),
            @CacheEvict(value = "SysConfigServiceGetTime", allEntries = true),
            @CacheEvict(value = "SysConfigServiceGetBoolean", allEntries = true),
            @CacheEvict(value = "SysConfigServiceGetInt", allEntries = true)
    })
    public void del(@PathVariable String id) {
        sysConfigRepo.deleteById(id);
    }

    @GetMapping("/excel")
    @ResponseBody
    public void excel(HttpServletResponse response, PageQuery pageQuery) throws IOException {
        // PageQuery is bound from query parameters here rather than from a JSON body, and only
        // that page's content is written to the response.
        List<SysConfig> data = all(pageQuery).getContent();
        ExcelUtils.export(response, data);
    }
}

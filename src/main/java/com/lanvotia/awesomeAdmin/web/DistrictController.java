/*
 * Serves district records under /district and lets admins trigger a sync, delegating both to
 * DistrictService. The query takes optional level, maxLevel and parent id filters and passes them
 * on unchanged. Both the empty path and "/" map to the query, so /district and /district/ behave
 * the same.
 */
package com.lanvotia.awesomeAdmin.web;

import com.lanvotia.awesomeAdmin.domain.District;
import com.lanvotia.awesomeAdmin.enums.DistrictLevel;
import com.lanvotia.awesomeAdmin.service.DistrictService;

import java.util.List;

import org.springframework.security.access.prepost.PreAuthorize;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.RestController;

@RestController
@RequestMapping("/district")
public class DistrictController extends BaseController {
    private final DistrictService districtService;


    @GetMapping({"/", ""})
    public List<District> get(@RequestParam(required = false) DistrictLevel level,
                              @RequestParam(required = false) DistrictLevel maxLevel,
                              @RequestParam(required = false) Long parent) {
        return districtService.get(level, maxLevel, parent);
    }

    /**
     * Sync requires the ADMIN role and returns an empty body.
     */
    @PreAuthorize("hasRole('ADMIN')")
    @PostMapping("/sync")
    public void sync() {
        districtService.sync();
    }

    public DistrictController(final DistrictService districtService) {
        this.districtService = districtService;
    }
}

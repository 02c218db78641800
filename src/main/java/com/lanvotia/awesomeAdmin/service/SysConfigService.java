/*
 * Reads named system configuration values stored as strings and converts them to BigDecimal,
 * LocalTime, boolean or int. It also offers a paged listing built through JpaUtils.
 */
package com.lanvotia.awesomeAdmin.service;

import com.lanvotia.awesomeAdmin.domain.SysConfig;
import com.lanvotia.awesomeAdmin.dto.PageQuery;
import com.lanvotia.awesomeAdmin.exception.BusinessException;
import com.lanvotia.awesomeAdmin.repo.SysConfigRepo;
import com.lanvotia.awesomeAdmin.utils.JpaUtils;

import java.math.BigDecimal;
import java.time.LocalTime;
import java.time.format.DateTimeFormatter;

import lombok.AllArgsConstructor;

import org.springframework.data.domain.Page;
import org.springframework.stereotype.Service;

import springfox.documentation.annotations.Cacheable;

@Service
@AllArgsConstructor
public class SysConfigService {
    private SysConfigRepo sysConfigRepo;

    public Page<SysConfig> all(PageQuery pageQuery) {
        return sysConfigRepo.findAll(JpaUtils.toSpecification(pageQuery, SysConfig.class),
                JpaUtils.toPageRequest(pageQuery));
    }

    /**
     * A missing name yields zero instead of an error. A stored value that is not a decimal number
     * makes the BigDecimal constructor throw NumberFormatException.
     */
    @Cacheable("SysConfigServiceGetBigDecimal")
    public BigDecimal getBigDecimal(String name) {
        return sysConfigRepo.findByName(name)
                .map(sysConfig -> new BigDecimal(sysConfig.getValue()))
                .orElse(BigDecimal.ZERO);
    }

    /**
     * The value must be 24-hour HH:mm, such as "08:30". "8:30" or "08:30:00" fails to parse with
     * DateTimeParseException.
     */
    @Cacheable("SysConfigServiceGetTime")
    public LocalTime getTime(String name) {
        String str = sysConfigRepo.findByName(name).map(SysConfig::getValue).orElseThrow(new BusinessException(
                "配置不存在"));
        DateTimeFormatter dateTimeFormatter = DateTimeFormatter.ofPattern("HH:mm");
        return LocalTime.from(dateTimeFormatter.parse(str));
    }

    /**
     * Only the exact string "1" is true, so "true", "yes" or " 1" all read as false.
     */
    @Cacheable("SysConfigServiceGetBoolean")
    public boolean getBoolean(String name) {
        String str = sysConfigRepo.findByName(name).map(SysConfig::getValue).orElseThrow(new BusinessException(
                "配置不存在"));
        return str.equals("1");
    }

    /**
     * The value must be a plain decimal integer within int range, or parseInt throws
     * NumberFormatException.
     */
    @Cacheable("SysConfigServiceGetInt")
    public int getInt(String name) {
        String str = sysConfigRepo.findByName(name).map(SysConfig::getValue).orElseThrow(new BusinessException(
                "配置不存在"));
        return Integer.parseInt(str);
    }
}

package com.lanvotia.awesomeAdmin.dto;

import lombok.AllArgsConstructor;
import lombok.Data;

@Data
@AllArgsConstructor
public class Captcha {
    private String key;
    /**
     * The captcha picture as a base64 data URL.
     */
    private String image;
}

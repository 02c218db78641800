package com.lanvotia.awesomeAdmin.domain;

import lombok.Data;

/**
 * A stored file; the converters keep it as JSON.
 */
@Data
public class FileObject {
    private String name;
    private String url;
}

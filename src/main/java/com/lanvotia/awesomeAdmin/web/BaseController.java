/*
 * Common superclass for controllers, holding only a private class logger.
 */
package com.lanvotia.awesomeAdmin.web;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class BaseController {
    private static final Logger log = LoggerFactory.getLogger(BaseController.class);
}

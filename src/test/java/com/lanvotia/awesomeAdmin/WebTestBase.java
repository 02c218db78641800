package com.lanvotia.awesomeAdmin;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.test.autoconfigure.web.servlet.AutoConfigureMockMvc;
import org.springframework.boot.test.context.SpringBootTest;
import org.springframework.test.web.servlet.MockMvc;

/**
 * The whole program against its own MariaDB database, driven through MockMvc.
 */
@SpringBootTest(properties = {"DB_NAME=awesome_admin_test", "storage.local_path=target/test-files"})
@AutoConfigureMockMvc
public abstract class WebTestBase {
    @Autowired protected MockMvc mvc;
}

/*
 * Makes sure something listens on local port 443 before any subclass test runs, launching
 * stubs/StubServer.java as a single-file source program when nothing answers. It also switches
 * storage to the aliyun provider. Subclasses get the user repository and the OSS domain for
 * checking users and uploaded URLs.
 */
package com.lanvotia.awesomeAdmin;

import com.lanvotia.awesomeAdmin.repo.UserRepo;

import java.io.File;
import java.io.IOException;
import java.net.Socket;

import org.junit.jupiter.api.BeforeAll;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.test.context.TestPropertySource;

/**
 * Outside servers, OSS storage included, played by stubs/StubServer.java; started here unless it answers.
 */
@TestPropertySource(properties = "storage.provider=aliyun")
public abstract class StubTestBase extends WebTestBase {
    @Autowired protected UserRepo userRepo;
    @Value("${aliyun.oss-domain}") protected String ossDomain;

    @BeforeAll
    static void startStubServer() throws Exception {
        if (answering()) {
            return;
        }
        // Runs the stub with this JVM's own java launcher and sends its output to
        // target/stubserver.log; the shutdown hook stops it when the test JVM exits.
        Process stub = new ProcessBuilder(System.getProperty("java.home") + "/bin/java", "stubs/StubServer.java")
                .redirectErrorStream(true).redirectOutput(new File("target/stubserver.log")).start();
        Runtime.getRuntime().addShutdownHook(new Thread(stub::destroy));
        // Polls up to 120 times at 250 ms, about 30 seconds in all; if the stub never answers,
        // nothing fails here and the tests fail later.
        for (int i = 0; i < 120 && !answering(); i++) {
            Thread.sleep(250);
        }
    }

    private static boolean answering() {
        try (Socket socket = new Socket("127.0.0.1", 443)) {
            return true;
        } catch (IOException e) {
            return false;
        }
    }
}

/*
 * Runs the code generator end to end: it reads the field list of a domain class, posts a
 * generation request, and compares the written sources, views, routes and settings with what the
 * project already holds. Generated Java, Vue views and the router file go under a JUnit temp
 * directory. A full run also writes its settings JSON into the real resources folder, which the
 * test removes afterwards. Later saves cover a subpackage and a class whose generated repo has no
 * softDelete.
 */
package com.lanvotia.awesomeAdmin;

import static org.hamcrest.Matchers.endsWith;
import static org.hamcrest.Matchers.hasItem;
import static org.hamcrest.Matchers.hasItems;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.get;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.post;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.jsonPath;

import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;

import org.apache.commons.io.FileUtils;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import org.springframework.http.MediaType;
import org.springframework.test.web.servlet.ResultActions;

class GenCodeTest extends WebTestBase {
    /**
     * These are the checked-in sources that the generated controller, service and repo must match
     * once block comments are removed.
     */
    private static final Path SRC = Paths.get("src/main/java/com/lanvotia/awesomeAdmin");
    private static final Path RESOURCES = Paths.get("src/main/resources").toAbsolutePath();

    @TempDir Path tmp;

    private ResultActions save(String tablePackage, String table, boolean all, String fields) throws Exception {
        // Indexed specifiers reuse arguments without moving the ordinary index: %1$s repeats the
        // table as className, and %3$s repeats all for genForm and genRouter. For Goods with all
        // false, className is Goods, all three gen flags are false, and resourcesPath is the temp
        // dir rather than the real resources folder.
        String body = String.format("{\"tableName\":\"%s\",\"className\":\"%1$s\",\"remark\":\"测试\","
                + "\"tablePackage\":\"%s\",\"genClass\":true,\"genList\":%s,\"genForm\":%3$s,\"genRouter\":%3$s,"
                + "\"javaPath\":\"%s\",\"viewPath\":\"%s\","
                + "\"routerPath\":\"%s\",\"resourcesPath\":\"%s\",\"fields\":%s}", table, tablePackage, all,
                tmp.resolve("java"), tmp.resolve("vue/src/views"), tmp.resolve("vue/src"),
                all ? RESOURCES : tmp, fields);
        return mvc.perform(post("/genCode/save").header("Authorization", bearer(newUser()))
                .contentType(MediaType.APPLICATION_JSON).content(body));
    }

    private static String noComments(Path file) throws Exception {
        return new String(Files.readAllBytes(file), "UTF-8").replaceAll("(?s)/\\*.*?\\*/\\s*", "");
    }

    @Test
    void srcPathGivesFourPaths() throws Exception {
        mvc.perform(get("/genCode/getSrcPath").header("Authorization", bearer(newUser())))
                .andExpect(jsonPath("$.javaPath", endsWith("src/main/java/com/lanvotia/awesomeAdmin")))
                .andExpect(jsonPath("$.viewPath", endsWith("src/main/vue/src/views")))
                .andExpect(jsonPath("$.routerPath", endsWith("src/main/vue/src")))
                .andExpect(jsonPath("$.resourcesPath", endsWith("src/main/resources")));
    }

    @Test
    void tableFieldsOfTestClass() throws Exception {
        mvc.perform(get("/genCode/tableFields").param("className", "com.lanvotia.awesomeAdmin.domain.TestClass")
                .header("Authorization", bearer(newUser())))
                .andExpect(jsonPath("$[*].name", hasItems("name", "amount", "day", "del")))
                .andExpect(jsonPath("$[*].formType", hasItems("singleLineText", "number", "date")));
    }

    @Test
    void saveWritesCodeViewsRouteAndSettings() throws Exception {
        // The save edits router.js in place, so the Vue sources are copied into the temp dir
        // first.
        FileUtils.copyDirectory(new java.io.File("src/main/vue"), tmp.resolve("vue").toFile());
        // The field list is fed back unchanged as the fields of the save request.
        String fields = mvc.perform(get("/genCode/tableFields").header("Authorization", bearer(newUser()))
                .param("className", "com.lanvotia.awesomeAdmin.domain.TestClass"))
                .andReturn().getResponse().getContentAsString();
        Path json = RESOURCES.resolve("genjson/TestClass.json");
        try {
            save("com.lanvotia.awesomeAdmin.domain.TestClass", "TestClass", true, fields)
                    .andExpect(jsonPath("$.className").value("TestClass"));
            for (String f : new String[] {"web/TestClassController", "service/TestClassService",
                    "repo/TestClassRepo"}) {
                assertEquals(noComments(SRC.resolve(f + ".java")), noComments(tmp.resolve("java/" + f + ".java")));
            }
            assertTrue(Files.isRegularFile(tmp.resolve("vue/src/views/TestClassList.vue")));
            assertTrue(Files.isRegularFile(tmp.resolve("vue/src/views/TestClassEdit.vue")));
            String router = new String(Files.readAllBytes(tmp.resolve("vue/src/router.js")), "UTF-8");
            // Route paths use the class name with a lower-case first letter.
            assertTrue(router.contains("path: '/testClassEdit'") && router.contains("path: '/testClassList'"));
            assertTrue(Files.isRegularFile(json));
            // Listing and fetching the saved settings happen inside the try, before the finally
            // block deletes the JSON they read.
            mvc.perform(get("/genCode/all").header("Authorization", bearer(newUser())))
                    .andExpect(jsonPath("$[*].className", hasItem("TestClass")));
            mvc.perform(get("/genCode/getOne").param("className", "TestClass").header("Authorization", bearer(newUser())))
                    .andExpect(jsonPath("$.remark").value("测试"));
        } finally {
            Files.deleteIfExists(json);
            // This removes the genjson folder only if it is empty, since File.delete fails on a
            // non-empty directory.
            json.getParent().toFile().delete();
        }
        // Partial runs point resourcesPath at the temp dir, so nothing more lands in the real
        // resources folder.
        save("com.lanvotia.awesomeAdmin.domain.shop.Goods", "Goods", false, "[]");
        String controller = noComments(tmp.resolve("java/web/shop/GoodsController.java"));
        assertTrue(controller.contains("package com.lanvotia.awesomeAdmin.web.shop;"));
        // With a subpackage, the controller goes in web.shop and imports BaseController from the
        // parent web package.
        assertTrue(controller.contains("import com.lanvotia.awesomeAdmin.web.BaseController;"));
        assertTrue(noComments(tmp.resolve("java/repo/shop/GoodsRepo.java")).contains("repo.shop;"));
        save("com.lanvotia.awesomeAdmin.domain.District", "District", false, "[]");
        assertFalse(noComments(tmp.resolve("java/repo/DistrictRepo.java")).contains("softDelete"));
    }
}

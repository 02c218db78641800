/*
 * Builds a small menu tree under a unique category, grants it to ROLE_USER, and checks how the
 * tree is served to a user, in the admin listing and by category. The category comes from
 * nanoTime, so category filters see only this test's menus.
 */
package com.lanvotia.awesomeAdmin;

import static org.hamcrest.Matchers.contains;
import static org.hamcrest.Matchers.containsInAnyOrder;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.get;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.post;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.jsonPath;

import com.lanvotia.awesomeAdmin.enums.AuthorityName;

import org.junit.jupiter.api.Test;
import org.springframework.http.MediaType;

class MenuTest extends WebTestBase {
    @Test
    void menusNestAndFollowRoles() throws Exception {
        String admin = bearer(newUser(AuthorityName.ROLE_ADMIN));
        String category = "c" + System.nanoTime();
        Integer root = save(admin, "{\"name\":\"系统\",\"root\":true,\"active\":true,\"category\":\"" + category + "\"}");
        Integer second = save(admin, "{\"name\":\"角色\",\"root\":false,\"active\":true,\"parent\":" + root
                + ",\"category\":\"" + category + "\"}");
        // Only this child has a sort value and no category, and it is listed before second in both
        // trees even though it was saved after it.
        Integer first = save(admin, "{\"name\":\"用户\",\"sort\":0,\"root\":false,\"active\":true,\"parent\":" + root + "}");
        Integer hidden = save(admin, "{\"name\":\"隐藏\",\"root\":false,\"active\":false,\"parent\":" + root + "}");
        // Reading the role back gives exactly these four ids, so the saved list replaces the
        // role's menus.
        mvc.perform(post("/menu/authority/ROLE_USER/save").header("Authorization", admin)
                .contentType(MediaType.APPLICATION_JSON).content("[" + root + "," + first + "," + second + "," + hidden + "]"));
        mvc.perform(get("/menu/authority/ROLE_USER/get").header("Authorization", admin))
                .andExpect(jsonPath("$", containsInAnyOrder(root, second, first, hidden)));
        // For a plain user the inactive menu is dropped, leaving root alone on top with first and
        // second as its children.
        mvc.perform(get("/menu/userMenu").header("Authorization", bearer(newUser(AuthorityName.ROLE_USER))))
                .andExpect(jsonPath("$[*].id", contains(root)))
                .andExpect(jsonPath("$[0].children[*].id", contains(first, second)));
        // The category filter keeps root, but it still returns children saved without a category,
        // and the admin view keeps the inactive menu.
        mvc.perform(get("/menu/all").param("category", category).header("Authorization", admin))
                .andExpect(jsonPath("$[*].id", contains(root)))
                .andExpect(jsonPath("$[0].children[*].id", contains(first, second, hidden)));
        // Grouping by category lists only the two menus saved with that category.
        mvc.perform(get("/menu/groupByCategory").header("Authorization", admin))
                .andExpect(jsonPath("$." + category + "[*].id", contains(root, second)));
        mvc.perform(get("/menu/categories").header("Authorization", admin))
                .andExpect(jsonPath("$[?(@ == '" + category + "')]").exists());
    }

    private Integer save(String admin, String menu) throws Exception {
        return json(mvc.perform(post("/menu/save").header("Authorization", admin)
                .contentType(MediaType.APPLICATION_JSON).content(menu)), "$.id");
    }
}

/*
 * Serves /menu: it builds the signed-in user's menu tree from what their authorities allow, reads
 * and replaces the menu ids granted to an authority, and lets admins list, save and group menus.
 * Both endpoints that return menu lists end in sortMenu, which orders every level by sort.
 */
package com.lanvotia.awesomeAdmin.web;

import com.lanvotia.awesomeAdmin.domain.BaseEntity;
import com.lanvotia.awesomeAdmin.domain.Menu;
import com.lanvotia.awesomeAdmin.enums.AuthorityName;
import com.lanvotia.awesomeAdmin.repo.MenuRepo;
import com.lanvotia.awesomeAdmin.security.Authority;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import javax.persistence.criteria.Predicate;

import lombok.AllArgsConstructor;
import org.apache.commons.lang3.StringUtils;
import org.springframework.security.access.prepost.PreAuthorize;
import org.springframework.security.core.Authentication;
import org.springframework.security.core.GrantedAuthority;
import org.springframework.security.core.context.SecurityContextHolder;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.PathVariable;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RestController;

@RestController
@AllArgsConstructor
@RequestMapping("/menu")
public class MenuController extends BaseController {
    private final MenuRepo menuRepo;

    @GetMapping("/userMenu")
    public List<Menu> userMenu() {
        Authentication authentication = SecurityContextHolder
                .getContext()
                .getAuthentication();

        // The current Authentication's authority strings select the menu rows, and Menu.from turns
        // each row into a Menu whose children can be filled in below.
        List<Menu> menuList = menuRepo.authorityMenus(authentication.getAuthorities().stream().map(GrantedAuthority::getAuthority).collect(Collectors.toList()))
                .stream().map(Menu::from).collect(Collectors.toList());

        // Root menus start the tree, and every other menu is hung under the menu in this list
        // whose id equals its parent. Deeper levels link up through shared objects whatever the
        // list order. A menu whose parent is not in the list is dropped with its subtree: A (root,
        // id 1), B (parent 1) and C (parent 9) yield [A with child B].
        List<Menu> root = new ArrayList<>();
        for (Menu menu : menuList) {
            if (menu.getRoot()) {
                root.add(menu);
            } else {
                Menu parent = menuList.stream()
                        .filter(m -> m.getId().equals(menu.getParent()))
                        .findAny()
                        .orElse(null);
                if (parent != null) {
                    // children stays null until the first child arrives, which is why sortMenu
                    // checks for null.
                    if (parent.getChildren() == null) {
                        parent.setChildren(new ArrayList<>());
                    }
                    parent.getChildren().add(menu);
                }
            }
        }
        sortMenu(root);
        return root;
    }

    @GetMapping("/authority/{name}/get")
    public List<Long> getAuthorityMenus(@PathVariable String name) {
        return menuRepo.findAll((root, cq, cb) -> {
            List<Predicate> predicates = new ArrayList<>();
            // AuthorityName.valueOf throws IllegalArgumentException when name is not an enum
            // constant.
            predicates.add(cb.isMember(Authority.get(AuthorityName.valueOf(name)), root.get("authorities")));
            return cb.and(predicates.toArray(new Predicate[0]));
        }).stream().map(BaseEntity::getId).collect(Collectors.toList());
    }

    @PreAuthorize("hasRole('ADMIN')")
    @PostMapping("/authority/{name}/save")
    public void saveAuthorityMenus(@PathVariable String name, @RequestBody List<Long> ids) {
        // Clearing first makes the stored set exactly the posted ids, and an empty list leaves the
        // authority with no menus. The inserts run on a parallel stream in no fixed order.
        menuRepo.clearAuthority(name);
        ids.stream().parallel().forEach(id -> {
            menuRepo.saveAuthority(name, id);
        });
    }

    @PreAuthorize("hasRole('ADMIN')")
    @GetMapping("/all")
    public List<Menu> all(String category) {
        List<Menu> menuList = menuRepo.findAll((root, cq, cb) -> {
            List<Predicate> predicates = new ArrayList<>();
            predicates.add(cb.equal(root.get("root"), true));
            // Without a non-blank category, root menus of every category are returned.
            if (StringUtils.isNotBlank(category))
                predicates.add(cb.equal(root.get("category"), category));
            return cb.and(predicates.toArray(new Predicate[0]));
        });

        sortMenu(menuList);

        return menuList;
    }

    @PreAuthorize("hasRole('ADMIN')")
    @PostMapping("/save")
    public Menu save(@RequestBody Menu menu) {
        if (menu.getSort() == null) {
            // comparingInt in sortMenu unboxes sort, so a missing value is filled here before
            // saving.
            menu.setSort(menuRepo.nextSort());
        }
        menuRepo.save(menu);
        return menu;
    }

    @PreAuthorize("hasRole('ADMIN')")
    @GetMapping("/groupByCategory")
    public Map<String, List<Menu>> groupByCategory() {
        // Null categories are filtered out first because groupingBy throws NullPointerException on
        // a null key.
        return menuRepo.findAll().stream().filter(menu -> menu.getCategory() != null).collect(Collectors.groupingBy(Menu::getCategory));
    }

    @PreAuthorize("hasRole('ADMIN')")
    @GetMapping("/categories")
    public List<String> categories() {
        return menuRepo.categories().stream().filter(StringUtils::isNotBlank).collect(Collectors.toList());
    }

    private void sortMenu(List<Menu> menus) {
        // Sorts in place by ascending sort, then recurses into each non-null children list.
        menus.sort(Comparator.comparingInt(Menu::getSort));
        for (Menu menu : menus) {
            if (menu.getChildren() != null) {
                sortMenu(menu.getChildren());
            }
        }
    }
}

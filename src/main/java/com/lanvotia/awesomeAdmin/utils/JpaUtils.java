/*
 * Turns a PageQuery (page, size, sort string, a property-to-value filter map and a free-text
 * search) into Spring Data JPA paging and a Criteria Specification. toPageRequest handles paging
 * and ordering. toSpecification wraps toPredicates in a lambda, so the predicates are built each
 * time JPA evaluates the specification. toPredicates uses reflection to find each filtered field's
 * type on the entity class and chooses an equality, IN or range predicate to match. It then ORs an
 * id match with LIKE matches over the @Searchable fields, and all resulting predicates are ANDed
 * together.
 */
package com.lanvotia.awesomeAdmin.utils;

import com.lanvotia.awesomeAdmin.annotations.Searchable;
import com.lanvotia.awesomeAdmin.dto.PageQuery;

import java.io.Serializable;
import java.lang.reflect.Field;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.regex.Pattern;

import javax.persistence.criteria.CriteriaBuilder;
import javax.persistence.criteria.CriteriaQuery;
import javax.persistence.criteria.Predicate;
import javax.persistence.criteria.Root;

import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.data.domain.PageRequest;
import org.springframework.data.domain.Sort;
import org.springframework.data.jpa.domain.Specification;

@SuppressWarnings({"FieldMayBeFinal", "NullableProblems", "unchecked", "WeakerAccess", "DuplicatedCode"})
public class JpaUtils {

    private static final Logger log = LoggerFactory.getLogger(JpaUtils.class);

    public static PageRequest toPageRequest(PageQuery pageQuery) {
        PageRequest pageRequest;
        if (StringUtils.isNotEmpty(pageQuery.getSort())) {
            List<Sort.Order> orders = new ArrayList<>();
            // Entries are separated by ";" and each is "prop" or "prop,asc|desc": "name,desc;id"
            // sorts by name descending, then id ascending. The check is case-sensitive, so
            // "name,DESC" becomes a property literally named "name,DESC", sorted ascending.
            for (String sortStr : pageQuery.getSort().split(";")) {
                String direction = "asc";
                String prop = sortStr;
                if (sortStr.contains(",asc") || sortStr.contains(",desc")) {
                    prop = sortStr.split(",")[0];
                    direction = sortStr.split(",")[1];
                }
                // Any direction other than exactly "asc" sorts descending.
                orders.add("asc".equals(direction) ? Sort.Order.asc(prop) : Sort.Order.desc(prop));
            }
            // PageRequest.of takes a zero-based page and rejects a negative page or a size below
            // one.
            pageRequest = PageRequest.of(
                    pageQuery.getPage(),
                    pageQuery.getSize(),
                    Sort.by(orders)
            );
        } else {
            pageRequest = PageRequest.of(
                    pageQuery.getPage(),
                    pageQuery.getSize()
            );

        }
        return pageRequest;
    }

    public static <T> Specification<T> toSpecification(PageQuery pageQuery, Class<?> queryClass) {
        // The intersection cast makes the lambda Serializable as well as a Specification.
        return (Specification<T> & Serializable) (root, criteriaQuery, criteriaBuilder) -> {
            List<Predicate> and = toPredicates(pageQuery, queryClass, root, criteriaQuery, criteriaBuilder);
            // When no predicates were produced, and() with no arguments is an always-true
            // conjunction, so every row matches.
            return criteriaBuilder.and(and.toArray(new Predicate[0]));
        };
    }

    public static <T> List<Predicate> toPredicates(PageQuery pageQuery, Class<?> queryClass,
                                                   Root<T> root,
                                                   CriteriaQuery<?> criteriaQuery,
                                                   CriteriaBuilder criteriaBuilder) {
        List<Predicate> and = new ArrayList<>();

        // Null values and empty strings are skipped, so blank filter inputs do not restrict the
        // query.
        pageQuery.getQuery().forEach((property, value) -> {
            if (value == null) {
                return;
            }
            if (String.class.equals(value.getClass()) && StringUtils.isEmpty((String) value)) {
                return;
            }
            // Unknown properties are logged and skipped rather than causing a failure.
            Field field = getDeclaredField(queryClass, property);
            if (field == null) {
                return;
            }
            Class<?> fieldType = field.getType();
            // For enum fields, a collection or a comma-separated string becomes an IN, and a
            // single string becomes an equality. Enum.valueOf needs exact constant names and
            // throws IllegalArgumentException on any other name. An empty collection, or a value
            // of any other type, adds nothing.
            if (Enum.class.isAssignableFrom(fieldType)) {
                if (value instanceof Collection) {
                    if (!((Collection) value).isEmpty()) {
                        List list = new ArrayList();
                        for (Object o : (Collection) value) {
                            list.add(Enum.valueOf((Class) fieldType, String.valueOf(o)));
                        }
                        and.add(root.get(property).in(list));
                    }
                } else if (value instanceof String && StringUtils.isNotEmpty((String) value)) {
                    // "A,B" becomes IN (A, B). A surrounding space, as in "A, B", is kept in the
                    // name and fails the lookup.
                    if (((String) value).contains(",")) {
                        String[] arr = ((String) value).split(",");
                        List list = new ArrayList();
                        for (String s : arr) {
                            list.add(Enum.valueOf((Class) fieldType, s));
                        }
                        and.add(root.get(property).in(list));
                    } else {
                        // The outer and() wraps a single predicate, which has the same meaning as
                        // the equality alone.
                        and.add(criteriaBuilder.and(criteriaBuilder.equal(
                                root.get(property), Enum.valueOf((Class) fieldType, String.valueOf(value)))));
                    }
                }

            } else if (LocalDateTime.class == fieldType) {
                // A one-element list gives only a lower bound, and a two-element list gives an
                // inclusive range. Lists of any other size add nothing. Each element is cast to
                // String and must follow "yyyy-MM-dd HH:mm:ss".
                if (value instanceof List) {
                    List list = (List) value;
                    if (list.size() == 1 || list.size() == 2) {
                        LocalDateTime start = DateTimeUtils.toLocalDateTime((String) list.get(0),
                                DateTimeUtils.DATE_TIME_FORMAT + ":ss");
                        and.add(criteriaBuilder.greaterThanOrEqualTo(
                                root.get(property),
                                start));
                    }
                    if (list.size() == 2) {
                        LocalDateTime end = DateTimeUtils.toLocalDateTime((String) list.get(1),
                                DateTimeUtils.DATE_TIME_FORMAT + ":ss");
                        and.add(criteriaBuilder.lessThanOrEqualTo(
                                root.get(property),
                                end));
                    }
                } else if (value instanceof String && Pattern.matches("^\\d{4}-\\d{2}-\\d{2} \\d{2}:\\d{2}:\\d{2},\\d{4}-\\d{2}-\\d{2} \\d{2}:\\d{2}:\\d{2}$", (String) value)) {
                    // The regex guarantees exactly two "yyyy-MM-dd HH:mm:ss" parts, so arr has
                    // length 2 and both bounds are inclusive.
                    String[] arr = ((String) value).split(",");
                    LocalDateTime start = DateTimeUtils.toLocalDateTime(arr[0], DateTimeUtils.DATE_TIME_FORMAT + ":ss");
                    and.add(criteriaBuilder.greaterThanOrEqualTo(
                            root.get(property),
                            start));
                    LocalDateTime end = DateTimeUtils.toLocalDateTime(arr[1], DateTimeUtils.DATE_TIME_FORMAT + ":ss");
                    and.add(criteriaBuilder.lessThanOrEqualTo(
                            root.get(property),
                            end));
                } else {
                    // Any other value, including a string that does not match the range pattern,
                    // is parsed as a single date-time. A parse failure or a non-String value
                    // throws.
                    and.add(criteriaBuilder.and(criteriaBuilder.equal(
                            root.get(property), DateTimeUtils.toLocalDateTime((String) value, DateTimeUtils.DATE_TIME_FORMAT + ":ss"))));
                }
            } else if (LocalDate.class == fieldType) {
                // The same list and range rules as for LocalDateTime apply here, using the
                // "yyyy-MM-dd" pattern.
                if (value instanceof List) {
                    List list = (List) value;
                    if (list.size() == 1 || list.size() == 2) {
                        LocalDate start = DateTimeUtils.toLocalDate((String) list.get(0),
                                DateTimeUtils.DATE_FORMAT);
                        and.add(criteriaBuilder.greaterThanOrEqualTo(
                                root.get(property),
                                start));
                    }
                    if (list.size() == 2) {
                        LocalDate end = DateTimeUtils.toLocalDate((String) list.get(1),
                                DateTimeUtils.DATE_FORMAT);
                        and.add(criteriaBuilder.lessThanOrEqualTo(
                                root.get(property),
                                end));
                    }
                } else if (value instanceof String && Pattern.matches("^\\d{4}-\\d{2}-\\d{2},\\d{4}-\\d{2}-\\d{2}$", (String) value)) {
                    String[] arr = ((String) value).split(",");
                    LocalDate start = DateTimeUtils.toLocalDate(arr[0], DateTimeUtils.DATE_FORMAT);
                    and.add(criteriaBuilder.greaterThanOrEqualTo(
                            root.get(property),
                            start));
                    LocalDate end = DateTimeUtils.toLocalDate(arr[1], DateTimeUtils.DATE_FORMAT);
                    and.add(criteriaBuilder.lessThanOrEqualTo(
                            root.get(property),
                            end));
                } else {
                    and.add(criteriaBuilder.and(criteriaBuilder.equal(
                            root.get(property), DateTimeUtils.toLocalDate((String) value, DateTimeUtils.DATE_FORMAT))));
                }
            } else {
                // The value is passed through without conversion, so its Java type must fit the
                // attribute.
                and.add(criteriaBuilder.and(criteriaBuilder.equal(
                        root.get(property), value)));
            }
        });

        // The free-text search becomes one OR group, which is ANDed with the filters above.
        if (StringUtils.isNotEmpty(pageQuery.getSearch())) {
            Field[] fields = queryClass.getDeclaredFields();
            List<Predicate> or = new ArrayList<>();
            try {
                // A numeric search also matches the "id" attribute: "42" adds id = 42 alongside
                // the LIKE terms. The catch swallows a missing id attribute, and digit strings too
                // long for a long.
                if (StringUtils.isNumeric(pageQuery.getSearch())) {
                    or.add(criteriaBuilder.equal(
                            root.get("id"),
                            Long.parseLong(pageQuery.getSearch())
                    ));
                }
            } catch (Exception ignored) {
            }
            // Only fields declared directly on queryClass are searched, whereas filter lookup also
            // walks the superclasses.
            for (Field field : fields) {
                Searchable annotation = field.getAnnotation(Searchable.class);
                if (annotation != null && annotation.value()) {
                    // The search text is inserted without escaping, so any "%" or "_" in it acts
                    // as a wildcard.
                    or.add(criteriaBuilder.like(root.get(field.getName()), "%" + pageQuery.getSearch() + "%"));
                }
            }
            // If no predicate was added to the OR group, or() with no arguments is always false
            // and the query returns no rows.
            and.add(criteriaBuilder.or(or.toArray(new Predicate[0])));
        }
        return and;
    }

    // The search walks from clazz up through its superclasses, stopping before Object, and returns
    // the first field found, so a subclass field hides an inherited one of the same name.
    private static Field getDeclaredField(Class<?> clazz, String property) {
        String className = clazz.getName();
        while (clazz != null && clazz != Object.class) {
            try {
                return clazz.getDeclaredField(property);
            } catch (NoSuchFieldException e) {
                clazz = clazz.getSuperclass();
            }
        }
        log.error("no such field [{}] in class [{}]", property, className);
        return null;
    }
}

/*
 * Serves and imports a tree of administrative districts stored through DistrictRepo. get builds a
 * JPA criteria query from optional filters and then marks each result as a leaf or not, using
 * child counts that were stored at import time. sync fetches the whole district tree as JSON from
 * a remote district API. It then walks the tree recursively through saveDistrict, which saves each
 * node with its parent id and per-level child counts before descending into the node's children.
 */
package com.lanvotia.awesomeAdmin.service;

import com.alibaba.fastjson.JSON;
import com.github.kevinsawicki.http.HttpRequest;
import com.lanvotia.awesomeAdmin.domain.District;
import com.lanvotia.awesomeAdmin.enums.DistrictLevel;
import com.lanvotia.awesomeAdmin.repo.DistrictRepo;
import com.lanvotia.awesomeAdmin.utils.amap.DistrictsItem;
import com.lanvotia.awesomeAdmin.utils.amap.QueryDistrictResponse;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.stream.Collectors;

import javax.persistence.criteria.Predicate;

import lombok.AllArgsConstructor;

import org.apache.commons.lang3.StringUtils;
import org.springframework.data.jpa.domain.Specification;
import org.springframework.stereotype.Service;

@Service
@AllArgsConstructor
public class DistrictService {
    private final DistrictRepo districtRepo;

    /**
     * A null argument adds no condition, so three nulls return every district. maxLevel keeps only
     * levels whose getValue is at most maxLevel's value, and when no level qualifies the query is
     * restricted to NONE.
     */
    public List<District> get(DistrictLevel level, DistrictLevel maxLevel, Long parent) {

        return districtRepo.findAll((Specification<District> & Serializable) (root, criteriaQuery, criteriaBuilder) -> {
            List<Predicate> predicates = new ArrayList<>();
            if (level != null) {
                predicates.add(criteriaBuilder.equal(root.get("level"), level));
            }
            if (parent != null) {
                predicates.add(criteriaBuilder.equal(root.get("parent"), parent));
            }
            if (maxLevel != null) {
                List<DistrictLevel> list = Arrays.stream(DistrictLevel.values()).filter(l -> l.getValue() <= maxLevel.getValue()).collect(Collectors.toList());
                if (list.isEmpty()) {
                    predicates.add(criteriaBuilder.equal(root.get("level"), DistrictLevel.NONE));
                } else {
                    predicates.add(root.get("level").in(list));
                }
            }
            // and() over an empty array is an always-true conjunction, so no filters means no
            // restriction.
            return criteriaBuilder.and(predicates.toArray(new Predicate[0]));
        }).stream().peek(district -> {
            // With maxLevel, a district is a leaf when it has no direct children at the levels the
            // switch counts. For example, with CITY only cityCount is summed, so a node whose
            // children are all district-level counts as a leaf. STREET sums all three counts, and
            // a maxLevel matching no case leaves the count at zero, making every district a leaf.
            if (maxLevel != null) {
                int childCount = 0;
                // falls through: each level also counts the levels above it
                switch (maxLevel) {
                    case STREET:
                        childCount += district.getStreetCount();
                    case DISTRICT:
                        childCount += district.getDistrictCount();
                    case CITY:
                        childCount += district.getCityCount();
                }
                district.setLeaf(childCount == 0);
            } else {
                district.setLeaf(district.getChildCount() == 0);
            }
        }).collect(Collectors.toList());
    }

    /**
     * Asks for four levels of subdivisions. The children of the first top-level entry are saved in
     * parallel as roots with a null parent.
     */
    public void sync() {
        QueryDistrictResponse response =
                JSON.parseObject(HttpRequest.get("https://restapi.amap.com/v3/config/district?key=YOUR_AMAP_KEY&subdistrict=4").body(),
                        QueryDistrictResponse.class);

        response.getDistricts().get(0).getDistricts().stream().parallel().forEach(item -> saveDistrict(item, null));
    }

    private void saveDistrict(DistrictsItem item, Long parentId) {
        District district = District.builder()
                .id(Long.parseLong(item.getAdcode()))
                .name(item.getName())
                .parent(parentId)
                .level(DistrictLevel.valueOf(item.getLevel().toUpperCase()))
                .build();
        // street ids get the two-digit child index appended
        if (district.getLevel()==DistrictLevel.STREET){
            // Example: a street with adcode 110101 that is its parent's third child gets id
            // 11010103. idx has already been set by the parent before this call.
            district.setId(Long.parseLong(district.getId()+String.format("%02d",item.getIdx())));
        }
        if (StringUtils.isNotBlank(item.getCenter())) {
            // center is read as "lng,lat": the first part is longitude and the second is latitude.
            String[] arr = item.getCenter().split(",");
            district.setLng(Double.parseDouble(arr[0]));
            district.setLat(Double.parseDouble(arr[1]));
        }
        // citycode may arrive as a non-string JSON value, and only string values are stored.
        if (item.getCitycode() != null && item.getCitycode() instanceof String) {
            district.setCityCode((String) item.getCitycode());
        }
        // Counts cover direct children only, and get relies on them to decide leaves. Level
        // strings are uppercased to match enum constant names, and an unrecognized level makes
        // valueOf throw IllegalArgumentException.
        if (item.getDistricts() != null) {
            district.setChildCount(item.getDistricts().size());
            district.setCityCount((int) item.getDistricts().stream()
                    .filter(d -> DistrictLevel.valueOf(d.getLevel().toUpperCase()) == DistrictLevel.CITY)
                    .count());
            district.setDistrictCount((int) item.getDistricts().stream()
                    .filter(d -> DistrictLevel.valueOf(d.getLevel().toUpperCase()) == DistrictLevel.DISTRICT)
                    .count());
            district.setStreetCount((int) item.getDistricts().stream()
                    .filter(d -> DistrictLevel.valueOf(d.getLevel().toUpperCase()) == DistrictLevel.STREET)
                    .count());
        } else {
            district.setChildCount(0);
        }

        // The parent is saved before its children, and its id, including any street suffix, is the
        // parent id the children receive.
        districtRepo.save(district);

        if (item.getDistricts() != null) {
            final int[] idx = {1};
            // Positions are numbered sequentially from 1 before the parallel recursion starts, so
            // each child carries its index when its own street id is built.
            item.getDistricts().forEach(child -> child.setIdx(idx[0]++));
            item.getDistricts().stream().parallel().forEach(child -> {
                saveDistrict(child, district.getId());
            });
        }
    }
}

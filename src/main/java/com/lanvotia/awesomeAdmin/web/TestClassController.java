/*
 * Serves CRUD and Excel export for TestClass under /testClass. A save with an id updates the
 * stored entity by merging the posted fields into it, and a save without one inserts. Deletion
 * goes through the repository's softDelete, and listing and export page through TestClassService.
 */
package com.lanvotia.awesomeAdmin.web;

import com.lanvotia.awesomeAdmin.domain.TestClass;
import com.lanvotia.awesomeAdmin.dto.PageQuery;
import com.lanvotia.awesomeAdmin.exception.BusinessException;
import com.lanvotia.awesomeAdmin.repo.TestClassRepo;
import com.lanvotia.awesomeAdmin.service.TestClassService;
import com.lanvotia.awesomeAdmin.utils.ObjUtils;
import com.lanvotia.awesomeAdmin.utils.excel.ExcelUtils;

import java.io.IOException;
import java.util.List;

import javax.servlet.http.HttpServletResponse;

import lombok.AllArgsConstructor;
import org.springframework.data.domain.Page;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.PathVariable;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.ResponseBody;
import org.springframework.web.bind.annotation.RestController;

@RestController
@RequestMapping("/testClass")
@AllArgsConstructor
public class TestClassController extends BaseController {
    private TestClassService testClassService;
    private TestClassRepo testClassRepo;

    @PostMapping("/save")
    public TestClass save(@RequestBody TestClass record) {
        if (record.getId() != null) {
            // With an id, the stored entity is loaded (BusinessException if absent) and
            // ObjUtils.merge combines the posted record into it. That loaded instance is saved and
            // returned. Without an id, the record is inserted as posted.
            TestClass orig = testClassRepo.findById(record.getId()).orElseThrow(new BusinessException("无记录"));
            ObjUtils.merge(orig, record);
            return testClassRepo.save(orig);
        }
        return testClassRepo.save(record);
    }

    @PostMapping("/all")
    public Page<TestClass> all(@RequestBody PageQuery pageQuery) {
        return testClassService.all(pageQuery);
    }

    @GetMapping("/get/{id}")
    public TestClass get(@PathVariable Long id) {
        return testClassRepo.findById(id).orElseThrow(new BusinessException("无记录"));
    }

    @PostMapping("/del/{id}")
    public void del(@PathVariable Long id) {
        // Uses the repository's softDelete rather than deleteById.
        testClassRepo.softDelete(id);
    }

    @GetMapping("/excel")
    @ResponseBody
    public void excel(HttpServletResponse response, PageQuery pageQuery) throws IOException {
        // PageQuery comes from query parameters, and only the requested page's content is
        // exported.
        List<TestClass> data = all(pageQuery).getContent();
        ExcelUtils.export(response, data);
    }
}

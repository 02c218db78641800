<#assign sub = model.genPackage???then("." + model.genPackage, "")>
<#assign var = model.className?uncap_first>
package ${model.basePackage}.web${sub};

import ${model.tablePackage};
import ${model.basePackage}.dto.PageQuery;
import ${model.basePackage}.exception.BusinessException;
import ${model.basePackage}.repo${sub}.${model.className}Repo;
import ${model.basePackage}.service${sub}.${model.className}Service;
import ${model.basePackage}.utils.ObjUtils;
import ${model.basePackage}.utils.excel.ExcelUtils;
<#list imports![] as i>
${i}
</#list>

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
@RequestMapping("/${var}")
@AllArgsConstructor
public class ${model.className}Controller extends BaseController {
    private ${model.className}Service ${var}Service;
    private ${model.className}Repo ${var}Repo;

    @PostMapping("/save")
    public ${model.className} save(@RequestBody ${model.className} record) {
        if (record.getId() != null) {
            ${model.className} orig = ${var}Repo.findById(record.getId()).orElseThrow(new BusinessException("无记录"));
            ObjUtils.merge(orig, record);
            return ${var}Repo.save(orig);
        }
        return ${var}Repo.save(record);
    }

    @PostMapping("/all")
    public Page<${model.className}> all(@RequestBody PageQuery pageQuery) {
        return ${var}Service.all(pageQuery);
    }

    @GetMapping("/get/{id}")
    public ${model.className} get(@PathVariable Long id) {
        return ${var}Repo.findById(id).orElseThrow(new BusinessException("无记录"));
    }

    @PostMapping("/del/{id}")
    public void del(@PathVariable Long id) {
<#if softDelete>
        ${var}Repo.softDelete(id);
<#else>
        ${var}Repo.deleteById(id);
</#if>
    }

    @GetMapping("/excel")
    @ResponseBody
    public void excel(HttpServletResponse response, PageQuery pageQuery) throws IOException {
        List<${model.className}> data = all(pageQuery).getContent();
        ExcelUtils.export(response, data);
    }
}

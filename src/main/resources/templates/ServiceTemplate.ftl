<#assign sub = model.genPackage???then("." + model.genPackage, "")>
<#assign var = model.className?uncap_first>
package ${model.basePackage}.service${sub};

import ${model.tablePackage};
import ${model.basePackage}.dto.PageQuery;
import ${model.basePackage}.repo${sub}.${model.className}Repo;
import ${model.basePackage}.utils.JpaUtils;

import lombok.AllArgsConstructor;

import org.springframework.data.domain.Page;
import org.springframework.stereotype.Service;

@Service
@AllArgsConstructor
public class ${model.className}Service {
    private ${model.className}Repo ${var}Repo;

    public Page<${model.className}> all(PageQuery pageQuery) {
        return ${var}Repo.findAll(JpaUtils.toSpecification(pageQuery, ${model.className}.class),
                JpaUtils.toPageRequest(pageQuery));
    }
}

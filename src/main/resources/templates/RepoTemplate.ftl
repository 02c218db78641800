<#assign sub = model.genPackage???then("." + model.genPackage, "")>
package ${model.basePackage}.repo${sub};

import ${model.tablePackage};

<#if softDelete>
import javax.transaction.Transactional;

</#if>
import org.springframework.data.jpa.repository.JpaRepository;
import org.springframework.data.jpa.repository.JpaSpecificationExecutor;
<#if softDelete>
import org.springframework.data.jpa.repository.Modifying;
import org.springframework.data.jpa.repository.Query;
</#if>

public interface ${model.className}Repo extends JpaRepository<${model.className}, Long>, JpaSpecificationExecutor<${model.className}> {
<#if softDelete>
    /**
     * Sets the del flag instead of removing the row; an unknown id changes no row.
     */
    @Query(value = "update ${model.className} t set t.del = true where t.id = ?1")
    @Modifying
    @Transactional
    void softDelete(Long id);
</#if>
}

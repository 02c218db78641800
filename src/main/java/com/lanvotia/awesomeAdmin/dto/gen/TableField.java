package com.lanvotia.awesomeAdmin.dto.gen;

import com.fasterxml.jackson.annotation.JsonAutoDetect;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonInclude;
import lombok.Data;

/**
 *
 *
 * 表字段
 *
 **/
@JsonAutoDetect
@JsonInclude(JsonInclude.Include.NON_NULL)
@JsonIgnoreProperties(ignoreUnknown = true)
@Data
public class TableField{
    /**
     * 编号
     */
    private Integer id;
    /** 字段名称 */
    private String name;
    /** 字段名称-驼峰命名 */
    private String modelName;
    /** 备注 */
    private String remark;
    /** jdbc类型 */
    private String jdbcType;
    /** java类型 */
    private String javaType;
    /** 字段长度 */
    private Integer length;
    /** 小数位 */
    private Integer decimalPlaces;
    /** 默认值  */
    private String defaultValue;
    /** 是否不允许为空  */
    private Boolean notNull;
    /** 是否是主键  */
    private Boolean primaryKey;
    /** 是否是自增  */
    private Boolean autoIncrease;
    /** 是否列表显示  */
    private Boolean showInList;
    /** 是否表单显示  */
    private Boolean showInForm;
    /** 是否排序  */
    private Boolean sortable;
    /** 表单类型 */
    private String formType;
    /** 查询方式  */
    private String searchMethod;
    /** 是否必填 */
    private Boolean required;
    /** 是否验证 */
    private Boolean validate;
    /** 验证长度最小值 */
    private Integer minLength;
    /** 验证长度最大值 */
    private Integer maxLength;
    /** 验证范围最小值 */
    private String min;
    /** 验证范围最大值 */
    private String max;
    /** 验证类型 */
    private String validatorType;
    /** 变更类型 1.原库只存在，2.新库只存在，3.类型不变，4.类型改变 */
    private String sqlType;

    /** 接口标识*/
    private String apiFlag;
    /**字典项方法API名称（接口名.方法名）**/
    private String optionsMethod;
    /**字典项值字段**/
    private String optionsValue;
    /**字典项标签字段**/
    private String optionsLabel;

}

/*
 * Mutable bean holding one table's generation settings: table and class names, on/off flags for
 * each output, target paths and packages, the column list as TableField objects and related
 * Subtable entries. It has no logic; each field is read and written only through its plain getter
 * and setter, so callers decide the order in which it is filled. Jackson binds it to and from JSON
 * through the class annotations, and the object is shared by reference wherever it is passed.
 */
package com.lanvotia.awesomeAdmin.dto.gen;

import com.fasterxml.jackson.annotation.JsonAutoDetect;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonInclude;

import java.util.List;

/**
 * Jackson writes only non-null properties, and on reading it skips JSON keys that match no
 * property, so extra input keys do not cause an error.
 */
@JsonAutoDetect
@JsonInclude(JsonInclude.Include.NON_NULL)
@JsonIgnoreProperties(ignoreUnknown = true)
public class GenCode {

    /**表记录ID**/
    private Integer id;
    /**选表的表名**/
    private String tableName;
    /**类名**/
    private String className;
    /**类注释**/
    private String remark;
    /**是否生成数据表**/
    private Boolean genTable;
    /**是否生成类**/
    private Boolean genClass;
    /**是否生成List页面**/
    private Boolean genList;
    /**是否生成Form页面**/
    private Boolean genForm;
    /**是否生成菜单**/
    private Boolean genRouter;
    /**数据表主键**/
    private String fieldId;

    private String javaPath;

    private String viewPath;

    /**前端路由路径**/
    private String routerPath;
    /**资源文件路径**/
    private String resourcesPath;

    private String dataBaseType;

    /**
     * The column list stays null until set, and while null it is left out of serialized JSON.
     */
    private List<TableField> fields;

    private TableField primaryField;

    /**
     * Boxed like the gen flags, so it stays null until set, and unboxing it in a condition while
     * null throws NullPointerException.
     */
    private Boolean readTable;

    /**
     * Returns the stored list itself, not a copy, so changes made through the result alter this
     * object.
     */
    public List<TableField> getFields() {
        return fields;
    }

    /**
     * Keeps the caller's list reference, so later changes to that list show up here.
     */
    public void setFields(List<TableField> fields) {
        this.fields = fields;
    }
    private String dataSourceCode;

    private String genJson;
    private String searchKey;
    private String delFlag;
    private String typeFlag;

    private List<Subtable> subtables;

    /**
     * Primitive, so it defaults to false and, unlike the boxed flags, is never null and is always
     * written under NON_NULL.
     */
    private boolean update;
    private String basePackage;
    private String tablePackage;
    private String genPackage;

    public TableField getPrimaryField() {
        return primaryField;
    }

    /**
     * Stores the given field as is; nothing here checks that it belongs to fields or that its
     * primaryKey flag is set.
     */
    public void setPrimaryField(TableField primaryField) {
        this.primaryField = primaryField;
    }

    public void setId(Integer id) {
        this.id = id;
    }

    public Integer getId() {
        return id;
    }
    public void setTableName(String tableName) {
        this.tableName = tableName;
    }

    public String getTableName() {
        return tableName;
    }
    public void setClassName(String className) {
        this.className = className;
    }

    public String getClassName() {
        return className;
    }
    public void setRemark(String remark) {
        this.remark = remark;
    }

    public String getRemark() {
        return remark;
    }
    public void setGenTable(Boolean genTable) {
        this.genTable = genTable;
    }

    /**
     * Returns the boxed flag as stored, so null means it was never set rather than false.
     */
    public Boolean getGenTable() {
        return genTable;
    }
    public void setGenClass(Boolean genClass) {
        this.genClass = genClass;
    }

    public Boolean getGenClass() {
        return genClass;
    }
    public void setGenList(Boolean genList) {
        this.genList = genList;
    }

    public Boolean getGenList() {
        return genList;
    }
    public void setGenForm(Boolean genForm) {
        this.genForm = genForm;
    }

    public Boolean getGenForm() {
        return genForm;
    }
    public void setFieldId(String fieldId) {
        this.fieldId = fieldId;
    }

    public String getFieldId() {
        return fieldId;
    }

    public String getJavaPath() {
        return javaPath;
    }

    public void setJavaPath(String javaPath) {
        this.javaPath = javaPath;
    }

    public String getViewPath() {
        return viewPath;
    }

    public void setViewPath(String viewPath) {
        this.viewPath = viewPath;
    }

    public String getDataBaseType() {
        return dataBaseType;
    }

    public void setDataBaseType(String dataBaseType) {
        this.dataBaseType = dataBaseType;
    }

    public Boolean getReadTable() {
        return readTable;
    }

    public void setReadTable(Boolean readTable) {
        this.readTable = readTable;
    }

    public String getRouterPath() {
        return routerPath;
    }

    public void setRouterPath(String routerPath) {
        this.routerPath = routerPath;
    }

    public Boolean getGenRouter() {
        return genRouter;
    }

    public void setGenRouter(Boolean genRouter) {
        this.genRouter = genRouter;
    }

    public String getDataSourceCode() {
        return dataSourceCode;
    }

    public void setDataSourceCode(String dataSourceCode) {
        this.dataSourceCode = dataSourceCode;
    }

    public String getGenJson() {
        return genJson;
    }

    public void setGenJson(String genJson) {
        this.genJson = genJson;
    }

    public String getSearchKey() {
        return searchKey;
    }

    public void setSearchKey(String searchKey) {
        this.searchKey = searchKey;
    }


    public String getDelFlag() {
        return delFlag;
    }

    public void setDelFlag(String delFlag) {
        this.delFlag = delFlag;
    }

    public String getTypeFlag() {
        return typeFlag;
    }

    public void setTypeFlag(String typeFlag) {
        this.typeFlag = typeFlag;
    }

    /**
     * Returns the stored list reference, or null when it was never set.
     */
    public List<Subtable> getSubtables() {
        return subtables;
    }

    public void setSubtables(List<Subtable> subtables) {
        this.subtables = subtables;
    }

    /**
     * Reads the same field as isUpdate, so both getters always return the same value.
     */
    public boolean getUpdate() {
        return update;
    }

    public void setUpdate(boolean update) {
        this.update = update;
    }

    public String getResourcesPath() {
        return resourcesPath;
    }

    public void setResourcesPath(String resourcesPath) {
        this.resourcesPath = resourcesPath;
    }

    public boolean isUpdate() {
        return update;
    }

    /**
     * The base, table and gen package strings are independent; setting one neither derives nor
     * changes the others.
     */
    public String getBasePackage() {
        return basePackage;
    }

    public void setBasePackage(String basePackage) {
        this.basePackage = basePackage;
    }

    public String getTablePackage() {
        return tablePackage;
    }

    public void setTablePackage(String tablePackage) {
        this.tablePackage = tablePackage;
    }

    public String getGenPackage() {
        return genPackage;
    }

    public void setGenPackage(String genPackage) {
        this.genPackage = genPackage;
    }
}

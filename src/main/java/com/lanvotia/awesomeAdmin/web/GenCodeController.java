/*
 * Drives a code generator from JSON descriptions of entities. /all and /getOne read GenCode
 * records from the genjson resource folder under the working directory. /getSrcPath reports the
 * source folders a client fills into a record, and /tableFields reflects over an entity class to
 * propose per-field form settings. /save derives package names, has GenCodeService emit the
 * requested artifacts, runs npm lint in the frontend folder, and then writes the record to
 * resourcesPath/genjson so /getOne can reload it. resolveInside keeps requested file names inside
 * their folder.
 */
package com.lanvotia.awesomeAdmin.web;

import com.fasterxml.jackson.annotation.JsonIgnore;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.lanvotia.awesomeAdmin.dto.gen.GenCode;
import com.lanvotia.awesomeAdmin.dto.gen.TableField;
import com.lanvotia.awesomeAdmin.exception.BusinessException;
import com.lanvotia.awesomeAdmin.service.GenCodeService;
import com.lanvotia.awesomeAdmin.utils.JsonUtils;
import com.lanvotia.awesomeAdmin.utils.PinYinUtil;

import io.swagger.annotations.ApiModelProperty;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Pattern;

import org.apache.commons.lang.StringUtils;
import org.apache.commons.text.CaseUtils;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.RestController;

@RestController
@RequestMapping("/genCode")
public class GenCodeController {

    @Autowired
    private GenCodeService genCodeService;

    @GetMapping("/all")
    public List<GenCode> all(GenCode record) throws IOException {
        List<GenCode> genCodeList = new ArrayList<>();

        // Resolved against user.dir, so this only finds the folder when the process runs from the
        // project root.
        String genJsonPath = Paths.get(System.getProperty("user.dir"), "src", "main", "resources", "genjson")
                .toString();
        File file = new File(genJsonPath);
        // listFiles returns null when the folder is missing, giving an empty list, and its order
        // is unspecified. Every regular file is parsed as GenCode whatever its extension, and one
        // malformed file fails the whole call.
        File[] fs = file.listFiles();
        if (fs != null) {
            for (File f : fs) {
                if (!f.isDirectory()) {
                    System.out.println(f);
                    try (BufferedReader reader = new BufferedReader(new FileReader(f))) {
                        Gson gson = new GsonBuilder().create();
                        GenCode genCode = gson.fromJson(reader, GenCode.class);
                        genCodeList.add(genCode);
                    }
                }
            }
        }
        return genCodeList;
    }

    @GetMapping("/getOne")
    public GenCode getGenCode(@RequestParam String className) throws IOException {
        File dir = new File(Paths.get(System.getProperty("user.dir"), "src", "main", "resources", "genjson")
                .toString());
        // Names such as ../x that normalize outside genjson are rejected. A file that does not
        // exist makes FileReader throw FileNotFoundException.
        File file = resolveInside(dir, className + ".json");
        try (BufferedReader reader = new BufferedReader(new FileReader(file))) {
            Gson gson = new Gson();
            return gson.fromJson(reader, GenCode.class);
        }
    }

    @PostMapping("/save")
    public GenCode save(@RequestBody GenCode record) {
        try {
            // Example: package com.lanvotia.awesomeAdmin.web gives basePackage
            // com.lanvotia.awesomeAdmin.
            String basePackage = this.getClass().getPackage().getName()
                    .replace(".web", "");
            record.setBasePackage(basePackage);
            // Example: tablePackage com.lanvotia.awesomeAdmin.domain.shop.Product with tableName
            // Product reduces to shop, which becomes genPackage. For
            // com.lanvotia.awesomeAdmin.domain.Product the result is Product, which starts with
            // the table name, so genPackage is null.
            String genPackage = record.getTablePackage()
                    .replace(basePackage + ".domain.", "")
                    .replace("." + record.getTableName(), "");
            if (!genPackage.startsWith(record.getTableName())) {
                record.setGenPackage(genPackage);
            } else {
                record.setGenPackage(null);
            }

            Gson gson = new Gson();
            // The JSON and its file name are taken before genCode runs, so they carry the
            // className as submitted rather than the normalized one genCode sets.
            String genCodeStr = gson.toJson(record);
            String resourcesPath = record.getResourcesPath();
            String genCodeName = record.getClassName() + ".json";
            genCode(record);
            try {
                File dir = new File(resourcesPath + "/genjson/");
                dir.mkdirs();
                File file = resolveInside(dir, genCodeName);
                file.createNewFile();
                // FileWriter truncates an existing file, so saving the same class again overwrites
                // its JSON.
                try (BufferedWriter output = new BufferedWriter(new FileWriter(file))) {
                    output.write(genCodeStr);
                }
            } catch (Exception e) {
                System.err.println("获取文件列表失败！");
                e.printStackTrace();
                throw e;
            }
            return record;
        } catch (Exception e) {
            e.printStackTrace();
            throw new BusinessException("生成失败" + e.getMessage());
        }
    }

    /**
     * Both paths are normalized so that .. segments are resolved before the prefix check. A name
     * that resolves to the folder itself, such as ".", or outside it, such as "../a.json", is
     * reported as FileNotFoundException.
     */
    private static File resolveInside(File dir, String name) throws IOException {
        Path base = dir.toPath().toAbsolutePath().normalize();
        Path target = base.resolve(name).normalize();
        if (!target.startsWith(base) || target.equals(base)) {
            throw new FileNotFoundException(name);
        }
        return target.toFile();
    }

    private void genCode(GenCode record) throws Exception {
        String tableName = record.getTableName();
        // A table name containing Chinese characters is converted to pinyin first so a Java
        // identifier can be derived from it.
        if (PinYinUtil.isContainChinese(tableName)) {
            tableName = PinYinUtil.getStringPinYin(tableName);
        }
        if (StringUtils.isEmpty(record.getClassName())) {
            // Example: order_item gives OrderItem.
            record.setClassName(CaseUtils.toCamelCase(tableName, true, '_'));
        }
        // A class name that still holds a space, underscore or hyphen is rebuilt from the table
        // name, not from itself, splitting on all three; for example, order-item gives OrderItem.
        if (Pattern.matches(".*[ _\\-].*", record.getClassName())) {
            record.setClassName(CaseUtils.toCamelCase(tableName, true, '_', ' ', '-'));
        }
        // Capitalizing also covers names typed by the user, so product becomes Product.
        record.setClassName(StringUtils.capitalize(record.getClassName()));
        if (record.getGenClass()) {
            genCodeService.genController(record);
            genCodeService.genService(record);
            genCodeService.genRepo(record);
        }
        if (record.getGenList()) {
            genCodeService.genListView(record);
        }
        if (record.getGenForm()) {
            genCodeService.genEditView(record);
        }
        if (record.getGenRouter()) {
            genCodeService.genRouter(record);
        }

        // 在前端项目目录下执行 lint 格式化生成的代码
        Process process = new ProcessBuilder().command("npm", "run", "lint").inheritIO()
                .directory(Paths.get(record.getRouterPath()).getParent().toFile()).start();

        // Blocks the request until the lint process exits, and its exit status is not inspected.
        // npm must be on PATH. It runs in the parent of routerPath, e.g. src/main/vue when
        // routerPath is the src/main/vue/src that getSrcPath reports.
        process.waitFor();
    }

    @GetMapping("/getSrcPath")
    public Map<String, Object> getSrcPath() {
        Map<String, Object> map = new HashMap<>();
        // Joins src/main/java with this package's segments, then getParent drops the trailing web,
        // yielding the base package folder such as src/main/java/com/lanvotia/awesomeAdmin under
        // user.dir.
        List<String> javaPath = new ArrayList<>(Arrays.asList("src", "main", "java"));
        javaPath.addAll(Arrays.asList(this.getClass().getPackage().getName().split("\\.")));
        map.put("javaPath", Paths.get(System.getProperty("user.dir"), javaPath.toArray(new String[0])).getParent()
                .toString());
        map.put("viewPath", Paths.get(System.getProperty("user.dir"), "src", "main", "vue", "src", "views").toString());
        map.put("routerPath", Paths.get(System.getProperty("user.dir"), "src", "main", "vue", "src").toString());
        map.put("resourcesPath", Paths.get(System.getProperty("user.dir"), "src", "main", "resources").toString());
        return map;
    }

    @GetMapping("/tableFields")
    public List<TableField> tableFields(@RequestParam String className) throws ClassNotFoundException,
            NoSuchMethodException, InvocationTargetException, IllegalAccessException {
        List<TableField> tableFieldList = new ArrayList<>();
        // className must be fully qualified and loadable. Only fields declared on the class itself
        // are listed, static ones included, and superclass fields are skipped.
        for (Field declaredField : Class.forName(className).getDeclaredFields()) {
            JsonIgnore jsonIgnore = declaredField.getDeclaredAnnotation(JsonIgnore.class);
            if (jsonIgnore != null) {
                continue;
            }
            TableField tableField = new TableField();
            tableField.setName(declaredField.getName());
            tableField.setModelName(declaredField.getName());
            tableField.setRemark(declaredField.getName());
            tableField.setShowInList(true);
            tableField.setShowInForm(true);

            // Enum fields become a select whose options pair each constant's name as value with a
            // label. The label comes from a public getDescription method when the enum has one,
            // and is otherwise the name.
            if (declaredField.getType().isEnum()) {
                tableField.setFormType("select");
                tableField.setApiFlag("1");
                JsonUtils.ArrayBuilder builder = new JsonUtils.ArrayBuilder();
                for (Object enumConstant : declaredField.getType().getEnumConstants()) {
                    String name = (String) enumConstant.getClass().getMethod("name").invoke(enumConstant);
                    String desc = name;
                    try {
                        desc = (String) enumConstant.getClass().getMethod("getDescription").invoke(enumConstant);
                    } catch (NoSuchMethodException ignored) {
                    }
                    Map<String, String> map = new HashMap<>();
                    map.put("label", desc);
                    map.put("value", name);
                    builder.add(map);
                }
                tableField.setOptionsValue(builder.build());
            } else {
                // Matching is on the exact type name, so primitives such as int or boolean fall
                // through to singleLineText.
                switch (declaredField.getType().getName()) {
                    case "java.lang.Integer":
                    case "java.lang.Long":
                    case "java.lang.Double":
                    case "java.lang.Float":
                    case "java.math.BigDecimal":
                        tableField.setFormType("number");
                        break;
                    case "java.util.Date":
                    case "java.time.LocalDateTime":
                        tableField.setFormType("datetime");
                        break;
                    case "java.time.LocalDate":
                        tableField.setFormType("date");
                        break;
                    case "java.lang.Boolean":
                        tableField.setFormType("switch");
                        break;
                    default:
                        tableField.setFormType("singleLineText");
                }
            }

            // An ApiModelProperty value replaces the default remark, which is the field name.
            ApiModelProperty apiModelProperty = declaredField.getDeclaredAnnotation(ApiModelProperty.class);
            if (apiModelProperty != null) {
                tableField.setRemark(apiModelProperty.value());
            }
            tableFieldList.add(tableField);
        }
        return tableFieldList;
    }
}

/*
 * Generates source files for a CRUD module from FreeMarker templates. It writes a controller,
 * service and repository under the Java path, list and edit Vue views under the view path, and
 * splices two routes into an existing router.js. Each template-based method computes a target path
 * from the model, collects extra template variables including a softDelete flag found by
 * reflection, and hands off to genFile. genFile merges those variables with the model and writes
 * the rendered output over any existing file.
 */
package com.lanvotia.awesomeAdmin.service;

import com.lanvotia.awesomeAdmin.dto.gen.GenCode;
import com.lanvotia.awesomeAdmin.dto.gen.TableField;
import com.lanvotia.awesomeAdmin.exception.BusinessException;

import freemarker.template.Configuration;
import freemarker.template.Template;
import freemarker.template.TemplateException;

import java.awt.Font;
import java.awt.FontFormatException;
import java.awt.font.FontRenderContext;
import java.awt.geom.AffineTransform;
import java.io.BufferedOutputStream;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Writer;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import jodd.util.StringUtil;

import org.apache.commons.lang.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;
import org.springframework.util.ReflectionUtils;

@Service
public class GenCodeService {
    private static final Logger log = LoggerFactory.getLogger(GenCodeService.class);
    @Autowired
    private Configuration cfg;

    /**
     * With a genPackage, the controller goes into web/<genPackage>/ and the template receives an
     * import of the base package's web.BaseController. subPackage tells the template which layout
     * applies. Example: class User with package sys gives <javaPath>/web/sys/UserController.java,
     * and without a package gives <javaPath>/web/UserController.java.
     */
    public void genController(GenCode model) throws IOException, TemplateException {
        Path targetFile = StringUtils.isNotBlank(model.getGenPackage()) ? Paths.get(model.getJavaPath(), "web"
                , model.getGenPackage(), model.getClassName() + "Controller.java").toAbsolutePath() :
                Paths.get(model.getJavaPath(), "web", model.getClassName() + "Controller.java").toAbsolutePath();
        Map<String, Object> extra = new HashMap<>();
        if (StringUtil.isNotEmpty(model.getGenPackage())) {
            List<String> imports = new ArrayList<>();
            imports.add("import " + model.getBasePackage() + ".web.BaseController;");
            extra.put("imports", imports);
        }

        extra.put("subPackage", StringUtil.isNotEmpty(model.getGenPackage()));
        extra.put("softDelete", canSoftDelete(model));
        genFile("ControllerTemplate.ftl", model, extra, targetFile);
        log.info("成功生成Controller:{}", targetFile.toString());
    }

    /**
     * Same layout rule as the controller, under service/ with a Service.java suffix.
     */
    public void genService(GenCode model) throws IOException, TemplateException {
        Path targetFile =
                StringUtils.isNotBlank(model.getGenPackage()) ? Paths.get(model.getJavaPath(), "service",
                        model.getGenPackage(),
                        model.getClassName() +
                                "Service.java").toAbsolutePath() :
                        Paths.get(model.getJavaPath(), "service",
                                model.getClassName() + "Service.java").toAbsolutePath();
        Map<String, Object> extra = new HashMap<>();
        extra.put("softDelete", canSoftDelete(model));
        genFile("ServiceTemplate.ftl", model, extra, targetFile);
        log.info("成功生成Service:{}", targetFile.toString());
    }

    /**
     * Same layout rule again, under repo/ with a Repo.java suffix.
     */
    public void genRepo(GenCode model) throws IOException, TemplateException, ClassNotFoundException {
        Path targetFile =
                StringUtils.isNotBlank(model.getGenPackage()) ?
                        Paths.get(model.getJavaPath(), "repo", model.getGenPackage(), model.getClassName() + "Repo.java").toAbsolutePath() :
                        Paths.get(model.getJavaPath(), "repo", model.getClassName() + "Repo.java").toAbsolutePath();
        Map<String, Object> extra = new HashMap<>();
        extra.put("softDelete", canSoftDelete(model));
        genFile("RepoTemplate.ftl", model, extra, targetFile);
        log.info("成功生成Repo:{}", targetFile.toString());
    }

    public void genListView(GenCode model) throws IOException, TemplateException {
        Path targetFile = Paths.get(model.getViewPath(), model.getClassName() + "List.vue").toAbsolutePath();
        Map<String, Object> extra = new HashMap<>();
        extra.put("softDelete", canSoftDelete(model));
        genFile("ListViewTemplate.ftl", model, extra, targetFile);
        log.info("成功生成ListView:{}", targetFile.toString());
    }

    /**
     * Label width is the widest field label in pixels at size 14, plus 25 px of padding. A field's
     * label is its remark, or its model name when the remark is empty. Example: a widest label
     * measuring 56 px yields "81px", and an empty field list yields "25px".
     */
    public void genEditView(GenCode model) throws IOException,
            TemplateException, FontFormatException {
        Path targetFile = Paths.get(model.getViewPath(), model.getClassName() + "Edit.vue").toAbsolutePath();
        Map<String, Object> map = new HashMap<>();
        int maxLabelWidth = 0;
        for (TableField field : model.getFields()) {
            String label = StringUtils.isEmpty(field.getRemark()) ? field.getModelName() : field.getRemark();
            int labelWidth = measureText(label, 14);
            if (labelWidth > maxLabelWidth) {
                maxLabelWidth = labelWidth;
            }
        }
        map.put("labelWidth", maxLabelWidth + 25 + "px");
        map.put("softDelete", canSoftDelete(model));
        genFile("EditViewTemplate.ftl", model, map, targetFile);
        log.info("成功生成EditView:{}", targetFile.toString());
    }

    /**
     * Extra entries are added after "model", so an extra key named model would replace it. Missing
     * parent directories are created first, and FileWriter truncates an existing target.
     */
    private void genFile(String template, GenCode model, Map<String, Object> extraData, Path path) throws IOException,
            TemplateException {
        Map<String, Object> data = new HashMap<>();
        data.put("model", model);
        if (extraData != null) {
            data.putAll(extraData);
        }
        Files.createDirectories(path.getParent());
        Template temp = cfg.getTemplate(template);
        try (Writer out = new FileWriter(path.toString())) {
            temp.process(data, out);
            out.flush();
        }
    }

    /**
     * Returns the width of the text, truncated to whole pixels, rendered in the bundled TrueType
     * font at the given size. It uses an identity transform with antialiasing and fractional
     * metrics on, and reads the font from the classpath on every call.
     */
    private int measureText(String text, float fontSize) throws IOException, FontFormatException {
        AffineTransform affinetransform = new AffineTransform();
        FontRenderContext frc = new FontRenderContext(affinetransform, true, true);

        Font font = Font.createFont(Font.TRUETYPE_FONT, this.getClass().getResourceAsStream("/font/SourceHanSansCN-Normal.ttf"));
        return (int) font.deriveFont(fontSize).getStringBounds(text, frc).getWidth();
    }

    public void genRouter(GenCode model) {
        try {
            File file = new File(model.getRouterPath(), "router.js");
            StringBuilder routerJs = new StringBuilder();
            try (BufferedReader reader = new BufferedReader(new InputStreamReader(new FileInputStream(file)))) {
                String line = null;
                while ((line = reader.readLine()) != null) {
                    routerJs.append(line).append("\n");
                }
            }
            int insertLocation = routerJs.indexOf("/**INSERT_LOCATION**/");
            if (insertLocation > -1) {
                String remark = model.getRemark();
                // Example: class userInfo gives paths /userInfoEdit and /userInfoList, names
                // UserInfoEdit and UserInfoList, and components under @/views/.
                String routeName = StringUtils.capitalize(model.getClassName());
                String routePath = StringUtils.uncapitalize(model.getClassName());
                String route = "{\n" +
                        "                    path: '/" + routePath + "Edit',\n" +
                        "                    name: '" + routeName + "Edit',\n" +
                        "                    component: () => import(/* webpackChunkName: \"" + routePath + "Edit\" */ '@/views/" + routeName + "Edit.vue'),\n" +
                        "                    meta: {\n" +
                        "                       title: '" + remark + "编辑',\n" +
                        "                    },\n" +
                        "                },\n" +
                        "                {\n" +
                        "                    path: '/" + routePath + "List',\n" +
                        "                    name: '" + routeName + "List',\n" +
                        "                    component: () => import(/* webpackChunkName: \"" + routePath + "List\" */ '@/views/" + routeName + "List.vue'),\n" +
                        "                    meta: {\n" +
                        "                       title: '" + remark + "',\n" +
                        "                    },\n" +
                        "               }\n" +
                        "                ";
                // If the text before the marker, ignoring whitespace, does not already end with a
                // comma, one is inserted just after the last } before the marker. That shifts the
                // marker one place right, and the new routes follow the previous entry as array
                // elements.
                boolean needComma = !routerJs.toString().substring(0, insertLocation).trim().endsWith(",");
                if (needComma) {
                    routerJs.insert(routerJs.toString().substring(0, insertLocation).lastIndexOf("}") + 1, ",");
                    insertLocation += 1;
                }
                routerJs.insert(insertLocation, route);
            }
            try (BufferedOutputStream bufferedOutputStream = new BufferedOutputStream(new FileOutputStream(file))) {
                // trim drops the trailing newline added by the read loop, along with leading
                // whitespace.
                bufferedOutputStream.write(routerJs.toString().trim().getBytes());
            }
            System.out.println("成功生成路由:" + file.getAbsolutePath());
        } catch (Exception e) {
            e.printStackTrace();
            throw new BusinessException("生成路由失败", e.getMessage());
        }
    }

    /**
     * True when the class named by tablePackage, or one of its superclasses, declares a field
     * named del. A class name that cannot be loaded gives false.
     */
    private boolean canSoftDelete(GenCode model) {
        try {
            return ReflectionUtils.findField(Class.forName(model.getTablePackage()), "del") != null;
        } catch (ClassNotFoundException e) {
            return false;
        }
    }
}

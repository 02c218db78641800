/*
 * Converts an uploaded document to PDF by driving the Word.Application COM component through the
 * Jacob bridge, so it runs only on a host where that component is registered. The upload is copied
 * to a temp file, opened, saved as PDF to a second temp file, and the PDF bytes are returned as
 * the response body. Any failure becomes a BusinessException, and the component and both temp
 * files are released in finally.
 */
package com.lanvotia.awesomeAdmin.web;

import com.lanvotia.awesomeAdmin.exception.BusinessException;
import com.lanvotia.awesomeAdmin.utils.FileUtils;
import com.jacob.activeX.ActiveXComponent;
import com.jacob.com.Dispatch;

import java.io.File;

import org.apache.poi.util.TempFile;
import org.springframework.http.MediaType;
import org.springframework.stereotype.Controller;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.ResponseBody;
import org.springframework.web.multipart.MultipartFile;

@Controller
public class Word2PDFController {
    @PostMapping(value = "/word2pdf", produces = MediaType.APPLICATION_PDF_VALUE)
    @ResponseBody
    public byte[] word2pdf(@RequestParam("file") MultipartFile file) {
        ActiveXComponent app = null;
        System.out.println("开始转换...");
        long start = System.currentTimeMillis();
        File word = null;
        File target = null;
        try {
            word = TempFile.createTempFile("word2pdf", "." + FileUtils.getExtension(file.getOriginalFilename()));
            target = TempFile.createTempFile("word2pdf", ".pdf");
            FileUtils.write(file.getInputStream(), word);
            // 启动Word应用程序
            app = new ActiveXComponent("Word.Application");
            // 获得文档操作入口
            Dispatch documents = app.getProperty("Documents").toDispatch();
            // 调用Documents对象中Open方法打开文档，并返回打开的文档对象Document
            System.out.println("打开文件: " + word.getPath());
            Dispatch document = Dispatch.call(documents, "Open", word.getPath(), false, true).toDispatch();
            // 如果要转换的目标文件存在，直接删除
            if (target.exists()) {
                // createTempFile has already made an empty file at target, so it is removed before
                // SaveAs writes there.
                target.delete();
            }
            // 调用Document对象SaveAs方法，将文档保存为pdf格式
            System.out.println("另存为: " + target.getPath());
            Dispatch.call(document, "SaveAs", target.getPath(), 17); // word保存为pdf格式
            // 关闭文档
            Dispatch.call(document, "Close", false);
            long end = System.currentTimeMillis();
            System.out.println("转换成功，用时：" + (end - start) + "ms");
            // The bytes are read into memory before finally deletes the temp file.
            return org.apache.commons.io.FileUtils.readFileToByteArray(target);
        } catch (Exception e) {
            System.out.println("转换失败" + e.getMessage());
            throw new BusinessException("转换失败" + e.getMessage());
        } finally {
            // 关闭Word应用程序
            if (app != null) {
                // Quit runs on success and failure alike, so the component started for this
                // request is shut down either way.
                app.invoke("Quit", 0);
            }
            // deleteQuietly accepts null, which covers failures before either temp file was
            // created.
            org.apache.commons.io.FileUtils.deleteQuietly(word);
            org.apache.commons.io.FileUtils.deleteQuietly(target);
        }
    }
}

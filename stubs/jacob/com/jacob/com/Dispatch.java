/*
 * Stand-in for JACOB's Dispatch driving Microsoft Word: Documents.Open keeps the file, Document.SaveAs
 * with format 17 (PDF) converts it by running LibreOffice headless (soffice --convert-to pdf),
 * Close ends it. Only .doc and .docx files open, read as Word files (a text file named .docx fails, as
 * in Word). Failures are exceptions, as COM errors are.
 */
package com.jacob.com;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.util.concurrent.TimeUnit;

public class Dispatch {
    private static final int WD_FORMAT_PDF = 17;

    /**
     * What this object stands for: a program or collection name, or the path of an opened document.
     */
    private final String target;

    public Dispatch(String target) {
        this.target = target;
    }

    public static Variant call(Dispatch dispatch, String name, Object... args) throws IOException,
            InterruptedException {
        switch (name) {
            case "Open":
                if (!new File((String) args[0]).isFile()) {
                    throw new IOException("文件不存在: " + args[0]);
                }
                if (!((String) args[0]).toLowerCase().matches(".*\\.docx?")) {
                    throw new IOException("不是Word文档: " + args[0]);
                }
                return new Variant(new Dispatch((String) args[0]));
            case "SaveAs":
                if (!Integer.valueOf(WD_FORMAT_PDF).equals(args[1])) {
                    throw new UnsupportedOperationException("format " + args[1]);
                }
                dispatch.saveAsPdf(new File((String) args[0]));
                return new Variant(null);
            case "Close":
                return new Variant(null);
            default:
                throw new UnsupportedOperationException(name);
        }
    }

    private void saveAsPdf(File target) throws IOException, InterruptedException {
        Path work = Files.createTempDirectory("soffice");
        try {
            Process process = new ProcessBuilder("soffice", "-env:UserInstallation=" + work.resolve("profile").toUri(),
                    "--headless", "--infilter=" + (this.target.toLowerCase().endsWith(".docx") ? "MS Word 2007 XML"
                    : "MS Word 97"), "--convert-to", "pdf:writer_pdf_Export", "--outdir", work.toString(), this.target)
                    .redirectErrorStream(true)
                    .redirectOutput(work.resolve("soffice.log").toFile())
                    .start();
            if (!process.waitFor(2, TimeUnit.MINUTES)) {
                process.destroyForcibly();
                throw new IOException("soffice timed out");
            }
            String name = new File(this.target).getName();
            Path pdf = work.resolve(name.replaceAll("\\.[^.]*$", "") + ".pdf");
            if (!Files.isRegularFile(pdf)) {
                throw new IOException("无法打开文档: " + new String(Files.readAllBytes(work.resolve("soffice.log"))).trim());
            }
            Files.move(pdf, target.toPath(), StandardCopyOption.REPLACE_EXISTING);
        } finally {
            org.apache.commons.io.FileUtils.deleteQuietly(work.toFile());
        }
    }
}

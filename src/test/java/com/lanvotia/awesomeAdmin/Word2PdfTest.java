/*
 * Posts Word files to the conversion endpoint. A small docx built in memory with POI must come
 * back as a PDF, and bytes that are not Word must fail without leaving a new file in the temp
 * directory.
 */
package com.lanvotia.awesomeAdmin;

import static org.hamcrest.Matchers.startsWith;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.multipart;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.content;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.jsonPath;

import java.io.ByteArrayOutputStream;
import java.io.File;

import org.apache.poi.util.TempFile;
import org.apache.poi.xwpf.usermodel.XWPFDocument;
import org.junit.jupiter.api.Test;
import org.springframework.http.MediaType;
import org.springframework.mock.web.MockMultipartFile;
import org.springframework.test.web.servlet.ResultActions;

class Word2PdfTest extends WebTestBase {
    private ResultActions post(String name, byte[] bytes) throws Exception {
        // No content type is given, so only the file name and bytes describe the upload.
        return mvc.perform(multipart("/word2pdf").file(new MockMultipartFile("file", name, null, bytes))
                .header("Authorization", bearer(newUser())));
    }

    @Test
    void docxBecomesPdf() throws Exception {
        ByteArrayOutputStream docx = new ByteArrayOutputStream();
        try (XWPFDocument doc = new XWPFDocument()) {
            doc.createParagraph().createRun().setText("Hello PDF");
            doc.write(docx);
        }
        byte[] pdf = post("a.docx", docx.toByteArray()).andExpect(content().contentType(MediaType.APPLICATION_PDF))
                .andReturn().getResponse().getContentAsByteArray();
        // A PDF begins with the four bytes %PDF.
        assertEquals("%PDF", new String(pdf, 0, 4));
    }

    @Test
    void notWordFailsAndLeavesNoTempFile() throws Exception {
        // The probe file is made only to find POI's temp directory, whose entries are then counted
        // before and after the failed request.
        File dir = TempFile.createTempFile("probe", ".tmp").getParentFile();
        int before = dir.list().length;  // the probe file itself is counted on both sides
        post("a.docx", "not a Word file".getBytes()).andExpect(jsonPath("$.error", startsWith("转换失败")));
        assertEquals(before, dir.list().length);
    }
}

package com.tormeria.aggregation.payment.server.service.reconciliation;

import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.URL;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * 对账文件下载：把下载地址上的账单文件交给各渠道的 IBillFile 解析
 */
public class BillFileProcessor {

    private static final Logger log = LoggerFactory.getLogger(BillFileProcessor.class);

    /**
     * Bill files (and the file names inside a zip) are GBK, as Alipay serves them.
     */
    private static final Charset BILL_CHARSET = Charset.forName("GBK");

    /**
     * Downloads the file at url. A zip archive is read entry by entry and each file in it is handed
     * to handler.getBillByFile with its own name, so the handler picks the files it parses (e.g.
     * skips the "汇总" summary, or tells payment from refund files by the name prefix). Any other
     * file is handed over once, named by the last segment of the URL path. Whatever was parsed
     * before a failure is returned; a failed download gives an empty list.
     */
    public static <T> List<T> downloadBill(String url, IBillFile handler) {
        List<T> result = new ArrayList<>();
        byte[] file;
        try (InputStream in = new URL(url).openStream()) {
            file = in.readAllBytes();
        } catch (IOException e) {
            log.error("对账文件下载失败 url={}", url, e);
            return result;
        }
        try {
            if (isZip(file)) {
                try (ZipInputStream zip = new ZipInputStream(new ByteArrayInputStream(file), BILL_CHARSET)) {
                    ZipEntry entry;
                    while ((entry = zip.getNextEntry()) != null) {
                        if (entry.isDirectory()) {
                            continue;
                        }
                        String name = entry.getName();
                        String fileName = name.substring(name.lastIndexOf('/') + 1);
                        log.info("解析对账文件:{}", fileName);
                        handler.getBillByFile(result, reader(zip.readAllBytes()), fileName);
                    }
                }
            } else {
                String path = new URL(url).getPath();
                String fileName = path.substring(path.lastIndexOf('/') + 1);
                log.info("解析对账文件:{}", fileName);
                handler.getBillByFile(result, reader(file), fileName);
            }
        } catch (IOException e) {
            log.error("对账文件解析失败 url={}", url, e);
        }
        return result;
    }

    private static BufferedReader reader(byte[] content) {
        return new BufferedReader(new InputStreamReader(new ByteArrayInputStream(content), BILL_CHARSET));
    }

    /**
     * True when the content starts with the zip signature "PK\3\4".
     */
    private static boolean isZip(byte[] content) {
        return content.length >= 4 && content[0] == 'P' && content[1] == 'K' && content[2] == 3 && content[3] == 4;
    }
}

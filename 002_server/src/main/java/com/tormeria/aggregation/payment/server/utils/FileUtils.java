package com.tormeria.aggregation.payment.server.utils;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.nio.charset.Charset;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Local handling of downloaded bill files (the Alipay bill archive: a zip holding a detail CSV
 * and a summary CSV whose name contains "汇总", both GBK-encoded).
 */
public class FileUtils {

    private static final Logger log = LoggerFactory.getLogger(FileUtils.class);

    /**
     * Alipay writes its bill files, and the file names inside the zip, in GBK.
     */
    public static final Charset BILL_CHARSET = Charset.forName("GBK");

    private static final String SUMMARY_MARK = "汇总";

    /**
     * The directory dir under the folder that holds filePath, e.g. ("/app/classes/bootstrap.yml",
     * "zip/") gives "/app/classes/zip/".
     */
    public static String getPath(String filePath, String dir) {
        String parent = new File(filePath).getParent();
        return parent + File.separator + dir;
    }

    /**
     * Downloads url into dir. A zip is unpacked there and the path of its detail file (the entry
     * whose name does not contain "汇总") is returned; any other file is returned as downloaded.
     * Returns null when the download fails.
     */
    public static String downloadFile(String dir, String url) {
        try {
            Path folder = Files.createDirectories(Paths.get(dir));
            Path download = folder.resolve("bill_" + System.currentTimeMillis());
            try (InputStream in = new URL(url).openStream()) {
                Files.copy(in, download, StandardCopyOption.REPLACE_EXISTING);
            }
            if (!isZip(download)) {
                return download.toString();
            }
            String detail = null;
            try (ZipInputStream zip = new ZipInputStream(Files.newInputStream(download), BILL_CHARSET)) {
                ZipEntry entry;
                while ((entry = zip.getNextEntry()) != null) {
                    if (entry.isDirectory()) {
                        continue;
                    }
                    Path target = folder.resolve(Paths.get(entry.getName()).getFileName().toString());
                    Files.copy(zip, target, StandardCopyOption.REPLACE_EXISTING);
                    if (!entry.getName().contains(SUMMARY_MARK)) {
                        detail = target.toString();
                    }
                }
            }
            return detail;
        } catch (IOException e) {
            log.error("账单文件下载失败 url={}", url, e);
            return null;
        }
    }

    /**
     * Every line of a GBK CSV file, split on commas with each cell trimmed; empty trailing cells
     * are kept so each row keeps its column count. Returns null when the file cannot be read.
     */
    public static List<List<String>> readCSVFileData(String filePath) {
        List<List<String>> rows = new ArrayList<>();
        try (BufferedReader reader = Files.newBufferedReader(Paths.get(filePath), BILL_CHARSET)) {
            String line;
            while ((line = reader.readLine()) != null) {
                List<String> row = new ArrayList<>();
                Arrays.stream(line.split(",", -1)).forEach(cell -> row.add(cell.trim()));
                rows.add(row);
            }
        } catch (IOException e) {
            log.error("账单文件读取失败 filePath={}", filePath, e);
            return null;
        }
        return rows;
    }

    /**
     * Removes the directory and everything in it; a missing directory is ignored.
     */
    public static void deleteDir(String dir) {
        org.apache.commons.io.FileUtils.deleteQuietly(new File(dir));
    }

    /**
     * True when the file starts with the zip signature "PK\3\4".
     */
    static boolean isZip(Path file) throws IOException {
        try (InputStream in = Files.newInputStream(file)) {
            byte[] head = new byte[4];
            return in.read(head) == 4 && head[0] == 'P' && head[1] == 'K' && head[2] == 3 && head[3] == 4;
        }
    }
}

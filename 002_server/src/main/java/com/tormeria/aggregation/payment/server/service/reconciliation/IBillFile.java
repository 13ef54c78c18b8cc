package com.tormeria.aggregation.payment.server.service.reconciliation;

import java.io.BufferedReader;
import java.io.IOException;
import java.util.List;

/**
 * 对账文件获取
 */
public interface IBillFile {


    /**
     * 不同第三方下载的对账文件处理逻辑不同，单独写具体逻辑
     * @param result
     * @param br
     * @param fileName
     */
    <T> void getBillByFile(List<T> result, BufferedReader br, String fileName) throws IOException;
}

/*
 * Sends fund transfers and transfer queries to the Alipay gateway in certificate mode. Each public
 * call first builds a new client from the merchant channel held by RequestHolder. Its JSON param
 * is read into WxPayParam, and the three certificate contents in it are written to files under
 * /data/log/crt/<appId>/. The file paths, private key and gateway then go into the client. The
 * call puts its biz content on an SDK request, logs it, executes it, and logs and returns the
 * response.
 */
package com.tormeria.aggregation.payment.server.service.transfer;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.alipay.api.AlipayApiException;
import com.alipay.api.AlipayClient;
import com.alipay.api.CertAlipayRequest;
import com.alipay.api.DefaultAlipayClient;
import com.alipay.api.domain.AlipayFundTransCommonQueryModel;
import com.alipay.api.request.AlipayFundTransCommonQueryRequest;
import com.alipay.api.request.AlipayFundTransUniTransferRequest;
import com.alipay.api.response.AlipayFundTransCommonQueryResponse;
import com.alipay.api.response.AlipayFundTransUniTransferResponse;
import com.tormeria.aggregation.payment.common.model.MchChan;
import com.tormeria.aggregation.payment.common.payparam.WxPayParam;
import com.tormeria.aggregation.payment.common.vo.transfer.AlipayFundTransUniTransferReq;
import com.tormeria.aggregation.payment.common.vo.transfer.CrtUploadResp;
import com.tormeria.aggregation.payment.server.utils.RequestHolder;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.Objects;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.stereotype.Service;

@Service
public class AlipayTransferApiImpl implements AlipayTransferApi{
    private static final Logger log = LoggerFactory.getLogger(AlipayTransferApiImpl.class);
    /**
     * The gateway URL comes from the alipay.gatewayUrl property and is shared by all merchants;
     * only app id, key and certificates vary per call.
     */
    @Value("${alipay.gatewayUrl}")
    private String alipayGatewayUrl;

    /**
     * The channel param JSON is parsed into WxPayParam, which also carries the Alipay app id,
     * private key and certificate fields read below.
     */
    private WxPayParam convertAlipParam(String param) {
        return JSONObject.parseObject(param,WxPayParam.class);
    }

    /**
     * 支付服务证书存放路径
     * @param appId 应用ID
     * @param crtName 证书名称
     * @param content 证书内容
     * @return String
     */
    private String getCrtPath(String appId,String crtName,String content) {
        // The path is normalized and checked against the base folder. For example, appId "a" with
        // crtName "../../x" normalizes to /data/log/x, which is outside /data/log/crt and is
        // rejected; a path equal to the base folder is rejected too.
        String path = "/data/log/crt/"+appId+"/"+crtName;
        Path baseDir = Paths.get("/data/log/crt").normalize();
        Path target = Paths.get(path).normalize();
        if (!target.startsWith(baseDir) || target.equals(baseDir)) {
            throw new IllegalArgumentException("crt文件路径无效，文件名:" + crtName);
        }
        File dest = new File(path);
        // An existing file is reused only when its content matches. A new certificate under the
        // same app id and name replaces the old file.
        if(dest.exists() && sameContent(dest, content)){
            return path;
        }
        FileWriter fw = null;
        BufferedWriter bw = null;
        try {
            dest.getParentFile().mkdirs();
            // The file is overwritten, so stale or partial content is replaced.
            fw = new FileWriter(path, false);
            bw = new BufferedWriter(fw);
            bw.write(content);
            bw.flush();
        } catch (IOException e) {
            // A write failure is logged and rethrown, so no path is returned.
            log.error("crt文件写入失败，文件名:{}", crtName);
            throw new IllegalStateException("crt文件写入失败，文件名:" + crtName, e);
        }finally {
            // Close errors are only printed, so the path is still returned after a successful
            // write.
            try {
                if (Objects.nonNull(bw)) {
                    bw.close(); fw.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return path;
    }

    /**
     * Reads the whole file and compares it as a string decoded with the platform default charset;
     * any read error counts as a mismatch, so the caller rewrites the file.
     */
    private boolean sameContent(File file, String content) {
        try {
            return new String(Files.readAllBytes(file.toPath())).equals(content);
        } catch (IOException e) {
            return false;
        }
    }


    /**
     * Runs on every API call, so the certificate files are checked, and rewritten if needed, on
     * each request; all three are written before the client is built from their paths.
     */
    private AlipayClient buildAlipayClient() throws AlipayApiException {
        // The channel config comes from RequestHolder rather than a parameter, so callers pass no
        // merchant data in.
        MchChan mtc = RequestHolder.getMtc();
        WxPayParam alipayParam = convertAlipParam(mtc.getParam());
        String appId = alipayParam.getAppId();
        CertAlipayRequest certAlipayRequest = new CertAlipayRequest();
        //设置网关地址
        certAlipayRequest.setServerUrl(alipayGatewayUrl);
        //设置应用Id
        certAlipayRequest.setAppId(appId);
        //设置应用私钥
        certAlipayRequest.setPrivateKey(alipayParam.getAppPrivateKey());
        //设置请求格式，固定值json
        certAlipayRequest.setFormat("json");
        //设置字符集
        certAlipayRequest.setCharset("UTF-8");
        //设置签名类型
        certAlipayRequest.setSignType("RSA2");
        //设置应用公钥证书路径
        CrtUploadResp certPath = alipayParam.getCertPath();
        // All three certificates share the appId folder, so two with the same name map to one file
        // and the later write replaces the earlier one.
        certAlipayRequest.setCertPath(getCrtPath(appId,certPath.getName(),certPath.getContent()));
        //设置支付宝公钥证书路径
        CrtUploadResp alipayPublicCertPath = alipayParam.getAlipayPublicCertPath();
        certAlipayRequest.setAlipayPublicCertPath(getCrtPath(appId,alipayPublicCertPath.getName(),alipayPublicCertPath.getContent()));
        //设置支付宝根证书路径
        CrtUploadResp rootCertPath = alipayParam.getRootCertPath();
        certAlipayRequest.setRootCertPath(getCrtPath(appId,rootCertPath.getName(),rootCertPath.getContent()));
        return new DefaultAlipayClient(certAlipayRequest);
    }



    @Override
    public AlipayFundTransUniTransferResponse alipayFundTransUniTransfer(AlipayFundTransUniTransferReq model) throws AlipayApiException {
        AlipayClient alipayClient =buildAlipayClient();
        //实例化具体API对应的request类
        AlipayFundTransUniTransferRequest request = new AlipayFundTransUniTransferRequest();
        // The whole request object is serialized by fastjson as the biz content, so its JSON field
        // names are what Alipay receives.
        request.setBizContent(JSON.toJSONString(model));
        log.info("alipay alipayFundTransUniTransfer req={}", JSON.toJSONString(request));
        // certificateExecute is the SDK call for certificate-mode clients; SDK errors propagate to
        // the caller as AlipayApiException.
        AlipayFundTransUniTransferResponse res = alipayClient.certificateExecute(request);
        log.info("alipay alipayFundTransUniTransfer resp={}", JSON.toJSONString(res));
        return res;
    }

    @Override
    public AlipayFundTransCommonQueryResponse alipayFundTransCommonQuery(AlipayFundTransCommonQueryModel model) throws AlipayApiException {
        AlipayClient alipayClient =buildAlipayClient();
        //实例化具体API对应的request类
        AlipayFundTransCommonQueryRequest request = new AlipayFundTransCommonQueryRequest();
        // The biz content is built by hand with snake_case keys from the model getters. fastjson
        // drops null values by default, so a field the caller left unset, such as order_id when
        // only out_biz_no is known, is omitted.
        JSONObject j = new JSONObject();
        j.put("product_code",model.getProductCode());
        j.put("biz_scene",model.getBizScene());
        j.put("out_biz_no",model.getOutBizNo());
        j.put("order_id",model.getOrderId());
        request.setBizContent(JSON.toJSONString(j));
        log.info("alipay alipayFundTransCommonQuery req={}", JSON.toJSONString(request));
        AlipayFundTransCommonQueryResponse res = alipayClient.certificateExecute(request);
        log.info("alipay alipayFundTransCommonQuery resp={}", JSON.toJSONString(res));
        return res;
    }
}

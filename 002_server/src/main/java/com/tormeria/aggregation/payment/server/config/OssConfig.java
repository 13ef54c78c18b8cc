/*
 * Copies object-storage settings from the Spring environment into public static fields so that
 * code without injection can read them, and declares the servlet multipart resolver. The static
 * fields stay null until afterPropertiesSet runs, after the container has filled the @Value
 * fields, so nothing should read them before this bean is initialized.
 */
package com.tormeria.aggregation.payment.server.config;

import org.springframework.beans.factory.InitializingBean;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.context.annotation.Bean;
import org.springframework.web.multipart.support.StandardServletMultipartResolver;

public class OssConfig implements InitializingBean {

    public static String END_POINT;

    public static String ACCESSKEY_ID;

    public static String ACCESSKEY_SECRET;

    public static String BUCKETNAME;

    public static String ACCESS_URL;

    public static String VEDIO_BUCKET_NAME;

    public static String ACCESS_URLS;

    public static String ACCESSURL_OUTPUT;

    public static String VEDIO_OUTPUT_BUCKET_NAME;

    @Value("${oss.endPoint}")
    private String endPoint;

    @Value("${oss.accessKeyId}")
    private String accessKeyId;

    @Value("${oss.accessKeySecret}")
    private String accessKeySecret;

    @Value("${oss.bucketName}")
    private String bucketName;

    @Value("${oss.accessUrl}")
    private String accessUrl;

    @Value("${oss.vedioBucketName}")
    private String vedioBucketName;


    @Value("${oss.accessUrls}")
    private String accessUrls;

    @Value("${oss.accessUrl_output}")
    private String accessUrlOutput;

    @Value("${oss.vediooutputBucketName}")
    private String vediooutputBucketName;

    @Override
    public void afterPropertiesSet() throws Exception {
        // Runs after the @Value fields are injected; any later instance would overwrite every
        // static with its own values.
        END_POINT = endPoint;
        ACCESSKEY_ID = accessKeyId;
        ACCESSKEY_SECRET = accessKeySecret;
        BUCKETNAME = bucketName;
        ACCESS_URL = accessUrl;
        VEDIO_BUCKET_NAME = vedioBucketName;
        ACCESS_URLS = accessUrls;
        ACCESSURL_OUTPUT = accessUrlOutput;
        VEDIO_OUTPUT_BUCKET_NAME = vediooutputBucketName;
    }

    @Bean(name = "multipartResolver")
    public StandardServletMultipartResolver getCommonsMultipartResolver() {
        // The bean is named multipartResolver because Spring MVC looks the resolver up by that
        // name; the standard resolver parses uploads through the Servlet container's own multipart
        // support.
        StandardServletMultipartResolver standardServletMultipartResolver = new StandardServletMultipartResolver();
        return standardServletMultipartResolver;
    }
}

/*
 * Fills the BusinessInfo section. The short name and service phone are copied directly, and the
 * sales info is derived from a comma-separated list of sales scene names. getSalesInfo parses that
 * list into enum values, then builds the matching sub-object for each scene present (store,
 * official account, mini program, app, web, enterprise WeChat) from the same BusinessDataVO.
 * Several scenes may appear together, and each fills its own sub-object independently. As a
 * default-required builder it runs for every purchase, so the BusinessDataVO must be present.
 */
package com.tormeria.aggregation.payment.server.applyment;

import com.tormeria.aggregation.payment.common.vo.BusinessDataVO;
import com.tormeria.aggregation.payment.common.vo.MerchantPurchaseVO;
import com.tormeria.aggregation.payment.server.utils.StringUtil;
import com.github.binarywang.wxpay.bean.applyment.WxPayApplyment4SubCreateRequest;
import com.github.binarywang.wxpay.bean.applyment.enums.SalesScenesTypeEnum;

import java.util.Arrays;
import java.util.List;
import java.util.stream.Collectors;

import org.springframework.stereotype.Component;

/**
 * @Description: 填充经营信息
 */
@Component
public class BusinessInfoBuilder implements Applyment {


    @Override
    public void build(MerchantPurchaseVO merchantPurchaseVO, WxPayApplyment4SubCreateRequest wxPayApplyment4SubCreateRequest) {
        BusinessDataVO businessDataVO = merchantPurchaseVO.getBusinessDataVO();
        wxPayApplyment4SubCreateRequest.setBusinessInfo(WxPayApplyment4SubCreateRequest.BusinessInfo.builder()
                .merchantShortname(businessDataVO.getMerchantShortname())
                .servicePhone(businessDataVO.getServicePhone())
                .salesInfo(getSalesInfo(businessDataVO))
                .build()
        );
    }

    private WxPayApplyment4SubCreateRequest.BusinessInfo.SalesInfo getSalesInfo(BusinessDataVO businessDataVO) {
        WxPayApplyment4SubCreateRequest.BusinessInfo.SalesInfo salesInfo = new WxPayApplyment4SubCreateRequest.BusinessInfo.SalesInfo();

        // 拆分 salesScenesType
        String salesScenesType = businessDataVO.getSalesScenesType();
        // salesScenesType must be non-null; "SALES_SCENES_STORE,SALES_SCENES_MP" splits into two
        // tokens. Tokens are not trimmed, so a space after a comma makes valueOf throw
        // IllegalArgumentException, as does any unknown name.
        List<String> strings = Arrays.asList(salesScenesType.split(","));
        List<SalesScenesTypeEnum> collect = strings.stream().map(m -> SalesScenesTypeEnum.valueOf(m)).collect(Collectors.toList());

        // The enum list is set before the per-scene objects and keeps the order in which the
        // tokens appeared.
        salesInfo.setSalesScenesType(collect);
        // 线下门店：则 BizStoreInfo 字段必填
        if (strings.contains(SalesScenesTypeEnum.SALES_SCENES_STORE.toString())) {

            // Each scene check compares the raw tokens against the constant's toString(). For a
            // store, the entrance and indoor picture fields must be non-null, since both are split
            // unconditionally. The sub appid is the only optional store field.
            List<String> storeEntrancePic = Arrays.asList(businessDataVO.getStoreEntrancePicMedia().split(","));
            List<String> indoorPic = Arrays.asList(businessDataVO.getIndoorPicMedia().split(","));

            WxPayApplyment4SubCreateRequest.BusinessInfo.SalesInfo.BizStoreInfo build = WxPayApplyment4SubCreateRequest.BusinessInfo.SalesInfo.BizStoreInfo.builder()
                    .bizStoreName(businessDataVO.getBizStoreName())
                    .bizAddressCode(businessDataVO.getBizAddressCode())
                    .bizStoreAddress(businessDataVO.getBizStoreAddress())
                    .storeEntrancePic(storeEntrancePic)
                    .indoorPic(indoorPic)
                    .build();

            if (StringUtil.isNotEmpty(businessDataVO.getBizSubAppid())) {
                build.setBizSubAppid(businessDataVO.getBizSubAppid());
            }


            salesInfo.setBizStoreInfo(build);

        }

        // 公众号
        // 则MpInfo 字段必填
        if (strings.contains(SalesScenesTypeEnum.SALES_SCENES_MP.toString())) {

            // Official account pictures are required for the same reason. Both appids are optional
            // and set only when non-empty.
            List<String> mpPics = Arrays.asList(businessDataVO.getMpPicsMedia().split(","));

            WxPayApplyment4SubCreateRequest.BusinessInfo.SalesInfo.MpInfo build = WxPayApplyment4SubCreateRequest.BusinessInfo.SalesInfo.MpInfo
                    .builder()
                    .mpPics(mpPics).build();

            String mpAppid = businessDataVO.getMpAppid();
            if (StringUtil.isNotEmpty(mpAppid)) {
                build.setMpAppid(mpAppid);
            }
            String mpSubAppid = businessDataVO.getMpSubAppid();
            if (StringUtil.isNotEmpty(mpSubAppid)) {
                build.setMpSubAppid(mpSubAppid);
            }
            salesInfo.setMpInfo(build);
        }

        // 小程序
        //  则MiniProgramInfo 字段必填
        if (strings.contains(SalesScenesTypeEnum.SALES_SCENES_MINI_PROGRAM.toString())) {
            // Unlike the other scenes, nothing is required for a mini program. The pictures, appid
            // and sub appid are all optional, so the object can be attached with every field
            // unset.
            WxPayApplyment4SubCreateRequest.BusinessInfo.SalesInfo.MiniProgramInfo build = new WxPayApplyment4SubCreateRequest.BusinessInfo.SalesInfo.MiniProgramInfo();

            String miniProgramPics = businessDataVO.getMiniProgramPicsMedia(); // 小程序页面截图
            if (StringUtil.isNotEmpty(miniProgramPics)) {
                List<String> miniProgramPicsList = Arrays.asList(miniProgramPics.split(","));
                build.setMiniProgramPics(miniProgramPicsList);
            }

            String miniProgramAppid = businessDataVO.getMiniProgramAppid();
            if (StringUtil.isNotEmpty(miniProgramAppid)) {
                build.setMiniProgramAppid(miniProgramAppid);
            }
            String miniProgramSubAppid = businessDataVO.getMiniProgramSubAppid();
            if (StringUtil.isNotEmpty(miniProgramSubAppid)) {
                build.setMiniProgramSubAppid(miniProgramSubAppid);
            }
            salesInfo.setMiniProgramInfo(build);
        }

        // APP
        // 若"sales_scenes_type"参数传"SALES_SCENES_APP"，则APP信息AppInfo 字段必填。
        if (strings.contains(SalesScenesTypeEnum.SALES_SCENES_APP.toString())) {

            // App pictures must be non-null; "a1,a2" yields ["a1","a2"].
            List<String> appPics = Arrays.asList(businessDataVO.getAppPicsMedia().split(","));

            WxPayApplyment4SubCreateRequest.BusinessInfo.SalesInfo.AppInfo build = WxPayApplyment4SubCreateRequest.BusinessInfo.SalesInfo.AppInfo.builder()
                    .appPics(appPics).build();

            String appAppid = businessDataVO.getAppAppid();
            if (StringUtil.isNotEmpty(appAppid)) {
                build.setAppAppid(appAppid);
            }

            String appSubAppid = businessDataVO.getAppSubAppid();
            if (StringUtil.isNotEmpty(appSubAppid)) {
                build.setAppSubAppid(appSubAppid);
            }

            salesInfo.setAppInfo(build);

        }

        // 网站
        // 若"sales_scenes_type"参数传"SALES_SCENES_WEB"，则WebInfo 字段必填
        if (strings.contains(SalesScenesTypeEnum.SALES_SCENES_WEB.toString())) {

            // The domain is copied as is, even if it is null or empty. The authorisation media and
            // appid are added only when non-empty.
            WxPayApplyment4SubCreateRequest.BusinessInfo.SalesInfo.WebInfo build = WxPayApplyment4SubCreateRequest.BusinessInfo.SalesInfo.WebInfo
                    .builder()
                    .domain(businessDataVO.getDomain()).build();

            String webAuthorisation = businessDataVO.getWebAuthorisationMedia();
            if (StringUtil.isNotEmpty(webAuthorisation)) {
                build.setWebAuthorisation(webAuthorisation);
            }
            String webAppid = businessDataVO.getWebAppid();
            if (StringUtil.isNotEmpty(webAppid)) {
                build.setWebAppid(webAppid);
            }
            salesInfo.setWebInfo(build);
        }


        // 企业微信
        // 若"sales_scenes_type"参数传"SALES_SCENES_WEWORK"，则WeworkInfo 字段必填。
        if (strings.contains(SalesScenesTypeEnum.SALES_SCENES_WEWORK.toString())) {

            // Enterprise WeChat pictures must be non-null, and subCorpId is copied without a
            // check.
            List<String> weworkPics = Arrays.asList(businessDataVO.getWeworkPicsMedia().split(","));

            WxPayApplyment4SubCreateRequest.BusinessInfo.SalesInfo.WeworkInfo build = WxPayApplyment4SubCreateRequest.BusinessInfo.SalesInfo.WeworkInfo
                    .builder()
                    .subCorpId(businessDataVO.getSubCorpId())
                    .weworkPics(weworkPics)
                    .build();
            salesInfo.setWeworkInfo(build);
        }


        // Scenes that are not listed leave their sub-object unset. A scene listed twice passes the
        // same contains test once, so its sub-object is built once, though the enum list set
        // earlier keeps the duplicate.
        return salesInfo;
    }


}

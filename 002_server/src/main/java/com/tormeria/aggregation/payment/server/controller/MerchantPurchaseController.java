/*
 * Drives WeChat Pay sub-merchant onboarding through the WxJava Applyment4SubService, with drafts
 * kept locally by MerchantPurchaseService. The usual order is: save_edit_draft returns a uuid;
 * draft_echo reloads it; submit_application turns the stored draft into a create request through
 * ApplymentFactory and records the applyment id; query_application then pulls the state back from
 * WeChat and stores it. Every WeChat call builds a fresh service from a ConfigKeyVO looked up by
 * merchant id. When no merchant id is given, a default empty ConfigKeyVO is used. The remaining
 * endpoints are lookups for goods, banks, cities, documents and settlement rules, plus an image
 * upload that returns a media id.
 */
package com.tormeria.aggregation.payment.server.controller;

import com.tormeria.aggregation.payment.common.vo.ConfigKeyVO;
import com.tormeria.aggregation.payment.common.vo.CountVO;
import com.tormeria.aggregation.payment.common.vo.GoodsVO;
import com.tormeria.aggregation.payment.common.vo.ListVO;
import com.tormeria.aggregation.payment.common.vo.MerchantPurchaseVO;
import com.tormeria.aggregation.payment.common.vo.QualificationsVO;
import com.tormeria.aggregation.payment.common.vo.QueryVO;
import com.tormeria.aggregation.payment.server.applyment.ApplymentFactory;
import com.tormeria.aggregation.payment.server.config.MediaConfiguration;
import com.tormeria.aggregation.payment.server.config.MerchantPurchaseConfiguration;
import com.tormeria.aggregation.payment.server.service.MerchantPurchaseService;
import com.tormeria.aggregation.payment.server.service.impl.MerchantPurchaseServiceImpl;
import com.tormeria.framework.page.PageResult;
import com.tormeria.framework.response.BaseResponse;
import com.github.binarywang.wxpay.bean.applyment.ApplymentStateQueryResult;
import com.github.binarywang.wxpay.bean.applyment.ModifySettlementRequest;
import com.github.binarywang.wxpay.bean.applyment.SettlementInfoResult;
import com.github.binarywang.wxpay.bean.applyment.WxPayApplyment4SubCreateRequest;
import com.github.binarywang.wxpay.bean.applyment.enums.ApplymentStateEnum;
import com.github.binarywang.wxpay.bean.media.ImageUploadResult;
import com.github.binarywang.wxpay.exception.WxPayException;
import com.github.binarywang.wxpay.service.Applyment4SubService;
import com.github.binarywang.wxpay.service.MerchantMediaService;
import com.github.binarywang.wxpay.service.impl.Applyment4SubServiceImpl;
import com.github.binarywang.wxpay.service.impl.MerchantMediaServiceImpl;

import io.swagger.annotations.Api;

import java.io.InputStream;
import java.net.URL;
import java.util.List;
import java.util.UUID;

import javax.annotation.Resource;

import lombok.SneakyThrows;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.util.StringUtils;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.RestController;

/**
 * 商户进件 controller
 *
 */
@RestController
@Api(tags = "商户进件")
@RequestMapping("/merchantPurchase")
public class MerchantPurchaseController {
    /**
     * Logs WeChat submission failures.
     */
    private final static Logger log = LoggerFactory.getLogger(MerchantPurchaseController.class);

    /**
     * Builds a WeChat Pay service from a ConfigKeyVO for the applyment and settlement calls.
     */
    @Resource
    public MerchantPurchaseConfiguration merchantPurchaseConfiguration;
    /**
     * Builds the WeChat Pay service used for media uploads, again from a ConfigKeyVO.
     */
    @Resource
    public MediaConfiguration mediaConfiguration;
    /**
     * Serves all draft, status and lookup calls through the interface type.
     */
    @Resource
    public MerchantPurchaseService merchantPurchaseService;
    /**
     * Injected as the implementation because it is used only for getConfigKeyVO, the merchant key
     * lookup.
     */
    @Resource
    public MerchantPurchaseServiceImpl merchantPurchaseServiceImpl;

    /**
     * 查询进件入驻选择的产品
     * @return List<GoodsVO>
     */
    @PostMapping(value = "/query_goods")
    public BaseResponse<List<GoodsVO>> queryGoods(){
        try {
            // The product list comes straight from the service.
            List<GoodsVO> goodsName = merchantPurchaseService.selectGoods();
            return BaseResponse.success(goodsName);
        } catch (Throwable t) {
            throw t;
        }
    }

    /**
     * 保存编辑的草稿
     */
    @PostMapping(value = "/save_edit_draft")
    public BaseResponse<String> merchantInfoSaveDraft(@RequestBody MerchantPurchaseVO merchantPurchaseVO) {
        // The uuid chosen below is the draft key and is also what the client gets back.
        String uuid = null;
        // A missing or empty uuid marks the first save of a new draft.
        if (StringUtils.isEmpty(merchantPurchaseVO.getUuid())) {//第一次提交,生成对应的uuid
            // A random UUID with its hyphens removed, leaving 32 hex characters.
            uuid = UUID.randomUUID().toString().trim().replaceAll("-","");
            merchantPurchaseService.insertDraft(merchantPurchaseVO,uuid);
        }else {//不是第一次提交,通过获得的uuid删除数据
            // For an existing uuid the draft is replaced by delete then insert, keyed by uuid and
            // type, so saved fields are overwritten rather than merged.
            uuid = merchantPurchaseVO.getUuid();
            merchantPurchaseService.deleteDraft(uuid,merchantPurchaseVO.getType());
            merchantPurchaseService.insertDraft(merchantPurchaseVO,uuid);
        }
        // The client must keep this uuid for later saves, echo, submission and status queries.
        return BaseResponse.success(uuid);
    }

    /**
     * 草稿回显（传入uuid）
     * @return MerchantPurchaseVO
     */
    @PostMapping(value = "/draft_echo")
    public BaseResponse<MerchantPurchaseVO> merchantDraftEcho(@RequestParam("uuid") String uuid) {
        // Rebuilds the full draft view from what was stored under this uuid.
        MerchantPurchaseVO showDraft = merchantPurchaseService.showDraft(uuid);
        return BaseResponse.success(showDraft);
    }

    /**
     * 提交申请单
     */
    @PostMapping(value = "/submit_application")
    public BaseResponse<String> submitApplication(@RequestBody MerchantPurchaseVO merchantPurchaseVO) {
        // The application is built from the stored draft, not from the request body. From the
        // body, only the uuid and merchantId are read.
        MerchantPurchaseVO showDraft = merchantPurchaseService.showDraft(merchantPurchaseVO.getUuid());
        // ApplymentFactory maps the draft view into the WeChat sub-merchant create request.
        WxPayApplyment4SubCreateRequest wxPayApplyment4SubCreateRequest = ApplymentFactory.getInstance(showDraft);
        // Falls back to the default config when the merchant id is empty; otherwise the merchant's
        // own key settings are loaded.
        ConfigKeyVO configKey = new ConfigKeyVO();
        if (!StringUtils.isEmpty(merchantPurchaseVO.getMerchantId())){
            configKey = merchantPurchaseServiceImpl.getConfigKeyVO(merchantPurchaseVO.getMerchantId());
        }
        // A new applyment service is built for each request from the chosen config.
        Applyment4SubService applyment4SubService = new Applyment4SubServiceImpl(merchantPurchaseConfiguration.wxService(configKey));
        String applymentId = null;
        try {
            // On WxPayException the error is logged and its message returned, and nothing is
            // written locally.
            applymentId = applyment4SubService.createApply(wxPayApplyment4SubCreateRequest).getApplymentId();
        } catch (WxPayException e) {
	        log.error("submit application error,e=", e);
            return BaseResponse.error(e.getMessage());
        }
        // Status 1 is recorded with the WeChat applyment id against the uuid, but only after
        // WeChat has accepted the application.
        int status = 1;
        merchantPurchaseService.fix(applymentId,status,merchantPurchaseVO.getUuid());
        return BaseResponse.success("申请单提交成功");
    }

    /**
     * 查询申请单
     * @return ApplymentStateQueryResult
     */
    @SneakyThrows
    @GetMapping(value = "/query_application")
    public BaseResponse<ApplymentStateQueryResult> queryApplication(
            @RequestParam("merchantId") String merchantId
            ,@RequestParam("uuid") String uuid){
        // Here merchantId is required, so the merchant config is always looked up.
        ConfigKeyVO configKey = merchantPurchaseServiceImpl.getConfigKeyVO(merchantId);
        Applyment4SubService applyment4SubService = new Applyment4SubServiceImpl(merchantPurchaseConfiguration.wxService(configKey));
        // The uuid is passed as the business code for the WeChat lookup. Because of @SneakyThrows,
        // a WxPayException propagates instead of becoming an error response.
        ApplymentStateQueryResult applymentStateQueryResult = applyment4SubService.queryApplyStatusByBusinessCode(uuid);
        String subMchid = applymentStateQueryResult.getSubMchid();
        ApplymentStateEnum applymentState = applymentStateQueryResult.getApplymentState();
        // Each call writes the state and sub-merchant id from WeChat back to the local record for
        // this uuid.
        merchantPurchaseService.updateStatus(applymentState,uuid,subMchid);
        return BaseResponse.success(applymentStateQueryResult);
    }

    /**
     * 申请单列表查询
     * @return PageResult
     */
    @PostMapping(value = "/list_query")
    public BaseResponse<PageResult<ListVO>> listQuery(@RequestBody ListVO listVO){

        // The filter and paging criteria come from the ListVO body, and the service returns the
        // page.
        PageResult<ListVO> listDisplayVO = merchantPurchaseService.listQuery(listVO);
        return BaseResponse.success(listDisplayVO);
    }


    /**
     * 申请单状态统计，审核失败个数等
     * @return List<CountVO>
     */
    @PostMapping(value = "/status_return")
    public BaseResponse<List<CountVO>> statusReturn(){

        // Returns counts for each application status, computed by the service.
        List<CountVO> countList = merchantPurchaseService.countList();
        return BaseResponse.success(countList);
    }

    /**
     * 查询开户银行
     * @return List<String>
     */
    @PostMapping(value = "/account_type_query")
    public BaseResponse<List<String>> accountTypeQuery() {
        // Returns the bank name list used for the account bank choice.
        List<String> bankNameList = merchantPurchaseService.accountTypeQuery();
        return BaseResponse.success(bankNameList);
    }

    /**
     * 查询其他银行
     * @return List<String>
     */
    @PostMapping(value = "/other_bank")
    public BaseResponse<List<String>>otherBankQuery() {
        // Returns the names of banks outside the main bank list.
        List<String> bankNameList = merchantPurchaseService.otherBank();
        return BaseResponse.success(bankNameList);
    }

    /**
     * 查询所需证件
     * @return List<QueryVO>
     */
    @PostMapping(value = "/subject_type_query")
    public BaseResponse<List<QueryVO>> queryBySubjectType(@RequestParam("subjectType") String subjectType){
        // Returns the documents required for the given subject type.
        List<QueryVO> resultList = merchantPurchaseService.queryBySubjectType(subjectType);
        return BaseResponse.success(resultList);
    }

    /**
     * 根据settlementRulesId 查询对应的描述
     * @return List<QualificationsVO>
     */
    @PostMapping(value = "/settlement_rules_id_query")
    public BaseResponse<List<QualificationsVO>> queryBySettlementRulesId(@RequestParam("settlementRulesId") String settlementRulesId){
        // Returns the qualification descriptions tied to the settlement rule id.
        List<QualificationsVO> resultList = merchantPurchaseService.settlementRulesIdQuery(settlementRulesId);
        return BaseResponse.success(resultList);
    }

    /**
     * 根据省份查询城市 根据银行查询支行
     * @return List<String>
     */
    @PostMapping(value = "/province_city_query")
    public BaseResponse<List<String>> provinceCityQuery(
            @RequestParam("city") String city
            ,@RequestParam("bankName") String bankName
    ){
        // Both city and bankName are required parameters and are passed together to a single
        // service query.
        List<String> resultList = merchantPurchaseService.provinceCityQuery(city,bankName);
        return BaseResponse.success(resultList);
    }

    /**
     * 修改结算账户
     */
    @SneakyThrows
    @PostMapping(value = "/modify_settlement")
    public BaseResponse<String> modifySettlement(
            @RequestBody ModifySettlementRequest modifySettlementRequest
            ,@RequestBody MerchantPurchaseVO merchantPurchaseVO
    ) {
        // Chooses the default or merchant-specific config in the same way as submit_application.
        ConfigKeyVO configKey = new ConfigKeyVO();
        if (!StringUtils.isEmpty(merchantPurchaseVO.getMerchantId())){
            configKey = merchantPurchaseServiceImpl.getConfigKeyVO(merchantPurchaseVO.getMerchantId());
        }
        Applyment4SubService applyment4SubService = new Applyment4SubServiceImpl(merchantPurchaseConfiguration.wxService(configKey));
        // The sub-merchant id is not stored here; it is fetched from WeChat by business code on
        // each call and then used to target the settlement change.
        String subMchId = applyment4SubService.queryApplyStatusByBusinessCode(merchantPurchaseVO.getSubjectDataVO().getBusinessCode()).getSubMchid();
        applyment4SubService.modifySettlement(subMchId,modifySettlementRequest);
        return BaseResponse.success("修改结算账号成功");
    }

    /**
     * 查询结算账号
     */
    @SneakyThrows
    @GetMapping("/query_settlement")
    public BaseResponse<SettlementInfoResult> querySettlement(
            @RequestBody MerchantPurchaseVO merchantPurchaseVO
    ){
        ConfigKeyVO configKey = new ConfigKeyVO();
        if (!StringUtils.isEmpty(merchantPurchaseVO.getMerchantId())){
            configKey = merchantPurchaseServiceImpl.getConfigKeyVO(merchantPurchaseVO.getMerchantId());
        }
        Applyment4SubService applyment4SubService = new Applyment4SubServiceImpl(merchantPurchaseConfiguration.wxService(configKey));
        // Resolves the sub-merchant id by business code, as modify_settlement does, then reads its
        // current settlement account from WeChat.
        String subMchId = applyment4SubService.queryApplyStatusByBusinessCode(merchantPurchaseVO.getSubjectDataVO().getBusinessCode()).getSubMchid();
        SettlementInfoResult settlementInfoResult = applyment4SubService.querySettlementBySubMchid(subMchId);
        return BaseResponse.success(settlementInfoResult);
    }

    /**
     * 上传图片获取mediaid
     * @return mediaID
     */
    @SneakyThrows
    @PostMapping("/change_media_id")
    public BaseResponse<ImageUploadResult> changeMediaID(
            @RequestParam("baseUrl") String baseUrl,
            @RequestParam("fileName") String fileName,
            @RequestParam("merchantId") String merchantId) {
        // Falls back to the default config when merchantId is empty.
        ConfigKeyVO configKey = new ConfigKeyVO();
        if (!StringUtils.isEmpty(merchantId)){
            configKey = merchantPurchaseServiceImpl.getConfigKeyVO(merchantId);
        }
        // Media uploads use a service built from the media configuration, not from the applyment
        // one.
        MerchantMediaService merchantMediaService = new MerchantMediaServiceImpl(mediaConfiguration.wxService(configKey));
        // A malformed baseUrl throws MalformedURLException, which propagates because of
        // @SneakyThrows.
        URL url = new URL(baseUrl);
        String protocol = url.getProtocol();
        // Only http and https URLs are accepted; any other scheme is refused before a stream is
        // opened.
        if (!"http".equalsIgnoreCase(protocol) && !"https".equalsIgnoreCase(protocol)) {
            return BaseResponse.error("不支持的图片地址");
        }
        // The image is downloaded from baseUrl and streamed to WeChat's V3 image upload under the
        // given file name, and the result holds the media id.
        InputStream input = url.openStream();
        ImageUploadResult mediaID = merchantMediaService.imageUploadV3(input, fileName);
        return BaseResponse.success(mediaID);
    }

}

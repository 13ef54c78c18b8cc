/*
 * Manages drafts of WeChat Pay sub-merchant applications and turns them into a
 * WxPayApplyment4SubCreateRequest. Drafts are saved one section at a time under a shared uuid.
 * insertDraft writes one of six sections, chosen by a type string, and makes sure a summary list
 * row exists for that uuid. showDraft reads all six sections and the summary row back.
 * putDataToParam then calls the per-section builders to fill the request and skips any section
 * that is null. listQuery filters the summary rows and pages them, updateStatus maps a platform
 * applyment state onto the local status index, and every read and write goes through the one
 * injected mapper.
 */
package com.tormeria.aggregation.payment.server.service.impl;

import com.tormeria.aggregation.payment.common.vo.BusinessDataVO;
import com.tormeria.aggregation.payment.common.vo.ConfigKeyVO;
import com.tormeria.aggregation.payment.common.vo.CountVO;
import com.tormeria.aggregation.payment.common.vo.GoodsVO;
import com.tormeria.aggregation.payment.common.vo.ListVO;
import com.tormeria.aggregation.payment.common.vo.MerchantPurchaseVO;
import com.tormeria.aggregation.payment.common.vo.QualificationsVO;
import com.tormeria.aggregation.payment.common.vo.QueryVO;
import com.tormeria.aggregation.payment.common.vo.SettlementBankAccountVO;
import com.tormeria.aggregation.payment.common.vo.SettlementRulesVO;
import com.tormeria.aggregation.payment.common.vo.SubjectDataVO;
import com.tormeria.aggregation.payment.common.vo.SuperAdministratorInformationVO;
import com.tormeria.aggregation.payment.common.vo.SupplementaryMaterialsVO;
import com.tormeria.aggregation.payment.server.enums.ApplyMentStateEnum;
import com.tormeria.aggregation.payment.server.mapper.MerchantPurchaseMapper;
import com.tormeria.aggregation.payment.server.service.MerchantPurchaseService;
import com.tormeria.aggregation.payment.server.utils.PagingUtils;
import com.tormeria.framework.page.PageResult;
import com.github.binarywang.wxpay.bean.applyment.WxPayApplyment4SubCreateRequest;
import com.github.binarywang.wxpay.bean.applyment.enums.ApplymentStateEnum;
import com.github.binarywang.wxpay.bean.applyment.enums.BankAccountTypeEnum;
import com.github.binarywang.wxpay.bean.applyment.enums.CertTypeEnum;
import com.github.binarywang.wxpay.bean.applyment.enums.IdTypeEnum;
import com.github.binarywang.wxpay.bean.applyment.enums.SalesScenesTypeEnum;
import com.github.binarywang.wxpay.bean.applyment.enums.SubjectTypeEnum;

import java.util.ArrayList;
import java.util.List;

import javax.annotation.Resource;

import org.springframework.stereotype.Service;
import org.springframework.util.StringUtils;

/**
 * @description 微信给特约商户进件
 */
@Service("MerchantPurchaseService")
public class MerchantPurchaseServiceImpl implements MerchantPurchaseService {

    /**
     * The only data access used by every method. The class keeps no other field, so nothing is
     * carried between calls except what the mapper persists.
     */
    @Resource
    MerchantPurchaseMapper merchantPurchaseMapper;


    /**
     * Runs exactly one mapper query, chosen in a fixed order of precedence. A non-empty queryInfo
     * comes first and ignores every other filter. Next is a date range, narrowed by status and/or
     * merchant type. Then status alone, then merchant type alone, and finally no filter. The full
     * list that matches is handed to PagingUtils, so pageNum and pageSize are applied only after
     * the query returns.
     */
    @Override
    public PageResult<ListVO> listQuery(ListVO listVO) {
        PageResult<ListVO> result = new PageResult<>();
        List<ListVO> listDisplay = null;
        // Example: a request that has queryInfo plus a status and a merchant type still runs only
        // selectByQueryInfo, and the status and type are dropped.
        if (!StringUtils.isEmpty(listVO.getQueryInfo())) {
            //进件搜索框
            listDisplay = merchantPurchaseMapper.selectByQueryInfo(listVO.getQueryInfo());
        } else if (!StringUtils.isEmpty(listVO.getStartTime()) && !StringUtils.isEmpty(listVO.getEndTime())) {
            // Reached only when both start and end time are non-empty. A request with just one of
            // the two falls through to the status-only or type-only branches below, and the single
            // date is ignored.
            if (!StringUtils.isEmpty(listVO.getStatus())) {
                // Under a date range there are four combinations, each with its own mapper method:
                // status with type, status only, type only, and neither.
                if (!StringUtils.isEmpty(listVO.getMerchantType())) {
                    //按申请日期status merchantType
                    listDisplay = merchantPurchaseMapper.selectListDisplayByInfo(listVO.getStartTime(), listVO.getEndTime(), listVO.getMerchantType(), listVO.getStatus());
                } else {
                    //原status
                    listDisplay = merchantPurchaseMapper.selectListDisplayByInfos(listVO.getStartTime(), listVO.getEndTime(), listVO.getStatus());
                }
            } else {
                if (!StringUtils.isEmpty(listVO.getMerchantType())) {
                    //原merchantType
                    listDisplay = merchantPurchaseMapper.selectWithoutStatus(listVO.getStartTime(), listVO.getEndTime(), listVO.getMerchantType());
                } else {
                    //原都没选
                    listDisplay = merchantPurchaseMapper.selectWithoutSta(listVO.getStartTime(), listVO.getEndTime());
                }
            }

        } else if (!StringUtils.isEmpty(listVO.getStatus())) {
            // No usable date range: the filter is status, with or without merchant type.
            if (!StringUtils.isEmpty(listVO.getMerchantType())) {
                //按单个进件状态status merchantType
                listDisplay = merchantPurchaseMapper.selectWithout(listVO.getMerchantType(), listVO.getStatus());
            } else {
                //原没选merchantType
                listDisplay = merchantPurchaseMapper.selectWithouts(listVO.getStatus());
            }
        } else if (!StringUtils.isEmpty(listVO.getMerchantType())) {
            //按商户类型merchantType
            listDisplay = merchantPurchaseMapper.selectWithoutTimeStatus(listVO.getMerchantType());
        } else {
            //都没选
            listDisplay = merchantPurchaseMapper.selectListDisplay();
        }

        // The mapper has already returned every matching row at this point. Paging is applied to
        // that list and does not limit the query.
        result = PagingUtils.paging(listVO.getPageNum(), listDisplay, listVO.getPageSize());
        return result;
    }

    @Override
    public List<CountVO> countList() {
        // Returns the mapper's count rows unchanged.
        return merchantPurchaseMapper.countList();
    }

    @Override
    public void fixList(String subMchid, String uuid) {
        // Writes subMchid onto the record keyed by uuid. Unlike updateStatus, it does not compare
        // with the stored value first.
        merchantPurchaseMapper.updateList(subMchid, uuid);
    }

    @Override
    public void fix(String applymentId, int status, String uuid) {
        // Stores applymentId and status for the uuid directly. The state translation and the
        // compare-before-write that updateStatus performs are both skipped.
        merchantPurchaseMapper.updateDisplay(applymentId, status, uuid);
    }

    /**
     * Translates the platform's ApplymentStateEnum into the local ApplyMentStateEnum index. The
     * index is written, together with subMchid, only when it differs from the stored status.
     * Example: APPLYMENT_STATE_AUDITING becomes the local auditing index. If the record already
     * holds that index, neither status nor subMchid is rewritten.
     */
    @Override
    public void updateStatus(ApplymentStateEnum applymentState, String uuid, String subMchid) {
        //申请单状态
        int state = 0;
        // Each of the eight listed platform states maps to the local constant with the same name.
        // Any other value goes to default and leaves state at 0, which the guard below treats as
        // unrecognised, so no database call is made.
        switch (applymentState) {
            case APPLYMENT_STATE_EDITTING:
                state = ApplyMentStateEnum.APPLYMENT_STATE_EDITTING.getIndex();
                break;
            case APPLYMENT_STATE_AUDITING:
                state = ApplyMentStateEnum.APPLYMENT_STATE_AUDITING.getIndex();
                break;
            case APPLYMENT_STATE_REJECTED:
                state = ApplyMentStateEnum.APPLYMENT_STATE_REJECTED.getIndex();
                break;
            case APPLYMENT_STATE_TO_BE_CONFIRMED:
                state = ApplyMentStateEnum.APPLYMENT_STATE_TO_BE_CONFIRMED.getIndex();
                break;
            case APPLYMENT_STATE_TO_BE_SIGNED:
                state = ApplyMentStateEnum.APPLYMENT_STATE_TO_BE_SIGNED.getIndex();
                break;
            case APPLYMENT_STATE_SIGNING:
                state = ApplyMentStateEnum.APPLYMENT_STATE_SIGNING.getIndex();
                break;
            case APPLYMENT_STATE_FINISHED:
                state = ApplyMentStateEnum.APPLYMENT_STATE_FINISHED.getIndex();
                break;
            case APPLYMENT_STATE_CANCELED:
                state = ApplyMentStateEnum.APPLYMENT_STATE_CANCELED.getIndex();
                break;
            default:
                break;
        }
        //如果是可识别的数字
        if (state > 0) {
            //查询当前记录的状态，不同时才更新
            int resultState = merchantPurchaseMapper.selectDisplayByIdAndMerchantId(uuid);
            // An unchanged state causes no write, so repeated polls with the same state leave the
            // record untouched. The subMchid passed in is also not stored in that case.
            if (state != resultState) {
                merchantPurchaseMapper.updateDisplayByStatus(uuid, state, subMchid);
            }

        }
    }

    @Override
    public List<String> accountTypeQuery() {
        // Returns the names from selectBankName unchanged.
        return merchantPurchaseMapper.selectBankName();
    }

    @Override
    public List<String> otherBank() {
        // Returns the list from selectOtherBank unchanged.
        return merchantPurchaseMapper.selectOtherBank();
    }

    @Override
    public List<GoodsVO> selectGoods() {
        // Returns the goods rows from selectGoodsName unchanged.
        return merchantPurchaseMapper.selectGoodsName();
    }

    @Override
    public List<QualificationsVO> settlementRulesIdQuery(String settlementRulesId) {
        // Looks up qualification entries for a settlement rule id through
        // selectSpecialQualification. Any filtering happens in the query.
        return merchantPurchaseMapper.selectSpecialQualification(settlementRulesId);
    }

    @Override
    public List<QueryVO> queryBySubjectType(String subjectType) {
        // Passes subjectType straight to the mapper and returns its rows as they are.
        return merchantPurchaseMapper.selectBySubjectType(subjectType);
    }

    /**
     * Cuts the city name at its first 市 before querying by city and bank name. Trace for 长沙市:
     * indexes 0 and 1 hold no match; at index 2 the 市 is found and city becomes 长沙 with length 2.
     * i then becomes 3 and the loop stops. A name without 市 is passed on unchanged. city must be
     * non-null because its length is read.
     */
    @Override
    public List<String> provinceCityQuery(String city, String bankName) {
        //传来的是长沙市，只需要长沙
        for (int i = 0; i < city.length(); i++) {
            // split("") gives one string per char, so element i equals the char at index i.
            // city.length() is re-read on every pass, so shortening city to length i ends the loop
            // right after the first match.
            if (city.split("")[i].equals("市")) {
                city = city.substring(0, i);
            }
        }
        // The bank-name filter is passed through as given. Only the city is trimmed.
        return merchantPurchaseMapper.selectByProvinceAndCity(city, bankName);
    }

    /**
     * Saves one draft section under uuid, chosen by type: subject, business, settlementRules,
     * settlementBank, superAdministrator or supplementary. It then makes sure a summary list row
     * exists for that uuid. A type matching none of these, or a matching type whose section object
     * is null, writes nothing. getType() is dereferenced on every call, and getListVO() whenever a
     * section is written.
     */
    @Override
    public void insertDraft(MerchantPurchaseVO merchantPurchaseVO, String uuid) {
        //主体信息
        if (merchantPurchaseVO.getType().equals("subject")&&!StringUtils.isEmpty(merchantPurchaseVO.getSubjectDataVO())) {
            // The uuid stamped here is the key that showDraft and deleteDraft later pass to the
            // mapper for this section.
            merchantPurchaseVO.getSubjectDataVO().setUuid(uuid);
            // The business code is set to the draft uuid. putDataToParam copies this value into
            // the request's business code, so each submitted application's business code equals
            // its draft uuid.
            merchantPurchaseVO.getSubjectDataVO().setBusinessCode(uuid);
            // The section row is tagged with its type string, the same value used to choose this
            // branch.
            merchantPurchaseVO.getSubjectDataVO().setType(merchantPurchaseVO.getType());
            merchantPurchaseMapper.insertSubjectData(merchantPurchaseVO.getSubjectDataVO());
            // Looked up after the section insert. Spring's isEmpty on a non-String object is a
            // null check only, so a missing row leads to the insert below.
            ListVO isListAlive = merchantPurchaseMapper.selectListDisplayById(uuid);
            // The summary row's merchant name is copied from the subject section only when that
            // name is non-empty. An empty name leaves whatever the caller already put in listVO.
            if (!StringUtils.isEmpty(merchantPurchaseVO.getSubjectDataVO().getBusinessLicenseInfoMerchantName())) {
                merchantPurchaseVO.getListVO().setBusinessLicenseInfoMerchantName(merchantPurchaseVO.getSubjectDataVO().getBusinessLicenseInfoMerchantName());
            }
            // merchantId is copied onto listVO before the existence check, so an inserted row
            // always carries the request's merchantId.
            merchantPurchaseVO.getListVO().setMerchantId(merchantPurchaseVO.getMerchantId());
            // This is the first section saved for this uuid, so the summary row is inserted with
            // uuid and merchantId. If a row already exists, only its merchant name is refreshed,
            // and only when one is present.
            if (StringUtils.isEmpty(isListAlive)) {
                merchantPurchaseVO.getListVO().setUuid(uuid);
                merchantPurchaseMapper.insertListDisplay(merchantPurchaseVO.getListVO());
            } else {
                if (!StringUtils.isEmpty(merchantPurchaseVO.getListVO().getBusinessLicenseInfoMerchantName())) {
                    merchantPurchaseMapper.updateListDisplay(merchantPurchaseVO.getListVO().getBusinessLicenseInfoMerchantName(), uuid);
                }
            }

        } else if (merchantPurchaseVO.getType().equals("business")&&!StringUtils.isEmpty(merchantPurchaseVO.getBusinessDataVO())) {
            //经营信息
            merchantPurchaseVO.getBusinessDataVO().setUuid(uuid);
            // The business, settlementRules, settlementBank and supplementary branches share one
            // pattern. Each stamps uuid and type, inserts its section, then calls selectIfAlive.
            // That helper creates the summary row when it is missing and never changes an existing
            // one.
            merchantPurchaseVO.getBusinessDataVO().setType(merchantPurchaseVO.getType());
            merchantPurchaseMapper.insertBusinessData(merchantPurchaseVO.getBusinessDataVO());
            selectIfAlive(merchantPurchaseVO,uuid);

        } else if (merchantPurchaseVO.getType().equals("settlementRules")&&!StringUtils.isEmpty(merchantPurchaseVO.getSettlementRulesVO())) {
            //结算规则信息
            merchantPurchaseVO.getSettlementRulesVO().setUuid(uuid);
            merchantPurchaseVO.getSettlementRulesVO().setType(merchantPurchaseVO.getType());
            // Settlement rules follow the same insert-then-ensure-row pattern. The settlement id
            // saved here is what settlementInfo later copies into the request.
            merchantPurchaseMapper.insertSettlementRules(merchantPurchaseVO.getSettlementRulesVO());
            selectIfAlive(merchantPurchaseVO,uuid);

        } else if (merchantPurchaseVO.getType().equals("settlementBank")&&!StringUtils.isEmpty(merchantPurchaseVO.getSettlementBankAccountVO())) {
            //结算银行账户信息
            merchantPurchaseVO.getSettlementBankAccountVO().setUuid(uuid);
            merchantPurchaseVO.getSettlementBankAccountVO().setType(merchantPurchaseVO.getType());
            // The bank account section is stored as given. The account type text is converted to
            // an enum only when the request is built, not here.
            merchantPurchaseMapper.insertSettlementBankAccount(merchantPurchaseVO.getSettlementBankAccountVO());
            selectIfAlive(merchantPurchaseVO,uuid);

        } else if (merchantPurchaseVO.getType().equals("superAdministrator")&&!StringUtils.isEmpty(merchantPurchaseVO.getSuperAdministratorInformationVO())) {
            //超级管理员信息
            merchantPurchaseVO.getSuperAdministratorInformationVO().setUuid(uuid);
            merchantPurchaseVO.getSuperAdministratorInformationVO().setType(merchantPurchaseVO.getType());
            // The admin section is the second place, besides subject, that also refreshes an
            // existing summary row, in this case with the contact name.
            merchantPurchaseMapper.insertSuperAdministratorInformation(merchantPurchaseVO.getSuperAdministratorInformationVO());
            ListVO isListAlive = merchantPurchaseMapper.selectListDisplayById(uuid);
            // The contact name goes onto listVO only when non-empty, so an insert made below
            // without a name keeps whatever listVO already held.
            if (!StringUtils.isEmpty(merchantPurchaseVO.getSuperAdministratorInformationVO().getContactName())) {
                merchantPurchaseVO.getListVO().setContactName(merchantPurchaseVO.getSuperAdministratorInformationVO().getContactName());
            }
            merchantPurchaseVO.getListVO().setMerchantId(merchantPurchaseVO.getMerchantId());
            // The summary row does not exist yet, so it is inserted with uuid, merchantId and any
            // contact name set just above.
            if (StringUtils.isEmpty(isListAlive)) {
                merchantPurchaseVO.getListVO().setUuid(uuid);
                merchantPurchaseMapper.insertListDisplay(merchantPurchaseVO.getListVO());
            } else {
                // The row already exists. It is updated with listVO's contact name, which was
                // copied from the admin section just above under the same non-empty check.
                if (!StringUtils.isEmpty(merchantPurchaseVO.getSuperAdministratorInformationVO().getContactName())) {
                    merchantPurchaseMapper.updateListDisplays(merchantPurchaseVO.getListVO().getContactName(), uuid);
                }
            }

        } else if (merchantPurchaseVO.getType().equals("supplementary")&&!StringUtils.isEmpty(merchantPurchaseVO.getSupplementaryMaterialsVO())) {
            //补充材料信息
            merchantPurchaseVO.getSupplementaryMaterialsVO().setUuid(uuid);
            merchantPurchaseVO.getSupplementaryMaterialsVO().setType(merchantPurchaseVO.getType());
            // Supplementary material is inserted like the other sections. selectIfAlive then makes
            // sure the summary row exists.
            merchantPurchaseMapper.insertSupplementaryMaterials(merchantPurchaseVO.getSupplementaryMaterialsVO());
            selectIfAlive(merchantPurchaseVO,uuid);
        }
    }

    /**
     * Used by the four sections that do not feed the summary row. It inserts the row for uuid only
     * when none exists, filling uuid and merchantId, and leaves an existing row unchanged.
     * merchantId is set on listVO even when no insert follows.
     */
    private void selectIfAlive(MerchantPurchaseVO merchantPurchaseVO, String uuid){
        ListVO isListAlive = merchantPurchaseMapper.selectListDisplayById(uuid);
        merchantPurchaseVO.getListVO().setMerchantId(merchantPurchaseVO.getMerchantId());
        if (StringUtils.isEmpty(isListAlive)) {
            merchantPurchaseVO.getListVO().setUuid(uuid);
            merchantPurchaseMapper.insertListDisplay(merchantPurchaseVO.getListVO());
        }
    }

    @Override
    public MerchantPurchaseVO showDraft(String uuid) {
        // Rebuilds a complete draft by reading each of the six sections, and then the summary row,
        // with the same uuid. Whatever the mapper returns for each is placed as-is, including
        // null. putDataToParam relies on those nulls to skip sections that were never saved.
        SubjectDataVO subjectDataVO = merchantPurchaseMapper.selectSubjectData(uuid);
        BusinessDataVO businessDataVO = merchantPurchaseMapper.selectBusinessData(uuid);
        SettlementRulesVO settlementRules = merchantPurchaseMapper.selectSettlementRules(uuid);
        SettlementBankAccountVO settlementBankAccount = merchantPurchaseMapper.selectSettlementBankAccount(uuid);
        SuperAdministratorInformationVO superAdminInfo = merchantPurchaseMapper.selectSuperAdminInfo(uuid);
        SupplementaryMaterialsVO supplementaryMaterials = merchantPurchaseMapper.selectSupplementaryMaterials(uuid);
        ListVO listVO = merchantPurchaseMapper.selectListDisplayById(uuid);
        // A fresh holder is created on each call, so the result shares no object with earlier
        // calls apart from what the mapper returns.
        MerchantPurchaseVO merchantPurchaseVO = new MerchantPurchaseVO();
        merchantPurchaseVO.setSubjectDataVO(subjectDataVO);
        merchantPurchaseVO.setBusinessDataVO(businessDataVO);
        merchantPurchaseVO.setSettlementRulesVO(settlementRules);
        merchantPurchaseVO.setSettlementBankAccountVO(settlementBankAccount);
        merchantPurchaseVO.setSuperAdministratorInformationVO(superAdminInfo);
        merchantPurchaseVO.setSupplementaryMaterialsVO(supplementaryMaterials);
        merchantPurchaseVO.setListVO(listVO);
        return merchantPurchaseVO;
    }

    @Override
    public void deleteDraft(String uuid, String type) {
        // Removes one section of a draft, chosen by the same type strings as insertDraft. The
        // other sections and the summary list row stay in place. An unknown type does nothing, and
        // a null type is dereferenced and fails.
        if (type.equals("subject")) {
            merchantPurchaseMapper.deleteSubjectData(uuid);
        } else if (type.equals("business")) {
            merchantPurchaseMapper.deleteBusinessData(uuid);
        } else if (type.equals("settlementRules")) {
            merchantPurchaseMapper.deleteSettlementRules(uuid);
        } else if (type.equals("settlementBank")) {
            merchantPurchaseMapper.deleteSettlementBankAccount(uuid);
        } else if (type.equals("superAdministrator")) {
            merchantPurchaseMapper.deleteSuperAdminInfo(uuid);
        } else if (type.equals("supplementary")) {
            merchantPurchaseMapper.deleteSupplementaryMaterials(uuid);
        }

    }

    /**
     * 超级管理员：联系信息
     *
     * @param superAdministratorInformationVO
     * @return
     */
    public WxPayApplyment4SubCreateRequest.ContactInfo contactInfo(SuperAdministratorInformationVO superAdministratorInformationVO) {
        // Each admin field is copied only when non-empty, so the fields left out stay unset on the
        // request object. putDataToParam calls this method only with a non-null section.
        WxPayApplyment4SubCreateRequest.ContactInfo contactInfo = new WxPayApplyment4SubCreateRequest.ContactInfo();
        if (!StringUtils.isEmpty(superAdministratorInformationVO.getContactName())) {
            //超级管理员姓名
            contactInfo.setContactName(superAdministratorInformationVO.getContactName());
        }
        if (!StringUtils.isEmpty(superAdministratorInformationVO.getContactIdNumber())) {
            //超级管理员证件号
            contactInfo.setContactIdNumber(superAdministratorInformationVO.getContactIdNumber());
        }
        if (!StringUtils.isEmpty(superAdministratorInformationVO.getOpenid())) {
            //超级管理员微信openid
            contactInfo.setOpenid(superAdministratorInformationVO.getOpenid());
        }
        if (!StringUtils.isEmpty(superAdministratorInformationVO.getMobilePhone())) {
            //移动电话
            contactInfo.setMobilePhone(superAdministratorInformationVO.getMobilePhone());
        }
        if (!StringUtils.isEmpty(superAdministratorInformationVO.getContactEmail())) {
            //联系邮箱
            contactInfo.setContactEmail(superAdministratorInformationVO.getContactEmail());
        }
        return contactInfo;
    }

    /**
     * 主体资料
     *
     * @param subjectDataVO
     * @return
     */
    public WxPayApplyment4SubCreateRequest.SubjectInfo subjectInfo(SubjectDataVO subjectDataVO) {
        //营业执照资料（无则填空）
        WxPayApplyment4SubCreateRequest.SubjectInfo.BusinessLicenseInfo businessLicenseInfo = new WxPayApplyment4SubCreateRequest.SubjectInfo.BusinessLicenseInfo();
        // Builds four parts first: licence, certificate, organisation code, and identity with its
        // ID-card and other-document sub-parts. It attaches them to subjectInfo at the end. Each
        // part is attached even when all its fields were empty, so the result always carries all
        // four, possibly blank.
        if (!StringUtils.isEmpty(subjectDataVO.getLicenseCopyMedia())) {
            //营业执照影印件
            businessLicenseInfo.setLicenseCopy(subjectDataVO.getLicenseCopyMedia());
        }
        if (!StringUtils.isEmpty(subjectDataVO.getLicenseNumber())) {
            //登记证书号
            businessLicenseInfo.setLicenseNumber(subjectDataVO.getLicenseNumber());
        }
        if (!StringUtils.isEmpty(subjectDataVO.getBusinessLicenseInfoMerchantName())) {
            //商户名称
            businessLicenseInfo.setMerchantName(subjectDataVO.getBusinessLicenseInfoMerchantName());
        }
        if (!StringUtils.isEmpty(subjectDataVO.getBusinessLicenseInfoLegalPerson())) {
            //经营者/法定代表人
            businessLicenseInfo.setLegalPerson(subjectDataVO.getBusinessLicenseInfoLegalPerson());
        }

        //特殊资料证书(无则填空）
        WxPayApplyment4SubCreateRequest.SubjectInfo.CertificateInfo certificateInfo = new WxPayApplyment4SubCreateRequest.SubjectInfo.CertificateInfo();
        if (!StringUtils.isEmpty(subjectDataVO.getCertCopyMedia())) {
            //证明材料照片
            certificateInfo.setCertCopy(subjectDataVO.getCertCopyMedia());
        }
        // CertTypeEnum.valueOf accepts only an exact constant name. Any other non-empty text
        // throws IllegalArgumentException, and building the whole request stops.
        if (!StringUtils.isEmpty(subjectDataVO.getCertType())) {
            //证明材料类型
            certificateInfo.setCertType(CertTypeEnum.valueOf(subjectDataVO.getCertType()));
        }
        if (!StringUtils.isEmpty(subjectDataVO.getCertNumber())) {
            //证照编号
            certificateInfo.setCertNumber(subjectDataVO.getCertNumber());
        }
        if (!StringUtils.isEmpty(subjectDataVO.getCertificateInfoMerchantName())) {
            //商户名称 - 特殊
            certificateInfo.setMerchantName(subjectDataVO.getCertificateInfoMerchantName());
        }
        if (!StringUtils.isEmpty(subjectDataVO.getCompanyAddress())) {
            //公司所在地
            certificateInfo.setCompanyAddress(subjectDataVO.getCompanyAddress());
        }
        if (!StringUtils.isEmpty(subjectDataVO.getCertificateInfoLegalPerson())) {
            //法定代表人/经营者
            certificateInfo.setLegalPerson(subjectDataVO.getCertificateInfoLegalPerson());
        }
        // Period dates are copied as plain text with no format check here, for both the
        // certificate and the other identity documents below.
        if (!StringUtils.isEmpty(subjectDataVO.getPeriodBegin())) {
            //证件有效期 - 起始日期
            certificateInfo.setPeriodBegin(subjectDataVO.getPeriodBegin());
        }
        if (!StringUtils.isEmpty(subjectDataVO.getPeriodEnd())) {
            //证件有效期 - 结束日期
            certificateInfo.setPeriodEnd(subjectDataVO.getPeriodEnd());
        }

        //组织机构代码证（无则填空）
        WxPayApplyment4SubCreateRequest.SubjectInfo.OrganizationInfo organizationInfo = new WxPayApplyment4SubCreateRequest.SubjectInfo.OrganizationInfo();
        if (!StringUtils.isEmpty(subjectDataVO.getOrganizationCopyMedia())) {
            //组织机构代码证影印件
            organizationInfo.setOrganizationCopy(subjectDataVO.getOrganizationCopyMedia());
        }
        if (!StringUtils.isEmpty(subjectDataVO.getOrganizationCode())) {
            //组织机构代码
            organizationInfo.setOrganizationCode(subjectDataVO.getOrganizationCode());
        }
        if (!StringUtils.isEmpty(subjectDataVO.getOrgPeriodBegin())) {
            //组织机构代码 - 起始日期
            organizationInfo.setOrgPeriodBegin(subjectDataVO.getOrgPeriodBegin());
        }
        if (!StringUtils.isEmpty(subjectDataVO.getOrgPeriodEnd())) {
            //组织机构代码 - 结束日期
            organizationInfo.setOrgPeriodEnd(subjectDataVO.getOrgPeriodEnd());
        }

        //经营者/法人身份证信息
        WxPayApplyment4SubCreateRequest.SubjectInfo.IdentityInfo.IdCardInfo idCardInfo = new WxPayApplyment4SubCreateRequest.SubjectInfo.IdentityInfo.IdCardInfo();
        // The ID-card part is always filled from its own fields and attached. It does not depend
        // on the document type chosen further down.
        if (!StringUtils.isEmpty(subjectDataVO.getIdCardInfoIdCardCopyMedia())) {
            //法定代表人：身份证人像面照片
            idCardInfo.setIdCardCopy(subjectDataVO.getIdCardInfoIdCardCopyMedia());
        }
        if (!StringUtils.isEmpty(subjectDataVO.getIdCardInfoIdCardNationalMedia())) {
            //法定代表人：身份证国徽面照片
            idCardInfo.setIdCardNational(subjectDataVO.getIdCardInfoIdCardNationalMedia());
        }
        if (!StringUtils.isEmpty(subjectDataVO.getIdCardName())) {
            //法定代表人：身份证姓名
            idCardInfo.setIdCardName(subjectDataVO.getIdCardName());
        }
        if (!StringUtils.isEmpty(subjectDataVO.getIdCardNumber())) {
            //法定代表人：身份证号码
            idCardInfo.setIdCardNumber(subjectDataVO.getIdCardNumber());
        }
        if (!StringUtils.isEmpty(subjectDataVO.getCardPeriodBegin())) {
            //法定代表人：身份证有效期限 - 起始日期
            idCardInfo.setCardPeriodBegin(subjectDataVO.getCardPeriodBegin());
        }
        if (!StringUtils.isEmpty(subjectDataVO.getCardPeriodEnd())) {
            //法定代表人：身份证有效期限 - 结束日期
            idCardInfo.setCardPeriodEnd(subjectDataVO.getCardPeriodEnd());
        }

        //经营者/法人其他类型证件信息
        WxPayApplyment4SubCreateRequest.SubjectInfo.IdentityInfo.IdDocInfo idDocInfo = new WxPayApplyment4SubCreateRequest.SubjectInfo.IdentityInfo.IdDocInfo();
        // The other-document part is built the same way and attached next to the ID-card part.
        // Both can carry data at the same time.
        if (!StringUtils.isEmpty(subjectDataVO.getIdDocInfoIdDocCopyMedia())) {
            //法定代表人：其他类型证件人像面照片
            idDocInfo.setIdDocCopy(subjectDataVO.getIdDocInfoIdDocCopyMedia());
        }
        if (!StringUtils.isEmpty(subjectDataVO.getIdDocName())) {
            //法定代表人：其他类型证件姓名
            idDocInfo.setIdDocName(subjectDataVO.getIdDocName());
        }
        if (!StringUtils.isEmpty(subjectDataVO.getIdDocNumber())) {
            //法定代表人：其他类型证件号码
            idDocInfo.setIdDocNumber(subjectDataVO.getIdDocNumber());
        }
        if (!StringUtils.isEmpty(subjectDataVO.getDocPeriodBegin())) {
            //法定代表人：其他类型证件有效期限 - 起始日期
            idDocInfo.setDocPeriodBegin(subjectDataVO.getDocPeriodBegin());
        }
        if (!StringUtils.isEmpty(subjectDataVO.getDocPeriodEnd())) {
            //法定代表人：其他类型证件有效期限 - 结束日期
            idDocInfo.setDocPeriodEnd(subjectDataVO.getDocPeriodEnd());
        }

        //经营者/法定代表人身份证件
        WxPayApplyment4SubCreateRequest.SubjectInfo.IdentityInfo identityInfo = new WxPayApplyment4SubCreateRequest.SubjectInfo.IdentityInfo();
        // IdTypeEnum.valueOf has the same exact-name rule as the certificate type. An unknown
        // non-empty value throws IllegalArgumentException.
        if (!StringUtils.isEmpty(subjectDataVO.getIdDocType())) {
            //经营者/法人证件类型：IDENTIFICATION_TYPE_IDCARD = '身份证件',  IDENTIFICATION_TYPE_OTHERS = '其它类型证件'
            identityInfo.setIdDocType(IdTypeEnum.valueOf(subjectDataVO.getIdDocType()));
        }
        identityInfo.setIdCardInfo(idCardInfo);
        identityInfo.setIdDocInfo(idDocInfo);
        // Boolean.parseBoolean gives true only for "true" in any letter case. Any other non-empty
        // text, such as "yes" or "1", sets owner to false.
        if (!StringUtils.isEmpty(subjectDataVO.getOwner())) {
            //是否为受益人
            identityInfo.setOwner(Boolean.parseBoolean(subjectDataVO.getOwner()));
        }

        //主体信息 - subjectInfo
        WxPayApplyment4SubCreateRequest.SubjectInfo subjectInfo = new WxPayApplyment4SubCreateRequest.SubjectInfo();
        // The subject type must also be an exact SubjectTypeEnum constant name, or valueOf throws.
        if (!StringUtils.isEmpty(subjectDataVO.getSubjectType())) {
            //主体类型，枚举值：SUBJECT_TYPE_INDIVIDUAL = '个体户',  SUBJECT_TYPE_ENTERPRISE = '企业',  SUBJECT_TYPE_INSTITUTIONS = '党政、机关及事业单位' ，SUBJECT_TYPE_OTHERS = '其他组织'
            subjectInfo.setSubjectType(SubjectTypeEnum.valueOf(subjectDataVO.getSubjectType()));
        }
        //组件传过来
        subjectInfo.setBusinessLicenseInfo(businessLicenseInfo);
        subjectInfo.setCertificateInfo(certificateInfo);
        subjectInfo.setOrganizationInfo(organizationInfo);
        // The certificate letter photo is the only top-level subject field besides the type. The
        // attached parts above carry the rest.
        if (!StringUtils.isEmpty(subjectDataVO.getCertificateLetterCopyMedia())) {
            //单位证明函照片
            subjectInfo.setCertificateLetterCopy(subjectDataVO.getCertificateLetterCopyMedia());
        }
        //组件传过来
        subjectInfo.setIdentityInfo(identityInfo);

        return subjectInfo;
    }

    /**
     * 经营资料
     *
     * @param businessDataVO
     * @return
     */
    public WxPayApplyment4SubCreateRequest.BusinessInfo businessInfo(BusinessDataVO businessDataVO) {
        // Each stored picture field holds a single media id. Every picture list here therefore has
        // at most one element: the id when non-empty, otherwise an empty list that is still
        // attached.
        List<String> storeEntrancePic = new ArrayList<>();
        if (!StringUtils.isEmpty(businessDataVO.getStoreEntrancePicMedia())) {
            storeEntrancePic.add(businessDataVO.getStoreEntrancePicMedia());
        }

        List<String> indoorPic = new ArrayList<>();
        if (!StringUtils.isEmpty(businessDataVO.getIndoorPicMedia())) {
            indoorPic.add(businessDataVO.getIndoorPicMedia());
        }

        //经营场景 - 线下
        WxPayApplyment4SubCreateRequest.BusinessInfo.SalesInfo.BizStoreInfo bizStoreInfo = new WxPayApplyment4SubCreateRequest.BusinessInfo.SalesInfo.BizStoreInfo();
        // Offline store fields are copied only when non-empty. The entrance and indoor lists are
        // attached in every case.
        if (!StringUtils.isEmpty(businessDataVO.getBizStoreName())) {
            //门店名称
            bizStoreInfo.setBizStoreName(businessDataVO.getBizStoreName());
        }
        if (!StringUtils.isEmpty(businessDataVO.getBizAddressCode())) {
            //门店省市编码
            bizStoreInfo.setBizAddressCode(businessDataVO.getBizAddressCode());
        }
        if (!StringUtils.isEmpty(businessDataVO.getBizStoreAddress())) {
            //门店地址
            bizStoreInfo.setBizStoreAddress(businessDataVO.getBizStoreAddress());
        }
        //压入 - 有多张图
        bizStoreInfo.setStoreEntrancePic(storeEntrancePic);
        //压入 - 有多张图
        bizStoreInfo.setIndoorPic(indoorPic);
        if (!StringUtils.isEmpty(businessDataVO.getBizSubAppid())) {
            //门店小程序APPID
            bizStoreInfo.setBizSubAppid(businessDataVO.getBizSubAppid());
        }

        //经营场景 - 公众号
        List<String> mpPics = new ArrayList<>();
        // The mp picture list is built the same way as the store picture lists: at most one id,
        // otherwise empty.
        if (!StringUtils.isEmpty(businessDataVO.getMpPics())) {
            mpPics.add(businessDataVO.getMpPics());
        }
        WxPayApplyment4SubCreateRequest.BusinessInfo.SalesInfo.MpInfo mpInfo = new WxPayApplyment4SubCreateRequest.BusinessInfo.SalesInfo.MpInfo();
        if (!StringUtils.isEmpty(businessDataVO.getMpAppid())) {
            //公众号APPID
            mpInfo.setMpAppid(businessDataVO.getMpAppid());
        }
        if (!StringUtils.isEmpty(businessDataVO.getMpSubAppid())) {
            //子商户公众号APPID
            mpInfo.setMpSubAppid(businessDataVO.getMpSubAppid());
        }
        //压入 - 有多张图
        mpInfo.setMpPics(mpPics);

        //经营场景 - 小程序
        List<String> miniProgramPics = new ArrayList<>();
        // The mini-program picture list follows the same one-id-or-empty rule.
        if (!StringUtils.isEmpty(businessDataVO.getMiniProgramPics())) {
            miniProgramPics.add(businessDataVO.getMiniProgramPics());
        }
        WxPayApplyment4SubCreateRequest.BusinessInfo.SalesInfo.MiniProgramInfo miniProgramInfo = new WxPayApplyment4SubCreateRequest.BusinessInfo.SalesInfo.MiniProgramInfo();
        if (!StringUtils.isEmpty(businessDataVO.getMiniProgramAppid())) {
            //小程序APPID
            miniProgramInfo.setMiniProgramAppid(businessDataVO.getMiniProgramAppid());
        }
        if (!StringUtils.isEmpty(businessDataVO.getMiniProgramSubAppid())) {
            //子商户小程序APPID
            miniProgramInfo.setMiniProgramSubAppid(businessDataVO.getMiniProgramSubAppid());
        }
        //压入 - 有多张图
        miniProgramInfo.setMiniProgramPics(miniProgramPics);

        //经营场景 - app
        List<String> appPics = new ArrayList<>();
        // The app picture list follows the same one-id-or-empty rule.
        if (!StringUtils.isEmpty(businessDataVO.getAppPics())) {
            appPics.add(businessDataVO.getAppPics());
        }
        WxPayApplyment4SubCreateRequest.BusinessInfo.SalesInfo.AppInfo appInfo = new WxPayApplyment4SubCreateRequest.BusinessInfo.SalesInfo.AppInfo();
        if (!StringUtils.isEmpty(businessDataVO.getAppAppid())) {
            //app的APPID
            appInfo.setAppAppid(businessDataVO.getAppAppid());
        }
        if (!StringUtils.isEmpty(businessDataVO.getAppSubAppid())) {
            //子商户app的APPID
            appInfo.setAppSubAppid(businessDataVO.getAppSubAppid());
        }
        //压入 - 有多张图
        appInfo.setAppPics(appPics);

        //经营场景 - 网站
        WxPayApplyment4SubCreateRequest.BusinessInfo.SalesInfo.WebInfo webInfo = new WxPayApplyment4SubCreateRequest.BusinessInfo.SalesInfo.WebInfo();
        // The web block has no picture list. Domain, authorisation and appid are each copied only
        // when non-empty.
        if (!StringUtils.isEmpty(businessDataVO.getDomain())) {
            //网站域名
            webInfo.setDomain(businessDataVO.getDomain());
        }
        if (!StringUtils.isEmpty(businessDataVO.getWebAuthorisation())) {
            //网站授权函
            webInfo.setWebAuthorisation(businessDataVO.getWebAuthorisation());
        }
        if (!StringUtils.isEmpty(businessDataVO.getWebAppid())) {
            //网站对应的APPID
            webInfo.setWebAppid(businessDataVO.getWebAppid());
        }

        //经营场景 - 企业微信
        List<String> weworkPics = new ArrayList<>();
        // The WeWork picture list follows the same one-id-or-empty rule. subCorpId is copied only
        // when non-empty.
        if (!StringUtils.isEmpty(businessDataVO.getWeworkPics())) {
            weworkPics.add(businessDataVO.getWeworkPics());
        }
        WxPayApplyment4SubCreateRequest.BusinessInfo.SalesInfo.WeworkInfo weworkInfo = new WxPayApplyment4SubCreateRequest.BusinessInfo.SalesInfo.WeworkInfo();
        if (!StringUtils.isEmpty(businessDataVO.getSubCorpId())) {
            //企业微信的corpId
            weworkInfo.setSubCorpId(businessDataVO.getSubCorpId());
        }
        //压入 - 有多张图
        weworkInfo.setWeworkPics(weworkPics);

        //销售场景类型
        List<SalesScenesTypeEnum> salesScenesType = new ArrayList<>();
        // Example: SALES_SCENES_STORE,SALES_SCENES_MP splits into two names and gives STORE then
        // MP, in that order. The parts are not trimmed, so a space after the comma makes valueOf
        // throw IllegalArgumentException. A trailing comma is dropped by split, but a leading
        // comma yields an empty name that also throws.
        if (!StringUtils.isEmpty(businessDataVO.getSalesScenesType())) {
            String str=businessDataVO.getSalesScenesType();
            //使用英文逗号作为分隔符
            String[] result=str.split(",");
            for(int i=0;i<result.length;i++) {
                // Each piece must match a SalesScenesTypeEnum constant name exactly. Order and
                // duplicates are kept as written.
                salesScenesType.add(SalesScenesTypeEnum.valueOf(result[i]));
            }
        }

        //销售场景信息
        WxPayApplyment4SubCreateRequest.BusinessInfo.SalesInfo salesInfo = new WxPayApplyment4SubCreateRequest.BusinessInfo.SalesInfo();
        //SALES_SCENES_STORE-线下 SALES_SCENES_MP-公众号 SALES_SCENES_MINI_PROGRAM-小程序  SALES_SCENES_WEWORK-企业微信  SALES_SCENES_WEB-互联网 SALES_SCENES_APP-APP
        //可以是数个组合
        salesInfo.setSalesScenesType(salesScenesType);
        //组件传过来
        //经营场景 - 线下
        salesInfo.setBizStoreInfo(bizStoreInfo);
        //经营场景 - 公众号
        salesInfo.setMpInfo(mpInfo);
        //经营场景 - 小程序
        salesInfo.setMiniProgramInfo(miniProgramInfo);
        //经营场景 - app
        salesInfo.setAppInfo(appInfo);
        //经营场景 - 网站
        salesInfo.setWebInfo(webInfo);
        //经营场景 - 企业微信
        salesInfo.setWeworkInfo(weworkInfo);

        //经营资料
        WxPayApplyment4SubCreateRequest.BusinessInfo businessInfo = new WxPayApplyment4SubCreateRequest.BusinessInfo();
        // The salesInfo attached below carries all six scene blocks, filled or blank, whichever
        // scenes salesScenesType lists. Only the short name and service phone are conditional at
        // this level.
        if (!StringUtils.isEmpty(businessDataVO.getMerchantShortname())) {
            //商户简称
            businessInfo.setMerchantShortname(businessDataVO.getMerchantShortname());
        }
        if (!StringUtils.isEmpty(businessDataVO.getServicePhone())) {
            //客服电话
            businessInfo.setServicePhone(businessDataVO.getServicePhone());
        }
        //组件传过来
        businessInfo.setSalesInfo(salesInfo);

        return businessInfo;
    }

    /**
     * 结算规则
     *
     * @param settlementRulesVO
     * @return
     */
    public WxPayApplyment4SubCreateRequest.SettlementInfo settlementInfo(SettlementRulesVO settlementRulesVO) {
        // The qualification and activity-addition lists each hold at most one media id, and are
        // empty when none was stored. Both are attached in every case.
        List<String> qualifications = new ArrayList<>();
        if (!StringUtils.isEmpty(settlementRulesVO.getQualificationsMedia())) {
            qualifications.add(settlementRulesVO.getQualificationsMedia());
        }
        List<String> activitiesAdditions = new ArrayList<>();
        if (!StringUtils.isEmpty(settlementRulesVO.getActivitiesAdditions())) {
            activitiesAdditions.add(settlementRulesVO.getActivitiesAdditions());
        }
        WxPayApplyment4SubCreateRequest.SettlementInfo settlementInfo = new WxPayApplyment4SubCreateRequest.SettlementInfo();
        if (!StringUtils.isEmpty(settlementRulesVO.getSettlementId())) {
            //入驻结算规则ID
            settlementInfo.setSettlementId(settlementRulesVO.getSettlementId());
        }
        // The qualification type is copied as free text. Unlike other fields in this class, it is
        // not converted to an enum.
        if (!StringUtils.isEmpty(settlementRulesVO.getQualificationType())) {
            //所属行业
            settlementInfo.setQualificationType(settlementRulesVO.getQualificationType());
        }
        //有多张图
        settlementInfo.setQualifications(qualifications);
        if (!StringUtils.isEmpty(settlementRulesVO.getActivitiesId())) {
            //优惠费率活动ID
            settlementInfo.setActivitiesId(settlementRulesVO.getActivitiesId());
        }
        // The activity rate is passed through as stored, without parsing or range checks.
        if (!StringUtils.isEmpty(settlementRulesVO.getActivitiesRate())) {
            //优惠费率活动值
            settlementInfo.setActivitiesRate(settlementRulesVO.getActivitiesRate());
        }
        //有多张图
        settlementInfo.setActivitiesAdditions(activitiesAdditions);

        return settlementInfo;
    }

    /**
     * 结算银行账户
     *
     * @param settlementBankAccountVO
     * @return
     */
    public WxPayApplyment4SubCreateRequest.BankAccountInfo bankAccountInfo(SettlementBankAccountVO settlementBankAccountVO) {
        // Account fields are copied only when non-empty. The account type must exactly match a
        // BankAccountTypeEnum constant name, or valueOf throws IllegalArgumentException.
        WxPayApplyment4SubCreateRequest.BankAccountInfo bankAccountInfo = new WxPayApplyment4SubCreateRequest.BankAccountInfo();
        if (!StringUtils.isEmpty(settlementBankAccountVO.getBankAccountType())) {
            //账户类型：BANK_ACCOUNT_TYPE_CORPORATE = '对公银行账户'， BANK_ACCOUNT_TYPE_PERSONAL = '经营者个人银行卡'
            bankAccountInfo.setBankAccountType(BankAccountTypeEnum.valueOf(settlementBankAccountVO.getBankAccountType()));
        }
        if (!StringUtils.isEmpty(settlementBankAccountVO.getAccountName())) {
            //开户名称
            bankAccountInfo.setAccountName(settlementBankAccountVO.getAccountName());
        }
        if (!StringUtils.isEmpty(settlementBankAccountVO.getAccountBank())) {
            //开户银行
            bankAccountInfo.setAccountBank(settlementBankAccountVO.getAccountBank());
        }
        if (!StringUtils.isEmpty(settlementBankAccountVO.getBankAddressCode())) {
            //开户银行省市编码
            bankAccountInfo.setBankAddressCode(settlementBankAccountVO.getBankAddressCode());
        }
        if (!StringUtils.isEmpty(settlementBankAccountVO.getBankBranchId())) {
            //开户银行联行号
            bankAccountInfo.setBankBranchId(settlementBankAccountVO.getBankBranchId());
        }
        if (!StringUtils.isEmpty(settlementBankAccountVO.getBankName())) {
            //开户支行
            bankAccountInfo.setBankName(settlementBankAccountVO.getBankName());
        }
        // The account number is copied as stored. This method does not transform or encrypt it.
        if (!StringUtils.isEmpty(settlementBankAccountVO.getAccountNumber())) {
            //银行账号
            bankAccountInfo.setAccountNumber(settlementBankAccountVO.getAccountNumber());
        }

        return bankAccountInfo;
    }

    /**
     * 补充材料
     *
     * @param supplementaryMaterialsVO
     * @return
     */
    public WxPayApplyment4SubCreateRequest.AdditionInfo additionInfo(SupplementaryMaterialsVO supplementaryMaterialsVO) {
        // The supplementary picture list holds at most one media id, and is empty when none was
        // stored.
        List<String> businessAdditionPics = new ArrayList<>();
        if (!StringUtils.isEmpty(supplementaryMaterialsVO.getBusinessAdditionPicsMedia())) {
            businessAdditionPics.add(supplementaryMaterialsVO.getBusinessAdditionPicsMedia());
        }

        WxPayApplyment4SubCreateRequest.AdditionInfo additionInfo = new WxPayApplyment4SubCreateRequest.AdditionInfo();
        // The commitment letter and video are optional. Each is set only when non-empty, and the
        // picture list and message follow.
        if (!StringUtils.isEmpty(supplementaryMaterialsVO.getLegalPersonCommitmentMedia())) {
            //法人开户承诺函
            additionInfo.setLegalPersonCommitment(supplementaryMaterialsVO.getLegalPersonCommitmentMedia());
        }
        if (!StringUtils.isEmpty(supplementaryMaterialsVO.getLegalPersonVideo())) {
            //法人开户意愿视频
            additionInfo.setLegalPersonVideo(supplementaryMaterialsVO.getLegalPersonVideo());
        }
        //压入 - 有多张图
        additionInfo.setBusinessAdditionPics(businessAdditionPics);
        // The addition message is taken from the businessAdditionMsg field.
        if (!StringUtils.isEmpty(supplementaryMaterialsVO.getBusinessAdditionMsg())) {
            //补充说明
            additionInfo.setBusinessAdditionMsg(supplementaryMaterialsVO.getBusinessAdditionMsg());
        }

        return additionInfo;
    }

    //填入进件申请信息
    public WxPayApplyment4SubCreateRequest putDataToParam(MerchantPurchaseVO showDraft) {
        // Builds the submit request from a draft shaped like showDraft's result. Each section
        // builder runs only when its section is non-null, so a partly saved draft gives a request
        // with the missing parts unset. Example: a draft with only subject and bank sections sets
        // business code, subjectInfo and bankAccountInfo, and nothing else.
        WxPayApplyment4SubCreateRequest wxPayApplyment4SubCreateRequest = new WxPayApplyment4SubCreateRequest();
        if (!StringUtils.isEmpty(showDraft.getSubjectDataVO())) {
            // The business code comes from the subject section, where insertDraft stored the draft
            // uuid. Without a subject section, the request has no business code.
            if (!StringUtils.isEmpty(showDraft.getSubjectDataVO().getBusinessCode())) {
                //业务申请编号
                wxPayApplyment4SubCreateRequest.setBusinessCode(showDraft.getSubjectDataVO().getBusinessCode());
            }
        }
        if (!StringUtils.isEmpty(showDraft.getSubjectDataVO())) {
            //主体资料
            wxPayApplyment4SubCreateRequest.setSubjectInfo(subjectInfo(showDraft.getSubjectDataVO()));
        }
        // Each of the remaining five checks pairs one draft section with its builder. They are
        // independent of each other and can run in any order.
        if (!StringUtils.isEmpty(showDraft.getBusinessDataVO())) {
            //经营资料
            wxPayApplyment4SubCreateRequest.setBusinessInfo(businessInfo(showDraft.getBusinessDataVO()));
        }
        if (!StringUtils.isEmpty(showDraft.getSettlementRulesVO())) {
            //结算规则
            wxPayApplyment4SubCreateRequest.setSettlementInfo(settlementInfo(showDraft.getSettlementRulesVO()));
        }
        if (!StringUtils.isEmpty(showDraft.getSettlementBankAccountVO())) {
            //结算银行账户
            wxPayApplyment4SubCreateRequest.setBankAccountInfo(bankAccountInfo(showDraft.getSettlementBankAccountVO()));
        }
        if (!StringUtils.isEmpty(showDraft.getSuperAdministratorInformationVO())) {
            //超级管理员信息
            wxPayApplyment4SubCreateRequest.setContactInfo(contactInfo(showDraft.getSuperAdministratorInformationVO()));
        }
        if (!StringUtils.isEmpty(showDraft.getSupplementaryMaterialsVO())) {
            //补充材料
            wxPayApplyment4SubCreateRequest.setAdditionInfo(additionInfo(showDraft.getSupplementaryMaterialsVO()));
        }

        return wxPayApplyment4SubCreateRequest;
    }

    public ConfigKeyVO getConfigKeyVO(String merchantId) {
        // Returns the config key record stored for merchantId, exactly as the mapper gives it.
        return merchantPurchaseMapper.selectConfigKey(merchantId);
    }


}

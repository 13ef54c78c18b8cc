/*
 * Turns a merchant's SubjectDataVO into the SubjectInfo part of a WxJava sub-merchant applyment
 * request, and sets the business code when the request has none. build chooses a shape from the
 * subject type string. Individual and enterprise subjects get business-license data. Institutions
 * and other organizations get certificate data plus the certificate letter copy. Every matched
 * type also gets identity data. Each private getter maps one group of SubjectDataVO fields onto a
 * WxJava builder, and getIdentityInfo chooses between the ID-card and other-document sub-builders.
 */
package com.tormeria.aggregation.payment.server.applyment;

import com.tormeria.aggregation.payment.common.vo.MerchantPurchaseVO;
import com.tormeria.aggregation.payment.common.vo.SubjectDataVO;
import com.github.binarywang.wxpay.bean.applyment.WxPayApplyment4SubCreateRequest;
import com.github.binarywang.wxpay.bean.applyment.WxPayApplyment4SubCreateRequest.SubjectInfo;
import com.github.binarywang.wxpay.bean.applyment.enums.CertTypeEnum;
import com.github.binarywang.wxpay.bean.applyment.enums.IdTypeEnum;
import com.github.binarywang.wxpay.bean.applyment.enums.SubjectTypeEnum;

import org.apache.commons.lang3.StringUtils;
import org.springframework.stereotype.Component;

/**
 * <p>
 * 类描述: 主体信息
 * </p>
 */
@Component
public class SubjectInfoBuilder implements Applyment {

    /**
     * 证件签发人属于主体负责人
     */
    private Boolean owner = false;

    /**
     * Changes the passed request in place. merchantPurchaseVO must carry a non-null SubjectDataVO
     * whose subject type is non-null, otherwise a NullPointerException is thrown. A subject type
     * that matches none of the four enum constants leaves the request's SubjectInfo untouched.
     */
    @Override
    public void build(MerchantPurchaseVO merchantPurchaseVO, WxPayApplyment4SubCreateRequest wxPayApplyment4SubCreateRequest) {
        SubjectDataVO subjectDataVO = merchantPurchaseVO.getSubjectDataVO();
        //业务申请编号
        if (!StringUtils.isNotBlank(wxPayApplyment4SubCreateRequest.getBusinessCode())) {
            // A business code already on the request is kept. Only a null, empty or
            // whitespace-only code is replaced by the VO's value, which may itself be blank.
            String businessCode = subjectDataVO.getBusinessCode();
            wxPayApplyment4SubCreateRequest.setBusinessCode(businessCode);
        }
        // Each branch below is chosen by an exact, case-sensitive comparison with the enum
        // constant's toString() text.
        String subjectType = subjectDataVO.getSubjectType();
        //主体类型 enum { SUBJECT_TYPE_INDIVIDUAL(个人), SUBJECT_TYPE_ENTERPRISE(企业), SUBJECT_TYPE_INSTITUTIONS(事业单位), SUBJECT_TYPE_OTHERS(其他组织),}
        if (subjectType.equals(SubjectTypeEnum.SUBJECT_TYPE_INDIVIDUAL.toString())) {
            //营业执照信息
            wxPayApplyment4SubCreateRequest.setSubjectInfo(SubjectInfo.builder().
                    subjectType(SubjectTypeEnum.SUBJECT_TYPE_INDIVIDUAL)
                    .businessLicenseInfo(getBusinessLicenseInfo(subjectDataVO))
                    //经营者身份信息
                    .identityInfo(getIdentityInfo(subjectDataVO)).build());
            //个体户
        } else if (subjectType.equals(SubjectTypeEnum.SUBJECT_TYPE_ENTERPRISE.toString())) {
            //如果证件签发人是主体负责人
            if (owner) {
                // The owner attribute inside the identity info does not come from this field;
                // getIdentityInfo reads it from subjectDataVO.
                wxPayApplyment4SubCreateRequest.setSubjectInfo(SubjectInfo.builder().
                        subjectType(SubjectTypeEnum.SUBJECT_TYPE_ENTERPRISE)
                        .businessLicenseInfo(getBusinessLicenseInfo(subjectDataVO))
                        //经营者身份信息
                        .identityInfo(getIdentityInfo(subjectDataVO))
                        .build());
                //企业
            } else {
                // Reached whenever owner is false, its initial value. It builds the same license
                // and identity parts as the branch above.
                wxPayApplyment4SubCreateRequest.setSubjectInfo(SubjectInfo.builder().
                        subjectType(SubjectTypeEnum.SUBJECT_TYPE_ENTERPRISE)
                        //营业执照信息
                        .businessLicenseInfo(getBusinessLicenseInfo(subjectDataVO))
                        //如果证件签发人不是主体负责人
                        .identityInfo(getIdentityInfo(subjectDataVO)).build());
            }
        } else if (subjectType.equals(SubjectTypeEnum.SUBJECT_TYPE_INSTITUTIONS.toString())) {
            //事业单位
            wxPayApplyment4SubCreateRequest.setSubjectInfo(SubjectInfo.builder()
                    .subjectType(SubjectTypeEnum.SUBJECT_TYPE_INSTITUTIONS)
                    .certificateInfo(getCertificateInfo(subjectDataVO))
                    .certificateLetterCopy(subjectDataVO.getCertificateLetterCopyMedia())
                    .identityInfo(getIdentityInfo(subjectDataVO)).build());
        } else if (subjectType.equals(SubjectTypeEnum.SUBJECT_TYPE_OTHERS.toString())) {
            //其他组织
            wxPayApplyment4SubCreateRequest.setSubjectInfo(SubjectInfo.builder()
                    .subjectType(SubjectTypeEnum.SUBJECT_TYPE_OTHERS)
                    .certificateInfo(getCertificateInfo(subjectDataVO))
                    .certificateLetterCopy(subjectDataVO.getCertificateLetterCopyMedia())
                    .identityInfo(getIdentityInfo(subjectDataVO)).build());
        }
    }

    /**
     * 获取营业执照
     * 营业执照信息
     *
     * @param subjectDataVO 请求对象
     */
    private SubjectInfo.BusinessLicenseInfo getBusinessLicenseInfo(SubjectDataVO subjectDataVO) {
        // Every value is passed through from the VO as is, with no checks, so a null in the VO
        // becomes a null property in the request.
        return SubjectInfo.BusinessLicenseInfo.builder()
                //营业执照照片
                .licenseCopy(subjectDataVO.getLicenseCopyMedia())
                //注册号/统一社会信用代码
                .licenseNumber(subjectDataVO.getLicenseNumber())
                //商户名称
                .merchantName(subjectDataVO.getBusinessLicenseInfoMerchantName())
                //个人经营者姓名
                .legalPerson(subjectDataVO.getBusinessLicenseInfoLegalPerson())
                .build();
    }

    /**
     * 获取证书
     * 证书  事业单位/其他组织
     *
     * @param subjectDataVO 请求对象
     */
    private SubjectInfo.CertificateInfo getCertificateInfo(SubjectDataVO subjectDataVO) {
        // CertTypeEnum.valueOf needs certType to equal a constant name exactly. A null certType
        // throws NullPointerException and any other text throws IllegalArgumentException, which
        // aborts the whole build.
        return SubjectInfo.CertificateInfo.builder()
                //证书照片
                .certCopy(subjectDataVO.getCertCopyMedia())
                //证书类型
                .certType(CertTypeEnum.valueOf(subjectDataVO.getCertType()))
                //证书号
                .certNumber(subjectDataVO.getCertNumber())
                //商户名称
                .merchantName(subjectDataVO.getCertificateInfoMerchantName())
                //注册地址
                .companyAddress(subjectDataVO.getCompanyAddress())
                //法定代表人姓名
                .legalPerson(subjectDataVO.getCertificateInfoLegalPerson())
                //证书有效期-开始时间
                .periodBegin(subjectDataVO.getPeriodBegin())
                //证书有效期-结束时间
                .periodEnd(subjectDataVO.getPeriodEnd())
                .build();
    }

    /**
     * 获取身份证信息
     * 经营者身份信息
     *
     * @param subjectDataVO 请求对象
     */
    private SubjectInfo.IdentityInfo getIdentityInfo(SubjectDataVO subjectDataVO) {
        // The document type is parsed before the branches run, so a null or unknown idDocType
        // fails with an exception before any identity info is built.
        String idDocType = subjectDataVO.getIdDocType();
        //证件类型
        IdTypeEnum idTypeEnum = IdTypeEnum.valueOf(idDocType);

        // Enterprise subjects are the only ones whose identity info gets the owner attribute; for
        // all other types it stays unset.
        String subjectType = subjectDataVO.getSubjectType();
        //证件签发人属于主体负责人
        Boolean owner = Boolean.valueOf(subjectDataVO.getOwner());
        //是否为企业类型
        boolean flag = subjectType.equals(SubjectTypeEnum.SUBJECT_TYPE_ENTERPRISE.toString());
        // The raw string picks the sub-builder: an ID card fills idCardInfo, and any other
        // accepted type fills idDocInfo. Example: an ID card for an enterprise yields idDocType,
        // idCardInfo and owner, while the same card for an individual yields only idDocType and
        // idCardInfo.
        if (idDocType.equals(IdTypeEnum.IDENTIFICATION_TYPE_IDCARD.toString())) {
            //居民身份证(正反面照片)
            if (flag) {
                //如果选择企业
                return SubjectInfo.IdentityInfo.builder()
                        //身份证件类型
                        .idDocType(idTypeEnum)
                        //身份证信息
                        .idCardInfo(getIdCardInfo(subjectDataVO))
                        //证件签发人属于主体负责人
                        .owner(owner)
                        .build();
            } else {
                //非企业主体
                return SubjectInfo.IdentityInfo.builder()
                        //身份证件类型
                        .idDocType(idTypeEnum)
                        //身份证信息
                        .idCardInfo(getIdCardInfo(subjectDataVO))
                        .build();
            }
        } else {
            //非居民身份证
            if (flag) {
                //如果选择的是企业(主体负责人)
                return SubjectInfo.IdentityInfo.builder()
                        //身份证件类型
                        .idDocType(idTypeEnum)
                        //其他证件信息
                        .idDocInfo(getIdDocInfo(subjectDataVO))
                        //负责人属性
                        .owner(owner)
                        .build();
            } else {
                //非企业主体
                return SubjectInfo.IdentityInfo.builder()
                        //身份证件类型
                        .idDocType(idTypeEnum)
                        //其他证件信息
                        .idDocInfo(getIdDocInfo(subjectDataVO))
                        .build();
            }
        }
    }

    /**
     * 经营者/法人身份证 -正反面
     * 身份证信息
     *
     * @param subjectDataVO 请求对象
     */
    private SubjectInfo.IdentityInfo.IdCardInfo getIdCardInfo(SubjectDataVO subjectDataVO) {
        // Called only for the ID-card type. It fills both photo media, the name, the number and
        // the validity period, as given.
        return SubjectInfo.IdentityInfo.IdCardInfo.builder()
                //身份证人像面照片Media
                .idCardCopy(subjectDataVO.getIdCardInfoIdCardCopyMedia())
                //身份证国徽面照片Media
                .idCardNational(subjectDataVO.getIdCardInfoIdCardNationalMedia())
                //身份证姓名
                .idCardName(subjectDataVO.getIdCardName())
                //身份证号
                .idCardNumber(subjectDataVO.getIdCardNumber())
                //身份证有效期-开始时间
                .cardPeriodBegin(subjectDataVO.getCardPeriodBegin())
                //身份证有效期-结束时间
                .cardPeriodEnd(subjectDataVO.getCardPeriodEnd())
                .build();
    }


    /**
     * 经营者/法人其他证件
     * 非身份证信息
     *
     * @param subjectDataVO 请求对象
     */
    private SubjectInfo.IdentityInfo.IdDocInfo getIdDocInfo(SubjectDataVO subjectDataVO) {
        // Counterpart of getIdCardInfo for every non-ID-card type. It fills one photo, the name,
        // the number and the validity period, unformatted.
        return SubjectInfo.IdentityInfo.IdDocInfo.builder()
                //证件照片Media
                .idDocCopy(subjectDataVO.getIdDocInfoIdDocCopyMedia())
                //证件姓名
                .idDocName(subjectDataVO.getIdDocName())
                //证件号
                .idDocNumber(subjectDataVO.getIdDocNumber())
                //证件有效期-开始时间
                .docPeriodBegin(subjectDataVO.getDocPeriodBegin())
                //证件有效期-结束时间
                .docPeriodEnd(subjectDataVO.getDocPeriodEnd())
                .build();
    }
}

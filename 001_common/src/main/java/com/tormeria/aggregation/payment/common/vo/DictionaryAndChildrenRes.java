package com.tormeria.aggregation.payment.common.vo;

import java.util.List;

import lombok.Data;

/**
 * @description 字典出参包含子集
 **/
@Data
public class DictionaryAndChildrenRes {

    //字典id
    private String id;
    //字典名称
    private String dicName;
    //字典编码
    private String dicCode;
    //字典类型
    private String dicType;
    //父级编码
    private String parentCode;
    //图标
    private String iconUrl;
    //子集
    private List<DictionaryAndChildrenRes> childrenRes;


}

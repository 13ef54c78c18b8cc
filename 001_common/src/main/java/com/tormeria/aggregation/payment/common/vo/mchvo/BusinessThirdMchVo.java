/*
 * Builds a view of a PayMchThird holding only its id, merchant name, number and type, copied field
 * by field, either singly or for a whole list with order kept.
 */
package com.tormeria.aggregation.payment.common.vo.mchvo;

import com.tormeria.aggregation.payment.common.model.PayMchThird;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

import lombok.Data;

@Data
public class BusinessThirdMchVo {


    private Long id;
    private String mchName;
    private String mchNum;
    private String mchType;

    public static BusinessThirdMchVo convert(PayMchThird third) {
        BusinessThirdMchVo vo = new BusinessThirdMchVo();
        // A null source yields an all-null view instead of null, so the list version adds one such
        // placeholder for each null element.
        if (Objects.isNull(third)) {
            return vo;
        }
        vo.setId(third.getId());
        vo.setMchName(third.getMchName());
        vo.setMchNum(third.getMchNum());
        vo.setMchType(third.getMchType());
        return vo;
    }

    public static List<BusinessThirdMchVo> convert(List<PayMchThird> list) {
        // An empty input returns a fresh mutable list.
        if (list.isEmpty()) {
            return new ArrayList<>();
        }
        ArrayList<BusinessThirdMchVo> res = new ArrayList<>(list.size());
        list.forEach(e -> res.add(convert(e)));
        return res;
    }
}

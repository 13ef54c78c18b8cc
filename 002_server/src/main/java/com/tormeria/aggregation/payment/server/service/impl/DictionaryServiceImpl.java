/*
 * Serves dictionary entries to the service layer, mostly shaped as parent/child trees.
 * findDictionaryAndChildrenByType queries the direct children of each entry of one type, one query
 * per entry. getDictionaryList and getIndustryDictionaryList instead load several type codes in
 * one mapper call and group the rows by type. They then attach each lower level to its parent by
 * matching a row's parentCode to the parent's dicCode. Every method wraps its list in
 * BaseResponse.success.
 */
package com.tormeria.aggregation.payment.server.service.impl;

import com.baomidou.mybatisplus.core.toolkit.Wrappers;
import com.tormeria.aggregation.payment.common.model.Dictionary;
import com.tormeria.aggregation.payment.common.vo.DictionaryAndChildrenRes;
import com.tormeria.aggregation.payment.server.mapper.DictionaryMapper;
import com.tormeria.aggregation.payment.server.service.DictionaryService;
import com.tormeria.framework.response.BaseResponse;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import javax.annotation.Resource;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.BeanUtils;
import org.springframework.stereotype.Service;

@Service
public class DictionaryServiceImpl implements DictionaryService {
    private static final Logger log = LoggerFactory.getLogger(DictionaryServiceImpl.class);

    @Resource
    private DictionaryMapper dictionaryMapper;

    @Override
    public BaseResponse<List<DictionaryAndChildrenRes>> findDictionaryAndChildrenByType(String type) {

        // Top-level entries of the requested type; an empty result returns an empty list before
        // any child query runs.
        List<Dictionary> list = dictionaryMapper.findByTypeCode(type);
        List<DictionaryAndChildrenRes> listRes = new ArrayList<>();
        if (list.isEmpty()) {
            return BaseResponse.success(listRes);
        }
        for (Dictionary dic : list) {
            DictionaryAndChildrenRes resVo = new DictionaryAndChildrenRes();
            // Copies same-named properties onto the response object; childrenRes is filled in
            // separately below.
            BeanUtils.copyProperties(dic, resVo);
            // Selects rows whose parentCode equals this entry's dicCode, one query per top-level
            // entry. The children get no children of their own, so this tree is two levels deep.
            List<Dictionary> listChildren = dictionaryMapper.selectList(Wrappers.<Dictionary>lambdaQuery().eq(Dictionary::getParentCode, dic.getDicCode()));
            List<DictionaryAndChildrenRes> listRes1 = new ArrayList<>();
            for (Dictionary dic1 : listChildren) {
                DictionaryAndChildrenRes resVo1 = new DictionaryAndChildrenRes();
                BeanUtils.copyProperties(dic1, resVo1);
                listRes1.add(resVo1);
            }
            // Entries with no children get an empty list here, never null.
            resVo.setChildrenRes(listRes1);
            listRes.add(resVo);
        }
        return BaseResponse.success(listRes);
    }

    @Override
    public BaseResponse<List<DictionaryAndChildrenRes>> getDictionaryList() {
        String gb_one_level = "4";
        String gb_two_level = "5";
        String gb_three_level = "6";
        // Passed as one comma-separated string to the mapper; it holds the same three codes used
        // as map keys above, so the grouping below finds them.
        String dicTypeArr = "4,5,6";
        List<DictionaryAndChildrenRes> dictionaryList = dictionaryMapper.getDictionaryList(dicTypeArr);
        // Groups by dicType, e.g. rows typed 4, 4, 5, 6 give keys "4" (two rows), "5" and "6".
        Map<String, List<DictionaryAndChildrenRes>> listMap = dictionaryList.stream().collect(Collectors.groupingBy(DictionaryAndChildrenRes::getDicType));
        List<DictionaryAndChildrenRes> oneLevelList = listMap.get(gb_one_level);
        List<DictionaryAndChildrenRes> twoLevelList = listMap.get(gb_two_level);
        List<DictionaryAndChildrenRes> threeLevelList = listMap.get(gb_three_level);
        // Keyed by parentCode: a level-two row with parentCode "A" lands under key "A" and is
        // attached to the level-one row whose dicCode is "A".
        Map<String, List<DictionaryAndChildrenRes>> twoLevelMap = twoLevelList.stream().collect(Collectors.groupingBy(DictionaryAndChildrenRes::getParentCode));
        Map<String, List<DictionaryAndChildrenRes>> threeLevelMap = threeLevelList.stream().collect(Collectors.groupingBy(DictionaryAndChildrenRes::getParentCode));
        for (DictionaryAndChildrenRes dictionaryAndChildrenRes : twoLevelList) {
            String dicCode = dictionaryAndChildrenRes.getDicCode();
            // Map.get returns null when a row has no children, so childrenRes is null here rather
            // than an empty list.
            List<DictionaryAndChildrenRes> levelList = threeLevelMap.get(dicCode);
            dictionaryAndChildrenRes.setChildrenRes(levelList);
        }
        // The lists in twoLevelMap hold the same objects as twoLevelList, so level-one rows also
        // reach the level-three children attached above.
        for (DictionaryAndChildrenRes dictionaryAndChildrenRes : oneLevelList) {
            String dicCode = dictionaryAndChildrenRes.getDicCode();
            List<DictionaryAndChildrenRes> levelList = twoLevelMap.get(dicCode);
            dictionaryAndChildrenRes.setChildrenRes(levelList);
        }
        // Only level-one rows are returned; a lower row whose parentCode matches no parent's
        // dicCode does not appear in the tree.
        return BaseResponse.success(oneLevelList);
    }

    @Override
    public BaseResponse<List<Dictionary>> getDictionaryByParentCode(String parentCode) {
        // Flat list of direct children, with no nesting and no DTO conversion.
        List<Dictionary> list = dictionaryMapper.getDictionaryByParentCode(parentCode);
        return BaseResponse.success(list);
    }

    @Override
    public BaseResponse<List<DictionaryAndChildrenRes>> getIndustryDictionaryList() {
        // Same grouping and linking as getDictionaryList, but with two levels and a different pair
        // of type codes.
        String gb_one_level = "51";
        String gb_two_level = "52";
        String dicTypeArr = "51,52";
        List<DictionaryAndChildrenRes> dictionaryList = dictionaryMapper.getDictionaryList(dicTypeArr);
        Map<String, List<DictionaryAndChildrenRes>> listMap = dictionaryList.stream().collect(Collectors.groupingBy(DictionaryAndChildrenRes::getDicType));
        List<DictionaryAndChildrenRes> oneLevelList = listMap.get(gb_one_level);
        List<DictionaryAndChildrenRes> twoLevelList = listMap.get(gb_two_level);
        Map<String, List<DictionaryAndChildrenRes>> twoLevelMap = twoLevelList.stream().collect(Collectors.groupingBy(DictionaryAndChildrenRes::getParentCode));
        for (DictionaryAndChildrenRes dictionaryAndChildrenRes : oneLevelList) {
            String dicCode = dictionaryAndChildrenRes.getDicCode();
            List<DictionaryAndChildrenRes> levelList = twoLevelMap.get(dicCode);
            dictionaryAndChildrenRes.setChildrenRes(levelList);
        }
        return BaseResponse.success(oneLevelList);
    }
}

/*
 * Stores merchant applyment data across tables joined by uuid. list_display holds the summary row
 * shown in lists. subject_data, business_data, settlement_rules, settlement_bank_account,
 * super_admin_info and supplementary_materials each hold one section. Every section has a select,
 * delete and insert by uuid, so a caller can replace a section by deleting it and inserting it
 * again. Lookup tables supply bank names, config keys, goods and settlement-rule choices. The list
 * queries filter list_display by create_time window, status and merchant type, and return newest
 * first.
 */
package com.tormeria.aggregation.payment.server.mapper;

import com.tormeria.aggregation.payment.common.vo.BusinessDataVO;
import com.tormeria.aggregation.payment.common.vo.ConfigKeyVO;
import com.tormeria.aggregation.payment.common.vo.CountVO;
import com.tormeria.aggregation.payment.common.vo.GoodsVO;
import com.tormeria.aggregation.payment.common.vo.ListVO;
import com.tormeria.aggregation.payment.common.vo.QualificationsVO;
import com.tormeria.aggregation.payment.common.vo.QueryVO;
import com.tormeria.aggregation.payment.common.vo.SettlementBankAccountVO;
import com.tormeria.aggregation.payment.common.vo.SettlementRulesVO;
import com.tormeria.aggregation.payment.common.vo.SubjectDataVO;
import com.tormeria.aggregation.payment.common.vo.SuperAdministratorInformationVO;
import com.tormeria.aggregation.payment.common.vo.SupplementaryMaterialsVO;

import java.util.List;

import org.apache.ibatis.annotations.Delete;
import org.apache.ibatis.annotations.Mapper;
import org.apache.ibatis.annotations.Param;
import org.apache.ibatis.annotations.Select;
import org.apache.ibatis.annotations.Update;

@Mapper
public interface MerchantPurchaseMapper {

    /**
     * The insert statement reads the row's fields through the listVO prefix.
     */
    void insertListDisplay(@Param("listVO") ListVO listVO);

    /**
     * Changes only the merchant name column of the row with that uuid. An unknown uuid updates
     * nothing.
     */
    @Update("update list_display set business_license_info_merchant_name=#{businessLicenseInfoMerchantName} where uuid=#{uuid}")
    void updateListDisplay(@Param("businessLicenseInfoMerchantName") String businessLicenseInfoMerchantName,@Param("uuid") String uuid);

    /**
     * Changes only contact_name, leaving the merchant name and status as they are.
     */
    @Update("update list_display set contact_name=#{contactName} where uuid=#{uuid}")
    void updateListDisplays(@Param("contactName") String contactName,@Param("uuid") String uuid);

    /**
     * With one unannotated argument, the uuid binds directly. A missing uuid returns null, and two
     * rows with the same uuid throw.
     */
    @Select("select * from subject_data where uuid=#{uuid}")
    SubjectDataVO selectSubjectData(String uuid);

    /**
     * Removes all subject_data rows for the uuid, so calling it before insertSubjectData leaves
     * only the new row.
     */
    @Delete("delete from subject_data where uuid=#{uuid}")
    void deleteSubjectData(String uuid);

    /**
     * Reads the row's fields through the subjectDataVO prefix.
     */
    void insertSubjectData(@Param("subjectDataVO") SubjectDataVO subjectDataVO);

    @Select("select * from business_data where uuid=#{uuid}")
    BusinessDataVO selectBusinessData(String uuid);

    /**
     * Pairs with insertBusinessData in the same delete-then-insert way as subject_data.
     */
    @Delete("delete from business_data where uuid=#{uuid}")
    void deleteBusinessData(String uuid);

    void insertBusinessData(@Param("businessDataVO") BusinessDataVO businessDataVO);

    @Select("select * from settlement_rules where uuid=#{uuid}")
    SettlementRulesVO selectSettlementRules(String uuid);

    @Delete("delete from settlement_rules where uuid=#{uuid}")
    void deleteSettlementRules(String uuid);

    void insertSettlementRules(@Param("settlementRulesVO") SettlementRulesVO settlementRulesVO);

    @Select("select * from settlement_bank_account where uuid=#{uuid}")
    SettlementBankAccountVO selectSettlementBankAccount(String uuid);

    @Delete("delete from settlement_bank_account where uuid=#{uuid}")
    void deleteSettlementBankAccount(String uuid);

    void insertSettlementBankAccount(@Param("settlementBankAccountVO") SettlementBankAccountVO settlementBankAccountVO);

    /**
     * Like the other sections, super_admin_info has one row per uuid, which the single-object
     * return relies on.
     */
    @Select("select * from super_admin_info where uuid=#{uuid}")
    SuperAdministratorInformationVO selectSuperAdminInfo(String uuid);

    @Delete("delete from super_admin_info where uuid=#{uuid}")
    void deleteSuperAdminInfo(String uuid);

    void insertSuperAdministratorInformation(@Param("superAdministratorInformationVO") SuperAdministratorInformationVO superAdministratorInformationVO);

    @Select("select * from supplementary_materials where uuid=#{uuid}")
    SupplementaryMaterialsVO selectSupplementaryMaterials(String uuid);

    @Delete("delete from supplementary_materials where uuid=#{uuid}")
    void deleteSupplementaryMaterials(String uuid);

    void insertSupplementaryMaterials(@Param("supplementaryMaterialsVO") SupplementaryMaterialsVO supplementaryMaterialsVO);

    /**
     * Reads the whole table, newest create_time first, with no paging.
     */
    @Select("select * from list_display order by create_time desc")
    List<ListVO> selectListDisplay();

    /**
     * Single-object result, so order by has no effect. Two rows with one uuid make MyBatis throw.
     */
    @Select("select * from list_display where uuid=#{uuid} order by create_time desc")
    ListVO selectListDisplayById(String uuid);

    /**
     * One search string is compared with applyment_id, the merchant name and sub_mchid, and an
     * exact match on any of them selects the row. For example, input A returns both a row whose
     * applyment_id is A and another whose merchant name is A.
     */
    @Select("select * from list_display where applyment_id=#{queryInfo} or business_license_info_merchant_name=#{queryInfo} or sub_mchid=#{queryInfo} order by create_time desc")
    List<ListVO> selectByQueryInfo(String queryInfo);

    /**
     * This query and the six below each cover one combination of status, merchant type and
     * create_time window, so the caller picks the one matching the filters it has.
     */
    @Select("select * from list_display where status=#{status} and merchant_type=#{merchantType} order by create_time desc")
    List<ListVO> selectWithout(@Param("merchantType") String merchantType,@Param("status") int status);

    /**
     * status is an int with no null, so a status filter cannot be skipped here. Leaving it out
     * takes one of the methods without it.
     */
    @Select("select * from list_display where status=#{status} order by create_time desc")
    List<ListVO> selectWithouts(@Param("status") int status);

    @Select("select * from list_display where merchant_type=#{merchantType} order by create_time desc")
    List<ListVO> selectWithoutTimeStatus(@Param("merchantType") String merchantType);

    /**
     * The window is exclusive at both ends: a row created exactly at startTime or endTime is left
     * out. The strings must be in a format the database compares correctly with create_time.
     */
    @Select("select * from list_display where create_time > #{startTime} and create_time < #{endTime} and status=#{status} and merchant_type=#{merchantType} order by create_time desc")
    List<ListVO> selectListDisplayByInfo(@Param("startTime")String startTime,@Param("endTime") String endTime,@Param("merchantType") String merchantType,@Param("status") int status);

    @Select("select * from list_display where create_time > #{startTime} and create_time < #{endTime} and status=#{status} order by create_time desc")
    List<ListVO> selectListDisplayByInfos(@Param("startTime")String startTime,@Param("endTime") String endTime,@Param("status") int status);

    @Select("select * from list_display where create_time > #{startTime} and create_time < #{endTime} and merchant_type=#{merchantType} order by create_time desc")
    List<ListVO> selectWithoutStatus(@Param("startTime")String startTime,@Param("endTime") String endTime,@Param("merchantType") String merchantType);

    /**
     * Applies the time window alone, with no status or merchant type filter.
     */
    @Select("select * from list_display where create_time > #{startTime} and create_time < #{endTime} order by create_time desc")
    List<ListVO> selectWithoutSta(@Param("startTime")String startTime,@Param("endTime") String endTime);

    /**
     * Returns every bank_name, duplicates included, in no set order.
     */
    @Select("select bank_name from deposit_bank_comparison")
    List<String> selectBankName();

    /**
     * A merchant id with no row gives null. More than one row throws.
     */
    @Select("select * from config_key where merchant_id=#{merchantId}")
    ConfigKeyVO selectConfigKey(String merchantId);

    /**
     * Counts list_display rows per status. A status with no rows is absent from the result, not
     * returned as zero.
     */
    @Select("select status as status,COUNT(*) as count from list_display group by status")
    List<CountVO> countList();

    @Select("select bank_name from other_bank")
    List<String> selectOtherBank();

    @Select("select merchant_id,goods_name from goods")
    List<GoodsVO> selectGoodsName();

    /**
     * Drops the rule rows whose special_qualification_requirements is NULL.
     */
    @Select("select special_qualification_requirements,special_qualification_status from rate_settlement_rules where settlement_rules_id=#{settlementRulesId} and special_qualification_requirements is not NULL")
    List<QualificationsVO> selectSpecialQualification(String settlementRulesId);

    /**
     * Returns one entry per settlement_rules_id for the given subject type.
     */
    @Select("select settlement_rules_id,settlement_rules,applicable_industry from rate_settlement_rules where subject_type=#{subjectType} group by settlement_rules_id")
    List<QueryVO> selectBySubjectType(String subjectType);

    /**
     * Both arguments match as substrings anywhere in deposit_bank_full_name, and a row must
     * contain both to be returned.
     */
    @Select("select deposit_bank_full_name from deposit_bank_full_name where deposit_bank_full_name LIKE CONCAT('%',#{city},'%') and deposit_bank_full_name LIKE CONCAT('%',#{bankName},'%')")
    List<String> selectByProvinceAndCity(@Param("city") String city,@Param("bankName")String bankName);

    /**
     * Sets sub_mchid only. Status is left as it was.
     */
    @Update("update list_display set sub_mchid=#{subMchid} where uuid=#{uuid}")
    void updateList(@Param("subMchid") String subMchid,@Param("uuid") String uuid);

    /**
     * Writes the applyment id and the status in one statement.
     */
    @Update("update list_display set applyment_id=#{applymentId},status=#{status} where uuid=#{uuid}")
    void updateDisplay(@Param("applymentId") String applymentId,@Param("status") int status,@Param("uuid") String uuid);

    /**
     * The <if> writes sub_mchid, with its trailing comma, only when subMchid is non-null, so the
     * SQL stays valid either way. Example: subMchid null and status 2 gives UPDATE list_display
     * SET status = 2 WHERE uuid = ?.
     */
    @Update("<script> " +
            "UPDATE list_display " +
            "SET " +
            "<if test='subMchid != null '> sub_mchid = #{subMchid}," +
            "</if> " +
            "status = #{status} " +
            "WHERE uuid = #{uuid} " +
            "</script>")
    void updateDisplayByStatus(@Param("uuid") String uuid,@Param("status") int status,@Param("subMchid") String subMchid);

    /**
     * Filters on uuid alone and returns only the status. The Integer type lets a missing uuid come
     * back as null, where an int return would make MyBatis throw.
     */
    @Select("select status from list_display where uuid=#{uuid} ")
    Integer selectDisplayByIdAndMerchantId(@Param("uuid") String uuid);
}

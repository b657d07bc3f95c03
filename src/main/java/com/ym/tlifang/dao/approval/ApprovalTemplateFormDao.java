/*
 * Manages the fields of an approval template, found by template id and filtered on delFlag. Each
 * of the three native inserts adds one fixed, required field row to a template: start time and end
 * time as datetime, actual hours as number. Each row gets an empty default value, del_flag 0 and
 * both timestamps from NOW(), with the id left to the database. Each insert returns the inserted
 * row count. Nothing checks for an existing field of the same name, so calling one twice adds a
 * duplicate.
 */
package com.ym.tlifang.dao.approval;

import com.ym.tlifang.approval.ApprovalTemplateForm;
import com.ym.tlifang.dao.BaseDao;

import java.util.List;

import org.springframework.data.jpa.repository.Modifying;
import org.springframework.data.jpa.repository.Query;
import org.springframework.data.repository.query.Param;
import org.springframework.stereotype.Repository;

@Repository
public interface ApprovalTemplateFormDao extends BaseDao<ApprovalTemplateForm> {
    /**
     * Returns ids only, so no entities are loaded.
     */
    @Query("select bean.id from ApprovalTemplateForm bean where bean.templateId = :templateId and bean.delFlag = false")
    List<Long> findTemplateFormIdByTemplateId (@Param(value = "templateId") Long templateId);
    /**
     * Returns null when the id is absent or the row is soft-deleted.
     */
    ApprovalTemplateForm findByIdAndDelFlagFalse(Long id);
    /**
     * Same filter as the id query above, but loads the full entities.
     */
    List<ApprovalTemplateForm> findByTemplateIdAndDelFlagFalse(Long templateId);

    /**
     * 新增模板默认字段,开始时间.初始化数据
     * @param templateId
     * @return
     */
    @Modifying
    @Query(value = "INSERT INTO `tlf_approval_template_form` (`template_id`, `field_type`, `field_name`, `default_value`, `required_field`, `options_key_value_same`, `create_date`, `update_date`, `del_flag`, `en_name`) VALUES " +
            "(?1, 'datetime', '开始时间', '', '1', '0', NOW(), NOW(), '0', 'Starting time')",nativeQuery = true)
    int Starting(Long templateId);

    /**
     * 结束时间
     * @param templateId
     * @return
     */
    @Modifying
    @Query(value = "INSERT INTO `tlf_approval_template_form` (`template_id`, `field_type`, `field_name`, `default_value`, `required_field`, `options_key_value_same`, `create_date`, `update_date`, `del_flag`, `en_name`) VALUES (?1, 'datetime', '结束时间', '', '1', '0', NOW(), NOW(), '0', 'Ending time')",nativeQuery = true)
    int Ending(Long templateId);

    /**
     * 实际小时
     * @param templateId
     * @return
     */
    @Modifying
    @Query(value = "INSERT INTO `tlf_approval_template_form` (`template_id`, `field_type`, `field_name`, `default_value`, `required_field`, `options_key_value_same`, `create_date`, `update_date`, `del_flag`, `en_name`) VALUES (?1, 'number', '实际小时', '', '1', '0', NOW(), NOW(), '0', 'Actual hours')",nativeQuery = true)
    int hours(Long templateId);

}

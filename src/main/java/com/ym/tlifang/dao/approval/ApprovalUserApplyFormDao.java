/*
 * Queries the stored field values of submitted applies, joining them with template form
 * definitions to filter or sum values by field type.
 */
package com.ym.tlifang.dao.approval;

import com.ym.tlifang.approval.ApprovalUserApplyForm;
import com.ym.tlifang.dao.BaseDao;

import java.util.List;

import org.springframework.data.jpa.repository.Query;
import org.springframework.stereotype.Repository;

/**
 * 用户申请表单所有字段Dao层
 *
 */
@Repository
public interface ApprovalUserApplyFormDao extends BaseDao<ApprovalUserApplyForm>{

	/**
	 * Returns null if no row matches or the row is soft-deleted.
	 */
	ApprovalUserApplyForm findByApplyIdAndFieldIdAndDelFlagFalse(Long applyId, Long fieldId);

	/**
	 * Only values whose field definition has the given field_type are returned. Because that
	 * condition sits in WHERE, the LEFT JOIN keeps only rows that have a matching definition, and
	 * deleted form rows are not excluded.
	 */
	@Query(value = "select a.field_value from tlf_approval_user_apply_form a LEFT JOIN tlf_approval_template_form b on a.field_id = b.id WHERE a.apply_id = ?1 and b.field_type = ?2", nativeQuery = true)
	List<String> findByApplyId(Long applyId,String fieldType);

	/**
	 *  按照条件查询审批记录
	 */
	@Query(value = "SELECT  DISTINCT a.id as applyId  FROM  tlf_approval_user_apply_form af  LEFT JOIN tlf_approval_user_apply a ON a.id = af.apply_id  LEFT JOIN tlf_approval_template t on t.id = a.template_id  LEFT JOIN tlf_approval_template_form tf on tf.template_id = t.id   where a.user_id = ?1 and t.company_id = ?2 and a.state = 5  and t.sign = ?3  and af.field_value > ?4 and af.field_value < ?5 ", nativeQuery = true)
	List<Object> findByParams(Long userId, Long companyId, String sign,String startValue,String endValue);

	/**
	 * Sums field_value over all listed applies, counting only fields whose type is number. When no
	 * row matches, SQL SUM yields NULL, so the Integer result can be null.
	 */
	@Query(value = " SELECT  sum(a.field_value)  FROM  tlf_approval_user_apply_form a  LEFT JOIN tlf_approval_template_form b ON a.field_id = b.id  WHERE  a.apply_id in (?1)  AND b.field_type = 'number'", nativeQuery = true)
	Integer countByApplyIds(List applyIds);
}

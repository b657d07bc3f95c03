/*
 * Reads and updates ApprovalUserApply records for one company, matched through the linked
 * template's companyId, and most queries skip rows whose delete flag is set. The JPQL methods
 * return Spring Data Page results, so paging and totals come from the Pageable. The native list
 * methods instead take a raw offset and row count for MySQL's limit ?3,?4 and return untyped
 * Object[] rows. Each has a count method with the same WHERE clauses, so a caller can build its
 * own page: for the third page of ten, pass start 20 and size 10. The union queries tag every row
 * with a marking column: 1 when the user submitted the apply, 2 when it is reached through the
 * user's flow step, and 3 when it reaches the user through a copy row. State is a String parameter
 * in JPQL but is compared with literal numbers in native SQL, and the update clears the
 * persistence context so later reads load the new current_process_id.
 */
package com.ym.tlifang.dao.approval;

import com.ym.tlifang.approval.ApprovalUserApply;
import com.ym.tlifang.dao.BaseDao;

import java.util.List;

import org.springframework.data.domain.Page;
import org.springframework.data.domain.Pageable;
import org.springframework.data.jpa.repository.Modifying;
import org.springframework.data.jpa.repository.Query;
import org.springframework.stereotype.Repository;
import org.springframework.transaction.annotation.Transactional;

/**
 * 用户申请主表Dao层
 *
 */
@Repository
public interface ApprovalUserApplyDao extends BaseDao<ApprovalUserApply>{

	/**
	 * Despite the name, the first parameter is compared with the template's companyId, not with a
	 * template id. Rows are limited to the current calendar month by formatting both createDate
	 * and the database's now() as year-month strings and comparing them. A record from the same
	 * day of the previous month therefore gives a different string and is left out, while any
	 * record from the first day of this month up to now is kept. DISTINCT prevents duplicate
	 * entities in the page.
	 */
	@Query("select DISTINCT bean from ApprovalUserApply bean where bean.approvalTemplate.companyId = ?1 and bean.state = ?2 and DATE_FORMAT( bean.createDate,'%Y-%m') = DATE_FORMAT(now(),'%Y-%m') and bean.delFlag = false order by bean.createDate DESC")
	Page<ApprovalUserApply> findByTemplateIdAndState(Long companyId, String state, Pageable pageable);

	/**
	 * Both sides are reduced to zero-padded year-month-day strings, so the fixed-width strings
	 * sort in date order and BETWEEN includes both ends. Because the time part is dropped, a
	 * record created late on endDate still matches. startDate and endDate are plain strings that
	 * the database must be able to read as dates inside DATE_FORMAT. The first parameter is the
	 * company id, compared with the template's companyId.
	 */
	@Query("select DISTINCT bean from ApprovalUserApply bean where bean.approvalTemplate.companyId = ?1 and bean.state = ?2 and DATE_FORMAT( bean.createDate,'%Y-%m-%d') between DATE_FORMAT( ?3,'%Y-%m-%d') and DATE_FORMAT( ?4,'%Y-%m-%d') and bean.delFlag = false order by bean.createDate DESC")
	Page<ApprovalUserApply> findByTemplateIdAndStateAndDate(Long companyId, String state, String startDate, String endDate, Pageable pageable);

	/**
	 * Same current-month filter as the company-and-state query above, narrowed further to applies
	 * whose userId equals the third parameter. Positions matter: company is ?1, state is ?2 and
	 * user is ?3.
	 */
	@Query("select DISTINCT bean from ApprovalUserApply bean where bean.approvalTemplate.companyId = ?1 and bean.state = ?2 and bean.userId = ?3 and DATE_FORMAT( bean.createDate,'%Y-%m') = DATE_FORMAT(now(),'%Y-%m') and bean.delFlag = false order by bean.createDate DESC")
	Page<ApprovalUserApply> findByTemplateIdAndStateAndUserId(Long companyId, String state, Long userId, Pageable pageable);

	/**
	 * Combines the user filter with the inclusive day-range comparison used above. Parameters bind
	 * by position: company ?1, state ?2, user ?3, start ?4 and end ?5, so reordering the method's
	 * arguments silently changes the filter.
	 */
	@Query("select DISTINCT bean from ApprovalUserApply bean where bean.approvalTemplate.companyId = ?1 and bean.state = ?2 and bean.userId = ?3 and DATE_FORMAT( bean.createDate,'%Y-%m-%d') between DATE_FORMAT( ?4,'%Y-%m-%d') and DATE_FORMAT( ?5,'%Y-%m-%d') and bean.delFlag = false order by bean.createDate DESC")
	Page<ApprovalUserApply> findByTemplateIdAndStateAndUserIdAndTime(Long companyId, String state, Long userId, String startDate, String endDate, Pageable pageable);

	/**
	 *  查询当前审批步骤待审批或紧急
	 */
	@Query("select bean from ApprovalUserApply bean where bean.approvalTemplate.companyId = ?2 and bean.userId = ?1 and (bean.state = ?3 or bean.state = ?4) and bean.delFlag = false ORDER BY bean.createDate DESC")
	Page<ApprovalUserApply> findUntreatedByUserIdAndCompanyId(Long userId,Long companyId,String state1,String state2,Pageable pageable);

	/**
	 *  查询当前审批步骤已审批
	 */
	@Query("select bean from ApprovalUserApply bean where bean.approvalTemplate.companyId = ?2 and bean.userId = ?1 and bean.state <> ?3 and bean.state <> ?4 and bean.delFlag = false ORDER BY bean.createDate DESC")
	Page<ApprovalUserApply> findProcessedByUserIdAndCompanyId(Long userId,Long companyId,String state1,String state2,Pageable pageable);

	/**
	 *  我发起的
	 */
	@Query("select bean from ApprovalUserApply bean where bean.approvalTemplate.companyId = ?2 and bean.userId = ?1 and bean.delFlag = false ORDER BY bean.createDate DESC")
	Page<ApprovalUserApply> findAllByUserIdAndCompanyId(Long userId,Long companyId, Pageable pageable);

	/**
	 * 查询待审和紧急 status = false
	 */
	@Query("select DISTINCT bean.approvalUserApply from ApprovalTemplateFlow bean where bean.approvalUserApply.approvalTemplate.companyId = ?2 and bean.userId = ?1  and bean.id = bean.approvalUserApply.currentProcessId  and bean.status = false  and (bean.approvalUserApply.state = ?3 or bean.approvalUserApply.state = ?4) and bean.approvalUserApply.delFlag = false  order by bean.approvalUserApply.createDate DESC")
	Page<ApprovalUserApply> findApprovalingByParams(Long userId, Long companyId, String state1, String state2, Pageable pageable);

	/**
	 *  查询已审【已通过，退回，驳回】
	 */
	@Query("select DISTINCT bean.approvalUserApply from ApprovalTemplateFlow bean where bean.approvalUserApply.approvalTemplate.companyId = ?2 and bean.userId = ?1 AND (bean.status = true  or (bean.status = false and (bean.approvalUserApply.state = ?3 or bean.approvalUserApply.state = ?4)))and bean.approvalUserApply.delFlag = false order by bean.approvalUserApply.createDate DESC")
	Page<ApprovalUserApply> findApprovaledByParams(Long userId, Long companyId, String state1, String state2, Pageable pageable);

	/**
	 *  查询抄送我的
	 */
	@Query("select DISTINCT bean.approvalUserApply from ApprovalTemplateCopy bean where bean.approvalUserApply.approvalTemplate.companyId = ?2 and bean.userId = ?1 and bean.approvalUserApply.delFlag = false order by bean.approvalUserApply.createDate DESC")
	Page<ApprovalUserApply> findApprovalCopyByParams(Long userId, Long companyId, Pageable pageable);


	/**
	 *  查询待审【实时】
	 */
	@Query(value = "SELECT DISTINCT u.* FROM tlf_approval_user_apply u LEFT JOIN tlf_approval_template_flow f ON f.apply_id = u.id LEFT JOIN tlf_approval_template t ON u.template_id = t.id WHERE f.user_id = ?1 AND t.company_id = ?2 AND((f. STATUS = TRUE OR (f. STATUS = FALSE AND (u.state = 2 OR u.state = 6)))OR (u.current_process_id = f.id AND f.`status` = FALSE AND (u.state = 1 OR u.state = 4)))AND u.del_flag = FALSE ORDER BY u.create_date DESC limit ?3,?4", nativeQuery = true)
	List<Object[]> findALLByParams(Long userId, Long companyId, Integer start, Integer size);

	/**
	 *  查询待审总数【实时】
	 */
	@Query(value = "SELECT count(DISTINCT u.id) FROM tlf_approval_user_apply u LEFT JOIN tlf_approval_template_flow f ON f.apply_id = u.id LEFT JOIN tlf_approval_template t ON u.template_id = t.id WHERE f.user_id = ?1 AND t.company_id = ?2 AND ((f.status = TRUE OR (f.status = FALSE AND (u.state = 2 or u.state = 6))) OR (u.current_process_id = f.id AND f.`status` = FALSE AND (u.state = 1 OR u.state =4)))AND u.del_flag = FALSE ORDER BY u.create_date DESC", nativeQuery = true)
	int findAllCountByParams(Long userId, Long companyId);

	/**
	 *  查询待提交【实时】
	 */
	@Query(value = "SELECT b.* FROM (SELECT u.*,t.`name`,t.en_name,r.`name` as user_name,r.avatar, 1 as marking FROM tlf_approval_user_apply u LEFT JOIN tlf_approval_template t ON u.template_id = t.id LEFT JOIN tlf_user r ON r.id = u.user_id WHERE u.user_id = ?1 AND t.company_id = ?2 and (u.state = 1 or u.state = 4) AND u.del_flag = FALSE UNION ALL SELECT u.*,t.`name`,t.en_name,r.`name` as user_name,r.avatar,2 as marking FROM tlf_approval_user_apply u LEFT JOIN tlf_approval_template_flow f ON f.apply_id = u.id LEFT JOIN tlf_approval_template t ON u.template_id = t.id LEFT JOIN tlf_user r ON r.id = u.user_id WHERE f.user_id = ?1 AND t.company_id = ?2 AND u.current_process_id = f.id AND f.`status` = FALSE AND (u.state = 1 OR u.state = 4) AND u.del_flag = FALSE) AS b ORDER BY b.update_date desc limit ?3,?4", nativeQuery = true)
	List<Object[]> findAllByZero(Long userId, Long companyId, Integer start, Integer size);

	/**
	 * 待提交总数
	 */
	@Query(value = "SELECT count(b.id) FROM (SELECT u.id FROM tlf_approval_user_apply u LEFT JOIN tlf_approval_template t ON u.template_id = t.id WHERE u.user_id = ?1 AND t.company_id = ?2 and (u.state = 1 or u.state = 4) AND u.del_flag = FALSE UNION ALL SELECT u.id FROM tlf_approval_user_apply u LEFT JOIN tlf_approval_template_flow f ON f.apply_id = u.id LEFT JOIN tlf_approval_template t ON u.template_id = t.id WHERE f.user_id = ?1 AND t.company_id = ?2 AND u.current_process_id = f.id AND f.`status` = FALSE AND (u.state = 1 OR u.state = 4) AND u.del_flag = FALSE) AS b", nativeQuery = true)
	int findAllByZeroCount(Long userId, Long companyId);

	/**
	 *  查询已办【实时】
	 */
	@Query(value = "SELECT b.* FROM (SELECT u.*,t.`name`,t.en_name,r.`name` as user_name,r.avatar,1 as marking FROM tlf_approval_user_apply u LEFT JOIN tlf_approval_template t ON u.template_id = t.id LEFT JOIN tlf_user r ON r.id = u.user_id WHERE u.user_id = ?1 AND t.company_id = ?2 and u.state <> 1 and u.state <> 4 AND u.del_flag = FALSE UNION ALL SELECT u.*,t.`name`,t.en_name,r.`name` as user_name,r.avatar,2 as marking FROM tlf_approval_user_apply u LEFT JOIN tlf_approval_template_flow f ON f.apply_id = u.id LEFT JOIN tlf_approval_template t ON u.template_id = t.id LEFT JOIN tlf_user r ON r.id = u.user_id WHERE f.user_id =?1 AND t.company_id = ?2 and (f. STATUS = TRUE OR (f. STATUS = FALSE AND (u.state = 2 OR u.state = 6))) AND u.del_flag = FALSE) AS b ORDER BY b.update_date desc limit ?3,?4", nativeQuery = true)
	List<Object[]> findAllByOne(Long userId, Long companyId, Integer start, Integer size);

	/**
	 * 已办总数
	 */
	@Query(value = "SELECT count(b.id) FROM (SELECT  u.id FROM tlf_approval_user_apply u LEFT JOIN tlf_approval_template t ON u.template_id = t.id WHERE u.user_id = ?1 AND t.company_id = ?2 and u.state <> 1 and u.state <> 4 AND u.del_flag = FALSE UNION ALL SELECT  u.id FROM tlf_approval_user_apply u LEFT JOIN tlf_approval_template_flow f ON f.apply_id = u.id LEFT JOIN tlf_approval_template t ON u.template_id = t.id WHERE f.user_id = ?1 AND t.company_id = ?2 and (f. STATUS = TRUE OR (f. STATUS = FALSE AND (u.state = 2 OR u.state = 6))) AND u.del_flag = FALSE) AS b", nativeQuery = true)
	int findAllByOneCount(Long userId, Long companyId);

	/**
	 *  查询全部【实时】
	 */
	@Query(value = "SELECT b.* FROM (SELECT u.*,t.`name`,t.en_name,r.name as user_name,r.avatar,1 as marking FROM tlf_approval_user_apply u LEFT JOIN tlf_approval_template t ON u.template_id = t.id left join tlf_user r on u.user_id = r.id WHERE u.user_id = ?1 AND t.company_id = ?2 AND u.del_flag = FALSE UNION ALL SELECT u.*,t.`name`,t.en_name,r.name as user_name,r.avatar,2 as marking FROM tlf_approval_user_apply u LEFT JOIN tlf_approval_template_flow f ON f.apply_id = u.id LEFT JOIN tlf_approval_template t ON u.template_id = t.id LEFT JOIN tlf_user r ON r.id = u.user_id WHERE f.user_id =?1 AND t.company_id = ?2 AND((f. STATUS = TRUE OR (f. STATUS = FALSE AND (u.state = 2 OR u.state = 6)))OR (u.current_process_id = f.id AND f.`status` = FALSE AND (u.state = 1 OR u.state = 4))) AND u.del_flag = FALSE UNION ALL SELECT u.*,t.`name`,t.en_name,r.name as user_name,r.avatar,3 as marking FROM tlf_approval_user_apply u LEFT JOIN tlf_approval_template t ON u.template_id = t.id LEFT JOIN tlf_approval_template_copy c ON u.id = c.apply_id LEFT JOIN tlf_user r ON r.id = u.user_id WHERE c.user_id = ?1 AND t.company_id = ?2 AND u.del_flag = FALSE) AS b ORDER BY b.update_date desc limit ?3,?4", nativeQuery = true)
	List<Object[]> findAllBy(Long userId, Long companyId, Integer start, Integer size);

	/**
	 * 查询总数
	 */
	@Query(value = "SELECT count(b.id) FROM(SELECT u.id FROM tlf_approval_user_apply u LEFT JOIN tlf_approval_template t ON u.template_id = t.id WHERE u.user_id = ?1 AND t.company_id = ?2 AND u.del_flag = FALSE UNION ALL SELECT u.id FROM tlf_approval_user_apply u LEFT JOIN tlf_approval_template_flow f ON f.apply_id = u.id LEFT JOIN tlf_approval_template t ON u.template_id = t.id WHERE f.user_id =?1 AND t.company_id = ?2 AND((f. STATUS = TRUE OR (f. STATUS = FALSE AND (u.state = 2 OR u.state = 6)))OR (u.current_process_id = f.id AND f.`status` = FALSE AND (u.state = 1 OR u.state = 4))) AND u.del_flag = FALSE UNION ALL SELECT u.id FROM tlf_approval_user_apply u LEFT JOIN tlf_approval_template t ON u.template_id = t.id LEFT JOIN tlf_approval_template_copy c ON u.id = c.apply_id WHERE c.user_id = ?1 AND t.company_id = ?2 AND u.del_flag = FALSE) AS b", nativeQuery = true)
	int findAllByCount(Long userId, Long companyId);


	/**
	 * 根据用户,以及名称查出申请
	 */
	@Query("select bean from ApprovalUserApply bean where bean.approvalTemplate.companyId = ?2 and bean.userId = ?1 and bean.content like ?3 and bean.delFlag = false order by bean.createDate DESC")
	List<ApprovalUserApply> findByUserIdAndCompanyIdAndContentLike(Long userId, Long companyId, String content);

	List<ApprovalUserApply> findByTemplateId(Long templateId);

	/**
	 * The DelFlagFalse suffix makes the derived query add a delFlag = false condition. A
	 * single-entity return means the result is null when the id is absent or the row is
	 * soft-deleted.
	 */
	ApprovalUserApply findByIdAndDelFlagFalse(Long id);

	/**
	 * 查询审批流详情信息
	 */
	@Query(value = "select u.name as applicant, t.`name` as applyType, a.state as state, a.content as content, date_format(a.create_date,'%Y-%m-%d %H:%i:%S') as applyTime  FROM tlf_approval_user_apply a LEFT JOIN tlf_user u ON u.id = a.user_id LEFT JOIN tlf_approval_template t ON t.id = a.template_id  where a.id = ?1 AND a.del_flag = '0'", nativeQuery = true)
	Object findMapByApplyId(Long applyId);

	/**
	 *  查询当前审批步骤待审批或紧急
	 */
	@Query("select count(DISTINCT bean.approvalUserApply.id) as ba from ApprovalTemplateFlow bean where bean.approvalUserApply.approvalTemplate.companyId = ?2 and bean.userId = ?1  and bean.id = bean.approvalUserApply.currentProcessId  and bean.status = false  and (bean.approvalUserApply.state = ?3 or bean.approvalUserApply.state = ?4) and bean.approvalUserApply.delFlag = false  order by bean.approvalUserApply.createDate DESC")
	int findApprovalByParamsCount(Long userId, Long companyId, String state1, String state2);

	/**
	 *  修改当前工作流id
	 */
	@Transactional
	@Modifying(clearAutomatically = true)
	@Query(value = "UPDATE tlf_approval_user_apply SET current_process_id=?1 WHERE  id=?2",nativeQuery = true)
	void updateByApplyId(Long currentProcessId,Long applyId);


}

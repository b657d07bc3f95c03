/*
 * Queries relations that place a user in a company department at a position, and resolves
 * department and position names through native subqueries on tlf_company and tlf_company_position.
 * Several queries pass the company id as the department id, which matches relations whose
 * department_id is the company itself.
 */
package com.ym.tlifang.dao.company;

import com.ym.tlifang.company.CompanyUserRelation;
import com.ym.tlifang.dao.BaseDao;

import java.util.List;

import org.springframework.data.jpa.repository.Query;

public interface CompanyUserRelationDao extends BaseDao<CompanyUserRelation> {
 	
 	List<CompanyUserRelation> findByCompanyIdAndDepartmentIdAndDelFlagFalse(Long companyId, Long departmentId);
	
	CompanyUserRelation findByCompanyIdAndDepartmentIdAndPositionId(Long companyId, Long departmentId, Long positionId);
	
	List<CompanyUserRelation> findByUserId(Long userId);

	/**
	 * Department names are read from tlf_company rows, so departments are stored as company rows.
	 * In the SQL, ?1 binds companyId and ?2 binds userId.
	 */
	@Query(value = "select `name` from tlf_company WHERE id in (SELECT department_id FROM tlf_company_user_relation WHERE user_id = ?2 AND company_id=?1 AND del_flag=FALSE)",nativeQuery = true)
	List<String> findDepartmentByCompanyId(Long companyId,Long userId);

	CompanyUserRelation findByUserIdAndCompanyIdAndDepartmentIdAndDelFlagFalse(Long userId,Long companyId, Long departmentId);

	/**
	 * Returns the id of the user's live relation at the company's own top level, where
	 * department_id equals the company id. It returns null when there is none and fails if there
	 * are several.
	 */
	@Query(value = "select id from tlf_company_user_relation where user_id=?1 and company_id = ?2 and department_id = ?2 and del_flag = false" ,nativeQuery = true)
	Long findFlagByUserIdAndCompanyId(Long userId, Long companyId);
	
	/**
	 * Every live relation of the company, in all its departments, ordered by createDate ascending.
	 */
	@Query(value = "select bean from CompanyUserRelation bean where bean.companyId = ?1 and bean.delFlag = false order by bean.createDate asc ")
	List<CompanyUserRelation> findAllByDelFlagFalseAndCompanyId(Long companyId);
	
	List<CompanyUserRelation> findByUserIdAndCompanyIdAndDelFlagFalse(Long userId, Long companyId);
	
	CompanyUserRelation findByExecutiveAndDepartmentIdAndDelFlagFalse(String executive, Long departmentId);
	
	List<CompanyUserRelation> findByPositionIdAndDelFlagFalse(Long positionId);
	
	/**
	 * With a null departmentId, the CASE yields department_id itself, which MySQL treats as true
	 * only when it is non-null and nonzero, so all such relations of the company are counted.
	 * Otherwise only the given department is counted.
	 */
	@Query(value = "select count(id) from tlf_company_user_relation \n" +
			"where company_id = ?1 and \n" +
			"      case when ?2 is null then department_id else department_id = ?2 end\n" +
			"      and del_flag = false",nativeQuery = true)
	Integer countIdByCompanyIdAndDepartmentIdAndDelFlageFlase(Long companyId,Long departmentId);

	//查询用户在自己的公司的职位
	@Query(value = "select c.name from tlf_company_position c where c.del_flag = false and c.id = (SELECT position_id FROM `tlf_company_user_relation` WHERE company_id = ?1 AND department_id = ?1 AND user_id = ?2 and del_flag = FALSE)",nativeQuery = true)
	String findPositionNameByUserIdAndCompanyId(Long companyId, Long userId);

 	@Query(value = "select c.name from tlf_company_position c where c.del_flag = false and c.id in (SELECT position_id FROM `tlf_company_user_relation` WHERE company_id = ?1 AND user_id = ?2 and del_flag = FALSE)",nativeQuery = true)
    List<String> findPositionNameListByUserIdAndCompanyId(Long companyId, Long userId);
}

/*
 * Queries membership rows that link a user to a company with a status string and a manager role
 * string, skipping soft-deleted rows. Single-row finders return null when nothing matches.
 */
package com.ym.tlifang.dao.company;

import com.ym.tlifang.company.CompanyMemberInfo;
import com.ym.tlifang.dao.BaseDao;

import java.util.List;

import org.springframework.data.jpa.repository.Query;
import org.springframework.stereotype.Repository;

@Repository
public interface CompanyMemberInfoDao extends BaseDao<CompanyMemberInfo> {
	
	/**
	 * @Description:   根据companyId,userId and status 查询用户公司信息
	 */
	CompanyMemberInfo findByCompanyIdAndUserIdAndStatusAndDelFlagFalse(Long companyId, Long userId, String status);

	/**
	 * Native query that returns only the manager column of the one matching live membership, or
	 * null when there is none.
	 */
	@Query(value = "select manager from tlf_company_member_info where company_id = ?1 and user_id=?2 and  status = ?3 and  del_flag=false" ,nativeQuery = true)
	String findManagerByCompanyIdAndUserIdAndStatus(Long companyId, Long userId, String status);
	/**
	 * @Description:   根据companyId查询公司成员列表
	 */
	List<CompanyMemberInfo> findByCompanyIdAndDelFlagFalse(Long companyId);


	/**
	 * @Description:   根据companyId，状态查询公司成员列表
	 */
	List<CompanyMemberInfo> findByCompanyIdAndStatusAndDelFlagFalse(Long companyId, String status);

	/**
	 * @Description:   根据id查询公司成员信息
	 */
	CompanyMemberInfo findByIdAndDelFlag(Long id,boolean delFlag);

	List<CompanyMemberInfo> findByUserIdAndStatusAndDelFlagFalse(Long userId, String status);

	/**
	 * Returns user ids of live members whose manager value equals either argument, so passing the
	 * same value twice matches a single role.
	 */
	@Query("select  bean.userId from CompanyMemberInfo bean where bean.companyId = ?1 and (bean.manager = ?2 or bean.manager = ?3) and bean.delFlag = false")
	List<Long> findByParams(Long companyId, String owner, String administrator);

	@Query("select count(bean.id) from CompanyMemberInfo bean where bean.userId = ?1 and bean.status = ?2 and bean.delFlag = false ")
	int findByCompanyCount(Long userId, String status);
}

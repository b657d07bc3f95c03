/*
 * Reads positions scoped to a company and, in most finders, to a department. The soft-delete flag
 * is either passed in or fixed to false, and findByCompanyIdAndMongodbId ignores it.
 */
package com.ym.tlifang.dao.company;

import com.ym.tlifang.company.CompanyPosition;
import com.ym.tlifang.dao.BaseDao;

import java.util.List;

import org.springframework.stereotype.Repository;

@Repository
public interface CompanyPositionDao extends BaseDao<CompanyPosition> {
	CompanyPosition findByIdAndCompanyIdAndDepartmentIdAndDelFlag(Long id, Long companyId, Long departmentId, boolean delFlag);
	
	/**
	 * Returns null when no live position in that department has the name, and fails if several do.
	 */
	CompanyPosition findByCompanyIdAndDepartmentIdAndNameAndDelFlagFalse(Long companyId, Long departmentId, String name);

	CompanyPosition findByCompanyIdAndDepartmentIdAndIdAndDelFlagFalse(Long companyId, Long departmentId, Long id);
	
	List<CompanyPosition> findByCompanyIdAndDepartmentIdAndDelFlagFalse(Long companyId, Long departmentId);
	
	List<CompanyPosition> findByCompanyIdAndDelFlagFalse(Long companyId);

 	CompanyPosition findByCompanyIdAndMongodbId(Long companyId, String mongodbId);
}

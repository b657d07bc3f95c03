/*
 * Declares the contract for records that tie a user to a company, department and position. It
 * covers saving them, finding them by company, department, position, user or an executive String,
 * and deriving summaries such as a member count, a Boolean flag and department or position names.
 * Single lookups return one relation, listing queries return lists, and the name queries return
 * plain Strings rather than entities.
 */
package com.ym.tlifang.service.company;

import com.ym.tlifang.company.CompanyUserRelation;
import java.util.List;

/**
 * The public methods of CompanyUserRelationServiceImpl, as its Dubbo callers see them.
 */
public interface CompanyUserRelationService {

    CompanyUserRelation save(CompanyUserRelation companyUserRelation);

    List<CompanyUserRelation> findByCompanyIdAndDepartmentId(Long companyId, Long departmentId);

    CompanyUserRelation findByCompanyIdAndDepartmentIdAndPositionId(Long companyId, Long departmentId, Long positionId);

    List<CompanyUserRelation> findByUserId(Long userId);

    CompanyUserRelation findByUserIdAndCompanyIdAndDepartmentId(Long userId, Long companyId, Long departmentId);

    /**
     * Takes userId before companyId, while the department and position-name queries below take
     * companyId first. Both are Long, so a swapped order compiles silently.
     */
    Boolean findFlagByUserIdAndCompanyId(Long userId, Long companyId);

    List<CompanyUserRelation> findAllByCompanyId(Long companyId);

    List<String> findDepartmentByCompanyId(Long companyId, Long userId);

    List<CompanyUserRelation> findByUserIdAndCompanyIdAndDelFlagFalse(Long userId, Long companyId);

    CompanyUserRelation findByExecutiveAndDepartmentIdAndDelFlagFalse(String executive, Long departmentId);

    List<CompanyUserRelation> findByPositionIdAndDelFlagFalse(Long positionId);

    /**
     * Returns a boxed Integer, so unboxing a null result throws.
     */
    Integer findNumberOfMembers(Long companyId, Long departmentId);

    String findPositionNameByUserIdAndCompanyId(Long companyId, Long userId);

    List<String> findPositionNameListByUserIdAndCompanyId(Long companyId, Long userId);
}

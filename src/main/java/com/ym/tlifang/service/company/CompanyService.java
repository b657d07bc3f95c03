/*
 * Declares the company and department contract: lookups by id, owner, name, parent or stored
 * mongodbId, listings of live records, and the create, update, shift and delete operations along
 * with department management. Departments are handled with the same Company type, so department
 * methods take and return Company objects tied to a parent id, and the department member update
 * answers with CompanyUserRelation records. Six of the eight changing operations wrap their result
 * in a ResultModel and take a languageType string. createCompany instead returns the Company
 * directly and also takes a logo URL.
 */
package com.ym.tlifang.service.company;

import com.ym.tlifang.ResultModel;
import com.ym.tlifang.company.Company;
import com.ym.tlifang.company.CompanyMemberInfo;
import com.ym.tlifang.company.CompanyUserRelation;
import com.ym.tlifang.model.company.CompanyInformationModel;
import com.ym.tlifang.model.company.CompanyModel;
import com.ym.tlifang.model.company.DepartmentAddDelModel;
import com.ym.tlifang.model.company.PositionAddDel;
import com.ym.tlifang.user.User;
import java.util.List;

/**
 * The public methods of CompanyServiceImpl, as its Dubbo callers see them.
 */
public interface CompanyService {

    Company findById(Long companyId);

    int findByOwnerId(Long userId);

    Company findByIdAndParentId(Long companyId, Long departmentId);

    Company findByDepartmentId(Long companyId);

    /**
     * Takes a parentIds String pattern rather than a numeric parent id, as does the owner-filtered
     * variant further down.
     */
    List<Company> findByParentIdsLikeAndDelFlagFalse(String parentIdsPattern);

    Company findByNameAndParentId(String name, Long parentId);

    List<Company> findByDelFlagFalse();

    /**
     * Returns only ids, so callers that need whole records go through findByIdIn afterwards.
     */
    List<Long> findCompanyIds();

    Company findByOwnerIdAndId(Long ownerId, Long companyId);

    List<Company> findByParentIdsLikeAndOwnerIdAndDelFlagFalse(String parentIdsPattern, Long ownerId);

    Company findByMongodbId(String mongodbId);

    Company createCompany(User user, Company company, String logoUrl, String languageType);

    /**
     * The only ResultModel-returning company or department change here without a languageType
     * parameter.
     */
    ResultModel<Company> updateCompany(Company company, Company companyInfo);

    ResultModel<Company> updateCompanyShift(User user, Company company, CompanyModel companyModel, CompanyMemberInfo companyMemberInfo, String languageType);

    ResultModel<Company> deleteCompany(Company company, User user, String languageType);

    ResultModel<Company> createDepartment(Company company, PositionAddDel positionAddDel, Company parentDepartment, Long userId, String languageType);

    ResultModel<List<CompanyUserRelation>> updateDepartmentMember(DepartmentAddDelModel departmentAddDelModel, Long companyId, Long departmentId, String languageType);

    /**
     * Takes the acting userId and two Company objects, departmentInfo and updateDepartment, so the
     * two must not be swapped.
     */
    ResultModel<Company> updateDepartment(Long companyId, Long departmentId, Long userId, Company departmentInfo, Company updateDepartment, String languageType);

    ResultModel<Company> deleteDepartment(Long companyId, Long departmentId, String languageType);

    List<Company> findByParentIdAndDelFlagFalse(Long parentId);

    ResultModel<CompanyInformationModel> queryCompanyInformation(Long companyId, String languageType);

    List<Company> findByIdIn(List<Long> companyIds);
}

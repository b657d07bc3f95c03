/*
 * Declares the company-membership contract: saving and querying member records by company, user,
 * status or id, a permission check, an account summary, and the operations that create, audit,
 * update, delete, reduce and promote members. Plain lookups return entities, lists or ids
 * directly. Five of the state-changing calls wrap their result in a ResultModel, and three of
 * those also take a languageType string.
 */
package com.ym.tlifang.service.company;

import com.ym.tlifang.ResultModel;
import com.ym.tlifang.company.Company;
import com.ym.tlifang.company.CompanyMemberInfo;
import com.ym.tlifang.model.company.AccountSearchModel;
import com.ym.tlifang.user.User;
import java.util.List;

/**
 * The public methods of CompanyMemberInfoServiceImpl, as its Dubbo callers see them.
 */
public interface CompanyMemberInfoService {

    CompanyMemberInfo save(CompanyMemberInfo companyMemberInfo);

    CompanyMemberInfo findByCompanyIdAndUserIdAndStatus(Long companyId, Long userId, String status);

    /**
     * Takes the same keys as the lookup above, but answers with a String instead of the member
     * record.
     */
    String findManagerByCompanyIdAndUserIdAndStatus(Long companyId, Long userId, String status);

    List<CompanyMemberInfo> findByCompanyId(Long companyId);

    List<CompanyMemberInfo> findByCompanyIdAndStatus(Long companyId, String status);

    CompanyMemberInfo findByIdAndDelFlag(Long companyMemberId);

    List<CompanyMemberInfo> findByUserIdAndStatus(Long userId, String status);

    /**
     * Returns a boxed Boolean, so a caller that unboxes it into a boolean throws if it ever
     * receives null.
     */
    Boolean havePower(Long companyId, Long userId);

    AccountSearchModel queryInfo(User user,Boolean isMember);

    ResultModel<CompanyMemberInfo> createMember(Company company, User addUser);

    Company createCompanyMemberInfo(User user,Company company, Long userId);

    ResultModel<Company> updateAuditCompanyMember(User user, CompanyMemberInfo companyMemberInfo, String status,String languageType);

    CompanyMemberInfo updateCompanyMember(CompanyMemberInfo oldCompanyMemberInfo, CompanyMemberInfo companyMemberInfo);

    ResultModel<CompanyMemberInfo> deleteCompanyMember(User user, User companyMember, CompanyMemberInfo companyMemberInfo,String languageType);

    /**
     * Takes the acting user and the member record, and answers with a User rather than a member
     * record.
     */
    ResultModel<User> reduceCompanyMember(User user, CompanyMemberInfo companyMemberInfo,Long companyId);

    ResultModel<CompanyMemberInfo> updateManager(User user, CompanyMemberInfo companyMemberInfo,String languageType);

    List<Long> findByParams(Long companyId, String owner, String manager);

    /**
     * Gives a primitive int, so unlike the object-returning lookups it cannot signal absence with
     * null.
     */
    int findByCompanyCount(Long userId);
}

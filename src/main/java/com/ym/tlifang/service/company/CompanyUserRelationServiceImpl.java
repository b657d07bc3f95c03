/*
 * Links users to companies and departments, including each member's position, through
 * CompanyUserRelationDao. Each method forwards to a single DAO query. Many of them name a false
 * delete flag, so they see only current memberships. CompanyPositionServiceImpl relies on save,
 * findByPositionIdAndDelFlagFalse and findByCompanyIdAndDepartmentId to detach, assign and list
 * members.
 */
package com.ym.tlifang.service.company;

import com.alibaba.dubbo.config.annotation.Service;
import com.ym.tlifang.company.CompanyUserRelation;
import com.ym.tlifang.dao.company.CompanyUserRelationDao;
import com.ym.tlifang.service.AbstractBaseService;

import java.util.List;

import org.springframework.stereotype.Component;

/**
 * The type Company user relation service impl.
 */
@Component
@Service(interfaceClass = CompanyUserRelationService.class, timeout = 100000, retries = -1)
public class CompanyUserRelationServiceImpl extends AbstractBaseService<CompanyUserRelation, CompanyUserRelationDao> implements CompanyUserRelationService {

    @Override
    public CompanyUserRelation save(CompanyUserRelation companyUserRelation) {

        return dao.save(companyUserRelation);
    }

    @Override
    public List<CompanyUserRelation> findByCompanyIdAndDepartmentId(Long companyId, Long departmentId) {
        return dao.findByCompanyIdAndDepartmentIdAndDelFlagFalse(companyId, departmentId);
    }

    public CompanyUserRelation findByCompanyIdAndDepartmentIdAndPositionId(Long companyId, Long departmentId, Long positionId) {
        return dao.findByCompanyIdAndDepartmentIdAndPositionId(companyId, departmentId, positionId);
    }

    public List<CompanyUserRelation> findByUserId(Long userId) {
        return dao.findByUserId(userId);
    }

    @Override
    public CompanyUserRelation findByUserIdAndCompanyIdAndDepartmentId(Long userId, Long companyId, Long departmentId) {
        return dao.findByUserIdAndCompanyIdAndDepartmentIdAndDelFlagFalse(userId, companyId, departmentId);
    }

    @Override
    public Boolean findFlagByUserIdAndCompanyId(Long userId, Long companyId) {
        // Gives true whenever the DAO returns any non-null value and false on null; the returned
        // value itself is not used.
        return dao.findFlagByUserIdAndCompanyId(userId, companyId) != null;
    }

    @Override
    public List<CompanyUserRelation> findAllByCompanyId(Long companyId) {
        return dao.findAllByDelFlagFalseAndCompanyId(companyId);
    }

    public List<String> findDepartmentByCompanyId(Long companyId, Long userId) {
        // The arguments reach the DAO in the order companyId, userId.
        return dao.findDepartmentByCompanyId(companyId,userId);
    }

    @Override
    public List<CompanyUserRelation> findByUserIdAndCompanyIdAndDelFlagFalse(Long userId, Long companyId) {
        return dao.findByUserIdAndCompanyIdAndDelFlagFalse(userId, companyId);
    }

    @Override
    public CompanyUserRelation findByExecutiveAndDepartmentIdAndDelFlagFalse(String executive, Long departmentId) {
        return dao.findByExecutiveAndDepartmentIdAndDelFlagFalse(executive, departmentId);
    }

    @Override
    public List<CompanyUserRelation> findByPositionIdAndDelFlagFalse(Long positionId) {
        return dao.findByPositionIdAndDelFlagFalse(positionId);
    }


    @Override
    public Integer findNumberOfMembers(Long companyId, Long departmentId) {
        // Returns the DAO's count unchanged as an Integer.
        return dao.countIdByCompanyIdAndDepartmentIdAndDelFlageFlase(companyId, departmentId);
    }

    public String findPositionNameByUserIdAndCompanyId(Long companyId, Long userId) {
        // Despite the name, the first parameter is companyId and the second is userId, and they
        // are passed to the DAO in that order.
        return dao.findPositionNameByUserIdAndCompanyId(companyId, userId);
    }

    public List<String> findPositionNameListByUserIdAndCompanyId(Long companyId, Long userId) {
        // The list form of the lookup above, taking the same companyId-then-userId argument order.
        return dao.findPositionNameListByUserIdAndCompanyId(companyId, userId);
    }

}

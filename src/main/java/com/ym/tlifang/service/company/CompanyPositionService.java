/*
 * Declares the contract for positions within a company department: saving them, finding one by id,
 * name or stored mongodbId, and listing them per department or per company. It also has two
 * ResultModel-wrapped updates, one driven by a PositionAddDel model with a languageType, and one
 * that ties a position to a CompanyUserRelation.
 */
package com.ym.tlifang.service.company;

import com.ym.tlifang.ResultModel;
import com.ym.tlifang.company.CompanyPosition;
import com.ym.tlifang.company.CompanyUserRelation;
import com.ym.tlifang.model.company.PositionAddDel;
import java.util.List;

/**
 * The public methods of CompanyPositionServiceImpl, as its Dubbo callers see them.
 */
public interface CompanyPositionService {

    CompanyPosition save(CompanyPosition companyPosition);

    /**
     * Takes the position id first and then the company and department, unlike the neighbouring
     * lookups that start with the company id. All three are Long, so a swapped argument still
     * compiles.
     */
    CompanyPosition findByIdAndCompanyIdAndDepartmentIdAndDelFlag(Long positionId, Long companyId, Long departmentId);

    CompanyPosition findByCompanyIdAndDepartmentIdAndName(Long companyId, Long departmentId, String positionName);

    CompanyPosition findByCompanyIdAndDepartmentIdAndId(Long companyId, Long departmentId, Long positionId);

    List<CompanyPosition> findByCompanyIdAndDepartmentId(Long companyId, Long departmentId);

    List<CompanyPosition> findByCompanyIdAndDelFlagFalse(Long companyId);

    CompanyPosition findByCompanyIdAndMongodbId(Long companyId, String mongodbId);

    ResultModel<CompanyPosition> updatePosition(PositionAddDel positionAddDel, Long companyId, String languageType);

    ResultModel<CompanyUserRelation> updatePositionSetting(CompanyUserRelation companyUserRelation, CompanyPosition companyPosition);
}

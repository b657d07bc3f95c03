/*
 * Keeps the positions (named roles) of a company or one of its departments, using the DAO and save
 * from the base service and marking positions deleted by a flag rather than removing rows. Most
 * lookups ask the DAO only for positions whose delete flag is false. updatePosition applies one
 * batch for a department: it adds new names first, then deletes by id, and marks the current
 * transaction rollback-only before returning an error if any step fails. Both update methods then
 * return the company, loaded through CompanyService, with that department's members from
 * CompanyUserRelationService; updatePosition also attaches the department's remaining positions.
 */
package com.ym.tlifang.service.company;

import com.alibaba.dubbo.config.annotation.Service;
import com.ym.tlifang.ResultModel;
import com.ym.tlifang.ResultStatus;
import com.ym.tlifang.company.Company;
import com.ym.tlifang.company.CompanyPosition;
import com.ym.tlifang.company.CompanyUserRelation;
import com.ym.tlifang.dao.company.CompanyPositionDao;
import com.ym.tlifang.model.company.PositionAddDel;
import com.ym.tlifang.service.AbstractBaseService;

import java.util.HashSet;
import java.util.List;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;
import org.springframework.transaction.interceptor.TransactionAspectSupport;

/**
 * The type Company position service impl.
 */
@Component
@Service(interfaceClass = CompanyPositionService.class, timeout = 30000, retries = -1)
public class CompanyPositionServiceImpl extends AbstractBaseService<CompanyPosition, CompanyPositionDao> implements CompanyPositionService {

    /**
     * The Company user relation service.
     */
    @Autowired
    private CompanyUserRelationService companyUserRelationService;

    @Autowired
    private CompanyService companyService;


    /**
     * Passes false as the delete flag, so only positions not yet deleted are found; updatePosition
     * uses this to confirm that a position it is told to delete exists in the given company and
     * department.
     */
    public CompanyPosition findByIdAndCompanyIdAndDepartmentIdAndDelFlag(Long positionId, Long companyId, Long departmentId) {
        return dao.findByIdAndCompanyIdAndDepartmentIdAndDelFlag(positionId, companyId, departmentId, false);
    }

    @Override
    public CompanyPosition findByCompanyIdAndDepartmentIdAndName(Long companyId, Long departmentId, String positionName) {
        return dao.findByCompanyIdAndDepartmentIdAndNameAndDelFlagFalse(companyId, departmentId, positionName);
    }

    public CompanyPosition findByCompanyIdAndDepartmentIdAndId(Long companyId, Long departmentId, Long positionId) {
        return dao.findByCompanyIdAndDepartmentIdAndIdAndDelFlagFalse(companyId, departmentId, positionId);
    }

    @Override
    public List<CompanyPosition> findByCompanyIdAndDepartmentId(Long companyId, Long departmentId) {
        return dao.findByCompanyIdAndDepartmentIdAndDelFlagFalse(companyId, departmentId);
    }


    @Override
    public List<CompanyPosition> findByCompanyIdAndDelFlagFalse(Long companyId) {
        return dao.findByCompanyIdAndDelFlagFalse(companyId);
    }

    public CompanyPosition findByCompanyIdAndMongodbId(Long companyId, String mongodbId) {
        return dao.findByCompanyIdAndMongodbId(companyId,mongodbId);
    }


    /**
     * Update position result model.
     *
     * @param positionAddDel the position add del
     * @param companyId      the company id
     * @return the result model
     */
    public ResultModel<CompanyPosition> updatePosition(PositionAddDel positionAddDel, Long companyId, String languageType) {
        // A null add list or a null delete list is skipped, so a request may only add, only
        // delete, or do neither and just return the company.
        if (positionAddDel.getAddPosition() != null) {
            for (String addPosition : positionAddDel.getAddPosition()) {
                // Duplicates are checked only against positions not marked deleted. For example,
                // adding "A" to a department whose "A" was deleted earlier creates a new row,
                // while adding it when a live "A" exists returns POSITION_REPEAT_EXIST.
                CompanyPosition existingPosition = findByCompanyIdAndDepartmentIdAndName(companyId, positionAddDel.getDepartmentId(), addPosition);
                if (existingPosition != null) {
                    // An error saves nothing: what this call changed before it is rolled back.
                    TransactionAspectSupport.currentTransactionStatus().setRollbackOnly();
                    return ResultModel.error(ResultStatus.POSITION_REPEAT_EXIST, languageType);
                }
                CompanyPosition companyPosition = new CompanyPosition(companyId, positionAddDel.getDepartmentId(), addPosition);

                save(companyPosition);
            }
        }
        if (positionAddDel.getDelPosition() != null) {
            for (Long delPosition : positionAddDel.getDelPosition()) {
                // Members holding the position are detached first by clearing their positionId.
                // These saves happen before the existence check below, so if the position is
                // missing they are undone only through the rollback.
                List<CompanyUserRelation> companyUserRelations = companyUserRelationService.findByPositionIdAndDelFlagFalse(delPosition);
                if (companyUserRelations != null) {
                    for (CompanyUserRelation companyUserRelation : companyUserRelations) {
                        companyUserRelation.setPositionId(null);
                        companyUserRelationService.save(companyUserRelation);
                    }
                }
                CompanyPosition companyPosition = findByIdAndCompanyIdAndDepartmentIdAndDelFlag(delPosition, companyId, positionAddDel.getDepartmentId());
                if (companyPosition == null) {
                    // The rollback also undoes every position added and every position deleted
                    // earlier in this same call.
                    TransactionAspectSupport.currentTransactionStatus().setRollbackOnly();
                    return ResultModel.error(ResultStatus.POSITION_NO_EXIST, languageType);
                }
                // Deletion only sets the flag and saves. The row stays, and the lookups that
                // filter on the flag no longer return it.
                companyPosition.setDelFlag(true);
                save(companyPosition);
            }
        }

        Company company = null;
        // A departmentId equal to companyId stands for the company level itself, so the company is
        // loaded by its own id. Any other id loads the company that owns that department.
        if (companyId.equals(positionAddDel.getDepartmentId())){
            company = companyService.findById(companyId);
        }else {
            company = companyService.findByDepartmentId(positionAddDel.getDepartmentId());
        }


        List<CompanyUserRelation> companyUserRelations = companyUserRelationService.findByCompanyIdAndDepartmentId(companyId, positionAddDel.getDepartmentId());
        company.setMembers(companyUserRelations);

        // Reread after all adds and deletes, so the result holds the department's positions as
        // they are after this batch.
        List<CompanyPosition> companyPositions = findByCompanyIdAndDepartmentId(companyId, positionAddDel.getDepartmentId());
        company.setPositions(new HashSet<>(companyPositions));
        return ResultModel.suc(company);
    }

    public ResultModel<CompanyUserRelation> updatePositionSetting(CompanyUserRelation companyUserRelation, CompanyPosition companyPosition) {
        // Assigns the position by copying its id into the relation and saving the relation. The
        // company is then loaded by the relation's companyId and given the members of the
        // relation's department.
        companyUserRelation.setPositionId(companyPosition.getId());
        companyUserRelationService.save(companyUserRelation);
        Company company = companyService.findById(companyUserRelation.getCompanyId());
        List<CompanyUserRelation> companyUserRelations = companyUserRelationService.findByCompanyIdAndDepartmentId(companyUserRelation.getCompanyId(), companyUserRelation.getDepartmentId());
        company.setMembers(companyUserRelations);
        return ResultModel.suc(company);
    }
}

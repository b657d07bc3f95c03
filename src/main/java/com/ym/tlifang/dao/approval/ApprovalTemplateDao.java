/*
 * Looks up approval templates by id, company, state, sign or Mongo id, mostly excluding
 * soft-deleted rows. The type query returns template ids only, not entities.
 */
package com.ym.tlifang.dao.approval;

import com.ym.tlifang.approval.ApprovalTemplate;
import com.ym.tlifang.dao.BaseDao;

import java.util.List;

import org.springframework.data.jpa.repository.Query;
import org.springframework.stereotype.Repository;

@Repository
public interface ApprovalTemplateDao extends BaseDao<ApprovalTemplate> {
    ApprovalTemplate findByIdAndDelFlagFalse(Long id);
    /**
     * Unlike the finder above, this also returns soft-deleted templates.
     */
    ApprovalTemplate findById(Long id);
    List<ApprovalTemplate> findByCompanyIdAndDelFlagFalse(Long companyId);
    List<ApprovalTemplate> findByCompanyIdAndStateAndDelFlagFalse(Long companyId,String state);
    /**
     * Templates not bound to any company, non-deleted only.
     */
    List<ApprovalTemplate> findByCompanyIdIsNullAndDelFlagFalse();
    /**
     * Has no delFlag filter, so a deleted template with this Mongo id is still found.
     */
    ApprovalTemplate findByMongodbId(String mongodbId);

    List<ApprovalTemplate> findByCompanyIdAndStateAndSignAndDelFlagFalse(Long companyId,String state,String sign);

    /**
     * 根据模板类型查询模板id
     * @param type
     * @return
     */
    @Query("select id from ApprovalTemplate where type=?1 and delFlag=false")
    List<Long> findByTypeAndDelFlagFalse(String type);

}

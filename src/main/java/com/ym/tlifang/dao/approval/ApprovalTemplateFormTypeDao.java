/*
 * Reads the child rows attached to one template field through templateFormId, hiding soft-deleted
 * ones.
 */
package com.ym.tlifang.dao.approval;

import com.ym.tlifang.approval.ApprovalTemplateFormType;
import com.ym.tlifang.dao.BaseDao;

import java.util.List;

import org.springframework.data.jpa.repository.Query;
import org.springframework.data.repository.query.Param;
import org.springframework.stereotype.Repository;

@Repository
public interface ApprovalTemplateFormTypeDao extends BaseDao<ApprovalTemplateFormType> {
    List<ApprovalTemplateFormType> findByTemplateFormIdAndDelFlagFalse(Long templateFormId);
    /**
     * Returns ids only, matching the same rows as the list finder above without loading them.
     */
    @Query("select bean.id from ApprovalTemplateFormType bean where bean.templateFormId = :templateFormId and bean.delFlag = false")
    List<Long> findIdsByTemplateFormId(@Param("templateFormId") Long templateFormId);
    /**
     * Returns null when the id is absent or the row is soft-deleted.
     */
    ApprovalTemplateFormType findByIdAndDelFlagFalse(Long id);
}

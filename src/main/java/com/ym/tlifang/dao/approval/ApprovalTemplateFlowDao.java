/*
 * Reads and updates approval flow steps, which are located by id, by a (mongotemplateId,
 * mongodbId) pair or by application id. The native update writes status, apply_id and
 * reply_content together on every row matching the pair. It then clears the persistence context,
 * so a flow loaded beforehand must be fetched again to see the change. Rows found by application
 * id come back in no set order.
 */
package com.ym.tlifang.dao.approval;

import com.ym.tlifang.approval.ApprovalTemplateFlow;
import com.ym.tlifang.dao.BaseDao;

import java.util.List;

import org.springframework.data.jpa.repository.Modifying;
import org.springframework.data.jpa.repository.Query;
import org.springframework.stereotype.Repository;
import org.springframework.transaction.annotation.Transactional;

@Repository
public interface ApprovalTemplateFlowDao extends BaseDao<ApprovalTemplateFlow> {
    ApprovalTemplateFlow findByIdAndDelFlagFalse(Long id);

    /**
     * 流程审核修改
     * @param mongotemplateId
     * @param mongodbId
     * @param status
     * @param applyId
     * @param replyContent
     */
    @Transactional
    @Modifying(clearAutomatically = true)
    @Query(value = "UPDATE tlf_approval_template_flow SET status=?3,apply_id=?4,reply_content=?5 WHERE mongotemplate_id=?1 AND mongodb_id=?2",nativeQuery = true)
    void updateByMongotemplateIdAndMongodbId( String mongotemplateId,String mongodbId,String status,Long applyId, String replyContent);
    /**
     * Reads the row the native update targets and returns null if none matches.
     */
    ApprovalTemplateFlow findByMongotemplateIdAndMongodbId(String mongotemplateId,String mongodbId);
    /**
     * 通过申请id查找相应的申请流程
     * @param applyId
     * @return
     */
    List<ApprovalTemplateFlow> findByApplyIdAndDelFlagFalse(Long applyId);
}

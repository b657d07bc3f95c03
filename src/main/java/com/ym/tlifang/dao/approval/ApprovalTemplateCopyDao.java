/*
 * Maintains copy-recipient rows keyed by a (mongotemplateId, mongodbId) pair and reads them back
 * per application. The update stamps apply_id on every row matching the pair. clearAutomatically
 * then empties the persistence context, so entities loaded earlier are not served stale. The
 * copy-list query left-joins users, so each element is an Object[] of user id, name and avatar.
 * Name and avatar are null when no user row exists.
 */
package com.ym.tlifang.dao.approval;

import com.ym.tlifang.approval.ApprovalTemplateCopy;
import com.ym.tlifang.dao.BaseDao;

import java.util.List;

import org.springframework.data.jpa.repository.Modifying;
import org.springframework.data.jpa.repository.Query;
import org.springframework.stereotype.Repository;
import org.springframework.transaction.annotation.Transactional;

@Repository
public interface ApprovalTemplateCopyDao extends BaseDao<ApprovalTemplateCopy> {

    /**
     * Single result; if the pair matches more than one row, Spring Data throws instead of picking
     * one.
     */
    ApprovalTemplateCopy findByMongotemplateIdAndMongodbId(String mongotemplateId, String mongodbId);

    /**
     * 更改申请id
     *
     * @param mongotemplateId
     * @param mongodbId
     * @param applyId
     */
    @Transactional
    @Modifying(clearAutomatically = true)
    @Query(value = "UPDATE tlf_approval_template_copy SET apply_id=?3  WHERE mongotemplate_id=?1 AND mongodb_id=?2", nativeQuery = true)
    void updateByMongotemplateIdAndMongodbId(String mongotemplateId, String mongodbId, Long applyId);


    /**
     * 查询申请抄送
     *
     * @param applyId
     * @return
     */
    @Query(value = " SELECT c.user_id as id,u.name,u.avatar FROM tlf_approval_template_copy c " +
            "  LEFT JOIN tlf_user u on u.id = c.user_id where c.apply_id = ?1  and c.del_flag = 0 ",
            nativeQuery = true)
    List<Object> findCopyListByApplyId(Long applyId);
}

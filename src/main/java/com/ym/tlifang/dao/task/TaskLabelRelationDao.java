/*
 * Repository for task-to-tag links, found by tag, by task or by both, with soft deletion done by
 * setting del_flag through a native update.
 */
package com.ym.tlifang.dao.task;

import com.ym.tlifang.dao.BaseDao;
import com.ym.tlifang.task.TaskLabelRelation;

import java.util.List;

import org.springframework.data.jpa.repository.Modifying;
import org.springframework.data.jpa.repository.Query;
import org.springframework.stereotype.Repository;
import org.springframework.transaction.annotation.Transactional;

@Repository
public interface TaskLabelRelationDao extends BaseDao<TaskLabelRelation> {

    List<TaskLabelRelation> findByTagsIdAndDelFlag(Long tagId,Boolean delFlag);

    List<TaskLabelRelation> findByTaskIdAndDelFlag(Long taskId, Boolean delFlag);

    TaskLabelRelation findByTaskIdAndTagsIdAndDelFlag(Long taskId, Long tagId, Boolean delFlag);

    /**
     * Returns only the matching rows' ids as raw column values from the native query.
     */
    @Query(value = "select r.id from tlf_task_label_relation r where r.task_id = ?1 and r.tags_id = ?2   and r.del_flag = ?3",nativeQuery = true)
    List<Object> findByIdTaskIdAndTagsIdAndDelFlag(Long taskId, Long tagsId, Boolean delFlag);

    /**
     * Runs in its own transaction, and clearAutomatically clears the persistence context after the
     * update so later finds reload the new flag instead of returning stale entities.
     */
    @Transactional
    @Modifying(clearAutomatically = true)
    @Query(value="UPDATE tlf_task_label_relation r set r.del_flag = ?2 WHERE r.id = ?1",nativeQuery = true)
    void updateById(Long id, Boolean delFlag);
}

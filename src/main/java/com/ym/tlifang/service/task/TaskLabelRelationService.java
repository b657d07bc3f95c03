/*
 * Declares the remote operations on task-tag links (TaskLabelRelation): saving, listing by tag or
 * by task, and lookups or updates of a single link by task, tag and delFlag.
 */
package com.ym.tlifang.service.task;

import com.ym.tlifang.task.TaskLabelRelation;
import java.util.List;

/**
 * The public methods of TaskLabelRelationServiceImpl, as its Dubbo callers see them.
 */
public interface TaskLabelRelationService {

    TaskLabelRelation save(TaskLabelRelation taskLabelRelation);

    List<TaskLabelRelation> findByTagsId(Long tagsId);

    List<TaskLabelRelation> findByTaskId(Long taskId);

    TaskLabelRelation findByTaskIdAndTagsIdAndDelFlag(Long taskId, Long tagsId,Boolean delFlag);

    /**
     * Same keys as findByTaskIdAndTagsIdAndDelFlag, but returns a String instead of the relation.
     */
    String findIdByTaskIdAndTagsIdAndDelFlag(Long taskId, Long tagsId,Boolean delFlag);

    /**
     * Takes a relation id and a delFlag value and returns nothing.
     */
    void updateById(Long id, Boolean delFlag);
}

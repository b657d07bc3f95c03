/*
 * Declares the remote operations on task-panel placements (TaskPanelRelation): saving, the highest
 * sort value in a panel, listing a panel's relations with or without paging, and lookups by task.
 */
package com.ym.tlifang.service.task;

import com.ym.tlifang.PageInfo;
import com.ym.tlifang.task.TaskPanelRelation;
import java.util.List;

/**
 * The public methods of TaskPanelRelationServiceImpl, as its Dubbo callers see them.
 */
public interface TaskPanelRelationService {

    TaskPanelRelation save(TaskPanelRelation taskPanelRelation);

    /**
     * Returns a Long, matching the Long sort field of TaskPanelRelation.
     */
    Long findMaxSortByPanelId(Long panelId);

    /**
     * The paged overload filters by status, assignee, tag and task name; the overload below takes
     * only panelId and sortType and returns a plain List.
     */
    PageInfo<TaskPanelRelation> findListByPanelId(Long panelId, String sortType, String status, Long assigneeId, Long tagsId, Integer pageNo, Integer pageSize, String taskName);

    List<TaskPanelRelation> findListByPanelId(Long panelId, String sortType);

    /**
     * Looks up by task alone, without a panel id.
     */
    TaskPanelRelation findByTaskId(Long taskId,Boolean delFlag);

    TaskPanelRelation findByPanelAndTaskId(Long panelId, Long taskId, Boolean delFlag);
}

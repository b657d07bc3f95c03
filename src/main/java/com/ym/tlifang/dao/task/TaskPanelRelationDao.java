/*
 * Repository for the placement of tasks on panels, each link holding its own sort position.
 * Listing queries join the task, keep only the live links of one panel, and come in paged and
 * unpaged forms, optionally filtered by task status and assignee.
 */
package com.ym.tlifang.dao.task;

import com.ym.tlifang.dao.BaseDao;
import com.ym.tlifang.task.TaskPanelRelation;

import java.util.List;

import org.springframework.data.domain.Page;
import org.springframework.data.domain.Pageable;
import org.springframework.data.jpa.repository.Query;
import org.springframework.data.repository.query.Param;
import org.springframework.stereotype.Repository;

@Repository
public interface TaskPanelRelationDao extends BaseDao<TaskPanelRelation>{

    /**
     * Counts deleted links too, and returns null when the panel has no links at all.
     */
    @Query("select max(bean.sort) from TaskPanelRelation bean where bean.panelId = :panelId")
    Long findMaxSortByPanelId(@Param("panelId") Long panelId);


    /**
     * Priority order: ascending task priority, then newest task first among ties; the WHERE on t
     * drops links whose task row is missing.
     */
    @Query("select bean from TaskPanelRelation bean left join bean.task t where t.id = bean.taskId and bean.panelId = :panelId and bean.delFlag = false order by t.priority asc, t.createDate desc ")
    Page<TaskPanelRelation> findListByPanelId(@Param("panelId") Long panelId, Pageable pageable);

    /**
     * Manual order: the link's sort value ascending, then newest task first.
     */
    @Query("select bean from TaskPanelRelation bean left join bean.task t where t.id = bean.taskId and bean.panelId = :panelId and bean.delFlag = false order by bean.sort asc, t.createDate desc  ")
    Page<TaskPanelRelation> findListByPanelIdBySortDesc(@Param("panelId") Long panelId, Pageable pageable);

    /**
     * The status filter applies to the task's own status, not to the link.
     */
    @Query("select bean from TaskPanelRelation bean left join bean.task t where t.id = bean.taskId and bean.panelId = :panelId and t.status = :status and bean.delFlag = false order by bean.sort asc, t.createDate desc  ")
    Page<TaskPanelRelation> findListByPanelIdAndStatusBySortDesc(@Param("panelId") Long panelId, @Param("status") String status, Pageable pageable);

    @Query("select bean from TaskPanelRelation bean left join bean.task t where t.id = bean.taskId and bean.panelId = :panelId and t.assigneeId = :assigneeId and bean.delFlag = false order by bean.sort asc, t.createDate desc  ")
    Page<TaskPanelRelation> findListByPanelIdAndAssigneeIdBySortDesc(@Param("panelId") Long panelId, @Param("assigneeId") Long assigneeId, Pageable pageable);

    /**
     * Combines both filters with the same ordering as the sort-based lists.
     */
    @Query("select bean from TaskPanelRelation bean left join bean.task t where t.id = bean.taskId and bean.panelId = :panelId and t.status = :status and t.assigneeId = :assigneeId and bean.delFlag = false order by bean.sort asc, t.createDate desc  ")
    Page<TaskPanelRelation> findListByPanelIdAndStatusAndAssigneeIdBySortDesc(@Param("panelId") Long panelId, @Param("status") String status, @Param("assigneeId") Long assigneeId, Pageable pageable);


    /**
     * Unpaged list in priority order, loading every live link of the panel at once.
     */
    @Query("select bean from TaskPanelRelation bean left join bean.task t where t.id = bean.taskId and bean.panelId = :panelId and bean.delFlag = false order by t.priority asc, t.createDate desc ")
    List<TaskPanelRelation> findListByPanelId(@Param("panelId") Long panelId);

    @Query("select bean from TaskPanelRelation bean left join bean.task t where t.id = bean.taskId and bean.panelId = :panelId and bean.delFlag = false order by bean.sort asc, t.createDate desc  ")
    List<TaskPanelRelation> findListByPanelIdBySortDesc(@Param("panelId") Long panelId);


    /**
     * Single-result lookup, so it expects at most one link per task for the given flag; a task
     * linked to two panels with that flag makes Spring Data throw.
     */
    @Query("select bean from TaskPanelRelation bean where bean.taskId = :taskId and bean.delFlag = :delFlag")
    TaskPanelRelation finByTaskId(@Param("taskId") Long taskId, @Param("delFlag") Boolean delFlag);

    /**
     * Narrows the lookup to one panel and task; it returns null when the task is not on that
     * panel.
     */
    @Query("select bean from TaskPanelRelation bean where bean.panelId = :panelId and bean.taskId = :taskId and bean.delFlag = :delFlag")
    TaskPanelRelation findByPanelAndTaskId(@Param("panelId") Long panelId, @Param("taskId") Long taskId, @Param("delFlag") Boolean delFlag);



}

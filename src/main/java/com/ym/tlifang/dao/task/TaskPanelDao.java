/*
 * Repository for a project's task panels, each with an integer sort position. Native updates shift
 * positions: reduceSortAfterPanel moves later panels up one place (sorts 1,2,3,4 with 2 removed
 * leave 3,4 as 2,3), addSortAfterPanel opens a gap after a position, and updateSort sets one
 * panel's position. These updates ignore the delete flag and need a caller's transaction.
 */
package com.ym.tlifang.dao.task;

import com.ym.tlifang.dao.BaseDao;
import com.ym.tlifang.task.TaskPanel;

import java.util.List;

import org.springframework.data.domain.Page;
import org.springframework.data.domain.Pageable;
import org.springframework.data.jpa.repository.Modifying;
import org.springframework.data.jpa.repository.Query;
import org.springframework.data.repository.query.Param;
import org.springframework.stereotype.Repository;

@Repository
public interface TaskPanelDao extends BaseDao<TaskPanel>{


    /**
     * Includes deleted panels and returns null for a project with no panels, so callers must
     * handle null before computing the next position.
     */
    @Query("select max(bean.sort) from TaskPanel bean where bean.projectId = :projectId")
    Long findMaxSortByProjectId(@Param("projectId") Long projectId);


    TaskPanel findByIdAndDelFlag(Long id, Boolean delFlag);

    TaskPanel findByProjectIdAndTypeAndDelFlag(Long projectId,String type, Boolean delFlag);


    List<TaskPanel> findByProjectIdAndDelFlagFalseOrderBySortAsc(Long projectId);


    Page<TaskPanel> findByProjectIdAndDelFlagFalseOrderBySortAsc(Long projectId,Pageable pageable);

    /**
     * 排序后面的面板减1
     * @param projectId
     * @param sort
     * @return
     */
    @Modifying
    @Query(value = "update tlf_task_panel set sort = sort - 1 WHERE project_id = ?1 and sort > ?2",nativeQuery = true)
    int reduceSortAfterPanel(Long projectId, Long sort);

    /**
     * 排序后面的面板加1
     * @param projectId
     * @param sort
     * @return
     */
    @Modifying
    @Query(value = "update tlf_task_panel set sort = sort + 1 WHERE project_id = ?1 and sort > ?2",nativeQuery = true)
    int addSortAfterPanel(Long projectId, Long sort);

    /**
     * 更新面板的排序
     * @param sort
     * @param id
     * @return
     */
    @Modifying
    @Query(value = "update tlf_task_panel set sort = ?1 WHERE id = ?2",nativeQuery = true)
    int updateSort(Long sort,Long id);
}

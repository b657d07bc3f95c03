/*
 * Declares the remote operations on a project's task panels (TaskPanel): saving, the highest sort
 * value in a project, lookups by id or by type, an ordered list, a combined panel-and-task read,
 * and reordering.
 */
package com.ym.tlifang.service.task;

import com.ym.tlifang.ResultModel;
import com.ym.tlifang.task.TaskPanel;
import java.util.List;

/**
 * The public methods of TaskPanelServiceImpl, as its Dubbo callers see them.
 */
public interface TaskPanelService {

    TaskPanel save(TaskPanel taskPanel);

    Long findMaxSortByProjectId(Long projectId);

    TaskPanel findByPanelId(Long panelId);

    /**
     * Looks up one panel by project and type, such as the panel whose type marks it as the
     * default.
     */
    TaskPanel findByProjectIdAndType(Long projectId,String type);

    List<TaskPanel> findListByProjectIdOrderBySort(Long projectId);

    /**
     * Combines panels and their tasks into one ResultModel, filtered by status, assignee, tag and
     * task name, with paging.
     */
    com.ym.tlifang.ResultModel findByAllPaneAndTask(Long projectId, String status, Long assigneeId, Long tagsId, String taskName, Integer pageNo, Integer pageSize, String type,String languageType);

    /**
     * Takes the panel ids in their new order for one project.
     */
    com.ym.tlifang.ResultModel updatePanelSort(List<Long> panelList, Long projectId);
}

/*
 * Declares the remote operations on task followers (TaskConcern): saving, listing a task's
 * concerns or just their user ids, single lookups by task and user, and adding or removing
 * followers in one call.
 */
package com.ym.tlifang.service.task;

import com.ym.tlifang.ResultModel;
import com.ym.tlifang.model.task.TaskAddAndDelConcernsModel;
import com.ym.tlifang.task.Task;
import com.ym.tlifang.task.TaskConcern;
import java.util.List;

/**
 * The public methods of TaskConcernServiceImpl, as its Dubbo callers see them.
 */
public interface TaskConcernService {

    TaskConcern save(TaskConcern taskConcern);

    List<TaskConcern> findListByTaskId(Long taskId);

    /**
     * Returns only the user ids, not the TaskConcern rows that findListByTaskId returns.
     */
    List<Long> findUserByTaskId(Long taskId);

    TaskConcern findByTaskIdAndUserId(Long taskId, Long userId);

    /**
     * Unlike findByTaskIdAndUserId, the caller passes the task status and delFlag explicitly.
     */
    TaskConcern findByTaskIdAndUserIdAndTaskStatus(Long taskId, Long userId,String taskStatus,Boolean delFlag);

    /**
     * Takes the whole Task plus a model of concerns to add and remove, and reports the outcome in
     * a ResultModel.
     */
    ResultModel addDelTaskConcern(String name,Task task,TaskAddAndDelConcernsModel taskConcernsModel,String languageType);
}

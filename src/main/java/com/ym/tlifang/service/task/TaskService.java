/*
 * Declares the remote operations on tasks: saving and lookups, status and loop updates, many
 * per-project, per-department and per-user counts, paged searches, a reminder update and the next
 * due date of a repeating task. Counts come back as Integer, Long or int depending on the method.
 */
package com.ym.tlifang.service.task;

import com.ym.tlifang.PageInfo;
import com.ym.tlifang.ResultModel;
import com.ym.tlifang.model.project.ProjectTaskStatisticsModel;
import com.ym.tlifang.task.Task;
import java.text.ParseException;
import java.util.Date;
import java.util.List;
import java.util.Map;
import org.json.JSONObject;

/**
 * The public methods of TaskServiceImpl, as its Dubbo callers see them.
 */
public interface TaskService {

    Task save(Task task);

    Task findOne(Long taskId);

    /**
     * findOne and findByTaskId take the same Long id and both return a Task.
     */
    Task findByTaskId(Long taskId);

    List<Task> findByTypeAndStatusAndCreatorIdOrAssigneeId(Long companyId, String status,Long userId,String sortType);

    /**
     * loop is the task's repeat rule, stored in Task.loop as a JSON string.
     */
    void updateLoop(Long taskId, String loop);

    Integer countByProjectIdAndUpdateDateAndDelFlagFalse(Long projectId);

    Integer countByProjectIdAndStatusAndDelFlagFalse(Long projectId, String status);

    Integer countByProjectIdAndDelFlagFalse(Long projectId);

    /**
     * Takes both the old and the new Task as well as the loop string, so the implementation can
     * compare the two versions.
     */
    void updateTaskStatus(Long taskId, Task oldTask, Task newTask, String loop);

    Map<String,Object> findByCompanyIdAndCreatorIdAndDate(Long companyId, Long userId, String date);

    List<Task> findByCompanyIdAndAssigneeIdAndStatusAndDelFlagFalse(Long companyId, Long assigneeId,String status);

    List<Task> findByCompanyIdAndStatusAndDelFlagFalse(Long companyId, String status);

    Task findByMongodbId(String mongodbId);

    /**
     * date arrives as a String and the method declares ParseException, so a date that can't be
     * parsed surfaces to the caller as that checked exception.
     */
    ResultModel<Task> updateRemind(Long taskId, String date,String languageType) throws ParseException;

    Long findByDepartId(Long departmentId);

    Long findCompete(Long departmentId);

    /**
     * Unlike findCompete and findByDepartId, takes a Date; the count depends on that reference
     * date.
     */
    Long findOverDue(Long departmentId, Date date);

    Long findByUserStatus(Long companyId, Long assigneeId, String status);

    Long findByUserStatusDate(Long companyId, Long assigneeId, String status, Date date);

    Long findByDepartIdAndAll(Long departmentId);

    /**
     * Counts per project against a caller-supplied reference date.
     */
    Long countOverdueNumByProjectId(Long projectId,Date date);

    PageInfo<Task> findByWorkPage(Long companyId, String status, Long userId, Integer pageNo,Integer pageSize);

    ResultModel<PageInfo<Task>> findByAppProjectIdAndTaskNameLike(Integer pageNo,Integer pageSize,Long projectId, String taskName, String languageType);

    ResultModel<ProjectTaskStatisticsModel> findByTaskStatistics(Long projectId);

    /**
     * The repeat rule is passed as an org.json JSONObject, while Task.loop stores it as a String.
     */
    Date calculationDateDue(Date oldDateDue,JSONObject loopTask);

    /**
     * The last parameter is named pages, not pageSize as in the other paged methods.
     */
    PageInfo taskCount(String date, Long projectId, Integer pageNo, Integer pages);

    int taskStatisticsCount(Long projectId);

    /**
     * Takes a list of ids and returns the matching tasks.
     */
    List<Task> findByIdInAAndDelFlagFalse(List<Long> ids);
}

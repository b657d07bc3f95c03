/*
 * Task queries written as JPQL, derived from method names, or as MySQL native SQL. Per-user lists
 * start from the user's concern rows and split into company tasks (matching companyId) and
 * personal tasks (null companyId), ordered by task priority or by the concern's own sort value,
 * with paged variants. Calendar queries pick tasks the user is assigned to or follows whose
 * date_start falls in the month of the given date string, returning either the distinct yyyy-MM-dd
 * days or the distinct task rows. Count queries cover projects, assignees within a company, and
 * department members joined through the company-user relation; status '0' is counted as
 * unfinished, '1' as completed, and overdue means date_due earlier than a supplied date.
 */
package com.ym.tlifang.dao.task;

import com.ym.tlifang.dao.BaseDao;
import com.ym.tlifang.task.Task;

import java.util.Date;
import java.util.List;

import org.springframework.data.domain.Page;
import org.springframework.data.domain.Pageable;
import org.springframework.data.jpa.repository.Modifying;
import org.springframework.data.jpa.repository.Query;
import org.springframework.data.repository.query.Param;
import org.springframework.stereotype.Repository;

@Repository
public interface TaskDao extends BaseDao<Task> {

    /**
     * Returns null when no task has this id with the given delete flag; pass false to hide
     * soft-deleted tasks.
     */
    @Query("select t from Task t where t.id = :id and t.delFlag = :delFlag")
    Task findById(@Param("id") Long id, @Param("delFlag") Boolean delFlag);

    /**
     * The WHERE conditions on t narrow the left join, so concern rows without a live task drop
     * out; taskStatus is the status stored on the concern row, not the task's own status, and
     * tasks come in ascending priority, then newest first.
     */
    @Query("select t from TaskConcern c left join c.task t where t.id = c.taskId and c.userId = :userId and c.taskStatus = :taskStatus and t.companyId = :companyId and c.delFlag = false and t.delFlag = false order by t.priority asc,t.createDate desc")
    List<Task> findByUserIdAndTaskStatusAndCompanyId(@Param("userId") Long userId, @Param("taskStatus") String taskStatus, @Param("companyId") Long companyId);

    /**
     * Personal counterpart of the query above: only tasks with no company, with the same filters
     * and ordering.
     */
    @Query("select t from TaskConcern c left join c.task t where t.id = c.taskId and c.userId = :userId and c.taskStatus = :taskStatus and t.companyId is null and c.delFlag = false and t.delFlag = false order by t.priority asc,t.createDate desc")
    List<Task> findByUserIdAndTaskStatus(@Param("userId") Long userId, @Param("taskStatus") String taskStatus);


    /**
     * Orders by the user's own sort value on the concern row, so each follower can arrange the
     * list independently; ties fall back to newest task first.
     */
    @Query("select t from TaskConcern c left join c.task t where t.id = c.taskId and c.userId = :userId and c.taskStatus = :taskStatus  and t.companyId = :companyId and c.delFlag = false and t.delFlag = false order by c.sort asc,t.createDate desc")
    List<Task> findByUserIdAndTaskStatusAndCompanyIdSort(@Param("userId") Long userId, @Param("taskStatus") String taskStatus, @Param("companyId") Long companyId);

    /**
     * Personal-task version of the sorted list; company tasks are excluded by requiring a null
     * companyId.
     */
    @Query("select t from TaskConcern c left join c.task t where t.id = c.taskId and c.userId = :userId and c.taskStatus = :taskStatus  and t.companyId is null  and c.delFlag = false and t.delFlag = false order by c.sort asc,t.createDate desc")
    List<Task> findByUserIdAndTaskStatusSort(@Param("userId") Long userId, @Param("taskStatus") String taskStatus);

    /**
     * Native update of one task's loop column; as a modifying query it must run inside a caller's
     * write transaction, and without clearAutomatically any Task already loaded in the persistence
     * context keeps the old value.
     */
    @Modifying
    @Query(value = "update tlf_task t set t.loop = ?2 where t.id = ?1", nativeQuery = true)
    void updateLoop(Long taskId, String loop);

    /**
     * Counts the project's live tasks created on the database's current day, comparing create_date
     * and NOW() as yyyy-MM-dd strings so the time of day is ignored.
     */
    @Query(value = "SELECT count(t.id) FROM tlf_task t where t.project_id = ?1 AND DATE_FORMAT(t.create_date,'%Y-%m-%d') = DATE_FORMAT(NOW(),'%Y-%m-%d') AND t.del_flag = 0",nativeQuery = true)
    Integer countByProjectIdAndUpdateDateAndDelFlagFalse(Long projectId);

    /**
     * The status string is compared as given, so '0' counts unfinished tasks and '1' completed
     * ones.
     */
    @Query(value = "SELECT count(t.id) FROM tlf_task t where t.project_id = ?1 AND t.status = ?2 AND t.del_flag = 0",nativeQuery = true)
    Integer countByProjectIdAndStatusAndDelFlagFalse(Long projectId,String status);

    @Query(value = "SELECT count(t.id) FROM tlf_task t where t.project_id = ?1 AND t.del_flag = 0",nativeQuery = true)
    Integer countByProjectIdAndDelFlagFalse(Long projectId);

    /**
     * Derived query: companyId, assigneeId and status must all be equal, and the DelFlagFalse
     * suffix excludes soft-deleted tasks.
     */
    List<Task> findByCompanyIdAndAssigneeIdAndStatusAndDelFlagFalse(Long companyId,Long assigneeId,String status);

    List<Task> findByCompanyIdAndStatusAndDelFlagFalse(Long companyId,String status);


    /**
     * 查询用户的日历
     * @param userId
     * @param date
     * @return
     */
    @Query(value = " SELECT DISTINCT DATE_FORMAT(t.date_start,'%Y-%m-%d') " +
            "FROM tlf_task t  " +
            "LEFT JOIN tlf_task_concern c on c.task_id = t.id " +
            " where (t.assignee_id = ?1 or c.user_id = ?1) " +
            "and t.company_id is null  " +
            "and DATE_FORMAT(t.date_start,'%Y-%m') = DATE_FORMAT(?2,'%Y-%m') " +
            "and t.del_flag = 0 " ,nativeQuery = true)
    List<String> findUserMonthDateList(Long userId,String date);

    /**
     * 查询公司的用户的日历
     * @param userId
     * @param date
     * @return
     */
    @Query(value = " SELECT DISTINCT DATE_FORMAT(t.date_start,'%Y-%m-%d') " +
            "FROM tlf_task t  " +
            "LEFT JOIN tlf_task_concern c on c.task_id = t.id " +
            " where (t.assignee_id = ?1 or c.user_id = ?1) " +
            " and t.company_id = ?2  " +
            "and DATE_FORMAT(t.date_start,'%Y-%m') = DATE_FORMAT(?3,'%Y-%m') " +
            "and t.del_flag = 0 " ,nativeQuery = true)
    List<String> findUserMonthDateListByCompanyId(Long userId, Long companyId, String date);

    /**
     * 查询用户自己的日历的任务
     * @param userId
     * @param date
     * @return
     */
    @Query(value = " SELECT DISTINCT t.* " +
            "FROM tlf_task t  " +
            "LEFT JOIN tlf_task_concern c on c.task_id = t.id " +
            " where (t.assignee_id = ?1 or c.user_id = ?1) " +
            "and t.company_id is null and DATE_FORMAT(t.date_start,'%Y-%m') = DATE_FORMAT(?2,'%Y-%m') " +
            "and t.del_flag = 0 ", nativeQuery = true)
    List<Task> findListByDate(Long userId, String date);

    /**
     * 查询公司的用户的日历的任务
     * @param userId
     * @param companyId
     * @param date
     * @return
     */
    @Query(value = " SELECT DISTINCT t.* " +
            "FROM tlf_task t  " +
            "LEFT JOIN tlf_task_concern c on c.task_id = t.id " +
            " where (t.assignee_id = ?1 or c.user_id = ?1) " +
            "and t.company_id = ?2 " +
            "  and DATE_FORMAT(t.date_start,'%Y-%m') = DATE_FORMAT(?3,'%Y-%m') " +
            "and t.del_flag = 0 ", nativeQuery = true)
    List<Task> findListByCompanyIdAndDate(Long userId, Long companyId, String date);

    /**
     * Looks a task up by its mongodbId without any delete-flag filter; it returns null when
     * absent, and Spring Data throws if several rows share the id.
     */
    Task findByMongodbId(String mongodbId);


    /**
     * 查询部门创建的任务
     * @param departmentId
     * @return
     */
    @Query(value = " SELECT count(a.id) FROM tlf_task a JOIN tlf_user b on a.assignee_id = b.id INNER JOIN tlf_company_user_relation c on b.id = c.user_id WHERE c.department_id = ?1 and a.`status` = '0' and c.del_flag = '0' and a.del_flag = '0' and a.company_id = c.company_id",nativeQuery = true)
    Integer findByDepartId(Long departmentId);
    /**
     * 查询部门创建的任务已完成的
     * @param departmentId
     * @return
     */
    @Query(value = " SELECT count(a.id) FROM tlf_task a JOIN tlf_user b on a.assignee_id = b.id INNER JOIN tlf_company_user_relation c on b.id = c.user_id WHERE c.department_id = ?1 and a.`status` = '1' and c.del_flag = '0' and a.del_flag = '0' and a.company_id = c.company_id",nativeQuery = true)
    Integer findByDepartIdAndCompete(Long departmentId);
    /**
     * 查询部门过期的任务
     * @param departmentId
     * @return
     */
    @Query(value = " SELECT count(a.id) FROM tlf_task a JOIN tlf_user b on a.assignee_id = b.id INNER JOIN tlf_company_user_relation c on b.id = c.user_id WHERE c.department_id = ?1 and a.`status` = '0'and c.del_flag = '0' and a.del_flag = '0' and a.date_due < ?2 and a.company_id = c.company_id",nativeQuery = true)
    Integer findOverDue(Long departmentId,Date date);

    /**
     * 统计负责人在该公司中指定状态的任务数
     * @param companyId
     * @param assigneeId
     * @param status
     * @return
     */
    Integer countByCompanyIdAndAssigneeIdAndStatusAndDelFlagFalse(Long companyId,Long assigneeId,String status);


    /**
     * 统计负责人在该公司中指定状态且截止时间早于给定时间的任务数
     *
     * @param companyId
     * @param assigneeId
     * @param status
     * @param dateDue
     * @return
     */
    Integer countByCompanyIdAndAssigneeIdAndStatusAndDateDueBeforeAndDelFlagFalse(Long companyId, Long assigneeId,String status, Date dateDue);

    /**
     * 查询这个部门成员的所有任务
     * @param departmentId
     * @return
     */
    @Query(value = "SELECT count(a.id) FROM tlf_task a INNER JOIN tlf_company_user_relation c on c.user_id = a.assignee_id WHERE c.department_id = ?1 and a.company_id = c.company_id and c.del_flag = '0' and a.del_flag = '0'",nativeQuery = true)
    Long findByDepartIdAndAll(Long departmentId);

    /**
     * 查询逾期的任务根据项目ID
     * @param projectId
     * @param dateDue
     * @return
     */
    @Query(value = "SELECT count(a.id) FROM tlf_task a WHERE a.`status` = '0' and a.del_flag = '0' and a.project_id = ?1 and a.date_due < ?2",nativeQuery = true)
    Long countOverdueNumByProjectId(Long projectId, Date dateDue);


    /**
     * Paged form of the company sorted list; Spring Data derives a count query from this JPQL to
     * fill the page totals.
     */
    @Query("select t from TaskConcern c left join c.task t where t.id = c.taskId and c.userId = :userId and c.taskStatus = :taskStatus  and t.companyId = :companyId and c.delFlag = false and t.delFlag = false order by c.sort asc,t.createDate desc")
    Page<Task> findByUserIdAndTaskStatusAndCompanyIdPage(@Param("userId") Long userId, @Param("taskStatus") String taskStatus, @Param("companyId") Long companyId, Pageable pageable);

    @Query("select t from TaskConcern c left join c.task t where t.id = c.taskId and c.userId = :userId and c.taskStatus = :taskStatus  and t.companyId is null and c.delFlag = false and t.delFlag = false order by c.sort asc,t.createDate desc")
    Page<Task> findByUserIdAndTaskStatusPage(@Param("userId") Long userId, @Param("taskStatus") String taskStatus, Pageable pageable);

    /**
     * Like uses the title argument as given, so the caller must add any % wildcards; results are
     * newest first and exclude deleted tasks.
     */
    Page<Task> findByProjectIdAndTitleLikeAndDelFlagFalseOrderByCreateDateDesc(Long  projectId, String title, Pageable pageable);

    /**
     * 任务统计
     * @param dueDate
     * @param projectId
     * @param start
     * @param size
     * @return
     */
    @Query(value = "SELECT u.name, (select count(t1.assignee_id) from tlf_task t1 where t1.assignee_id = u.id and t1.project_id = ?2 and t1.del_flag = 0 and t1.`status` = 0) as noFinish, (select count(t2.assignee_id) from tlf_task t2 where t2.assignee_id = u.id and t2.project_id = ?2 and t2.del_flag = 0 and t2.`status` = 1) as finish, (select count(t3.assignee_id)  from tlf_task t3 where t3.assignee_id = u.id and t3.project_id = ?2 and t3.del_flag = 0) as taskCount, (select count(t4.assignee_id)  from tlf_task t4 where t4.assignee_id = u.id and t4.project_id = ?2 and t4.del_flag = 0 and t4.date_due<?1) as due, (select due/count(t5.assignee_id) from tlf_task t5 where t5.assignee_id = u.id and t5.project_id = ?2 and t5.del_flag = 0) as dueRate FROM tlf_user u left join tlf_task t on t.assignee_id = u.id   left join tlf_project p on p.id = t.project_id where t.project_id = ?2 and t.del_flag = 0 GROUP BY t.assignee_id ORDER BY taskCount desc limit ?3,?4",nativeQuery = true)
    List<Object[]> taskCount(String dueDate, Long projectId, Integer start, Integer size);

    /**
     * Number of distinct assignees with live tasks in the project, which is the row total for
     * taskCount's paged per-assignee rows; each of those rows holds name, unfinished, finished,
     * total, the count of tasks with date_due before dueDate, and that count divided by the total,
     * with start and size fed to MySQL LIMIT offset,count, so start 20 and size 10 returns rows 21
     * to 30.
     */
    @Query(value = "select count(distinct t.assignee_id) from tlf_user u left join tlf_task t on t.assignee_id = u.id left join tlf_project p on p.id = t.project_id where t.project_id =?1 and t.del_flag = 0 order by t.project_id desc ",nativeQuery = true)
    int taskStatisticsCount(Long projectId);

    /**
     * Returns one row of seven counts for the project: tasks created yesterday, tasks completed
     * yesterday (status '1' with update_date on the previous calendar day, since DATEDIFF compares
     * dates only), all tasks, completed, unfinished, tasks past their due time in any status, and
     * completed tasks updated after their due time; callers read the counts by position in the
     * Object[], which follows the SELECT list.
     */
    @Query(value = "SELECT count(t.id) AS yesterdayNewNum," +
            "(SELECT COUNT(t.id) FROM tlf_task t WHERE DATEDIFF(t.update_date,NOW())=-1 AND t.project_id = ?1 AND t.`status` = '1' and t.del_flag = 0) AS yesterdayCompletedNum," +
            "(SELECT COUNT(t.id) FROM tlf_task t WHERE t.project_id = ?1 AND t.del_flag = 0) AS projectTaskNum," +
            "(SELECT COUNT(t.id) FROM tlf_task t WHERE t.project_id = ?1 AND t.`status` = '1' AND t.del_flag = 0) AS CompletedNum," +
            "(SELECT COUNT(t.id) FROM tlf_task t WHERE t.project_id = ?1 AND t.`status` = '0' AND t.del_flag = 0) AS unfinishedNum," +
            "(SELECT COUNT(t.id) FROM tlf_task t WHERE t.project_id = ?1 AND NOW() > t.date_due AND t.del_flag = 0) AS overdueNum," +
            "(SELECT COUNT(t.id) FROM tlf_task t WHERE t.project_id = ?1 AND t.update_date > t.date_due AND t.`status` = '1' AND t.del_flag = 0) AS overdueCompletedNum " +
            "FROM tlf_task t WHERE DATEDIFF(t.create_date,NOW())=-1 AND t.project_id = ?1 AND t.del_flag=0",nativeQuery = true)
    List<Object[]> findByTaskStatistics(Long projectId);



    /**
     * Fetches live tasks for a list of ids; deleted or missing ids are simply absent, and with no
     * ORDER BY the result order is not tied to the list order.
     */
    List<Task> findByIdInAndDelFlagFalse(List<Long> ids);

}

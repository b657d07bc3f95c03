/*
 * Repository for task concern rows, each linking a user to a task they follow; lookups select by
 * task, user, concern status or per-user task status, and most of them exclude soft-deleted rows.
 */
package com.ym.tlifang.dao.task;

import com.ym.tlifang.dao.BaseDao;
import com.ym.tlifang.task.TaskConcern;

import java.util.List;

import org.springframework.data.jpa.repository.Query;
import org.springframework.data.repository.query.Param;
import org.springframework.stereotype.Repository;

@Repository
public interface TaskConcernDao extends BaseDao<TaskConcern>{

    TaskConcern findByTaskIdAndUserIdAndDelFlag(Long taskId, Long userId, Boolean delFlag);

    /**
     * The delete flag is fixed to false here, while the derived finders take it as an argument.
     */
    @Query("SELECT bean from TaskConcern bean where bean.taskId = :taskId and bean.status = :status  and bean.delFlag = false ")
    List<TaskConcern> findAllByTaskIdAndStatus(@Param("taskId") Long taskId, @Param("status") String status);

    TaskConcern findByTaskIdAndUserIdAndTaskStatusAndDelFlag(Long taskId, Long userId, String taskStatus, Boolean delFlag);
    /**
     * 通过任务id查询关注人的id
     * @param taskId
     * @return
     */
    @Query("SELECT bean.userId from TaskConcern bean where bean.taskId = :taskId and bean.status = 0 and bean.delFlag = false")
    List<Long> findUserIdByTaskId(@Param("taskId") Long taskId);
}

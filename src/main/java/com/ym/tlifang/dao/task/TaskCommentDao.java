/*
 * Spring Data repository for task comments: it finds a task's comments, or one comment by id,
 * limited to rows whose soft-delete flag equals the given value.
 */
package com.ym.tlifang.dao.task;

import com.ym.tlifang.dao.BaseDao;
import com.ym.tlifang.task.TaskComment;

import java.util.List;

import org.springframework.stereotype.Repository;

@Repository
public interface TaskCommentDao extends BaseDao<TaskComment> {


    List<TaskComment> findByTaskIdAndDelFlag(Long taskId,Boolean delFlag);

    TaskComment findByIdAndDelFlag(Long id, Boolean delFlag);
	
}

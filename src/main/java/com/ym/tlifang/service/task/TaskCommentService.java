package com.ym.tlifang.service.task;

import com.ym.tlifang.task.TaskComment;
import java.util.List;

/**
 * The public methods of TaskCommentServiceImpl, as its Dubbo callers see them.
 */
public interface TaskCommentService {

    TaskComment save(TaskComment taskComment);

    List<TaskComment> findByTaskId(Long taskId);

    TaskComment findById(Long id);
}

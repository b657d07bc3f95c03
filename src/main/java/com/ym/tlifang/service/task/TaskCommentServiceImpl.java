/*
 * Serves task comments as a Dubbo service (30000 ms timeout) and a Spring bean, with storage
 * through the inherited dao. Both finders pass delFlag false, so soft-deleted comments are never
 * returned.
 */
package com.ym.tlifang.service.task;

import com.alibaba.dubbo.config.annotation.Service;
import com.ym.tlifang.dao.task.TaskCommentDao;
import com.ym.tlifang.service.AbstractBaseService;
import com.ym.tlifang.task.TaskComment;

import java.util.List;

import org.springframework.stereotype.Component;

@Component
@Service(interfaceClass = TaskCommentService.class,timeout = 30000,retries=-1)
public class TaskCommentServiceImpl extends AbstractBaseService<TaskComment, TaskCommentDao> implements TaskCommentService {

    @Override
    public TaskComment save(TaskComment taskComment) {
        return super.save(taskComment);
    }

    /**
     * Returns the task's non-deleted comments in the order the dao query yields them.
     */
    public List<TaskComment> findByTaskId(Long taskId) {
        return dao.findByTaskIdAndDelFlag(taskId,false);
    }

    public TaskComment findById(Long id) {
        return dao.findByIdAndDelFlag(id,false);
    }
}

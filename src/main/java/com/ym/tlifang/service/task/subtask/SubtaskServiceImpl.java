/*
 * Exposes Subtask lookups and counts as a Dubbo service by passing each call straight to the
 * inherited dao. The list and count queries skip rows whose delFlag is set, while the lookup by id
 * does not filter on it.
 */
package com.ym.tlifang.service.task.subtask;

import com.alibaba.dubbo.config.annotation.Service;
import com.ym.tlifang.dao.task.Subtask.SubtaskDao;
import com.ym.tlifang.service.AbstractBaseService;
import com.ym.tlifang.task.subtask.Subtask;

import java.util.List;

import org.springframework.stereotype.Component;

@Component
@Service(interfaceClass = SubtaskService.class, timeout = 30000, retries = -1)
public class SubtaskServiceImpl extends AbstractBaseService<Subtask, SubtaskDao> implements SubtaskService {

    @Override
    public Subtask findBySubtask(Long id) {
        return dao.findById(id);
    }


    @Override
    public List<Subtask> findAllSubtasks(Long taskId) {
        return dao.findByTaskIdAndDelFlagFalseOrderByStatus(taskId);
    }

    @Override
    public Integer countByTaskId(Long taskId) {
        return dao.countByTaskIdAndDelFlagFalse(taskId);
    }

    @Override
    public Integer countByTaskIdAndStatus(Long taskId, Integer status) {
        // This narrows countByTaskId to a single status value. Comparing the two counts gives how
        // many live subtasks of the task are in that status.
        return dao.countByTaskIdAndStatusAndDelFlagFalse(taskId, status);
    }
}

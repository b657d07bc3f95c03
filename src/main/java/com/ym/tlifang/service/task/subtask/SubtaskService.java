package com.ym.tlifang.service.task.subtask;

import com.ym.tlifang.task.subtask.Subtask;
import java.util.List;

/**
 * The public methods of SubtaskServiceImpl, as its Dubbo callers see them.
 */
public interface SubtaskService {

    /** Inherited from AbstractBaseService; callers store subtasks through it. */
    Subtask save(Subtask subtask);

    Subtask findBySubtask(Long id);

    List<Subtask> findAllSubtasks(Long taskId);

    Integer countByTaskId(Long taskId);

    Integer countByTaskIdAndStatus(Long taskId, Integer status);
}

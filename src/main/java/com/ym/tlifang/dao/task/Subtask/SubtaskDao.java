/*
 * Spring Data repository whose method names derive queries on a task's Subtask rows.
 */
package com.ym.tlifang.dao.task.Subtask;

import com.ym.tlifang.dao.BaseDao;
import com.ym.tlifang.task.subtask.Subtask;

import java.util.List;

import org.springframework.stereotype.Repository;

@Repository
public interface SubtaskDao extends BaseDao<Subtask> {

    /**
     * Unlike the other methods, it applies no delFlag filter.
     */
    Subtask findById(Long id);

    /**
     * Returns live subtasks sorted by ascending status.
     */
    List<Subtask> findByTaskIdAndDelFlagFalseOrderByStatus(Long taskId);

    Integer countByTaskIdAndDelFlagFalse(Long taskId);

    Integer countByTaskIdAndStatusAndDelFlagFalse(Long taskId, Integer status);
}

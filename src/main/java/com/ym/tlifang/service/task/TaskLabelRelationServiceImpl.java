/*
 * Links tasks to tags through TaskLabelRelation rows, which are soft-deleted through delFlag. Both
 * list finders fix delFlag to false. The single-row finders and updateById take delFlag from the
 * caller, so soft-deleted links can also be read or written.
 */
package com.ym.tlifang.service.task;

import com.alibaba.dubbo.config.annotation.Service;
import com.ym.tlifang.dao.task.TaskLabelRelationDao;
import com.ym.tlifang.service.AbstractBaseService;
import com.ym.tlifang.task.TaskLabelRelation;

import java.util.List;

import org.springframework.stereotype.Component;

@Component
@Service(interfaceClass = TaskLabelRelationService.class,timeout = 30000,retries = -1)
public class TaskLabelRelationServiceImpl extends AbstractBaseService<TaskLabelRelation, TaskLabelRelationDao> implements TaskLabelRelationService {

    @Override
    public TaskLabelRelation save(TaskLabelRelation taskLabelRelation) {
        return super.save(taskLabelRelation);
    }

    public List<TaskLabelRelation> findByTagsId(Long tagsId) {
        return dao.findByTagsIdAndDelFlag(tagsId,false);
    }

    public List<TaskLabelRelation> findByTaskId(Long taskId) {
        return dao.findByTaskIdAndDelFlag(taskId,false);
    }

    /**
     * Returns a single row; the delFlag argument decides whether live or soft-deleted links match.
     */
    public TaskLabelRelation findByTaskIdAndTagsIdAndDelFlag(Long taskId, Long tagsId,Boolean delFlag) {
        return dao.findByTaskIdAndTagsIdAndDelFlag(taskId,tagsId,delFlag);
    }

    public String findIdByTaskIdAndTagsIdAndDelFlag(Long taskId, Long tagsId,Boolean delFlag) {
        List<Object> list = dao.findByIdTaskIdAndTagsIdAndDelFlag(taskId,tagsId,delFlag);
        // Takes the first element of the dao result and returns its string form, or null when the
        // list is null or empty. Any further matches are ignored.
        return (list!=null && list.size()!=0) ? list.get(0).toString():null;
    }

    public void updateById(Long id, Boolean delFlag) {
        dao.updateById(id, delFlag);
    }
}

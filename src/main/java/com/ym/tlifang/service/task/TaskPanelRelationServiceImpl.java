/*
 * Places tasks on board panels through TaskPanelRelation rows, and lists those rows. The paged
 * findListByPanelId builds a JPA Criteria query over each relation and its joined Task. It
 * combines fixed filters on panel and delFlag with optional filters on status, assignee, tag and
 * title, then wraps the Spring Data page in a PageInfo. The unpaged overload and the single-row
 * finders pass straight to dao queries.
 */
package com.ym.tlifang.service.task;

import com.alibaba.dubbo.config.annotation.Service;
import com.ym.tlifang.PageInfo;
import com.ym.tlifang.dao.task.TaskPanelRelationDao;
import com.ym.tlifang.service.AbstractBaseService;
import com.ym.tlifang.task.Task;
import com.ym.tlifang.task.TaskLabelRelation;
import com.ym.tlifang.task.TaskPanelRelation;
import com.ym.tlifang.util.StringUtils;

import java.util.ArrayList;
import java.util.List;

import javax.persistence.criteria.CriteriaBuilder;
import javax.persistence.criteria.CriteriaQuery;
import javax.persistence.criteria.Join;
import javax.persistence.criteria.JoinType;
import javax.persistence.criteria.ListJoin;
import javax.persistence.criteria.Predicate;
import javax.persistence.criteria.Root;

import org.springframework.data.domain.Page;
import org.springframework.data.domain.PageRequest;
import org.springframework.data.domain.Sort;
import org.springframework.data.jpa.domain.Specification;
import org.springframework.stereotype.Component;

@Component
@Service(interfaceClass = TaskPanelRelationService.class,timeout = 30000,retries = -1)
public class TaskPanelRelationServiceImpl extends AbstractBaseService<TaskPanelRelation, TaskPanelRelationDao> implements TaskPanelRelationService{

    @Override
    public TaskPanelRelation save(TaskPanelRelation taskPanelRelation) {
        return super.save(taskPanelRelation);
    }

    public Long findMaxSortByPanelId(Long panelId) {
        return dao.findMaxSortByPanelId(panelId);
    }

    public PageInfo<TaskPanelRelation> findListByPanelId(Long panelId, String sortType, String status, Long assigneeId, Long tagsId, Integer pageNo, Integer pageSize, String taskName) {
        // pageNo is 1-based for callers, and an empty value becomes page 1. The PageRequest
        // subtracts one, so pageNo 3 with the default size 20 starts at zero-based row 40.
        pageNo = StringUtils.isEmpty(pageNo) ? 1 : pageNo;
        //封装要排序的字段
        List<Sort.Order> orderList = new ArrayList<>();
        // Both sort keys are fields of the relation itself, not of the task. Lower sort values
        // come first.
        Sort.Order order = new Sort.Order(Sort.Direction.ASC, "sort");
        orderList.add(order);
        //其次根据创建时间倒序
        order = new Sort.Order(Sort.Direction.DESC, "createDate");
        orderList.add(order);
        //封装分页信息
        PageRequest pageRequest = new PageRequest(pageNo - 1,
                StringUtils.isEmpty(pageSize) ? 20 : pageSize, new Sort(orderList));
        Page<TaskPanelRelation> page = findAll(new Specification<TaskPanelRelation>() {
            public Predicate toPredicate(Root<TaskPanelRelation> root, CriteriaQuery<?> criteriaQuery, CriteriaBuilder cb) {
                List<Predicate> predicates = new ArrayList<>();
                // This is a left join, but the task delFlag predicate below requires a non-deleted
                // task. A relation with no matching task therefore drops out.
                Join<TaskPanelRelation,Task> taskJoin = root.join("task", JoinType.LEFT);
                predicates.add(cb.equal(taskJoin.get("delFlag"), false));
                // Each optional filter is added only when its argument is non-null; status and
                // assigneeId must match exactly.
                if (!(status==null)){
                    predicates.add(cb.equal(taskJoin.get("status"), status));
                }
                if (!(assigneeId==null)){
                    predicates.add(cb.equal(taskJoin.get("assigneeId"), assigneeId));
                }
                if (!(tagsId==null)){
                    // Joins the task's label relations and keeps only tasks that have a relation
                    // row with this tagsId.
                    final ListJoin<Task,TaskLabelRelation> taskLabelJoin = taskJoin.joinList("taskLabelRelationList", JoinType.LEFT);
                    predicates.add(cb.equal(taskLabelJoin.get("tagsId"),tagsId));
                }
                if(! StringUtils.isEmpty(taskName)){
                    // Substring match on the task title: taskName "plan" becomes the pattern
                    // "%plan%".
                    predicates.add(cb.like(taskJoin.get("title"), "%" + taskName + "%"));
                }
                // The panel and relation delFlag filters always apply; as() fixes the Java type of
                // each attribute being compared.
                predicates.add(cb.equal(root.get("panelId").as(Long.class), panelId));
                predicates.add(cb.equal(root.get("delFlag").as(Boolean.class),false));
                Predicate[] arrayPredicates = new Predicate[predicates.size()];
                // All predicates are combined with AND, so every supplied filter must hold.
                return cb.and(predicates.toArray(arrayPredicates));
            }
        }, pageRequest);
        return PageInfo.fromPage(page);
    }

    public List<TaskPanelRelation> findListByPanelId(Long panelId, String sortType) {
        // An empty sortType picks the descending-sort dao query, and any other value picks the
        // default one. The value itself is not inspected further.
        if (StringUtils.isEmpty(sortType)){
            return dao.findListByPanelIdBySortDesc(panelId);
        }
        return dao.findListByPanelId(panelId);
    }

    @Override
    public TaskPanelRelation findByTaskId(Long taskId,Boolean delFlag) {
        return dao.finByTaskId(taskId,delFlag);
    }

    public TaskPanelRelation findByPanelAndTaskId(Long panelId, Long taskId, Boolean delFlag) {
        return dao.findByPanelAndTaskId(panelId, taskId, delFlag);
    }
}

/*
 * Manages a project's task panels and builds the board view of panels with their tasks and tags.
 * findByAllPaneAndTask pages the panels through the dao. It then runs two native SQL queries
 * through the injected EntityManager: one joins panels, relations, tasks and assignees under
 * optional filters, and the other loads the project's live tag links. Tasks are matched to panels,
 * and tags to tasks, in memory by id. updatePanelSort moves one panel next to another through a
 * fixed sequence of dao sort updates.
 */
package com.ym.tlifang.service.task;

import com.alibaba.dubbo.config.annotation.Service;
import com.ym.tlifang.PageInfo;
import com.ym.tlifang.ResultModel;
import com.ym.tlifang.ResultStatus;
import com.ym.tlifang.dao.task.TaskPanelDao;
import com.ym.tlifang.model.project.TaskPanelModel;
import com.ym.tlifang.model.project.TaskTagModel;
import com.ym.tlifang.service.AbstractBaseService;
import com.ym.tlifang.task.TaskPanel;
import com.ym.tlifang.util.StringUtils;

import java.util.ArrayList;
import java.util.List;

import javax.persistence.EntityManager;
import javax.persistence.PersistenceContext;
import javax.persistence.Query;

import org.apache.commons.lang3.StringEscapeUtils;
import org.springframework.data.domain.Page;
import org.springframework.data.domain.PageRequest;
import org.springframework.stereotype.Component;

@Component
@Service(interfaceClass = TaskPanelService.class,timeout = 30000,retries=-1)
public class TaskPanelServiceImpl extends AbstractBaseService<TaskPanel, TaskPanelDao> implements TaskPanelService {

    @PersistenceContext
    private EntityManager entityManager;

    @Override
    public TaskPanel save(TaskPanel taskPanel) {
        return super.save(taskPanel);
    }

    public Long findMaxSortByProjectId(Long projectId) {
        return dao.findMaxSortByProjectId(projectId);
    }

    public TaskPanel findByPanelId(Long panelId) {
        return dao.findByIdAndDelFlag(panelId,false);
    }

    public TaskPanel findByProjectIdAndType(Long projectId,String type) {
        return dao.findByProjectIdAndTypeAndDelFlag(projectId,type,false);
    }

    /**
     * Excludes deleted panels and orders them by ascending sort, the same order the paged board
     * query uses.
     */
    public List<TaskPanel> findListByProjectIdOrderBySort(Long projectId) {
        return dao.findByProjectIdAndDelFlagFalseOrderBySortAsc(projectId);
    }

    public ResultModel findByAllPaneAndTask(Long projectId, String status, Long assigneeId, Long tagsId, String taskName, Integer pageNo, Integer pageSize, String type,String languageType) {
        // Panels are paged 1-based with a default size of 10. The task and tag queries below are
        // not paged and cover the whole project.
        pageNo = StringUtils.isEmpty(pageNo) ? 1 : pageNo;
        Page<TaskPanel> taskPanelPage = dao.findByProjectIdAndDelFlagFalseOrderBySortAsc(projectId, new PageRequest(pageNo - 1, StringUtils.isEmpty(pageSize) ? 10 : pageSize));
        PageInfo pageInfo = PageInfo.fromPage(taskPanelPage);
        List<TaskPanel> taskPanels = pageInfo.getRows();
        // Parameter 1 is always the project id. buildTaskSQL writes tagsId and assigneeId straight
        // into the SQL text, so only status and taskName take further placeholders.
        Query taskQuery = entityManager.createNativeQuery(buildTaskSQL(status,assigneeId,tagsId,taskName), TaskPanelModel.class).setParameter(1,projectId);
        // bind the optional filters in the order buildTaskSQL adds their placeholders
        int position = 2;
        // With both a status and a name, status binds to 2 and the name pattern to 3. With no
        // status, the pattern binds to 2.
        if (!StringUtils.isEmpty(status)){
            taskQuery.setParameter(position++, status);
        }
        if (!StringUtils.isEmpty(taskName)){
            taskQuery.setParameter(position, "%" + taskName + "%");
        }
        // Each row carries a panel id, the task fields and the assignee fields, mapped onto
        // TaskPanelModel.
        List<TaskPanelModel> tasksAndPanels = taskQuery.getResultList();
        // Tag links are loaded for all of the project's tasks, regardless of the filters applied
        // to the task query.
        List<TaskTagModel> tagList = entityManager.createNativeQuery(buildTagSQL(),TaskTagModel.class).setParameter(1,projectId).getResultList();
        // Each panel ends up holding the task rows whose panelId equals its id. setTaskList runs
        // inside the inner loop, so it is never called when the task query returned no rows.
        for (TaskPanel taskPanel : taskPanels){
            List taskList = new ArrayList();
            for (TaskPanelModel taskPanelModel : tasksAndPanels) {
                if (taskPanelModel.getPanelId().equals(taskPanel.getId())) {
                    // unescapeJava turns escape sequences in the stored text, such as \n, into
                    // real characters before the result is returned.
                    taskPanelModel.setTitle(StringEscapeUtils.unescapeJava(taskPanelModel.getTitle()));
                    taskPanelModel.setDescription(StringEscapeUtils.unescapeJava(taskPanelModel.getDescription()));
                    List tags = new ArrayList();
                    for (TaskTagModel taskTagModel : tagList) {
                        // Null tag rows are skipped. A task collects every tag row with its task
                        // id, in query order.
                        if (taskTagModel != null && taskTagModel.getTaskId().equals(taskPanelModel.getTaskId())) {
                            tags.add(taskTagModel);
                        }
                    }
                    taskPanelModel.setTags(tags);
                    taskList.add(taskPanelModel);
                }
                taskPanel.setTaskList(taskList);
            }
        }
        entityManager.close();
        // Type "1" returns the page wrapper with its paging data. Any other value, including null,
        // returns only this page's panel list.
        if (type!=null && "1".equals(type)){
            pageInfo.setRows(taskPanels);
            return ResultModel.suc(pageInfo,languageType);
        }
        return ResultModel.suc(taskPanels,languageType);
    }

    /**
     * Builds the board query. It left-joins panels to relations, tasks and assignee users, with
     * two correlated subqueries that count a task's subtasks and its completed subtasks. The tag
     * join and each filter are appended only for non-empty arguments, and the final text is
     * assembled as select, joins, where, order by.
     */
    private String buildTaskSQL(String status,Long assigneeId,Long tagsId,String taskName){
        StringBuilder sql = new StringBuilder("select  tp.id as panel_id,\n" +
                                                "                 t.id,                 " +
                                                "t.id as task_id,\n" +
                                                "                 t.type,\n" +
                                                "                 t.company_id,\n" +
                                                "                 t.project_id,\n" +
                                                "                 t.creator_id,\n" +
                                                "                 t.title,\n" +
                                                "                 t.description,\n" +
                                                "                 t.assignee_id,\n" +
                                                "                 t.priority,\n" +
                                                "                 t.date_start,\n" +
                                                "                 t.date_due,\n" +
                                                "                 t.status,\n" +
                                                "                 t.`loop`,\n" +
                                                "                 t.remind_date,\n" +
                                                "                 u.id as user_id,\n" +
                                                "                 u.name,\n" +
                                                "                 u.avatar,\n" +
                                                "                 (select count(t.task_id) from tlf_subtask t where t.task_id = tpr.task_id) as subtask_num,\n" +
                                                "                 (select count(t.task_id)from tlf_subtask t where t.task_id = tpr.task_id and t.status = true) as subtask_complete_num\n" +
                                                "                 from tlf_task_panel tp\n" +
                                                "                 left join tlf_task_panel_relation tpr on tp.id = tpr.panel_id\n" +
                                                "                 left join tlf_task t on tpr.task_id = t.id\n" +
                                                "                 left join tlf_user u on t.assignee_id = u.id\n");
        // Deleted panels, relations and tasks are all excluded, so a panel without live tasks
        // produces no row.
        StringBuilder condition = new StringBuilder(" where tp.project_id = ?\n" +
                                                    "            and tp.del_flag = false\n" +
                                                    "            and tpr.del_flag = false\n" +
                                                    "            and t.del_flag = false\n");
        // Rows come out by descending relation sort, then by latest update.
        StringBuilder orderBy = new StringBuilder(" order by tpr.sort desc ,tpr.update_date desc;");
        if (!StringUtils.isEmpty(tagsId)){
            // The label join must go into sql, before the where clause, while its filter goes into
            // condition; the two have to be added together.
            sql = sql.append("left join tlf_task_label_relation tlr on t.id = tlr.task_id\n");
            condition = condition.append(" and tlr.tags_id = " + tagsId);
        }
        if (!StringUtils.isEmpty(status)){
            // status and taskName become ? placeholders, with status first. findByAllPaneAndTask
            // binds them in that order, so changing the order here means changing the binding too.
            condition = condition.append(" and t.status = ?");
        }
        if (!StringUtils.isEmpty(assigneeId)){
            condition = condition.append(" and t.assignee_id = " + assigneeId);
        }
        if (!StringUtils.isEmpty(taskName)){
            condition = condition.append(" and t.title like ? ");
        }
        // condition ends with orderBy, so the final text reads select, joins, where, order by.
        sql = sql.append(condition.append(orderBy));
        return sql.toString();
    }

    /**
     * Returns one row per live tag link on the project's live tasks, with the tag's color and
     * name. task_id lets the caller group the rows by task.
     */
    private String buildTagSQL(){
        String sql = "select tlr.id,\n" +
                "       tlr.tags_id,\n" +
                "       tlr.task_id,\n" +
                "       tl.color,\n" +
                "       tl.name\n" +
                "from tlf_task t\n" +
                "         left join tlf_task_label_relation tlr on t.id = tlr.task_id\n" +
                "         left join tlf_project_task_label tl on tlr.tags_id = tl.id\n" +
                "where t.project_id = ?\n" +
                "  and t.del_flag = false and tlr.del_flag=false and tl.del_flag=false;";
        return sql;
    }

    /**
     * Repositions the first panel in panelList relative to the second. The list needs at least two
     * ids, since both get() calls run before any check.
     */
    public ResultModel updatePanelSort(List<Long> panelList, Long projectId) {
        TaskPanel taskPanelOne = dao.findByIdAndDelFlag(panelList.get(0),false);
        TaskPanel taskPanelTwo = dao.findByIdAndDelFlag(panelList.get(1),false);
        // If the first panel is missing, or either panel belongs to another project,
        // TASKPANEL_NO_EXIST is returned before any sort changes. A missing second panel is
        // allowed.
        if (taskPanelOne == null || !taskPanelOne.getProjectId().equals(projectId)){
            return ResultModel.error(ResultStatus.TASKPANEL_NO_EXIST);
        }
        if (taskPanelTwo != null && !taskPanelTwo.getProjectId().equals(projectId)){
            return ResultModel.error(ResultStatus.TASKPANEL_NO_EXIST);
        }
        dao.reduceSortAfterPanel(projectId,taskPanelOne.getSort());
        if (taskPanelTwo == null){
            // With no second panel, the dao gets 0 and the first panel is given sort 1.
            dao.addSortAfterPanel(projectId,0L);
            dao.updateSort(1L,taskPanelOne.getId());
        }else{
            Long sort = taskPanelTwo.getSort();
            // The first dao call used the first panel's old sort, so a larger second sort is
            // lowered by one. Example: first at 2 and second at 5 gives 4, and the first panel is
            // set to 5. With the second at 1, the value stays 1 and the first panel is set to 2.
            if (sort > taskPanelOne.getSort()){
                sort -= 1;
            }
            dao.addSortAfterPanel(projectId,sort);
            dao.updateSort(sort + 1,taskPanelOne.getId());
        }
        return ResultModel.success();
    }


}

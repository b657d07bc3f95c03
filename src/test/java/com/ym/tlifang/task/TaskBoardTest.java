/*
 * Exercises task followers, comments, labels and board panels through the task services, against
 * tables it also reads and writes with jdbc. Small helpers insert task, panel, panel-placement and
 * label rows with SQL, so each test seeds its own project and then checks what the services read
 * back or change. Follower tests also check notices and the text that pushLog returns while the
 * iOS push logger is at debug level. Panel tests compare service results with direct queries
 * ordered by sort.
 */
package com.ym.tlifang.task;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import ch.qos.logback.classic.Level;
import com.ym.tlifang.Constants;
import com.ym.tlifang.PageInfo;
import com.ym.tlifang.ResultStatus;
import com.ym.tlifang.model.project.TaskPanelModel;
import com.ym.tlifang.model.project.TaskTagModel;
import com.ym.tlifang.model.task.TaskAddAndDelConcernsModel;
import com.ym.tlifang.project.ProjectTestBase;
import com.ym.tlifang.service.push.apns.IosPush;
import com.ym.tlifang.service.task.TaskCommentService;
import com.ym.tlifang.service.task.TaskConcernService;
import com.ym.tlifang.service.task.TaskLabelRelationService;
import com.ym.tlifang.service.task.TaskPanelRelationService;
import com.ym.tlifang.service.task.TaskPanelService;
import com.ym.tlifang.service.task.TaskService;
import com.ym.tlifang.user.User;

import java.util.List;

import org.junit.Test;
import org.slf4j.LoggerFactory;

/**
 * Followers, comments and labels, the board.
 */
public class TaskBoardTest extends ProjectTestBase {

    /**
     * Inserts an undeleted task with priority '1' and returns the value insert gives back, which
     * callers use as the task id. A null assignee leaves assignee_id null instead of calling getId
     * on null.
     */
    private long task(long project, String title, String status, User assignee) {
        return insert("insert into tlf_task (project_id, title, status, assignee_id, priority, create_date, del_flag) values (?, ?, ?, ?, '1', now(), 0)",
                project, title, status, assignee == null ? null : assignee.getId());
    }

    /**
     * Names the panel after its sort, so sort 2 gives "panel2". The sort column is also what the
     * board orders panels by, as movingAPanelReordersTheBoard reads it back.
     */
    private long panel(long project, long sort) {
        return insert("insert into tlf_task_panel (project_id, name, sort, create_date, del_flag) values (?, ?, ?, now(), 0)", project, "panel" + sort, sort);
    }

    /**
     * The sort value orders the tasks within a panel: tasksOfAPanelFiltered places b at 1 and a at
     * 2 and gets b first.
     */
    private void place(long panel, long task, long sort) {
        insert("insert into tlf_task_panel_relation (panel_id, task_id, sort, create_date, update_date, del_flag) values (?, ?, ?, now(), now(), 0)", panel, task, sort);
    }

    /**
     * The red 'urgent' label row is written by SQL, but its link to the task goes through
     * TaskLabelRelationService.save, so the relation comes from the service's own save. Returns
     * the label id, not the relation id.
     */
    private long label(long project, long task) {
        long label = insert("insert into tlf_project_task_label (project_id, name, color, create_date, del_flag) values (?, 'urgent', '#f00', now(), 0)", project);
        TaskLabelRelation relation = new TaskLabelRelation();
        relation.setTaskId(task);
        relation.setTagsId(label);
        dubbo(TaskLabelRelationService.class).save(relation);
        return label;
    }

    /**
     * Replacing the follower list [x, y] with [y, z] keeps x's row with status "0", while y and z
     * hold "1". findUserByTaskId then returns only x.
     */
    @Test
    public void followersAreReplacedAndNotified() {
        User creator = user("k5c");
        User x = user("k5x");
        User y = user("k5y");
        User z = user("k5z");
        // Only the id comes from the inserted row. Creator, title and status are set on this
        // in-memory Task alone, and that object is what the service receives.
        Task task = new Task();
        task.setId(task(project(null), "watched", "0", null));
        task.setTitle("watched");
        task.setCreatorId(creator.getId());
        task.setStatus("0");
        TaskConcernService concerns = dubbo(TaskConcernService.class);
        TaskAddAndDelConcernsModel followers = new TaskAddAndDelConcernsModel();
        followers.setUserIds(list(x.getId(), y.getId()));
        // First call: two concern rows exist afterwards, and x has one taskConcern notice.
        assertTrue(concerns.addDelTaskConcern(creator.getName(), task, followers, CN).isSuccess());
        assertEquals(2, concerns.findListByTaskId(task.getId()).size());
        assertEquals(1, notices(x, Constants.NoticeType.taskConcern));

        // The same model object is reused, so only its user list changes between calls.
        followers.setUserIds(list(y.getId(), z.getId()));
        assertTrue(concerns.addDelTaskConcern(creator.getName(), task, followers, CN).isSuccess());
        assertEquals("0", concerns.findByTaskIdAndUserId(task.getId(), x.getId()).getStatus());
        assertEquals("1", concerns.findByTaskIdAndUserId(task.getId(), y.getId()).getStatus());
        assertEquals("1", concerns.findByTaskIdAndUserId(task.getId(), z.getId()).getStatus());
        assertEquals(list(x.getId()), concerns.findUserByTaskId(task.getId()));
        TaskService tasks = dubbo(TaskService.class);
        // Each active follower sees the task first on their status-"0" work page.
        for (User follower : list(y, z)) {
            assertEquals(task.getId(), tasks.findByWorkPage(null, "0", follower.getId(), 1, 10).getRows().get(0).getId());
        }
        // The same followers are saved again with the task marked "1". Afterwards z's status-"0"
        // work page is empty.
        task.setStatus("1");
        assertTrue(concerns.addDelTaskConcern(creator.getName(), task, followers, CN).isSuccess());
        assertTrue(tasks.findByWorkPage(null, "0", z.getId(), 1, 10).getRows().isEmpty());

        // A user id with no account, here -5, makes the call answer ACCOUNT_NO_EXIST instead of
        // success.
        followers.setUserIds(list(-5L));
        assertEquals(ResultStatus.ACCOUNT_NO_EXIST.getCode(), concerns.addDelTaskConcern(creator.getName(), task, followers, CN).getCode());
    }

    /**
     * Adding a follower who has a push token makes the push path log a payload containing the
     * notice built from the actor name "k" and the task title.
     */
    @Test
    public void aNewFollowerIsPushedTheAdding() {
        User follower = user("k5p");
        // Gives the follower a push token so that adding them reaches the push path.
        jdbc.update("update tlf_user set push_token = ? where id = ?", "0123456789abcdef0123456789abcdef0123456789abcdef0123456789abcdef", follower.getId());
        Task task = new Task();
        // Because the title comes from unique, the string searched for belongs to this run's task
        // alone.
        task.setTitle(unique("pushed"));
        task.setId(task(project(null), task.getTitle(), "0", null));
        TaskAddAndDelConcernsModel followers = new TaskAddAndDelConcernsModel();
        followers.setUserIds(list(follower.getId()));
        // the APNs payload, with the text, is logged at debug level
        ch.qos.logback.classic.Logger apns = (ch.qos.logback.classic.Logger) LoggerFactory.getLogger(IosPush.class);
        // setLevel(null) in the finally block makes this Logback logger inherit its parent's level
        // again, even if the assertion fails.
        apns.setLevel(Level.DEBUG);
        try {
            String cn = pushLog(() -> dubbo(TaskConcernService.class).addDelTaskConcern("k", task, followers, CN));
            assertTrue(cn, cn.contains("k将你设为" + task.getTitle() + "的任务参与者"));
        } finally {
            apns.setLevel(null);
        }
    }

    /**
     * A comment saved with delFlag true drops out of findByTaskId and findById, leaving the other
     * one. A label relation flagged deleted by updateById likewise stops being found.
     */
    @Test
    public void commentsAndLabelsOnATask() {
        long task = task(project(null), "talk", "0", null);
        TaskCommentService comments = dubbo(TaskCommentService.class);
        TaskComment first = new TaskComment();
        first.setTaskId(task);
        first.setContent("first");
        // save returns the stored comment. Reassigning first gives it the id that the later delete
        // and findById need.
        first = comments.save(first);
        TaskComment second = new TaskComment();
        second.setTaskId(task);
        second.setContent("second");
        comments.save(second);
        // Saving the same object with delFlag set is what deletes it here.
        first.setDelFlag(true);
        comments.save(first);
        assertEquals(1, comments.findByTaskId(task).size());
        assertEquals("second", comments.findByTaskId(task).get(0).getContent());
        assertNull(comments.findById(first.getId()));

        TaskLabelRelationService labels = dubbo(TaskLabelRelationService.class);
        long label = label(1L, task);
        assertEquals(1, labels.findByTagsId(label).size());
        // The relation id comes back as a String. It is compared with the String form of the
        // entity's id and parsed back to Long for updateById.
        String id = labels.findIdByTaskIdAndTagsIdAndDelFlag(task, label, false);
        assertEquals(id, String.valueOf(labels.findByTaskIdAndTagsIdAndDelFlag(task, label, false).getId()));
        // updateById(id, true) marks the relation deleted. After that, findByTaskId is empty and
        // the id lookup with delFlag false gives null.
        labels.updateById(Long.valueOf(id), true);
        assertTrue(labels.findByTaskId(task).isEmpty());
        assertNull(labels.findIdByTaskIdAndTagsIdAndDelFlag(task, label, false));
    }

    /**
     * The board query returns panels, each with task models that carry the assignee name,
     * completed-subtask count and tags. With paging arguments the data is a PageInfo; without them
     * it is a plain List.
     */
    @Test
    public void boardShowsPanelsWithTasksAndTags() {
        User owner = user("k7");
        long project = project(null);
        long todo = panel(project, 1);
        long done = panel(project, 2);
        long a = task(project, "alpha", "0", owner);
        long b = task(project, "beta", "1", null);
        place(todo, a, 1);
        place(done, b, 1);
        long tag = label(project, a);
        // One subtask with status 1 on alpha, which the board reports as subtaskCompleteNum 1.
        insert("insert into tlf_subtask (task_id, title, status, create_date, del_flag) values (?, 's', 1, now(), 0)", a);

        TaskPanelService board = dubbo(TaskPanelService.class);
        // Page 1 of size 10. The total of 2 counts panels, not tasks.
        PageInfo<TaskPanel> page = (PageInfo<TaskPanel>) board.findByAllPaneAndTask(project, null, null, null, null, 1, 10, "1", CN).getData();
        assertEquals(2, page.getTotal());
        TaskPanelModel alpha = (TaskPanelModel) page.getRows().get(0).getTaskList().get(0);
        assertEquals(Long.valueOf(a), alpha.getTaskId());
        assertEquals(owner.getName(), alpha.getName());
        assertEquals(Integer.valueOf(1), alpha.getSubtaskCompleteNum());
        assertEquals("#f00", ((TaskTagModel) alpha.getTags().get(0)).getColor());
        assertEquals("beta", ((TaskPanelModel) page.getRows().get(1).getTaskList().get(0)).getTitle());

        // Filtering by tag still returns both panels. The panel without a tagged task comes back
        // with an empty list.
        List<TaskPanel> tagged = (List<TaskPanel>) board.findByAllPaneAndTask(project, null, null, tag, null, null, null, null, CN).getData();
        assertEquals(1, tagged.get(0).getTaskList().size());
        assertTrue(tagged.get(1).getTaskList().isEmpty());
        // Status "1" together with the text "et" matches only beta, which sits in the second
        // panel, so the first is empty.
        List<TaskPanel> named = (List<TaskPanel>) board.findByAllPaneAndTask(project, "1", null, null, "et", null, null, null, CN).getData();
        assertEquals("beta", ((TaskPanelModel) named.get(1).getTaskList().get(0)).getTitle());
        assertTrue(named.get(0).getTaskList().isEmpty());
    }

    /**
     * updatePanelSort takes the panel to move and the panel it should follow. -1 as the second id
     * puts it at the front, and a project that does not own the panels gives TASKPANEL_NO_EXIST.
     */
    @Test
    public void movingAPanelReordersTheBoard() {
        long project = project(null);
        long first = panel(project, 1);
        long second = panel(project, 2);
        long third = panel(project, 3);
        TaskPanelService board = dubbo(TaskPanelService.class);
        // From first, second, third, moving first after third gives second, third, first.
        assertTrue(board.updatePanelSort(list(first, third), project).isSuccess());
        assertEquals(list(second, third, first), jdbc.queryForList("select id from tlf_task_panel where project_id = ? order by sort", Long.class, project));
        // With -1 as the target, first goes back to the front.
        assertTrue(board.updatePanelSort(list(first, -1L), project).isSuccess());
        assertEquals(list(first, second, third), jdbc.queryForList("select id from tlf_task_panel where project_id = ? order by sort", Long.class, project));
        assertEquals(ResultStatus.TASKPANEL_NO_EXIST.getCode(), board.updatePanelSort(list(first, second), project + 1).getCode());
    }

    /**
     * findListByPanelId lists a panel's placements in sort order, each with its task. It filters
     * by status, assignee, tag and a title fragment.
     */
    @Test
    public void tasksOfAPanelFiltered() {
        User owner = user("k7r");
        long project = project(null);
        long panel = panel(project, 1);
        long a = task(project, "gamma", "0", owner);
        long b = task(project, "delta", "1", null);
        place(panel, a, 2);
        place(panel, b, 1);
        long tag = label(project, a);
        TaskPanelRelationService relations = dubbo(TaskPanelRelationService.class);
        PageInfo<TaskPanelRelation> all = relations.findListByPanelId(panel, null, null, null, null, null, null, null);
        // b was placed at sort 1 and a at 2, so b comes first.
        assertEquals(list(b, a), list(all.getRows().get(0).getTaskId(), all.getRows().get(1).getTaskId()));
        assertEquals("delta", all.getRows().get(0).getTask().getTitle());
        // Status "0", owner, tag and "amm" all match gamma. "amm" is a substring of the title, not
        // the whole title.
        assertEquals(Long.valueOf(a), relations.findListByPanelId(panel, null, "0", owner.getId(), tag, 1, 10, "amm").getRows().get(0).getTaskId());
        // No task has both status "1" and owner as assignee: delta is done but unassigned.
        assertTrue(relations.findListByPanelId(panel, null, "1", owner.getId(), null, 1, 10, null).getRows().isEmpty());
        // This two-argument overload returns a plain list, and an empty string still gives both
        // placements.
        assertEquals(2, relations.findListByPanelId(panel, "").size());
        // With false, findByTaskId finds the live placement, so it gives the panel the task sits
        // in.
        assertEquals(Long.valueOf(panel), relations.findByTaskId(a, false).getPanelId());
    }
}

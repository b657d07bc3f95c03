/*
 * Covers the task and subtask services: listing a user's tasks, search and a month calendar,
 * reminders kept in Redis, spawning the next occurrence of a looping task, and project and member
 * statistics. Most tasks are made through TaskService.save. Results are checked through the
 * services and by reading tlf_task and related tables with jdbc. The looping-task tests share next
 * and copy, which complete a task and then find the spawned row by title.
 */
package com.ym.tlifang.task;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.ym.tlifang.Constants;
import com.ym.tlifang.PageInfo;
import com.ym.tlifang.ResultModel;
import com.ym.tlifang.ResultStatus;
import com.ym.tlifang.model.project.ProjectTaskStatisticsModel;
import com.ym.tlifang.model.task.TaskCountModel;
import com.ym.tlifang.project.ProjectTestBase;
import com.ym.tlifang.service.task.TaskConcernService;
import com.ym.tlifang.service.task.TaskService;
import com.ym.tlifang.service.task.subtask.SubtaskService;
import com.ym.tlifang.task.subtask.Subtask;
import com.ym.tlifang.user.User;

import java.text.SimpleDateFormat;
import java.util.List;
import java.util.Map;

import org.junit.Test;

/**
 * Tasks through TaskService and SubtaskService.
 */
public class TaskServiceTest extends ProjectTestBase {

    private TaskService tasks() {
        return dubbo(TaskService.class);
    }

    /**
     * Saves through the service and returns the saved task, which carries the id. Callers change
     * fields on it and save again. The assignee also becomes the creator, and a null assignee
     * leaves both null.
     */
    private Task task(Long companyId, Long projectId, String title, User assignee, String status) {
        Task task = new Task();
        task.setCompanyId(companyId);
        task.setProjectId(projectId);
        task.setTitle(title);
        task.setAssigneeId(assignee == null ? null : assignee.getId());
        task.setCreatorId(assignee == null ? null : assignee.getId());
        task.setStatus(status);
        return tasks().save(task);
    }

    /**
     * The follower row has status "1" and the given sort, and also records the task's current
     * status.
     */
    private void follow(Task task, User user, long sort) {
        TaskConcern concern = new TaskConcern(task.getId(), user.getId(), "1", sort);
        concern.setTaskStatus(task.getStatus());
        dubbo(TaskConcernService.class).save(concern);
    }

    /**
     * The title is "s" plus the status, so status 1 gives "s1", which the subtask test looks up by
     * id.
     */
    private Subtask subtask(Task task, int status) {
        Subtask subtask = new Subtask();
        subtask.setTaskId(task.getId());
        subtask.setTitle("s" + status);
        subtask.setStatus(status);
        return dubbo(SubtaskService.class).save(subtask);
    }

    /**
     * A user's task list follows their follower rows: the follow sort orders the plain listing,
     * and passing "1" orders by priority instead.
     */
    @Test
    public void myTasksComeThroughFollowRows() {
        User me = user("k1");
        long company = company();
        Task a = task(company, null, "a", me, "0");
        // Priority is set after the first save and saved again, because the helper does not take
        // one.
        a.setPriority("1");
        tasks().save(a);
        Task b = task(company, null, "b", me, "0");
        b.setPriority("2");
        tasks().save(b);
        // Follow sorts are the opposite of priority (a: sort 2, priority "1"; b: sort 1, priority
        // "2"), so the two orderings give different results.
        follow(a, me, 2);
        follow(b, me, 1);
        subtask(a, 1);
        subtask(a, 0);

        // An empty last argument gives follow-sort order: b (sort 1) before a (sort 2).
        List<Task> bySort = tasks().findByTypeAndStatusAndCreatorIdOrAssigneeId(company, "0", me.getId(), "");
        assertEquals(list("b", "a"), list(bySort.get(0).getTitle(), bySort.get(1).getTitle()));
        assertEquals(me.getName(), bySort.get(0).getAssignee().getName());
        // "1" orders by priority: a ("1") before b ("2").
        List<Task> byPriority = tasks().findByTypeAndStatusAndCreatorIdOrAssigneeId(company, "0", me.getId(), "1");
        assertEquals(list("a", "b"), list(byPriority.get(0).getTitle(), byPriority.get(1).getTitle()));

        // With page size 1 the total is still 2, and page 1 holds b.
        PageInfo<Task> page = tasks().findByWorkPage(company, "0", me.getId(), 1, 1);
        assertEquals(2, page.getTotal());
        assertEquals("b", page.getRows().get(0).getTitle());
        // Page 2 holds a, whose two subtasks give 2 in all and 1 complete.
        page = tasks().findByWorkPage(company, "0", me.getId(), 2, 1);
        assertEquals(2, (int) page.getRows().get(0).getSubtaskNum());
        assertEquals(1, (int) page.getRows().get(0).getSubtaskCompleteNum());
    }

    @Test
    public void searchAndMonthCalendar() throws Exception {
        User me = user("k1c");
        long company = company();
        long project = project(null);
        // a is assigned to and created by me. b has no assignee and gains me only as follower and,
        // below, as creator.
        Task a = task(company, project, unique("find"), me, "0");
        Task b = task(company, project, "other", null, "0");
        follow(b, me, 1);
        // The pattern includes minutes, so both dates below parse to 09:00 on their day.
        SimpleDateFormat day = new SimpleDateFormat("yyyy-MM-dd HH:mm");
        a.setDateStart(day.parse("2031-03-04 09:00"));
        tasks().save(a);
        b.setDateStart(day.parse("2031-03-20 09:00"));
        b.setCreatorId(me.getId());
        tasks().save(b);

        // Searching with a's title yields one row, and the project on the returned task is left
        // null.
        ResultModel<PageInfo<Task>> found = tasks().findByAppProjectIdAndTaskNameLike(1, 10, project, a.getTitle(), CN);
        assertEquals(1, found.getData().getRows().size());
        assertNull(found.getData().getRows().get(0).getProject());

        // Asked with 2031-03-01, the result is keyed by yyyy-MM-dd start day with a list of tasks
        // per day. The tasks start on the 4th and the 20th, giving two keys.
        Map<String, Object> month = tasks().findByCompanyIdAndCreatorIdAndDate(company, me.getId(), "2031-03-01");
        assertEquals(2, month.size());
        assertEquals(a.getId(), ((List<Task>) month.get("2031-03-04")).get(0).getId());
        assertEquals(b.getId(), ((List<Task>) month.get("2031-03-20")).get(0).getId());
    }

    /**
     * updateRemind takes epoch seconds as a string. It stores the remind date and sets a Redis key
     * that holds its own name and expires at that moment. An empty string clears the date, and an
     * unknown task gives TASK_NO_EXIST.
     */
    @Test
    public void reminderSetsAnExpiringRedisKey() throws Exception {
        Task task = task(company(), null, "remind", null, "0");
        // One hour ahead, in seconds.
        long at = System.currentTimeMillis() / 1000 + 3600;
        assertTrue(tasks().updateRemind(task.getId(), String.valueOf(at), CN).isSuccess());
        String key = Constants.SCHEDULE_TASK + task.getId();
        assertEquals(key, redis.opsForValue().get(key));
        long ttl = redis.getExpire(key);
        // The TTL may fall a little below 3600 for time spent in the call; the lower bound of 3500
        // allows 100 seconds.
        assertTrue("ttl " + ttl, ttl > 3500 && ttl <= 3600);
        // The stored date is that moment, so seconds times 1000 equals its milliseconds.
        assertEquals(at * 1000, tasks().findByTaskId(task.getId()).getRemindDate().getTime());

        assertTrue(tasks().updateRemind(task.getId(), "", CN).isSuccess());
        assertNull(tasks().findByTaskId(task.getId()).getRemindDate());
        assertEquals(ResultStatus.TASK_NO_EXIST.getCode(), tasks().updateRemind(-1L, "1", CN).getCode());
    }

    /** Completes a looping task and gives the occurrence it spawned. */
    private Map<String, Object> next(Task old, String loop) {
        // The stored task is reloaded as the current state, and copy(old) is the completed
        // version. queryForMap needs exactly one other row with that title, so the looping tests
        // give each task a title from unique.
        tasks().updateTaskStatus(old.getId(), tasks().findByTaskId(old.getId()), copy(old), loop);
        return jdbc.queryForMap("select * from tlf_task where title = ? and id <> ?", old.getTitle(), old.getId());
    }

    /**
     * Status "1" marks the copy completed. Title, project and company are kept, so the spawned row
     * can be found by title.
     */
    private static Task copy(Task old) {
        Task task = new Task();
        task.setTitle(old.getTitle());
        task.setProjectId(old.getProjectId());
        task.setCompanyId(old.getCompanyId());
        task.setStatus("1");
        return task;
    }

    /**
     * Completing a task with loop type 1 spawns an open task due one day later. It keeps the loop
     * text, gets only followers with status "1", and is placed in the old task's panel at the old
     * sort.
     */
    @Test
    public void completingALoopingTaskSpawnsTheNextWithFollowersAndPanel() throws Exception {
        User follower = user("k3");
        User former = user("k3f");
        SimpleDateFormat day = new SimpleDateFormat("yyyy-MM-dd HH:mm");
        Task old = task(company(), null, unique("loop"), null, "1");
        old.setDateDue(day.parse("2031-01-10 10:00"));
        tasks().save(old);
        follow(old, follower, 3);
        // A follower row with status "0" for another user; the check below expects it not to carry
        // over.
        insert("insert into tlf_task_concern (task_id, user_id, status, create_date, del_flag) values (?, ?, '0', now(), 0)", old.getId(), former.getId());
        long panel = insert("insert into tlf_task_panel (project_id, name, sort, create_date, del_flag) values (1, 'p', 1, now(), 0)");
        // The placement uses sort 7, so the check below can tell the spawned task's row copied
        // that position.
        insert("insert into tlf_task_panel_relation (panel_id, task_id, sort, create_date, del_flag) values (?, ?, 7, now(), 0)", panel, old.getId());

        String loop = "{\"type\":1}";
        Map<String, Object> spawned = next(old, loop);
        Object id = spawned.get("id");
        assertEquals("0", spawned.get("status"));
        // Due 2031-01-10 10:00 plus one day gives 2031-01-11 10:00.
        assertEquals(day.parse("2031-01-11 10:00"), spawned.get("date_due"));
        assertEquals(loop, spawned.get("loop"));
        assertEquals(list(follower.getId()), jdbc.queryForList("select user_id from tlf_task_concern where task_id = ?", Long.class, id));
        assertEquals(1, count("select count(*) from tlf_task_panel_relation where panel_id = ? and task_id = ? and sort = 7", panel, id));
    }

    /**
     * Rule type 5 moves a Friday due date to the following Monday. The type 6 rule shown moves
     * Wednesday to Friday. Type "0" spawns nothing.
     */
    @Test
    public void loopRulesGiveTheNextDueDate() throws Exception {
        SimpleDateFormat day = new SimpleDateFormat("yyyy-MM-dd");
        Task friday = task(null, null, unique("workday"), null, "1");
        friday.setDateDue(day.parse("2031-01-10"));
        tasks().save(friday);
        // 2031-01-10 is a Friday; type 5 gives Monday 2031-01-13.
        assertEquals(day.parse("2031-01-13"), next(friday, "{\"type\":5}").get("date_due"));

        Task wednesday = task(null, null, unique("weekly"), null, "1");
        wednesday.setDateDue(day.parse("2031-01-08"));
        tasks().save(wednesday);
        // From Wednesday 2031-01-08, this type 6 rule with info [1,5] gives Friday 2031-01-10.
        assertEquals(day.parse("2031-01-10"), next(wednesday, "{\"type\":6,\"customType\":\"1\",\"info\":[1,5]}").get("date_due"));

        Task once = task(null, null, unique("once"), null, "1");
        // Type "0" is given as a string. Only the original row has the title afterwards, so no
        // occurrence was created.
        tasks().updateTaskStatus(once.getId(), once, copy(once), "{\"type\":\"0\"}");
        assertEquals(1, count("select count(*) from tlf_task where title = ?", once.getTitle()));
    }

    /**
     * Three tasks: one done and created yesterday, one open and three days past due, one open.
     * Rates are fractions of the total.
     */
    @Test
    public void projectTaskStatistics() {
        long project = project(null);
        Task done = task(null, project, "done", null, "1");
        Task late = task(null, project, "late", null, "0");
        late.setDateDue(days(-3));
        tasks().save(late);
        task(null, project, "open", null, "0");
        // Backdating create_date makes the done task the only one created yesterday.
        jdbc.update("update tlf_task set create_date = now() - interval 1 day where id = ?", done.getId());

        ProjectTaskStatisticsModel stats = tasks().findByTaskStatistics(project).getData();
        assertEquals(1, stats.getYesterdayNewNum());
        assertEquals(3, stats.getProjectTaskNum());
        assertEquals(1, stats.getCompletedNum());
        assertEquals(2, stats.getUnfinishedNum());
        assertEquals(1, stats.getOverdueNum());
        // 1 completed out of 3 gives a finish rate of 1/3; 1 overdue out of 3 gives the same
        // overdue rate.
        assertEquals(1.0 / 3, stats.getFinishRate().doubleValue(), 1e-9);
        assertEquals(1.0 / 3, stats.getOverdueRate().doubleValue(), 1e-9);
        // A project id with no tasks still returns a statistics model, with a finish rate of 0.
        assertEquals(0, tasks().findByTaskStatistics(-1L).getData().getFinishRate().intValue());
    }

    /**
     * With page size 1, page 1 of taskCount holds the member with the most tasks, and the page
     * total equals taskStatisticsCount for the project.
     */
    @Test
    public void firstPageOfMemberStatisticsStartsAtTheTop() {
        User busy = user("k4");
        long project = project(null);
        // more tasks than anyone has, so this user tops the list
        int n = 1 + count("select coalesce(max(c), 0) from (select count(*) c from tlf_task where assignee_id is not null group by assignee_id) m");
        for (int i = 0; i < n; i++) {
            // All n are open and due 2020-01-01, before the 2021-01-01 date given to taskCount,
            // which reports a due rate of 1.0 for them.
            insert("insert into tlf_task (project_id, assignee_id, status, date_due, create_date, del_flag) values (?, ?, '0', '2020-01-01', now(), 0)", project, busy.getId());
        }
        PageInfo page = tasks().taskCount("2021-01-01", project, 1, 1);
        TaskCountModel top = (TaskCountModel) page.getRows().get(0);
        assertEquals(busy.getName(), top.getName());
        // Order is unfinished, finished, total: n open, none done, n in all.
        assertEquals(list((long) n, 0L, (long) n), list(top.getNofinish(), top.getFinish(), top.getTaskCounts()));
        assertEquals(1.0, top.getDueRate().doubleValue(), 1e-9);
        assertEquals(tasks().taskStatisticsCount(project), page.getTotal());
    }

    /**
     * Only undeleted tasks of the given project count. a's deleted task and a's task in another
     * project are left out, giving a 1 open and 1 done of 2; b has its single done task, so the
     * page has 2 members.
     */
    @Test
    public void memberStatisticsCountOnlyTheProjectsLiveTasks() {
        User a = user("k4a");
        User b = user("k4b");
        long project = project(null);
        String sql = "insert into tlf_task (project_id, assignee_id, status, date_due, create_date, del_flag) values (?, ?, ?, '2020-01-01', now(), ?)";
        insert(sql, project, a.getId(), "0", 0);
        insert(sql, project, a.getId(), "1", 0);
        insert(sql, project, a.getId(), "0", 1);
        insert(sql, project(null), a.getId(), "0", 0);
        insert(sql, project, b.getId(), "1", 0);
        PageInfo page = tasks().taskCount("2021-01-01", project, 1, 10);
        assertEquals(2, page.getTotal());
        List<TaskCountModel> rows = page.getRows();
        // a has two counted tasks against b's one and is listed first.
        assertEquals(list(a.getName(), b.getName()), list(rows.get(0).getName(), rows.get(1).getName()));
        assertEquals(list(1L, 1L, 2L), list(rows.get(0).getNofinish(), rows.get(0).getFinish(), rows.get(0).getTaskCounts()));
    }

    /**
     * Subtasks are counted in total and for the complete type, and listed with status 0 before
     * status 1.
     */
    @Test
    public void subtasksAreCountedAndListedOpenFirst() {
        Task task = task(null, null, "with subtasks", null, "0");
        Subtask done = subtask(task, 1);
        subtask(task, 0);
        SubtaskService subtasks = dubbo(SubtaskService.class);
        assertEquals(Integer.valueOf(2), subtasks.countByTaskId(task.getId()));
        assertEquals(Integer.valueOf(1), subtasks.countByTaskIdAndStatus(task.getId(), Constants.Subtask.complete.getType()));
        List<Subtask> all = subtasks.findAllSubtasks(task.getId());
        assertEquals(list(0, 1), list(all.get(0).getStatus(), all.get(1).getStatus()));
        assertEquals("s1", subtasks.findBySubtask(done.getId()).getTitle());
    }
}

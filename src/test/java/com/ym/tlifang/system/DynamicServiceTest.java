/*
 * Exercises the activity-feed service. Entries are written through its several save methods,
 * checked as raw tlf_dynamic rows over JDBC, and read back through the paged feed queries. Each
 * test builds its own users, company and projects under unique names, and moves earlier rows one
 * minute into the past so that newest-first order is fixed. The language argument decides which
 * rows come back and with what text. "CN" returns every row with its Chinese content. "US" returns
 * only rows that have English text and puts that text in content.
 */
package com.ym.tlifang.system;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import com.ym.tlifang.Rows;
import com.ym.tlifang.Constants.DynamicActionType;
import com.ym.tlifang.Constants.DynamicOriginatorType;
import com.ym.tlifang.Constants.DynamicParentType;
import com.ym.tlifang.PageInfo;
import com.ym.tlifang.model.sys.DynamicModel;
import com.ym.tlifang.service.system.DynamicService;

import java.util.List;
import java.util.Map;

import org.junit.Test;

/** Record activities and read the feeds of a parent, a user, a user in a company, a task. */
@SuppressWarnings("unchecked")
public class DynamicServiceTest extends SystemTestBase {

    /**
     * Moves one row's create_date back a minute so that any row saved afterwards is strictly
     * newer; without it, two rows saved in quick succession could tie, and the feed order checked
     * by index would be arbitrary.
     */
    private void older(DynamicEntity d) {
        jdbc.update("update tlf_dynamic set create_date = date_sub(create_date, interval 1 minute) where id = ?", d.getId());
    }

    /**
     * The feed queries return PageInfo with untyped rows, which here are maps keyed by column or
     * nested object name; the cast is unchecked, hence the suppression on the class.
     */
    private static List<Map<String, Object>> rows(PageInfo page) {
        return (List<Map<String, Object>>) page.getRows();
    }

    @Test
    public void recordAndReadCompanyFeed() {
        DynamicService dynamics = dubbo(DynamicService.class);
        String actorName = unique("actor");
        Long actor = user(actorName);
        String managerName = unique("manager");
        Long manager = user(managerName);
        Long company = Rows.insert(jdbc, "tlf_company", "name", unique("company"));

        // The row assertions below show that saveDynamic stores the originator and action by their
        // enum names and the parent type as its code.
        DynamicEntity first = dynamics.saveDynamic(actor, DynamicParentType.company, company, DynamicOriginatorType.companyManager,
                manager, "设置管理员", DynamicActionType.companyAddManager, "set a manager");
        older(first);
        // This entity is built with codes already in place and with no English text, so it becomes
        // the newest row and shows only in the CN feed.
        DynamicEntity second = new DynamicEntity(actor, DynamicParentType.company.getType(), company,
                DynamicOriginatorType.onboarding.getType(), null, "加入了团队", DynamicActionType.companyMember.getType(), null);
        second = dynamics.saveSendDynamic(second);

        Map<String, Object> row = jdbc.queryForMap("select * from tlf_dynamic where id = ?", first.getId());
        assertEquals(actor, row.get("user_id"));
        assertEquals("1", row.get("parent_type"));
        assertEquals(company, row.get("parent_type_id"));
        assertEquals("companyManager", row.get("originator_type"));
        assertEquals(manager, row.get("originator_id"));
        assertEquals("companyAddManager", row.get("action"));
        assertEquals("set a manager", row.get("content_english"));

        // CN company feed: both rows, newest first; each is joined with its creator, and the
        // manager row also with the manager user under company_manager.
        PageInfo cn = dynamics.findByParentTypeAndParentTypeId(actor, "1", company, 1, 10, "CN");
        assertEquals(2, cn.getTotal());
        assertEquals(second.getId(), rows(cn).get(0).get("id"));
        Map<String, Object> managerRow = rows(cn).get(1);
        assertEquals("设置管理员", managerRow.get("content"));
        assertEquals(actorName, ((Map<String, Object>) managerRow.get("creator")).get("name"));
        assertEquals(managerName, ((Map<String, Object>) managerRow.get("company_manager")).get("name"));

        // English: only rows with English text, which replaces content
        PageInfo us = dynamics.findByParentTypeAndParentTypeId(actor, "1", company, 1, 10, "US");
        assertEquals(1, us.getTotal());
        assertEquals("set a manager", rows(us).get(0).get("content"));
        // The US feed swaps content only in the returned map; the stored row keeps its Chinese
        // text.
        assertEquals("设置管理员", jdbc.queryForObject("select content from tlf_dynamic where id = ?", String.class, first.getId()));

        // Filtering by the originator value "Manager" keeps the companyManager row and drops the
        // onboarding one.
        PageInfo byOriginator = dynamics.findByParentTypeAndParentTypeIdAndOriginatorType(actor, "1", company, "Manager", 1, 10, "CN");
        assertEquals(1, byOriginator.getTotal());
        assertEquals(first.getId(), rows(byOriginator).get(0).get("id"));

        // A page size of 1 over the actor's two rows gives a total of 2 and 2 pages, with the
        // newest row on page 1.
        PageInfo mine = dynamics.findByUserId(actor, 1, 1);
        assertEquals(2, mine.getTotal());
        assertEquals(2, mine.getPages().intValue());
        assertEquals(second.getId(), rows(mine).get(0).get("id"));
    }

    @Test
    public void feedOfMyCompanyAndProjects() {
        DynamicService dynamics = dubbo(DynamicService.class);
        Long me = user(unique("me"));
        Long company = Rows.insert(jdbc, "tlf_company", "name", unique("company"));
        String projectName = unique("project");
        Long project = Rows.insert(jdbc, "tlf_project", "name", projectName, "company_id", company);
        Long otherProject = Rows.insert(jdbc, "tlf_project", "name", unique("other"), "company_id", company);
        // Only project is linked to me through tlf_project_user; otherProject belongs to the same
        // company but has no membership row, so its activity must not reach my feed.
        Rows.insert(jdbc, "tlf_project_user", "user_id", me, "project_id", project, "company_id", company);

        older(dynamics.saveDynamic(me, DynamicParentType.project, project, DynamicOriginatorType.projectMember, me,
                "发布了项目", DynamicActionType.postProject, "posted the project"));
        older(dynamics.saveDynamic(me, DynamicParentType.project, otherProject, DynamicOriginatorType.project, otherProject,
                "not mine", DynamicActionType.postProject, "not mine"));
        // saveUserDynamic returns the saved entity with its id; this row is left newest for the
        // ordering checks.
        DynamicEntity companyRow = dynamics.saveUserDynamic(new DynamicEntity(me, DynamicParentType.company.getType(), company,
                DynamicOriginatorType.onboarding.getType(), null, "加入了团队", DynamicActionType.companyMember.getType(), null));

        // My company feed holds the company row and my own project's row but not the other
        // project's, newest first; the project row is joined with the project and the member user.
        PageInfo all = dynamics.findByUserIdAndCompanyId(me, company, 1, 10, "CN");
        assertEquals(2, all.getTotal());
        assertEquals(companyRow.getId(), rows(all).get(0).get("id"));
        Map<String, Object> projectRow = rows(all).get(1);
        assertEquals(projectName, ((Map<String, Object>) projectRow.get("project")).get("name"));
        assertEquals(me, ((Map<String, Object>) projectRow.get("project_member")).get("id"));

        PageInfo us = dynamics.findByUserIdAndCompanyId(me, company, 1, 10, "US");
        assertEquals(1, us.getTotal());
        assertEquals("posted the project", rows(us).get(0).get("content"));
        // Exactly one stored row still has the Chinese text after the US read, so the language
        // switch neither rewrites nor duplicates rows.
        assertEquals(1, jdbc.queryForObject("select count(*) from tlf_dynamic where content = '发布了项目' and parent_type_id = ?",
                Integer.class, project).intValue());

        // The projects-only feed drops the company-level row, leaving just my project's entry.
        PageInfo projects = dynamics.findByUserIdAndCompanyIdAndProject(me, company, 1, 10, "CN");
        assertEquals(1, projects.getTotal());
        assertEquals(1, rows(projects).size());

        // no page number: the first page, newest row included
        assertEquals(2, rows(dynamics.findByUserIdAndCompanyId(me, company, null, 10, "CN")).size());
        assertEquals(1, rows(dynamics.findByUserIdAndCompanyIdAndProject(me, company, null, 10, "CN")).size());
    }

    @Test
    public void taskHistoryHoldsRemarkRowsOnly() {
        DynamicService dynamics = dubbo(DynamicService.class);
        String name = unique("worker");
        Long worker = user(name);
        // A nanoTime value is unlikely to match any earlier task id, so the history should hold
        // only the rows made here.
        Long task = System.nanoTime();

        // saveTaskDynamic takes a remark before the English text; this first row has both and is
        // then made older.
        older(dynamics.saveTaskDynamic(worker, DynamicParentType.task, task, DynamicOriginatorType.subtask, 1L,
                "添加了子任务", DynamicActionType.postProject, "remark one", "added a subtask"));
        // Its parent type is project, yet it still appears in the task history below, so the
        // history is not limited to parent type task.
        DynamicEntity onTask = dynamics.saveTaskDynamic(worker, DynamicParentType.project, task, DynamicOriginatorType.task, task,
                "修改了任务", DynamicActionType.postProject, "remark two", null);
        // A row saved through saveDynamic has no remark, and the totals below show that the
        // history leaves it out.
        dynamics.saveDynamic(worker, DynamicParentType.task, task, DynamicOriginatorType.subtask, 1L,
                "no remark", DynamicActionType.postProject, "no remark");
        assertEquals("remark two", jdbc.queryForObject("select remark from tlf_dynamic where id = ?", String.class, onTask.getId()));

        // The CN history returns the two remark rows newest first, mapped to DynamicModel with the
        // worker's name and the creation date.
        PageInfo<DynamicModel> cn = dynamics.findByTaskId(task, 1, 10, "CN");
        assertEquals(2, cn.getTotal());
        DynamicModel newest = cn.getRows().get(0);
        assertEquals("修改了任务", newest.getContent());
        assertEquals("remark two", newest.getRemark());
        assertEquals(name, newest.getName());
        assertNotNull(newest.getCreateDate());

        // Null page and size are accepted. The US history keeps only the row with English text;
        // its content becomes that text while its remark stays.
        PageInfo<DynamicModel> us = dynamics.findByTaskId(task, null, null, "US");
        assertEquals(1, us.getTotal());
        assertEquals("added a subtask", us.getRows().get(0).getContent());
        assertEquals("remark one", us.getRows().get(0).getRemark());
    }
}

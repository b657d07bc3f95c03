/*
 * Checks the company totals service and the nightly project and task statistics jobs with the
 * services that read their results. Rows are inserted with Rows.insert. The jobs are taken from
 * the application context and run directly through count(); their rows are then counted for
 * YESTERDAY and read back through the services. The company helper builds a small fixed data set
 * so each expected number can be worked out by hand. It holds one department, one member, an
 * ongoing overdue project and a completed one, an ongoing overdue task, a completed task and a
 * deleted task.
 */
package com.ym.tlifang.statement;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import com.ym.tlifang.BaseTest;
import com.ym.tlifang.PageInfo;
import com.ym.tlifang.Rows;
import com.ym.tlifang.model.statistics.CompanyStatisticsModel;
import com.ym.tlifang.service.job.statement.ProjectStatisticsJob;
import com.ym.tlifang.service.job.statement.TaskStatisticsJob;
import com.ym.tlifang.service.statement.CompanyStatisticsService;
import com.ym.tlifang.service.statement.ProjectStatisticsService;
import com.ym.tlifang.service.statement.TaskStatisticsService;
import com.ym.tlifang.util.DateUtils;

import java.math.BigDecimal;
import java.util.Date;
import java.util.List;

import org.junit.Test;

/**
 * A company's live totals, and the nightly project and task statistics with their reads.
 */
public class StatisticsTest extends BaseTest {

    /**
     * Yesterday's day string as DateUtils formats it. Its first seven characters serve as the
     * month key in the reads below.
     */
    private static final String YESTERDAY = DateUtils.getYearMonthStr(DateUtils.addDateNum(new Date(), -1), "day");

    @Test
    public void companyTotalsCountTheLiveRowsOfEachKind() {
        long company = Rows.insert(jdbc, "tlf_company", "name", unique("c"));
        // Each of the five tables gets one live and one deleted row for the company, so every
        // total counts only the live row.
        for (String table : new String[]{"tlf_attendance_user_record", "tlf_task", "tlf_project", "tlf_work_report", "tlf_meeting"}) {
            Rows.insert(jdbc, table, "company_id", company);
            Rows.insert(jdbc, table, "company_id", company, "del_flag", true);
        }
        // An extra live task brings the task total to 2 while the other totals stay at 1.
        Rows.insert(jdbc, "tlf_task", "company_id", company);
        // Approval applies link to the company only through their template, so two applies under
        // one template give an approval total of 2.
        long template = Rows.insert(jdbc, "tlf_approval_template", "company_id", company);
        Rows.insert(jdbc, "tlf_approval_user_apply", "template_id", template);
        Rows.insert(jdbc, "tlf_approval_user_apply", "template_id", template);
        // The file total sums sizes instead of counting rows: 1000 + 24 = 1024.
        Rows.insert(jdbc, "tlf_file", "company_id", company, "size", 1000L);
        Rows.insert(jdbc, "tlf_file", "company_id", company, "size", 24L);

        CompanyStatisticsModel totals = dubbo(CompanyStatisticsService.class).findMaxCompanyStatistics(company);
        assertEquals(Long.valueOf(company), totals.getCompanyId());
        assertEquals(Integer.valueOf(1), totals.getAttendanceSummary());
        assertEquals(Integer.valueOf(2), totals.getApprovalSummary());
        assertEquals(Integer.valueOf(2), totals.getTaskSummary());
        assertEquals(Integer.valueOf(1), totals.getProjectSummary());
        assertEquals(Integer.valueOf(1), totals.getReportSummary());
        assertEquals(Integer.valueOf(1), totals.getMeetingSummary());
        assertEquals(Integer.valueOf(1024), totals.getFileSummary());
        long empty = Rows.insert(jdbc, "tlf_company", "name", unique("c"));
        // A company with no files gets a file total of 0, not null.
        assertEquals(Integer.valueOf(0), dubbo(CompanyStatisticsService.class).findMaxCompanyStatistics(empty).getFileSummary());
    }

    /** A company with one department, one approved member in it, two projects he owns and two tasks (and a deleted one). */
    private long[] company() {
        long company = Rows.insert(jdbc, "tlf_company", "name", unique("c"));
        // The department is itself a tlf_company row whose parent_id points to the company.
        long department = Rows.insert(jdbc, "tlf_company", "name", unique("d"), "parent_id", company);
        long user = Rows.user(jdbc, "stat");
        Rows.insert(jdbc, "tlf_company_member_info", "user_id", user, "company_id", company, "status", "1");
        Rows.insert(jdbc, "tlf_company_user_relation", "user_id", user, "company_id", company, "department_id", department);
        // Three days ago serves as the due date of the ongoing project and of both ongoing tasks,
        // making them overdue.
        Date overdue = DateUtils.addDateNum(new Date(), -3);
        long ongoing = Rows.insert(jdbc, "tlf_project", "company_id", company, "owner_id", user, "status", "0", "date_due", overdue, "name", "p1");
        long done = Rows.insert(jdbc, "tlf_project", "company_id", company, "owner_id", user, "status", "1", "name", "p2");
        Rows.insert(jdbc, "tlf_project_user", "project_id", ongoing, "company_id", company, "user_id", user);
        Rows.insert(jdbc, "tlf_task", "company_id", company, "project_id", ongoing, "assignee_id", user, "status", "0", "date_due", overdue);
        Rows.insert(jdbc, "tlf_task", "company_id", company, "project_id", ongoing, "assignee_id", user, "status", "1");
        // The deleted task is also ongoing and overdue, so a count of 1 overdue shows that deleted
        // tasks are excluded.
        Rows.insert(jdbc, "tlf_task", "company_id", company, "project_id", ongoing, "assignee_id", user, "status", "0", "date_due", overdue, "del_flag", true);
        // Positions in the array: company, department, user, ongoing project, completed project.
        return new long[]{company, department, user, ongoing, done};
    }

    /**
     * Counts the statistics rows of one company recorded for yesterday in the given table.
     */
    private int rows(String table, long company) {
        return jdbc.queryForObject("select count(*) from " + table + " where company_id = ? and record_time = ?", Integer.class, company, YESTERDAY);
    }

    @Test
    public void projectJobWritesYesterdaysRowsOnceAndTheServiceReadsThem() {
        long[] c = company();
        ProjectStatisticsJob job = context.getBean(ProjectStatisticsJob.class);
        job.count();
        // A second run still leaves 5 rows for yesterday, so running the job again for the same
        // day adds no duplicates.
        job.count();
        assertEquals(5, rows("tlf_project_statistics", c[0]));

        ProjectStatisticsService service = dubbo(ProjectStatisticsService.class);
        String month = YESTERDAY.substring(0, 7);
        // A null department id returns one row per department: 2 projects (1 completed, 1 ongoing,
        // none stopped), 2 tasks and 1 overdue.
        List<ProjectStatistics> departments = service.findByCompanyIdAndDate(c[0], null, month);
        assertEquals(1, departments.size());
        ProjectStatistics department = departments.get(0);
        assertEquals(Long.valueOf(c[1]), department.getDepartmentId());
        assertEquals(jdbc.queryForObject("select name from tlf_company where id = ?", String.class, c[1]), department.getDepartmentName());
        assertArrayEquals(new long[]{2, 1, 1, 0, 2, 1}, new long[]{department.getProjectNum(), department.getCompletedNum(),
                department.getOngoingNum(), department.getStopNum(), department.getTaskNum(), department.getOverdueNum()});
        // The delay rate is 1 overdue out of 2 tasks, which is 0.5. compareTo ignores scale, so a
        // stored 0.50 also passes.
        assertEquals(0, new BigDecimal("0.5").compareTo(department.getDelayRate()));

        // Passing the department id returns rows per member instead, with the member's single
        // overdue task.
        List<ProjectStatistics> users = service.findByCompanyIdAndDate(c[0], c[1], month);
        assertEquals(Long.valueOf(c[2]), users.get(0).getUserId());
        assertEquals(Long.valueOf(1), users.get(0).getOverdueNum());
        PageInfo members = service.findMembersByCompanyIdAndDate(c[0], month, c[1], 1, 20);
        assertEquals(1, members.getTotal());
        assertEquals("stat", ((ProjectStatistics) members.getRows().get(0)).getUserName());

        // Null page arguments list both projects of the company.
        PageInfo projects = service.findProjectsByCompanyId(c[0], null, null);
        assertEquals(2, projects.getTotal());
        // The ongoing project's record for yesterday shows 1 member and 2 tasks, 1 ongoing, 1
        // completed and 1 overdue; the deleted task is not counted.
        ProjectStatistics p1 = service.findProjectByLastRecord(c[0], c[3], YESTERDAY);
        assertArrayEquals(new long[]{1, 2, 1, 1, 1}, new long[]{p1.getMemberNum(), p1.getTaskNum(), p1.getOngoingNum(), p1.getCompletedNum(),
                p1.getOverdueNum()});
        assertEquals("p1", ((List<ProjectStatistics>) projects.getRows()).stream().filter(p -> p.getProjectId() == c[3]).findFirst().get().getProjectName());

        // The company-wide row is dated yesterday and carries the project counts. For an unknown
        // company an object with a null id comes back rather than null.
        ProjectStatistics whole = service.findByCompanyId(c[0]);
        assertEquals(YESTERDAY, whole.getRecordTime());
        assertArrayEquals(new long[]{2, 1, 1, 0}, new long[]{whole.getProjectNum(), whole.getCompletedNum(), whole.getOngoingNum(), whole.getStopNum()});
        assertEquals(null, service.findByCompanyId(-1L).getId());
    }

    @Test
    public void projectJobKeepsAnEarlierDaysCompanyRow() {
        long company = Rows.insert(jdbc, "tlf_company", "name", unique("c"));
        // A row for an earlier day with project_num 5, to see whether the job touches it.
        long earlier = Rows.insert(jdbc, "tlf_project_statistics", "company_id", company, "record_time", "2020-01-01", "project_num", 5L);
        context.getBean(ProjectStatisticsJob.class).count();
        // The job leaves the earlier row's date as it was and adds exactly one row for yesterday.
        assertEquals("2020-01-01", jdbc.queryForObject("select record_time from tlf_project_statistics where id = ?", String.class, earlier));
        assertEquals(1, rows("tlf_project_statistics", company));
    }

    @Test
    public void taskJobWritesYesterdaysRowsOnceAndTheServiceReadsThem() {
        long[] c = company();
        TaskStatisticsJob job = context.getBean(TaskStatisticsJob.class);
        job.count();
        job.count();
        // The task job also writes its 2 rows for yesterday only once across two runs.
        assertEquals(2, rows("tlf_task_statistics", c[0]));

        TaskStatisticsService service = dubbo(TaskStatisticsService.class);
        String month = YESTERDAY.substring(0, 7);
        List<TaskStatistics> departments = service.findByCompanyIdAndDate(c[0], month);
        assertEquals(1, departments.size());
        TaskStatistics department = departments.get(0);
        assertEquals(jdbc.queryForObject("select name from tlf_company where id = ?", String.class, c[1]), department.getDepartmentName());
        // Department task totals: 2 tasks, 1 ongoing, 1 completed and 1 overdue, for a delay rate
        // of 0.5.
        assertArrayEquals(new long[]{2, 1, 1, 1}, new long[]{department.getTaskNum(), department.getOngoingNum(), department.getCompletedNum(),
                department.getOverdueNum()});
        assertEquals(0, new BigDecimal("0.5").compareTo(department.getDelayRate()));

        // A null department id lists the company's members; the one member has the same counts as
        // his department.
        PageInfo members = service.findMembersByCompanyIdAndDate(c[0], month, null, 1, 20);
        assertEquals(1, members.getTotal());
        TaskStatistics member = (TaskStatistics) members.getRows().get(0);
        assertEquals("stat", member.getUserName());
        assertArrayEquals(new long[]{2, 1, 1, 1}, new long[]{member.getTaskNum(), member.getOngoingNum(), member.getCompletedNum(),
                member.getOverdueNum()});
        // The user's last record in the department for yesterday is the same row the member page
        // returned.
        assertEquals(member.getId(), service.findLastRecordByUser(c[0], c[1], c[2], YESTERDAY).getId());
    }
}

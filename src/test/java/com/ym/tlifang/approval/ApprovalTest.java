/*
 * Exercises the approval services end to end: templates and their copies, ordered steps and
 * verdicts, applies with field values, the list and inbox queries, make-up punches, statistics and
 * the nightly ApprovalStatisticsJob. Each test builds its own company, users, templates and
 * applies through the helpers inherited from AttendanceTestBase, plus the local flow helper for
 * steps. Results are checked through the service return values and, where a service exposes
 * nothing, through direct SQL on jdbc. The maps returned by the list queries are reduced to sorted
 * id lists by ids(), so those checks ignore row order.
 */
package com.ym.tlifang.approval;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.ym.tlifang.PageInfo;
import com.ym.tlifang.attendance.AttendanceTestBase;
import com.ym.tlifang.model.approval.ApprovalUserApplyAll;
import com.ym.tlifang.model.approval.StatisticsListModel;
import com.ym.tlifang.model.approval.StatisticsModel;
import com.ym.tlifang.model.user.UserModel;
import com.ym.tlifang.service.approval.ApprovalTemplateCopyService;
import com.ym.tlifang.service.approval.ApprovalTemplateFlowService;
import com.ym.tlifang.service.approval.ApprovalTemplateFlowSortService;
import com.ym.tlifang.service.approval.ApprovalTemplateFormService;
import com.ym.tlifang.service.approval.ApprovalTemplateFormTypeService;
import com.ym.tlifang.service.approval.ApprovalTemplateService;
import com.ym.tlifang.service.approval.ApprovalUserApplyFormService;
import com.ym.tlifang.service.approval.ApprovalUserApplyService;
import com.ym.tlifang.service.job.ApprovalStatisticsJob;
import com.ym.tlifang.util.DateUtils;

import java.math.BigInteger;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import org.junit.Before;
import org.junit.Test;

/** Approval templates, steps, applies, their lists, make-up punches, statistics and the nightly job. */
public class ApprovalTest extends AttendanceTestBase {

    /**
     * Set before every test; used by most tests, since nearly all of them query or update applies.
     */
    private ApprovalUserApplyService applies;

    @Before
    public void services() {
        applies = dubbo(ApprovalUserApplyService.class);
    }

    /**
     * Saves an approval step for an apply with its approver and verdict, then a sort row that
     * places it. The step must be saved first because the sort row needs its generated id. The
     * mongotemplate id is always "mt", so the mongodb id alone tells steps apart in
     * updateByMongotemplateIdAndMongodbId. The sort value, not the save order, fixes the step
     * order: a step saved with 2 and then one with 1 come back as the second, then the first.
     */
    private ApprovalTemplateFlow flow(Long applyId, Long userId, boolean status, String mongodbId, int sort) {
        ApprovalTemplateFlow f = new ApprovalTemplateFlow();
        f.setApplyId(applyId);
        f.setUserId(userId);
        f.setStatus(status);
        f.setMongotemplateId("mt");
        f.setMongodbId(mongodbId);
        // Reassigned because save hands back the stored entity carrying the new id.
        f = dubbo(ApprovalTemplateFlowService.class).save(f);
        ApprovalTemplateFlowSort s = new ApprovalTemplateFlowSort();
        s.setFlowId(f.getId());
        s.setSort(sort);
        dubbo(ApprovalTemplateFlowSortService.class).save(s);
        return f;
    }

    /** Default templates are copied with their fields and options; addForm; the enabled-template look-up. */
    @Test
    public void templates() {
        ApprovalTemplateService templates = dubbo(ApprovalTemplateService.class);
        String sign = unique("s");
        // A template with no company is the source that saveInitTemplate copies into a company, as
        // the assertions on the copy show.
        ApprovalTemplate t = template(null, sign);
        ApprovalTemplateForm f = field(t.getId(), "select");
        f.setEnName("Kind");
        dubbo(ApprovalTemplateFormService.class).save(f);
        // Arguments are the owning field id, the label, the value "1" and the control type
        // "radio".
        ApprovalTemplateFormType option = new ApprovalTemplateFormType(f.getId(), "事假", "1", "radio");
        option.setEnName("Personal");
        dubbo(ApprovalTemplateFormTypeService.class).save(option);

        Long company = company();
        templates.saveInitTemplate(company, "CN");
        // Looked up by the copy's state "1" and the unique sign, so only this test's template can
        // match.
        ApprovalTemplate copy = templates.findByCompanyIdAndStateAndSign(company, "1", sign);
        assertEquals(t.getName(), copy.getName());
        assertEquals("1", copy.getDefaultis());
        assertEquals("Leave", copy.getEnName());
        ApprovalTemplateForm copiedField = copy.getApprovalTemplateFormSet().get(0);
        // A different id shows the field was duplicated for the company rather than shared with
        // the source template.
        assertNotEquals(f.getId(), copiedField.getId());
        assertEquals("Kind", copiedField.getEnName());
        ApprovalTemplateFormType copiedOption = copiedField.getApprovalTemplateFormTypeSet().get(0);
        assertEquals("事假", copiedOption.getLabel());
        assertEquals("Personal", copiedOption.getEnName());
        // The copy is stored only with state "1", so asking for state "0" finds nothing.
        assertNull(templates.findByCompanyIdAndStateAndSign(company, "0", sign));

        ApprovalTemplateFormService forms = dubbo(ApprovalTemplateFormService.class);
        // addForm reports 1 and adds three fields (a number field and two datetime fields) next to
        // the copied select field.
        assertEquals(1, forms.addForm(copy.getId()));
        // Sorted as plain strings, so ASCII "select:select" comes before the CJK field names and
        // the check does not depend on storage order.
        List<String> fields = forms.findListByTemplateId(copy.getId()).stream()
                .map(x -> x.getFieldName() + ":" + x.getFieldType()).sorted().collect(Collectors.toList());
        assertEquals(Arrays.asList("select:select", "实际小时:number", "开始时间:datetime", "结束时间:datetime"), fields);

        // A soft delete: findById then hides the template, while findByIdNotDelFlag still returns
        // it.
        copy.setDelFlag(true);
        templates.save(copy);
        assertNull(templates.findById(copy.getId()));
        assertEquals(copy.getId(), templates.findByIdNotDelFlag(copy.getId()).getId());
    }

    /** Steps in their order, a step's verdict, and the copies of an apply. */
    @Test
    public void stepsAndCopies() {
        Long company = company();
        Long a = user("a"), b = user("b"), c = user("c");
        ApprovalUserApply apply = apply(a, template(company, "9").getId(), "1", "x");
        String mid = unique("m");
        // Saved first but given sort 2, while the next step gets sort 1, so the sort-ordered
        // look-ups must put the second step first.
        ApprovalTemplateFlow first = flow(apply.getId(), b, false, mid, 2);
        ApprovalTemplateFlow second = flow(apply.getId(), c, false, unique("m"), 1);

        ApprovalTemplateFlowSortService sorts = dubbo(ApprovalTemplateFlowSortService.class);
        assertEquals(Arrays.asList(second.getId(), first.getId()),
                sorts.findByApplyId(apply.getId()).stream().map(ApprovalTemplateFlow::getId).collect(Collectors.toList()));
        // findFlowIdsByApplyId yields the ids as BigInteger, so the expected list wraps them.
        assertEquals(Arrays.asList(BigInteger.valueOf(second.getId()), BigInteger.valueOf(first.getId())),
                sorts.findFlowIdsByApplyId(apply.getId()));
        assertEquals(Integer.valueOf(2), sorts.findByFlowId(first.getId()).getSort());

        ApprovalTemplateFlowService flows = dubbo(ApprovalTemplateFlowService.class);
        // Only the step with mongodb id mid matches; it gets the verdict "1" (read back as status
        // true) and the reply text.
        flows.updateByMongotemplateIdAndMongodbId("mt", mid, "1", apply.getId(), "同意");
        ApprovalTemplateFlow done = flows.findByProcessId(first.getId());
        assertTrue(done.getStatus());
        assertEquals("同意", done.getReplyContent());
        // Recording a verdict keeps both steps on the apply.
        assertEquals(2, flows.findByApplyId(apply.getId()).size());

        ApprovalTemplateCopyService copies = dubbo(ApprovalTemplateCopyService.class);
        ApprovalTemplateCopy copy = new ApprovalTemplateCopy();
        copy.setUserId(c);
        copy.setMongotemplateId("mt");
        copy.setMongodbId(mid);
        // Saved without an apply id, so the apply's copy list stays empty until the update below
        // attaches the apply through the same "mt"/mid pair.
        copies.save(copy);
        assertTrue(copies.findCopyListByApplyId(apply.getId()).isEmpty());
        copies.updateByMongotemplateIdAndMongodbId("mt", mid, apply.getId());
        // The copy is listed as the recipient's user model; the user helper gave c the name "c"
        // and the avatar "c.png".
        assertEquals(Arrays.asList(new UserModel(c, "c", "c.png")), copies.findCopyListByApplyId(apply.getId()));
    }

    /** Applies and their values, looked up by id, template, content and field type. */
    @Test
    public void appliesAndValues() {
        Long company = company();
        Long a = user("a");
        ApprovalTemplate t = template(company, "9");
        ApprovalTemplateForm start = field(t.getId(), "datetime");
        String text = unique("content");
        ApprovalUserApply apply = apply(a, t.getId(), "1", "请假 " + text);
        value(apply.getId(), start.getId(), "2030-01-02 09:00");

        assertEquals("请假 " + text, applies.findByApplyId(apply.getId()).getContent());
        assertEquals(t.getName(), applies.findByApplyId(apply.getId()).getApprovalTemplate().getName());
        // The search text is only part of the stored content, so the match is partial; the same
        // text under another company id finds nothing.
        assertEquals(1, applies.findByUserIdAndCompanyIdAndContent(a, company, text).size());
        assertEquals(0, applies.findByUserIdAndCompanyIdAndContent(a, company + 1, text).size());
        // The row comes back as an untyped Object[] whose first four columns are the user name,
        // template name, apply status and content.
        Object[] row = (Object[]) applies.findMapByApplyId(apply.getId());
        assertEquals(Arrays.asList("a", t.getName(), "1", "请假 " + text), Arrays.asList(row).subList(0, 4));

        // Soft delete of the apply: findByApplyId then returns null, but findByTemplateId still
        // counts it.
        apply.setDelFlag(true);
        applies.save(apply);
        assertNull(applies.findByApplyId(apply.getId()));
        assertEquals(1, applies.findByTemplateId(t.getId()).size());
        assertNull(applies.findByApplyId(-1L));

        ApprovalUserApplyFormService values = dubbo(ApprovalUserApplyFormService.class);
        assertEquals("2030-01-02 09:00", values.findByApplyIdAndFieldId(apply.getId(), start.getId()).getFieldValue());
        // The second argument filters values by the type of their field, so the datetime value is
        // found and the number filter finds nothing.
        assertEquals(Arrays.asList("2030-01-02 09:00"), values.findByApplyId(apply.getId(), "datetime"));
        assertTrue(values.findByApplyId(apply.getId(), "number").isEmpty());
    }

    /**
     * The "applyList" entry holds ApprovalUserApply rows or ApprovalUserApplyAll rows depending on
     * the query; either kind is reduced to its id, and ids are sorted so comparisons ignore row
     * order.
     */
    private List<Long> ids(Map result) {
        return ((List<?>) result.get("applyList")).stream()
                .map(x -> x instanceof ApprovalUserApply ? ((ApprovalUserApply) x).getId() : ((ApprovalUserApplyAll) x).getId())
                .sorted().collect(Collectors.toList());
    }

    /** My applications, the approver's inbox, the unified list and the pending count. */
    @Test
    public void lists() {
        Long company = company();
        Long a = user("a"), b = user("b"), c = user("c");
        ApprovalTemplate template = template(company, "9");
        Long t = template.getId();
        // Status "1" is what the "to do" lists pick up and "5" what the "done" lists pick up, per
        // the assertions below.
        ApprovalUserApply pending = apply(a, t, "1", "p");
        ApprovalUserApply approved = apply(a, t, "5", "d");
        // Makes b's undecided step the pending apply's current step; updateByApplyId stores its
        // first argument as current_process_id.
        applies.updateByApplyId(flow(pending.getId(), b, false, unique("m"), 1).getId(), pending.getId());
        // b has already decided this step (status true), so the approved apply shows under b's
        // done list, not under the pending one.
        flow(approved.getId(), b, true, unique("m"), 1);
        // c is only a copy recipient of the approved apply and has no step on it.
        ApprovalTemplateCopy copy = new ApprovalTemplateCopy();
        copy.setApplyId(approved.getId());
        copy.setUserId(c);
        dubbo(ApprovalTemplateCopyService.class).save(copy);
        List<Long> p = Arrays.asList(pending.getId()), d = Arrays.asList(approved.getId()),
                both = Arrays.asList(pending.getId(), approved.getId());

        // A null page number still yields a result, with "total" as a Long; the approver's inbox
        // query below returns its total as an Integer, and assertEquals compares the boxed types.
        Map mine = applies.findByUserIdAndCompanyIdAndType(a, company, "0", null, 10, "US");
        assertEquals(p, ids(mine));
        assertEquals(1L, mine.get("total"));
        ApprovalUserApply row = (ApprovalUserApply) ((List<?>) mine.get("applyList")).get(0);
        // With language "US" the row shows the English name "Leave", while the database row keeps
        // the original name, as the SQL check next shows.
        assertEquals("Leave", row.getApprovalTemplate().getName());
        assertEquals(b, row.getSteps().get(0).getUserId());
        assertEquals(template.getName(), jdbc.queryForObject("select name from tlf_approval_template where id = ?", String.class, t));
        assertEquals(d, ids(applies.findByUserIdAndCompanyIdAndType(a, company, "1", 1, 10, "CN")));
        // Type "0" gives pending, "1" done and "3" both of the user's own applies.
        assertEquals(both, ids(applies.findByUserIdAndCompanyIdAndType(a, company, "3", 1, 10, "CN")));

        assertEquals(p, ids(applies.findApprovalUserIdAndCompanyIdAndType(b, company, "0", 1, 10, "CN")));
        assertEquals(d, ids(applies.findApprovalUserIdAndCompanyIdAndType(b, company, "1", 1, 10, "CN")));
        // Type "2" for c lists the apply c was copied on.
        assertEquals(d, ids(applies.findApprovalUserIdAndCompanyIdAndType(c, company, "2", 1, 10, "CN")));
        Map all = applies.findApprovalUserIdAndCompanyIdAndType(b, company, "3", 1, 10, "CN");
        assertEquals(both, ids(all));
        assertEquals(2, all.get("total"));

        // The unified list for the applicant with 2L holds both applies; marking 1 marks the
        // user's own apply.
        Map unified = applies.findApprovalUserIdAndCompanyId(a, company, 2L, 1, 10, "US");
        assertEquals(both, ids(unified));
        ApprovalUserApplyAll first = (ApprovalUserApplyAll) ((List<?>) unified.get("applyList")).get(0);
        assertEquals(Long.valueOf(1), first.getMarking());
        assertEquals("Leave", first.getTemplateName());
        assertEquals("a", first.getUserName());
        Map todo = applies.findApprovalUserIdAndCompanyId(b, company, 0L, 1, 10, "CN");
        assertEquals(p, ids(todo));
        // For the approver the pending apply carries marking 2, and for the copy recipient below
        // it carries marking 3.
        assertEquals(Long.valueOf(2), ((ApprovalUserApplyAll) ((List<?>) todo.get("applyList")).get(0)).getMarking());
        assertEquals(d, ids(applies.findApprovalUserIdAndCompanyId(b, company, 1L, 1, 10, "CN")));
        Map copied = applies.findApprovalUserIdAndCompanyId(c, company, 2L, 1, 10, "CN");
        assertEquals(Long.valueOf(3), ((ApprovalUserApplyAll) ((List<?>) copied.get("applyList")).get(0)).getMarking());

        // b has one decided step in the company for these parameters and c none.
        assertEquals(1, applies.findApprovalByParamsCount(b, company, "1", "4"));
        assertEquals(0, applies.findApprovalByParamsCount(c, company, "1", "4"));
    }

    /** The approver's whole inbox lists each apply once, leaves out mere copies, and counts what it lists. */
    @Test
    public void inboxAllCountsWhatItLists() {
        Long company = company(), a = user("a"), b = user("b"), c = user("c");
        Long t = template(company, "9").getId();
        ApprovalUserApply twice = apply(a, t, "5", "twice"), copied = apply(a, t, "5", "copied");
        // Two steps for the same approver on one apply; the inbox must still list the apply once.
        flow(twice.getId(), b, true, unique("m"), 1);
        flow(twice.getId(), b, true, unique("m"), 2);
        flow(copied.getId(), c, true, unique("m"), 1);
        ApprovalTemplateCopy copy = new ApprovalTemplateCopy();
        copy.setApplyId(copied.getId());
        // b is only a copy recipient of this apply, whose sole step belongs to c, so b's whole
        // inbox must leave it out.
        copy.setUserId(b);
        dubbo(ApprovalTemplateCopyService.class).save(copy);
        Map all = applies.findApprovalUserIdAndCompanyIdAndType(b, company, "3", 1, 10, "CN");
        assertEquals(Arrays.asList(twice.getId()), ids(all));
        // The total must equal the one listed row, not count the duplicate step or the copy.
        assertEquals(1, all.get("total"));
    }

    /** The current step moves on; an approved make-up apply fills the day's slots one by one. */
    @Test
    public void currentStepAndMakeUpPunch() {
        Long company = company();
        Long a = user("a"), stranger = user("s");
        // The class gives a four punch slots a day; the expected rows below show their times as
        // 09:00, 12:00, 13:00 and 18:00.
        classes(company, a);
        Long t = template(company, "2").getId();
        ApprovalUserApply apply = apply(a, t, "5", "补卡");
        value(apply.getId(), field(t, "datetime").getId(), day(-1) + " 09:00");
        // 77 is an arbitrary step id; the SQL read shows updateByApplyId stores it as
        // current_process_id.
        applies.updateByApplyId(77L, apply.getId());
        assertEquals(Long.valueOf(77), jdbc.queryForObject("select current_process_id from tlf_approval_user_apply where id = ?", Long.class, apply.getId()));

        // Five calls against four slots: the rows show each call fills the next empty slot, and
        // the fifth adds nothing because none is left.
        for (int i = 0; i < 5; i++) {
            applies.updateRecord(a, company, apply.getId());
        }
        // The stranger belongs to no class, so this call adds no row to the day's records.
        applies.updateRecord(stranger, company, apply.getId());
        List<String> rows = jdbc.queryForList("select concat(time, ' ', status, ' ', next_type, ' ', sign_result) from tlf_attendance_user_record"
                + " where company_id = ? and attendance_date = ? order by id", String.class, company, day(-1));
        assertEquals(Arrays.asList("09:00 准时 0 0", "12:00 准时 1 0", "13:00 准时 0 0", "18:00 出勤 2 0"), rows);
    }

    /** The approved-apply statistics and the leave hours within the class's slots. */
    @Test
    public void statisticsAndLeaveHours() throws Exception {
        Long company = company();
        Long a = user("a"), stranger = user("s");
        classes(company, a);
        ApprovalUserApply approved = apply(a, template(company, "9").getId(), "5", "ok");
        // A second apply still pending, which the statistics must not count.
        apply(a, approved.getTemplateId(), "1", "pending");

        StatisticsModel query = new StatisticsModel();
        query.setPageNo(1);
        query.setPageSize(10);
        query.setUserId(a);
        PageInfo<StatisticsListModel> page = applies.findByStatisticsList(query, company);
        assertEquals(1, page.getTotal());
        assertEquals(Arrays.asList(approved.getId(), "a", "ok"), Arrays.asList(page.getRows().get(0).getId(),
                page.getRows().get(0).getUserName(), page.getRows().get(0).getContent()));
        query.setBeginTime(day(0));
        query.setEndTime(day(0));
        // A begin and end of today still include the approved apply, so the range takes whole
        // days.
        assertEquals(1, applies.findByStatisticsList(query, company).getTotal());
        query.setEndTime(null);
        // With a begin time but no end time the result has no rows.
        assertNull(applies.findByStatisticsList(query, company).getRows());

        // The 10 hours fit slots of 09:00–12:00 and 13:00–18:00: from 10:00 yesterday that is 2 +
        // 5 hours, plus 3 hours today up to 12:00. A user without a class gets 0.
        assertEquals(Double.valueOf(10.0), applies.findTime(day(-1) + " 10:00", day(0) + " 12:00", a, company));
        assertEquals(Double.valueOf(0.0), applies.findTime(day(-1) + " 10:00", day(0) + " 12:00", stranger, company));
    }

    /** The nightly job counts yesterday for a class: report row, leave figures, failed day, day totals. */
    @Test
    public void nightlyJob() {
        Long company = company();
        Long a = user("a");
        Long classId = classes(company, a).getId();
        Long t = template(company, "1").getId();
        ApprovalUserApply leave = apply(a, t, "5", "leave");
        // The leave spans yesterday from 09:00 to 18:00, and the number field holds its 8 hours.
        value(leave.getId(), field(t, "datetime").getId(), day(-1) + " 09:00");
        value(leave.getId(), field(t, "datetime").getId(), day(-1) + " 18:00");
        value(leave.getId(), field(t, "number").getId(), "8");

        ApprovalStatisticsJob job = context.getBean(ApprovalStatisticsJob.class);
        // Run twice; queryForMap below fails unless exactly one report row exists, so a second run
        // must not add a duplicate.
        job.count();
        job.count();
        Map<String, Object> report = jdbc.queryForMap("select * from tlf_attendance_report where classes_id = ?", classId);
        // The report's date is the month part "yyyy-MM" of yesterday, and record_time is yesterday
        // itself.
        assertEquals(day(-1).substring(0, 7), report.get("date"));
        assertEquals(day(-1), report.get("record_time"));
        // Day of month with its leading zero dropped, e.g. "2030-05-07" gives 7, which the JSON
        // arrays below hold as "[7]".
        int d = Integer.parseInt(day(-1).substring(8));
        Map<String, Object> row = jdbc.queryForMap("select * from tlf_attendance_report_user where report_id = ?", report.get("id"));
        // One punch slot was counted and none succeeded, so yesterday is a failed day; the leave
        // adds 8 hours and marks the same day in approval_array.
        assertEquals(Arrays.asList("a", 1, 0, "[" + d + "]", 8, "[" + d + "]"), Arrays.asList(row.get("user_name"),
                row.get("attendance_times"), row.get("attendance_success"), row.get("fail_attendance_array"), row.get("leave_num"), row.get("approval_array")));
        // The reason list is a JSON array; closeDay shows the same reason rendered in English as
        // "Not signed in".
        assertEquals("[\"未签到\"]", jdbc.queryForObject("select reason from tlf_attendance_day_count where user_id = ? and record_date = ?", String.class, a, day(-1)));
        assertEquals(Integer.valueOf(1), jdbc.queryForObject("select user_count from tlf_attendance_day_total where company_id = ? and record_date = ?", Integer.class, company, day(-1)));
    }

    /** A leave running into or out of the month counts its days within the month. */
    @Test
    public void nightlyJobLeaveAcrossMonths() {
        Long company = company(), a = user("a");
        Long classId = classes(company, a).getId();
        Long t = template(company, "1").getId();
        // first is the first day of yesterday's month and next the first day of the following
        // month.
        Date first = DateUtils.parseDate(DateUtils.getMonthBegin(day(-1), 0)), next = DateUtils.parseDate(DateUtils.getMonthBegin(day(-1), 1));
        // Two leaves: one from the last day of the previous month to first, one from the last day
        // of the month to next, each with one endpoint inside the month.
        for (Date[] span : new Date[][] {{DateUtils.addDateNum(first, -1), first}, {DateUtils.addDateNum(next, -1), next}}) {
            ApprovalUserApply leave = apply(a, t, "5", "leave");
            for (Date d : span) {
                value(leave.getId(), field(t, "datetime").getId(), DateUtils.formatDate(d, "yyyy-MM-dd") + " 09:00");
            }
        }
        context.getBean(ApprovalStatisticsJob.class).count();
        // Only the days inside the month count: for May the leaves Apr 30–May 1 and May 31–Jun 1
        // give "[1,31]".
        assertEquals("[1," + DateUtils.getDay(DateUtils.addDateNum(next, -1)) + "]", jdbc.queryForObject("select u.approval_array from tlf_attendance_report_user u"
                + " join tlf_attendance_report r on u.report_id = r.id where r.classes_id = ?", String.class, classId));
    }
}

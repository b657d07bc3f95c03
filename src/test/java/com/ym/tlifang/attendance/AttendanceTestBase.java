/*
 * Builds fixture rows for the attendance and approval tests. Users and companies are inserted
 * straight into the tables with JDBC, and the other records are saved through the service proxies
 * that dubbo returns. Each helper hands back the saved entity or id, so a test calls them in
 * order: company, classes with users, template, field, apply, then value. Saved ids feed later
 * rows, so inside classes the class is saved before its workday, and the workday before the time
 * slots.
 */
package com.ym.tlifang.attendance;

import com.ym.tlifang.BaseTest;
import com.ym.tlifang.approval.ApprovalTemplate;
import com.ym.tlifang.approval.ApprovalTemplateForm;
import com.ym.tlifang.approval.ApprovalUserApply;
import com.ym.tlifang.approval.ApprovalUserApplyForm;
import com.ym.tlifang.service.approval.ApprovalTemplateFormService;
import com.ym.tlifang.service.approval.ApprovalTemplateService;
import com.ym.tlifang.service.approval.ApprovalUserApplyFormService;
import com.ym.tlifang.service.approval.ApprovalUserApplyService;
import com.ym.tlifang.service.attendance.AttendanceClassesService;
import com.ym.tlifang.service.attendance.AttendanceTimeService;
import com.ym.tlifang.service.attendance.AttendanceUserService;
import com.ym.tlifang.service.attendance.AttendanceWorkdayService;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * Data of the approval and attendance tests: users, companies, an attendance class and approvals,
 * made through the services where they are of this area.
 */
public abstract class AttendanceTestBase extends BaseTest {

    protected static String day(int offset) {
        // The L makes the product a long; with int arithmetic an offset of 25 gives 25 * 86400000
        // = 2160000000, which is past Integer.MAX_VALUE and would wrap to a negative shift. The
        // day is formatted in the JVM's default time zone.
        return new SimpleDateFormat("yyyy-MM-dd").format(new Date(System.currentTimeMillis() + offset * 86400000L));
    }

    protected Long user(String name) {
        jdbc.update("insert into tlf_user(name, avatar, create_date, del_flag) values(?, ?, now(), 0)", name, name + ".png");
        // The same name may have been inserted earlier, so max(id) picks the row just added, as
        // long as ids grow with each insert.
        return jdbc.queryForObject("select max(id) from tlf_user where name = ?", Long.class, name);
    }

    protected Long company() {
        String name = unique("co");
        jdbc.update("insert into tlf_company(name, create_date, del_flag) values(?, now(), 0)", name);
        // The name comes from unique, so the lookup by name matches one row; queryForObject would
        // throw if it matched several.
        return jdbc.queryForObject("select id from tlf_company where name = ?", Long.class, name);
    }

    /** An enabled class working every weekday in the slots 09:00-12:00 and 13:00-18:00, with the users in it. */
    protected AttendanceClasses classes(Long companyId, Long... userIds) {
        AttendanceClasses c = new AttendanceClasses();
        c.setCompanyId(companyId);
        c.setClassName(unique("class"));
        c.setStatus(true);
        c.setRemind(10);
        c.setDownRemind(true);
        c.setLegal(false);
        c.setWhetherMendSign(true);
        // The saved copy replaces the local one because its id is needed for the workday, the time
        // slots and the user rows.
        c = dubbo(AttendanceClassesService.class).save(c);
        AttendanceWorkday w = new AttendanceWorkday();
        w.setClassesId(c.getId());
        // All seven day flags are set, Saturday and Sunday included, so any test date is a working
        // day for this class.
        w.setMon(true);
        w.setTue(true);
        w.setWed(true);
        w.setThu(true);
        w.setFri(true);
        w.setSat(true);
        w.setSun(true);
        w = dubbo(AttendanceWorkdayService.class).save(w);
        List<AttendanceTime> times = new ArrayList<>();
        // The two slots leave a 12:00 to 13:00 gap and are given as HH:mm strings.
        for (String[] slot : new String[][] {{"09:00", "12:00"}, {"13:00", "18:00"}}) {
            AttendanceTime t = new AttendanceTime();
            t.setClassesId(c.getId());
            t.setWorkdayId(w.getId());
            t.setBegin(slot[0]);
            t.setEnd(slot[1]);
            times.add(t);
        }
        // The slots are saved in one call, after both carry the class and workday ids.
        dubbo(AttendanceTimeService.class).saveAll(times);
        // With no user ids the class is still saved, only without members.
        for (Long userId : userIds) {
            AttendanceUser u = new AttendanceUser();
            u.setClassesId(c.getId());
            u.setUserId(userId);
            u.setCompanyId(companyId);
            dubbo(AttendanceUserService.class).save(u);
        }
        return c;
    }

    protected ApprovalTemplate template(Long companyId, String sign) {
        ApprovalTemplate t = new ApprovalTemplate();
        t.setCompanyId(companyId);
        t.setName(unique("请假"));
        t.setEnName("Leave");
        t.setState("1");
        t.setSign(sign);
        // The caller sets sign, and state "1" is fixed for every template made here.
        return dubbo(ApprovalTemplateService.class).save(t);
    }

    protected ApprovalTemplateForm field(Long templateId, String type) {
        ApprovalTemplateForm f = new ApprovalTemplateForm();
        f.setTemplateId(templateId);
        f.setFieldType(type);
        f.setFieldName(type);
        // The field name copies the type, so a test can tell fields apart only by type.
        return dubbo(ApprovalTemplateFormService.class).save(f);
    }

    protected ApprovalUserApply apply(Long userId, Long templateId, String state, String content) {
        ApprovalUserApply a = new ApprovalUserApply();
        a.setUserId(userId);
        a.setTemplateId(templateId);
        a.setState(state);
        a.setContent(content);
        a.setCurrentProcessId(0L);
        // The current process id is fixed at 0 for every apply made here.
        return dubbo(ApprovalUserApplyService.class).save(a);
    }

    protected void value(Long applyId, Long fieldId, String value) {
        ApprovalUserApplyForm v = new ApprovalUserApplyForm();
        v.setApplyId(applyId);
        v.setFieldId(fieldId);
        v.setFieldValue(value);
        // The saved value is not returned; tests read it back by apply and field id.
        dubbo(ApprovalUserApplyFormService.class).save(v);
    }
}

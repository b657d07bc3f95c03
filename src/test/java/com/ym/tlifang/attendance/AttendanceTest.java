/*
 * Exercises the attendance services: classes and their Redis punch reminders, weekly schedules
 * with date overrides and holidays, members, the Wi-Fi list, outside punches, punches with their
 * feed entries, personal and month views, day closing, monthly reports and member statistics. The
 * local helpers save weekday overrides, punch records, outside punches, Wi-Fi batches and report
 * user rows, and the base class supplies companies, users, classes and dates relative to today.
 * Tests check the service results and, where needed, the stored rows through jdbc or the Redis
 * template. Some rows, such as holidays, managers, photos and function counts, are inserted by SQL
 * where no service call is used.
 */
package com.ym.tlifang.attendance;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.ym.tlifang.Constants;
import com.ym.tlifang.PageInfo;
import com.ym.tlifang.ResultStatus;
import com.ym.tlifang.company.CompanyUserRelation;
import com.ym.tlifang.model.attendance.DayCountDetailModel;
import com.ym.tlifang.model.attendance.DayCountModel;
import com.ym.tlifang.model.attendance.GetNewMonthCountModel;
import com.ym.tlifang.model.attendance.WifiDetailModel;
import com.ym.tlifang.model.attendance.WifiModel;
import com.ym.tlifang.model.statistics.MemberStatisticsModel;
import com.ym.tlifang.service.attendance.AttendanceClassesService;
import com.ym.tlifang.service.attendance.AttendanceDayCountService;
import com.ym.tlifang.service.attendance.AttendanceDayTotalService;
import com.ym.tlifang.service.attendance.AttendanceHolidaysService;
import com.ym.tlifang.service.attendance.AttendanceOutsideService;
import com.ym.tlifang.service.attendance.AttendanceReportService;
import com.ym.tlifang.service.attendance.AttendanceReportUserService;
import com.ym.tlifang.service.attendance.AttendanceTimeService;
import com.ym.tlifang.service.attendance.AttendanceUserRecordService;
import com.ym.tlifang.service.attendance.AttendanceUserService;
import com.ym.tlifang.service.attendance.AttendanceWeekdayService;
import com.ym.tlifang.service.attendance.AttendanceWifiService;
import com.ym.tlifang.service.attendance.AttendanceWorkdayService;
import com.ym.tlifang.service.company.CompanyUserRelationService;
import com.ym.tlifang.util.DateUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import org.junit.Test;

/** Classes and reminders, schedules, members, Wi-Fi, outside punches, punches, views, day closing, reports. */
public class AttendanceTest extends AttendanceTestBase {

    /**
     * Saves a date-specific override for a class: a type code and, for type "2" in these tests, a
     * JSON array of begin/end slots that replaces the weekday's slots on that date.
     */
    private AttendanceWeekday weekday(Long classId, String date, String type, String times) {
        AttendanceWeekday w = new AttendanceWeekday();
        w.setClassesId(classId);
        w.setDate(date);
        w.setType(type);
        w.setTimeArray(times);
        return dubbo(AttendanceWeekdayService.class).save(w);
    }

    /**
     * Saves one punch record with its status text, sign result code and minutes late or early; the
     * same time string fills both time and signTime. Saving a punch with a late result also writes
     * a feed entry, as the punches test shows, so this helper has side effects beyond the record.
     */
    private AttendanceUserRecord punch(Long userId, Long companyId, String date, String status, String result, int minutes, String time) {
        AttendanceUserRecord r = new AttendanceUserRecord();
        r.setUserId(userId);
        r.setCompanyId(companyId);
        r.setAttendanceDate(date);
        r.setStatus(status);
        r.setSignResult(result);
        r.setThroughTime(minutes);
        r.setTime(time);
        r.setSignTime(time);
        return dubbo(AttendanceUserRecordService.class).save(r);
    }

    /**
     * The position is fixed JSON with latitude, longitude, address and name; the outside feed
     * parses these back into separate fields.
     */
    private AttendanceOutside outside(Long userId, Long companyId, String date, String depart) {
        AttendanceOutside o = new AttendanceOutside();
        o.setUserId(userId);
        o.setCompanyId(companyId);
        o.setDate(date);
        o.setDepartArray(depart);
        o.setPosition("{\"latitude\":1.5,\"longitude\":2.5,\"address\":\"Main St\",\"name\":\"Client\"}");
        return dubbo(AttendanceOutsideService.class).save(o);
    }

    /** Classes, and the next punch reminder in Redis; nothing for an unknown company or another's class. */
    @Test
    public void classesAndReminder() {
        AttendanceClassesService classes = dubbo(AttendanceClassesService.class);
        Long company = company(), other = company();
        AttendanceClasses c = classes(company, user("a"));
        assertEquals(c.getClassName(), classes.findById(c.getId()).getClassName());
        assertEquals(1, classes.findByCompanyIdAndDelFlagFalse(company).size());
        assertTrue(classes.findByDelFlagFalse().stream().anyMatch(x -> x.getId().equals(c.getId())));
        // findCompanyId returns raw rows of company id and class name; the id is compared as a
        // string so its numeric column type does not matter.
        assertTrue(classes.findCompanyId().stream().anyMatch(r -> company.toString().equals(r[0].toString()) && c.getClassName().equals(r[1])));

        // getRemind returns the next reminder time and a code; the code becomes part of the Redis
        // key the scheduler writes.
        List<String> next = dubbo(AttendanceWorkdayService.class).getRemind(c.getId(), new Date(), "-10", true, true, false, 1);
        assertTrue(classes.setNextNoticeTimeScheduleTask(company, c.getId()));
        // The key joins SCHEDULE, the reminder code, the company and the class id, and the value
        // stored is the key itself.
        String key = Constants.SCHEDULE + next.get(1) + "_" + company + "_" + c.getId();
        assertEquals(key, redis.opsForValue().get(key));
        long ttl = redis.getExpire(key);
        // The expiry must run out no later than the reminder time, with 60 seconds of slack
        // between the two computations of that time.
        assertTrue(ttl > 0 && ttl <= (DateUtils.parseDate(next.get(0)).getTime() - System.currentTimeMillis()) / 1000 + 60);

        // The call returns true for a company that does not own the class and for an unknown
        // company, yet no key appears for the other company.
        assertTrue(classes.setNextNoticeTimeScheduleTask(other, c.getId()));
        assertTrue(classes.setNextNoticeTimeScheduleTask(-1L, c.getId()));
        assertTrue(redis.keys(Constants.SCHEDULE + "*_" + other + "_*").isEmpty());
        // Disabling the class makes the enabled-only look-up return null.
        c.setStatus(false);
        classes.save(c);
        assertNull(classes.findByIdAndStatusTrue(c.getId()));
    }

    /** The weekly rows and their slots, date overrides, holidays, the reminder time they give, soft deletes. */
    @Test
    public void scheduleOverridesAndHolidays() {
        AttendanceWorkdayService workdays = dubbo(AttendanceWorkdayService.class);
        AttendanceWeekdayService weekdays = dubbo(AttendanceWeekdayService.class);
        AttendanceClasses c = classes(company());
        Map<String, AttendanceWorkday> week = workdays.getAllWorkDay(c.getId());
        // Seven weekday rows keyed "1" to "7"; weekday "1" has slots beginning at 09:00 and 13:00.
        assertEquals(new HashSet<>(Arrays.asList("1", "2", "3", "4", "5", "6", "7")), week.keySet());
        assertEquals(Arrays.asList("09:00", "13:00"), week.get("1").getAttendanceTimeList().stream().map(AttendanceTime::getBegin).sorted().collect(Collectors.toList()));
        assertEquals(week.get("4").getId(), workdays.findByClassesId(c.getId(), DateUtils.parseDate(day(3))).getId());

        // Overrides on three consecutive dates: a custom 10:00–11:00 slot (type "2"), then types
        // "1" and "3" without slots.
        weekday(c.getId(), day(3), "2", "[{\"begin\":\"10:00\",\"end\":\"11:00\"}]");
        weekday(c.getId(), day(4), "1", null);
        weekday(c.getId(), day(5), "3", null);
        // 10:00 of the custom slot minus the "-5" minutes gives 09:55; this path formats the time
        // without seconds.
        assertEquals(Arrays.asList(day(3) + " 09:55", "1"), workdays.getRemind(c.getId(), DateUtils.parseDate(day(3)), "-5", true, true, false, 1));
        // Starting from the type "1" date the reminder moves on to the next date, at 09:00 minus 5
        // minutes, and this path includes seconds.
        assertEquals(Arrays.asList(day(5) + " 08:55:00", "1"), workdays.getRemind(c.getId(), DateUtils.parseDate(day(4)), "-5", true, true, false, 1));
        // All three overrides from day(2) onward are returned.
        assertEquals(3, weekdays.findByClassId(c.getId(), DateUtils.parseDate(day(2))).size());
        assertEquals("11:00", ((Map<?, ?>) weekdays.findByTypeTwo(c.getId(), DateUtils.parseDate(day(3))).get(0)).get("end"));
        assertEquals(day(4), weekdays.findByType(c.getId(), DateUtils.parseDate(day(4))).getDate());
        assertEquals(1, weekdays.findLegal(c.getId()).size());
        assertEquals(1, weekdays.findToday(c.getId(), DateUtils.parseDate(day(5))).size());
        // The day(3) override has type "2", so asking for type "1" on that date finds nothing.
        assertNull(weekdays.findWorkday(c.getId(), day(3), "1"));

        // Inserted only when absent, so repeated runs against the same database keep one holiday
        // row.
        jdbc.update("insert into tlf_attendance_holidays(date, create_date, del_flag) select '2099-01-05', now(), 0 from dual"
                + " where not exists (select 1 from tlf_attendance_holidays where date = '2099-01-05')");
        AttendanceHolidaysService holidays = dubbo(AttendanceHolidaysService.class);
        assertEquals("2099-01-05", holidays.findByDate("2099-01-05").getDate());
        assertTrue(holidays.findHolidays().stream().anyMatch(h -> "2099-01-05".equals(h.getDate())));
        // With the seventh argument false the holiday keeps its 08:55 reminder; with true the
        // reminder moves to the next day, so that flag decides whether holidays are skipped.
        assertEquals(Arrays.asList("2099-01-05 08:55", "1"), workdays.getRemind(c.getId(), DateUtils.parseDate("2099-01-05"), "-5", true, true, false, 1));
        assertEquals(Arrays.asList("2099-01-06 08:55:00", "1"), workdays.getRemind(c.getId(), DateUtils.parseDate("2099-01-05"), "-5", true, true, true, 1));

        AttendanceTimeService times = dubbo(AttendanceTimeService.class);
        assertEquals(2, times.findByWorkdayIdAndDelFlagFalse(week.get("1").getId()).size());
        // Deletes are soft: the DelFlagFalse finders come back empty afterwards.
        times.deleteAllClassTime(c.getId());
        assertTrue(times.findByClassesIdAndDelFlagFalse(c.getId()).isEmpty());
        workdays.deleteAllWorkDay(c.getId());
        assertTrue(workdays.findByClassesIdAndDelFlagFalse(c.getId()).isEmpty());
        // Once the workdays are deleted, no workday is found for any date.
        assertNull(workdays.findByClassesId(c.getId(), new Date()));
    }

    /** Who is in a class, and the headcount of a weekday (enabled classes only). */
    @Test
    public void members() {
        AttendanceUserService users = dubbo(AttendanceUserService.class);
        Long company = company(), a = user("a"), b = user("b");
        AttendanceClasses c = classes(company, a, b);
        // Members come back in the order the class helper added them.
        assertEquals(Arrays.asList(a, b), users.findByClassesIdUserId(c.getId()));
        assertEquals(2, users.findByClassesId(c.getId()).size());
        assertEquals(2, users.findByCompanyIdAndDelFlagFalse(company).size());
        assertEquals(a, users.findByClassesIdAndUserId(c.getId(), a).getUserId());
        assertEquals("b", users.findByUserIdAndDelFlagFalse(b, company).getUser().getName());
        // Two members are counted on weekday 2 while the class is enabled; after disabling it the
        // count is 0.
        assertEquals(Integer.valueOf(2), users.countByCompanyIdAndDelFlagFalse(company, 2));
        c.setStatus(false);
        dubbo(AttendanceClassesService.class).save(c);
        assertEquals(Integer.valueOf(0), users.countByCompanyIdAndDelFlagFalse(company, 2));
        users.deleteAllUser(c.getId());
        assertTrue(users.findByClassesId(c.getId()).isEmpty());
        // After deleteAllUser the user has no live membership, so the look-up returns null.
        assertNull(users.findByUserIdAndDelFlagFalse(a, company));
    }

    /**
     * Builds n entries named wifi0, wifi1 and so on with MACs ending in the index, so two batches
     * of the same size repeat the same MACs; from index 10 on the last MAC group has two digits.
     */
    private WifiModel wifi(Long company, int n) {
        WifiModel m = new WifiModel();
        m.setCompanyId(company);
        m.setWifiDetailModelList(new ArrayList<>());
        for (int i = 0; i < n; i++) {
            WifiDetailModel d = new WifiDetailModel();
            d.setName("wifi" + i);
            d.setMac("00:00:00:00:00:" + i);
            m.getWifiDetailModelList().add(d);
        }
        return m;
    }

    /** The Wi-Fi list: known MACs are kept once, at most 50, only a manager deletes. */
    @Test
    public void wifi() {
        AttendanceWifiService wifis = dubbo(AttendanceWifiService.class);
        Long company = company(), manager = user("m"), member = user("n");
        jdbc.update("insert into tlf_company_member_info(company_id, user_id, status, manager, create_date, del_flag) values(?, ?, '1', '2', now(), 0)", company, manager);
        assertTrue(wifis.saveWifi(wifi(company, 2), "CN").isSuccess());
        // Saving the same two MACs again still succeeds and leaves two stored entries.
        assertTrue(wifis.saveWifi(wifi(company, 2), "CN").isSuccess());
        List<AttendanceWifi> list = wifis.findAllWifi(company, "CN").getData();
        assertEquals(2, list.size());
        // Rejected as over the limit even though two of the 49 MACs are already stored.
        assertEquals(ResultStatus.WIFI_THROUGH.getCode(), wifis.saveWifi(wifi(company, 49), "CN").getCode());
        // An unknown id such as -1 is skipped rather than failing the look-up.
        assertEquals(1, wifis.findSomeWifi(Arrays.asList(list.get(0).getId().intValue(), -1)).size());

        // The member has no manager row, so deletion is refused; the manager row inserted above
        // has manager '2'.
        assertEquals(ResultStatus.WIFI_NO_EXIST.getCode(), wifis.deleteWifi(list.get(0).getId(), member, "CN").getCode());
        assertTrue(wifis.deleteWifi(list.get(0).getId(), manager, "CN").isSuccess());
        assertEquals(1, wifis.findAllWifi(company, "CN").getData().size());
    }

    /** Outside punches: the admin list and its filters, the feed with photos, the counts. */
    @Test
    public void outsidePunches() throws Exception {
        AttendanceOutsideService outsides = dubbo(AttendanceOutsideService.class);
        Long company = company(), a = user("a"), b = user("b");
        AttendanceOutside mine = outside(a, company, day(-1) + " 10:00", "Sales/East");
        outside(a, company, day(0) + " 11:00", "Sales/East");
        outside(b, company, day(-1) + " 15:00", "Dev");
        // A photo for the first outside punch: enclosure type '6' keyed by the outside punch id.
        jdbc.update("insert into tlf_enclosure(type, key_id, url, create_date, del_flag) values('6', ?, 'http://x/p.jpg', now(), 0)", mine.getId());

        // With null date, department and page arguments all three of the company's outside punches
        // count.
        assertEquals(3, outsides.findByCompanyId(company, null, null, null, null).getTotal());
        assertEquals(2, outsides.findByCompanyId(company, day(-1), null, 1, 10).getTotal());
        // "Sales" matches the department path "Sales/East", so the filter matches part of the
        // path.
        assertEquals(2, outsides.findByCompanyId(company, null, "Sales", 1, 10).getTotal());
        assertEquals(1, outsides.findByCompanyId(company, day(-1), "Sales", 1, 10).getTotal());

        PageInfo<AttendanceOutside> feed = outsides.getOutsize("0", day(-1).substring(0, 7), company, a, 1, 10);
        assertEquals(1, feed.getTotal());
        AttendanceOutside row = feed.getRows().get(0);
        // Coordinates, address and name come back as strings parsed from the position JSON, with
        // the user's name joined in.
        assertEquals(Arrays.asList("1.5", "2.5", "Main St", "Client", "a"), Arrays.asList(row.getLatitude(), row.getLongitude(),
                row.getPositionAddress(), row.getPositionName(), row.getUser().getName()));
        assertEquals(Arrays.asList("http://x/p.jpg"), row.getPhotos());
        // Type "1" with no month lists all of the company's outside punches.
        assertEquals(3, outsides.getOutsize("1", null, company, a, 1, 10).getTotal());

        // Yesterday a had one outside punch and the company two, which the following counts and
        // lists show.
        assertEquals(Integer.valueOf(1), outsides.personMonth(company, a, day(-1)));
        assertEquals(Integer.valueOf(2), outsides.findOutsideTime(company, day(-1)));
        assertEquals(Integer.valueOf(1), outsides.countByCompanyIdAndUserIdAndDateLike(company, a, day(-1) + "%"));
        assertEquals(2, outsides.findByCompanyIdAndDate(company, day(-1)).size());
        assertEquals(2, outsides.findAllOutside(company, day(-1) + "%").size());
        // Each outside record is a map whose "outSideDate" holds the stored date and time.
        assertEquals(day(-1) + " 10:00", outsides.findOutsideRecords(a, company, day(-1)).get(0).get("outSideDate"));
        assertEquals("Sales/East", outsides.findById(mine.getId()).getDepartArray());
    }

    /** A punch's status and type, its save with the feed entry, the day's punch count and latest punch. */
    @Test
    public void punches() throws Exception {
        AttendanceUserRecordService records = dubbo(AttendanceUserRecordService.class);
        Long company = company(), a = user("a"), b = user("b");
        // With no record yet, a placeholder comes back with next type "3" and allTimes 1.
        AttendanceUserRecord none = records.findByUserId(a, company);
        assertEquals(Arrays.asList("3", 1), Arrays.asList(none.getNextType(), none.getAllTimes()));

        List<String> slots = Arrays.asList("09:00", "18:00");
        // 09:17 against the 09:00 slot at index 0 gives 17 minutes late and sign result "4".
        assertEquals(Arrays.asList("0", "迟到17分钟上班了", "4", "17"), records.findStatusAndType(a, slots, DateUtils.parseDate(day(0) + " 09:17"), 0, company, 0, 0));
        assertEquals(Arrays.asList("0", "准时上班了", "1", ""), records.findStatusAndType(a, slots, DateUtils.parseDate(day(0) + " 08:30"), 0, company, 0, 0));
        // With 20 as the sixth argument the same 08:30 punch yields null instead of an on-time
        // result.
        assertNull(records.findStatusAndType(a, slots, DateUtils.parseDate(day(0) + " 08:30"), 0, company, 20, 0));
        // 15:30 against the 18:00 end at index 1 is 150 minutes early; the message shows whole
        // hours, 150 / 60 = 2.
        assertEquals(Arrays.asList("2", "早退2小时下班了", "3", "150"), records.findStatusAndType(a, slots, DateUtils.parseDate(day(0) + " 15:30"), 1, company, 0, 0));

        AttendanceUserRecord late = punch(a, company, day(0), "迟到75分钟上班了", "4", 75, "09:00");
        assertEquals("迟到75分钟上班了", jdbc.queryForObject("select content from tlf_dynamic where originator_id = ? and user_id = ?", String.class, late.getId(), a));
        // The English feed text puts the whole hours between two DynamicType names: 75 minutes
        // late gives 1.
        assertEquals(Constants.DynamicType.attendanceLater.getNameEnglish() + 1 + Constants.DynamicType.attendanceLaterHour.getNameEnglish(),
                jdbc.queryForObject("select content_english from tlf_dynamic where originator_id = ? and user_id = ?", String.class, late.getId(), a));
        assertEquals(Integer.valueOf(1), records.findDegree(a, company, day(0)));
        AttendanceUserRecord latest = records.findByUserId(a, company);
        // The latest record is the late punch, and allTimes 2 is the number the next punch of the
        // day would get.
        assertEquals(Arrays.asList(late.getId(), 2), Arrays.asList(latest.getId(), latest.getAllTimes()));

        AttendanceUserRecord makeUp = punch(b, company, day(0), "准时", "0", 0, "09:00");
        // An on-time punch with result "0" writes no feed entry.
        assertEquals(Integer.valueOf(0), jdbc.queryForObject("select count(*) from tlf_dynamic where originator_id = ? and user_id = ?", Integer.class, makeUp.getId(), b));
        // 18:05 at the end slot is after 18:00, so it counts as attendance with result "2" and no
        // minutes.
        assertEquals(Arrays.asList("2", "出勤", "2", ""), records.findStatusAndType(b, slots, DateUtils.parseDate(day(0) + " 18:05"), 1, company, 0, 0));
        assertEquals(2, records.findByCompanyIdDate(company, day(0)).size());
    }

    /** A user's month counts, details and records, and the company's month grid and late minutes. */
    @Test
    public void personalAndMonthViews() {
        AttendanceUserRecordService records = dubbo(AttendanceUserRecordService.class);
        Long company = company(), a = user("a"), b = user("b");
        String d = day(-1);
        punch(a, company, d, "迟到17分钟上班了", "4", 17, "09:00");
        punch(a, company, d, "早退30分钟下班了", "3", 30, "18:00");
        punch(b, company, d, "准时上班了", "1", 0, "09:00");
        punch(b, company, d, "出勤", "2", 0, "18:00");
        // The detail shows the stored status without its trailing 上班了, as the result "4" check
        // below also shows with 迟到17分钟.
        assertEquals(Arrays.asList("准时", "出勤"), Arrays.asList("1", "2").stream()
                .map(t -> records.findPersonalDetail(b, company, d.substring(0, 7), t, "CN").getData().get(0).getStatus()).collect(Collectors.toList()));
        outside(a, company, d + " 10:00", "Sales");

        assertEquals(Arrays.asList(0, 1, 1), records.findAttendance(a, company, d.substring(0, 7)));
        assertEquals(Arrays.asList(d, "09:00", "迟到17分钟"), records.findPersonalDetail(a, company, d.substring(0, 7), "4", "CN").getData().stream()
                .flatMap(m -> Arrays.asList(m.getDate(), m.getSignTime(), m.getStatus()).stream()).collect(Collectors.toList()));
        Map<String, Object> web = records.findWebPersonRecord(a, company, d);
        // The web record splits the day into the two punch records and the one outside punch.
        assertEquals(Arrays.asList(2, 1), Arrays.asList(((List<?>) web.get("internalRecords")).size(), ((List<?>) web.get("outsideRecords")).size()));
        assertEquals(2, records.findAppPersonRecord(a, company, d).size());

        // The grid is keyed by user id as a string, then by the day-of-month part of the date with
        // its leading zero, e.g. "07".
        Map<String, Map<String, List<String>>> grid = records.findMonthRecord(company, d + "%", null);
        // Chinese labels use a full-width colon, while the "US" labels below use an ASCII one.
        assertEquals(new HashSet<>(Arrays.asList("迟到：09:00", "早退：18:00", "外勤：10:00")), new HashSet<>(grid.get(a.toString()).get(d.substring(8))));
        assertTrue(records.findMonthRecord(company, d + "%", "US").get(a.toString()).get(d.substring(8)).contains("Late:09:00"));
        // Only a has result "4" punches, so b is absent from the map and a's 17 minutes is the
        // sum.
        assertEquals(Collections.singletonMap(a, 17), records.findTotalAbnormalTime(company, d + "%", "4"));
    }

    /** Closing a day: the exception rows, the day totals (once), and the day and month dashboards. */
    @Test
    public void closeDay() throws Exception {
        AttendanceUserRecordService records = dubbo(AttendanceUserRecordService.class);
        Long company = company(), a = user("a"), b = user("b");
        classes(company, a, b);
        String d = day(-2);
        punch(a, company, d, "迟到5分钟上班了", "4", 5, "09:00");
        outside(b, company, d + " 10:00", "Dev");
        // a has a late punch and b only an outside punch, and the returned pair of flags differs
        // accordingly.
        assertEquals(Arrays.asList(true, false), records.updateEarlyLater("Sales", a, company, d));
        assertEquals(Arrays.asList(false, false), records.updateEarlyLater("Dev", b, company, d));

        List<DayCountDetailModel> exceptions = dubbo(AttendanceDayCountService.class).findByCompanyIdAndRecordDate(company, d, "US").getData();
        // b has no punch but one outside punch, so the "US" reasons list both "Not signed in" and
        // "Field work".
        assertEquals(new HashSet<>(Arrays.asList("a Sales [Late]", "b Dev [Not signed in, Field work]")),
                exceptions.stream().map(x -> x.getName() + " " + x.getDepartment() + " " + x.getReason()).collect(Collectors.toSet()));

        // Closing the same day twice must still leave one day-total row.
        records.saveDayCount(d);
        records.saveDayCount(d);
        assertEquals(Integer.valueOf(1), jdbc.queryForObject("select count(*) from tlf_attendance_day_total where company_id = ? and record_date = ?", Integer.class, company, d));
        AttendanceDayTotalService totals = dubbo(AttendanceDayTotalService.class);
        assertTrue(totals.findAttendanceDayTotal(company, d));
        assertFalse(totals.findAttendanceDayTotal(company, "1999-01-01"));
        assertEquals(new DayCountModel(2, 1, 0, 1, 0, 1, 1), totals.findDayCount(company, d, "CN").getData());
        // A date with no closed day gives all zero figures instead of an error.
        assertEquals(new DayCountModel(0, 0, 0, 0, 0, 0, 0), totals.findDayCount(company, "1999-01-01", "CN").getData());
        assertEquals(Integer.valueOf(1), totals.findMonthCount(company, d.substring(0, 7), "CN").getData().getMonthLater());
    }

    /**
     * In the figures the tests read back, success comes back as the signed count and the fail
     * array as failed or absent days, e.g. "[3,4]" gives 2; 20 and the trailing numbers are fixed
     * for every row.
     */
    private AttendanceReportUser reportUser(AttendanceReport report, Long userId, String name, String depart, int success, String fail) {
        AttendanceReportUser u = new AttendanceReportUser(depart, userId, name, report.getId(), "[]", "[]", "[]", "[]", fail, 20, success, 0, 1, 2, 0, 3, 0);
        return dubbo(AttendanceReportUserService.class).save(u);
    }

    /** Monthly reports, their user rows and figures, the paged month table and the member statistics. */
    @Test
    public void reports() throws Exception {
        AttendanceReportService reports = dubbo(AttendanceReportService.class);
        AttendanceReportUserService rows = dubbo(AttendanceReportUserService.class);
        Long company = company(), a = user("a"), b = user("b");
        reports.save(new AttendanceReport(company, 9L, "2030-04", 30, "2030-04-30"));
        AttendanceReport may = reports.save(new AttendanceReport(company, 9L, "2030-05", 31, "2030-05-31"));
        reportUser(may, a, "a", "Sales", 20, "[]");
        reportUser(may, b, "b", "Dev", 18, "[3,4]");

        // April and May share company and class 9, and the latest month wins.
        assertEquals(may.getId(), reports.findMaxByCompanyIdAndClassesId(company, 9L).getId());
        assertEquals(may.getId(), reports.findByCompanyIdAndDateAndClassesId(company, "2030-05", 9L).getId());
        // User rows come back sorted by department name, Dev before Sales.
        assertEquals(Arrays.asList("Dev", "Sales"), reports.findReportList(company, "2030-05").get(0).getAttendanceReportUserList().stream()
                .map(AttendanceReportUser::getDepartName).collect(Collectors.toList()));
        assertEquals("b", rows.findByReportIdAndUserId(company, b, "2030-05").getUserName());
        // Two people in May; only b has failed days, so sign-out and fail each count 1.
        assertEquals(Arrays.asList(2, 1, 1), Arrays.asList(rows.findMonthPeople(company, "2030-05"), rows.findMonthSignOut(company, "2030-05"), rows.findMonthFail(company, "2030-05")));
        // The failed days 3 and 4 of b's row become zero-padded dates of the report month.
        assertEquals(Arrays.asList("2030-05-03", "2030-05-04"), rows.findPersonalDetail(b, company, "2030-05", "CN").getData().stream().map(x -> x.getDate()).collect(Collectors.toList()));

        // Null name and department filters list every row of the month.
        PageInfo<GetNewMonthCountModel> table = rows.findNewAttendanceCount("2030-05", company, null, null, 1);
        assertEquals(2, table.getTotal());
        GetNewMonthCountModel bRow = table.getRows().stream().filter(x -> x.getUserId().equals(b)).findFirst().get();
        // 2 is the length of b's fail array "[3,4]", the avatar comes from the user helper, and 3
        // is the fixed outside count in reportUser.
        assertEquals(Arrays.asList(2, "b.png", 3), Arrays.asList(bRow.getFailAttendanceNum(), bRow.getAvatar(), bRow.getOutsideTimes()));
        assertEquals(1, rows.findNewAttendanceCount("2030-05", company, "a", null, 1).getTotal());
        // "De" matches the department "Dev" by part of its name.
        assertEquals(1, rows.findNewAttendanceCount("2030-05", company, null, "De", 1).getRows().size());
    }

    /** Member statistics of new members, a page at a time, with the absences the nightly job stores. */
    @Test
    public void memberStatistics() throws Exception {
        AttendanceReportUserService rows = dubbo(AttendanceReportUserService.class);
        // A second company id serves as the department id in the member relations.
        Long company = company(), department = company(), a = user("a"), b = user("b");
        reportUser(dubbo(AttendanceReportService.class).save(new AttendanceReport(company, 9L, "2030-05", 31, "2030-05-31")), a, "a", "Sales", 20, "[]");
        for (Long u : Arrays.asList(a, b)) {
            dubbo(CompanyUserRelationService.class).save(new CompanyUserRelation(u, company, department));
        }
        // The function counts 4, 5 and 6 belong to the company and appear on every member's
        // statistics.
        jdbc.update("insert into tlf_function_count(company_id, sign_back_num, approve_use_num, report_use_num, del_flag) values(?, 4, 5, 6, 0)", company);
        List<MemberStatisticsModel> members = new ArrayList<>();
        for (int page = 1; page <= 2; page++) {
            // Page size 1 over two pages: element 0 is the page info and element 1 the one member
            // of that page.
            List<?> stats = rows.findMemberStatisticsByCompany(company, null, 1, day(0).substring(0, 7), day(31).substring(0, 7), page, 1);
            assertEquals(Integer.valueOf(2), ((PageInfo<?>) stats.get(0)).getPages());
            members.add((MemberStatisticsModel) stats.get(1));
        }
        // The two pages together hold a and b, so paging neither repeats nor drops a member.
        assertEquals(new HashSet<>(Arrays.asList(a, b)), members.stream().map(MemberStatisticsModel::getUserId).collect(Collectors.toSet()));
        MemberStatisticsModel m = members.get(0);
        assertEquals(Arrays.asList(department, 4, 5, 6, 0), Arrays.asList(m.getDepartmentId(), m.getSignBackNum(), m.getApproveNum(), m.getReportUseMum(), m.getAbsenteeismNum()));
    }

    /** Member statistics add up each member's own rows of the period's reports, keep members without one, count their projects and meetings. */
    @Test
    public void memberStatisticsFigures() throws Exception {
        AttendanceReportService reports = dubbo(AttendanceReportService.class);
        Long company = company(), department = company(), a = user("a"), b = user("b"), c = user("c");
        // Only this report falls in the period; the 2020-01 report below is outside it.
        AttendanceReport now = reports.save(new AttendanceReport(company, 9L, day(0).substring(0, 7), 31, day(0)));
        reportUser(now, a, "a", "Sales", 20, "[3]");
        reportUser(now, b, "b", "Sales", 18, "[]");
        // If the 2020-01 row were counted, a would show 25 signed and 3 absent days instead of 20
        // and 1.
        reportUser(reports.save(new AttendanceReport(company, 9L, "2020-01", 31, "2020-01-31")), a, "a", "Sales", 5, "[7,8]");
        for (Long u : Arrays.asList(a, b, c)) {
            dubbo(CompanyUserRelationService.class).save(new CompanyUserRelation(u, company, department));
        }
        jdbc.update("insert into tlf_function_count(company_id, sign_back_num, approve_use_num, report_use_num, del_flag) values(?, 4, 5, 6, 0)", company);
        // Two project memberships and one meeting for a only.
        for (long project = 1; project <= 2; project++) {
            jdbc.update("insert into tlf_project_user(user_id, company_id, project_id, create_date, del_flag) values(?, ?, ?, now(), 0)", a, company, project);
        }
        jdbc.update("insert into tlf_meeting(company_id, initiator_id, title, create_date, del_flag) values(?, ?, 'm', now(), 0)", company, a);
        List<?> stats = dubbo(AttendanceReportUserService.class).findMemberStatisticsByCompany(company, null, 1, day(0).substring(0, 7), day(31).substring(0, 7), 1, 10);
        // Element 0 is the page info, so only the rest are member models.
        Map<Long, List<Integer>> figures = stats.subList(1, stats.size()).stream().map(MemberStatisticsModel.class::cast).collect(Collectors.toMap(
                MemberStatisticsModel::getUserId, m -> Arrays.asList(m.getSignedNum(), m.getLaterNum(), m.getAbsenteeismNum(), m.getProjectNum(), m.getMeetingNum())));
        Map<Long, List<Integer>> expected = new HashMap<>();
        expected.put(a, Arrays.asList(20, 1, 1, 2, 1));
        expected.put(b, Arrays.asList(18, 1, 0, 0, 0));
        // c has no report row in the period yet is listed with all figures zero.
        expected.put(c, Arrays.asList(0, 0, 0, 0, 0));
        assertEquals(expected, figures);
    }
}

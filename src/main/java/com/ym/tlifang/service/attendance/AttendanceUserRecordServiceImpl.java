/*
 * Records employee punches for the attendance service and builds reports from them.
 * findStatusAndType classifies a punch against the day's slot list by its index, giving a next
 * type, status text, result code and minute gap. save persists a record and, unless its result is
 * 0, publishes a company dynamic built from those same codes. The status prefixes 准时, 迟到 and 早退,
 * and the exact status 出勤, are what the counting, daily-total and report queries match with LIKE
 * patterns. getAttendanceTime decides which slot list applies to a date. The remaining methods are
 * per-user, per-day or per-month queries keyed by date-string prefixes.
 */
package com.ym.tlifang.service.attendance;

import com.alibaba.dubbo.config.annotation.Service;
import com.ym.tlifang.Constants;
import com.ym.tlifang.ResultModel;
import com.ym.tlifang.attendance.AttendanceClasses;
import com.ym.tlifang.attendance.AttendanceDayCount;
import com.ym.tlifang.attendance.AttendanceDayTotal;
import com.ym.tlifang.attendance.AttendanceHolidays;
import com.ym.tlifang.attendance.AttendanceTime;
import com.ym.tlifang.attendance.AttendanceUserRecord;
import com.ym.tlifang.attendance.AttendanceWeekday;
import com.ym.tlifang.attendance.AttendanceWorkday;
import com.ym.tlifang.dao.attendance.AttendanceUserRecordDao;
import com.ym.tlifang.model.attendance.AttendancePersonalDetailModel;
import com.ym.tlifang.service.AbstractBaseService;
import com.ym.tlifang.service.system.DynamicService;
import com.ym.tlifang.util.DateUtils;
import com.ym.tlifang.util.JsonUtil;

import java.io.IOException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

@Component
@Service(interfaceClass = AttendanceUserRecordService.class, timeout = 30000, retries = -1)
public class AttendanceUserRecordServiceImpl extends AbstractBaseService<AttendanceUserRecord, AttendanceUserRecordDao> implements AttendanceUserRecordService {
    @Autowired
    private DynamicService dynamicService;
    @Autowired
    private AttendanceOutsideService attendanceOutsideService;
    @Autowired
    private AttendanceClassesService attendanceClassesService;
    @Autowired
    private AttendanceDayTotalService attendanceDayTotalService;
    @Autowired
    private AttendanceUserService attendanceUserService;
    @Autowired
    private AttendanceReportUserService attendanceReportUserService;
    @Autowired
    private AttendanceDayCountService attendanceDayCountService;

    /**
     * @description： 考勤签到签退次数
     */
    @Override
    public Integer findDegree(Long userId, Long companyId, String attendanceDate) {
        // Counts every record the user has for that exact date string, so the result is zero when
        // none exist.
        return dao.findByUserIdAndAttendanceDateAndCompanyIdOrderByIdDesc(userId, attendanceDate, companyId).size();
    }

    /**
     * @description： 按打卡次数判断出签到的签到类型和迟到早退状况
     */
    public List<String> findStatusAndType(Long userId, List<String> attendanceTimes, Date date, Integer degree, Long companyId, Integer before, Integer after) throws ParseException {
        //出勤类型
        String nextType = null;
        //状态
        String status = null;
        //出勤情况
        String result = null;
        // The slot time is built from the punch's own calendar day plus the HH:mm entry at index
        // degree, so degree must be below attendanceTimes.size() and each entry must parse as
        // HH:mm.
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
        String attendanceDate = sdf.format(date);
        sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm");
        //打卡具体时间
        Long punchTime = date.getTime();
        //签到签退时间
        Long slotTime = sdf.parse(attendanceDate + " " + attendanceTimes.get(degree)).getTime();
        //时差
        String throughTime = "";
        // Even indexes are sign-in slots and odd indexes are sign-out slots, e.g. with four
        // entries, indexes 0 and 2 are starts and 1 and 3 are ends.
        if (degree % 2 == 0) {
            nextType = "0";
            //判断迟到
            if (punchTime > slotTime) {
                // Minutes are truncated by integer division, e.g. slot 09:00 and punch 09:12:40
                // give 12, status 迟到12分钟上班了, result 4 and throughTime 12.
                Integer time = (int) ((punchTime - slotTime) / (60 * 1000));
                status = "迟到" + time + "分钟上班了";
                throughTime = time.toString();
                // From Constants.SIXTY minutes on, only the status switches to the integer
                // quotient by Constants.SIXTY with the hour wording, while throughTime keeps the
                // raw minutes for save.
                if (time >= Constants.SIXTY) status = "迟到" + (time / Constants.SIXTY) + "小时上班了";
                result = "4";
            } else {
                Integer time = (int) ((slotTime - punchTime) / (60 * 1000));
                //这里数值是距离签到时间的时间差，表示打卡时间在签到时间之前，可以设置
                if (time > before && before != 0) return null;
                status = "准时上班了";
                result = "1";
            }
        } else {
            nextType = "1";
            // A sign-out before its slot is early leave, result 3, with the same minute truncation
            // and display rule as lateness.
            if (slotTime > punchTime) {
                Integer time = (int) ((slotTime - punchTime) / (60 * 1000));
                status = "早退" + time + "分钟下班了";
                throughTime = time.toString();
                if (time >= Constants.SIXTY) status = "早退" + (time / Constants.SIXTY) + "小时下班了";
                result = "3";
            } else {
                Integer time = (int) ((punchTime - slotTime) / (60 * 1000));
                // The after window applies only to the last slot of the day, so a late sign-out on
                // an earlier odd slot is accepted as on time.
                if (time > after && after != 0 && attendanceTimes.size() - degree == 1) return null;
                status = "准时下班了";
                result = "2";
                // Counts stored records whose status starts with 准时; when the slot count exceeds
                // that by exactly one, the status becomes 出勤, e.g. four slots and three on-time
                // records.
                Integer sucDegree = dao.findByUserIdAndAttendanceDateAndStatusLikeAndCompanyId(userId, attendanceDate, "准时%", companyId).size();
                if ((attendanceTimes.size() - sucDegree) == 1) {
                    status = "出勤";
                }
            }
        }
        // The last slot overrides nextType to 2 whether it is a sign-in or a sign-out.
        if (attendanceTimes.size() - degree == 1) {
            nextType = "2";
        }
        // Callers read the list by position: next type, status, result code, then the minute gap,
        // which stays empty when on time.
        List<String> strings = new ArrayList<>();
        strings.add(nextType);
        strings.add(status);
        strings.add(result);
        strings.add(throughTime);

        return strings;
    }

    /**
     * @description： 保存打卡记录
     */
    @Override
    public AttendanceUserRecord save(AttendanceUserRecord attendanceUserRecord) {
        // The record is persisted first, so the returned entity carries the id that the dynamic
        // below references.
        attendanceUserRecord = super.save(attendanceUserRecord);
        String content = attendanceUserRecord.getStatus();
        String english = Constants.DynamicType.attendanceIn.getNameEnglish();
        // Only the dynamic's text changes; the stored record keeps 出勤.
        if ("出勤".equals(content)) content = "准时下班了";
        // Result 0 stores the record without a dynamic. Result 1 keeps the sign-in English key, 2
        // switches to the sign-out key, and 3 and 4 build an early or late key.
        if (!"0".equals(attendanceUserRecord.getSignResult())) {
            if ("2".equals(attendanceUserRecord.getSignResult())) {
                english = Constants.DynamicType.attendanceOut.getNameEnglish();
            }
            if ("3".equals(attendanceUserRecord.getSignResult())) {
                // throughTime must be set for results 3 and 4, since it is compared numerically.
                // The English text is prefix, number, suffix: the quotient by Constants.SIXTY with
                // the hour suffix, or the raw minutes with the minute suffix.
                if (attendanceUserRecord.getThroughTime() >= Constants.SIXTY) {
                    english = Constants.DynamicType.attendanceEarly.getNameEnglish() + attendanceUserRecord.getThroughTime() / Constants.SIXTY + Constants.DynamicType.attendanceEarlyHour.getNameEnglish();
                } else {
                    english = Constants.DynamicType.attendanceEarly.getNameEnglish() + attendanceUserRecord.getThroughTime() + Constants.DynamicType.attendanceEarlyTime.getNameEnglish();
                }
            }
            if ("4".equals(attendanceUserRecord.getSignResult())) {
                if (attendanceUserRecord.getThroughTime() >= Constants.SIXTY) {
                    english = Constants.DynamicType.attendanceLater.getNameEnglish() + attendanceUserRecord.getThroughTime() / Constants.SIXTY + Constants.DynamicType.attendanceLaterHour.getNameEnglish();
                } else {
                    english = Constants.DynamicType.attendanceLater.getNameEnglish() + attendanceUserRecord.getThroughTime() + Constants.DynamicType.attendanceLaterTime.getNameEnglish();
                }
            }
            dynamicService.saveDynamic(attendanceUserRecord.getUserId(), Constants.DynamicParentType.company, attendanceUserRecord.getCompanyId(),
                    Constants.DynamicOriginatorType.attendance, attendanceUserRecord.getId(), content, Constants.DynamicActionType.attendance, english);
        }
        return attendanceUserRecord;
    }

    /**
     * @description： 根据公司查询所有的考勤
     */
    public List<AttendanceUserRecord> findByCompanyId(Long companyId) {
        return dao.findByCompanyIdOrderByCreateDateDesc(companyId);
    }

    /**
     * @description： 查询当天最新的打卡记录
     */
    public AttendanceUserRecord findByUserId(Long userId, Long companyId) {
        // Today is taken from the JVM clock in the default time zone and formatted as yyyy-MM-dd
        // to match the stored attendance dates.
        SimpleDateFormat sdt = new SimpleDateFormat("yyyy-MM-dd");
        String date = sdt.format(new Date());
        List<AttendanceUserRecord> attendanceUserRecordList = dao.findByUserIdAndAttendanceDateAndCompanyIdOrderByIdDesc(userId, date, companyId);
        AttendanceUserRecord attendanceUserRecord = new AttendanceUserRecord();
        // With no record today, a blank record with nextType 3 is returned; otherwise the record
        // with the highest id comes first.
        if (attendanceUserRecordList.size() == 0) {
            attendanceUserRecord.setNextType("3");
        } else {
            attendanceUserRecord = attendanceUserRecordList.get(0);
        }
        // allTimes is the number of the next punch, e.g. two records today give 3.
        attendanceUserRecord.setAllTimes(attendanceUserRecordList.size() + 1);
        return attendanceUserRecord;
    }

    /**
     * @description： 个人月详情：出勤，迟到，早退次数
     */
    @Override
    public List<Integer> findAttendance(Long userId, Long companyId, String date) {
        // The date is matched as a prefix, so a month string covers the whole month; the counts
        // come in the order on-duty, late, early.
        List<Integer> integers = new ArrayList<>();
        date=date+"%";
        // 出勤 has no wildcard, so it matches only that exact status, unlike the prefix matches for
        // 迟到 and 早退.
        integers.add(dao.findByUserIdAndCompanyIdAndAttendanceDateLikeAndStatusLike(userId, companyId, date, "出勤").size());
        integers.add(dao.findByUserIdAndCompanyIdAndAttendanceDateLikeAndStatusLike(userId, companyId, date, "迟到%").size());
        integers.add(dao.findByUserIdAndCompanyIdAndAttendanceDateLikeAndStatusLike(userId, companyId, date, "早退%").size());
        return integers;
    }

    /**
     * @description： 出勤详情
     */
    @Override
    public List<AttendanceUserRecord> findByTrueAttendance(Long userId, Long companyId, String date) {
        // Here the date is matched exactly and the status as a 出勤 prefix.
        return dao.findByUserIdAndAttendanceDateAndStatusLikeAndCompanyId(userId, date, "出勤%", companyId);
    }

    /**
     * @description： 个人详情：前台  手机
     */
    public Map<String, Object> findWebPersonRecord(Long userId, Long companyId, String date) {
        Map<String, Object> result = new HashMap<>();
        // Both lists use the same date prefix, so a month string returns the whole month of
        // internal and field records.
        result.put("internalRecords", dao.findByUserIdAndCompanyIdAndAttendanceDateLike(userId, companyId, date+"%"));
        result.put("outsideRecords", attendanceOutsideService.findOutsideRecords(userId, companyId, date+"%"));
        return result;
    }

    public List<AttendanceUserRecord> findAppPersonRecord(Long userId, Long companyId, String attendanceDate) {
        // Same prefix query as the internalRecords list above, without the field records.
        attendanceDate=attendanceDate+"%";
        return dao.findByUserIdAndCompanyIdAndAttendanceDateLike(userId, companyId, attendanceDate);
    }

    /**
     * @description： 将考勤人员当天的迟到早退情况存到数据库中
     */
    @Override
    public List<Boolean> updateEarlyLater(String department, Long userId, Long companyId, String attendanceDate) throws Exception {
        // The trailing % makes the date a LIKE prefix; it is stripped again before the day count
        // is stored.
        attendanceDate = attendanceDate + "%";
        List<AttendanceUserRecord> earlyRecords = dao.findByUserIdAndCompanyIdAndAttendanceDateLikeAndStatusLike(userId, companyId, attendanceDate, "早退%");
        List<AttendanceUserRecord> lateRecords = dao.findByUserIdAndCompanyIdAndAttendanceDateLikeAndStatusLike(userId, companyId, attendanceDate, "迟到%");
        Integer outsideTime = attendanceOutsideService.countByCompanyIdAndUserIdAndDateLike(companyId, userId, attendanceDate);
        List<Boolean> booleans = new ArrayList<>();
        List<String> reasonList = new ArrayList<>();
        if (earlyRecords.size() != 0) {
            reasonList.add("早退");
        }
        if (lateRecords.size() != 0) {
            reasonList.add("迟到");
        }
        // 未签到 is added exactly when there are neither early nor late records; 外勤 can be added
        // alongside any of the others.
        if (lateRecords.size() == 0 && earlyRecords.size() == 0) {
            reasonList.add("未签到");
        }
        if (outsideTime.intValue() > 0) {
            reasonList.add("外勤");
        }
        // Reasons are stored as a JSON array string in the order early, late or 未签到, then 外勤.
        AttendanceDayCount attendanceDayCount = new AttendanceDayCount(companyId, userId, JsonUtil.jackson.writeValueAsString(reasonList), department,attendanceDate.substring(0,attendanceDate.length()-1));
        attendanceDayCountService.save(attendanceDayCount);
        // The returned flags are in the order late, then early, the reverse of the reason order.
        booleans.add(lateRecords.size() != 0);
        booleans.add(earlyRecords.size() != 0);
        return booleans;
    }

    /**
     * @description： 根据公司Id和时间查询考勤记录
     */
    public List<AttendanceUserRecord> findByCompanyIdDate(Long companyId, String attendanceDate) {
        // Exact date match, unlike the prefix queries above.
        return dao.findByCompanyIdAndAttendanceDate(companyId, attendanceDate);
    }

    /**
     * @description： 统计成功打卡的次数
     */
    @Override
    public Integer findSuccessTime(Long userId, String attendanceDate, Long companyId) {

        // This is the same 准时 prefix count that findStatusAndType uses to decide on 出勤.
        return dao.findByUserIdAndAttendanceDateAndStatusLikeAndCompanyId(userId, attendanceDate, "准时%", companyId).size();
    }

    /**
     * @description： 统计并保存每日考勤数据
     */
    @Override
    public void saveDayCount(String lastDay) {
        // Each row's first column is read as a company id. Companies that already have a total for
        // lastDay are skipped, so rerunning the same day adds nothing.
        List<Object[]> attendanceClassesList = attendanceClassesService.findCompanyId();
        for (Object[] objects : attendanceClassesList) {
            Boolean counted = attendanceDayTotalService.findAttendanceDayTotal(Long.valueOf(objects[0].toString()), lastDay);
            if (!counted) {
                Calendar cal = Calendar.getInstance();
                cal.setTime(DateUtils.parseDate(lastDay));
                // Calendar.DAY_OF_WEEK runs from 1 for Sunday to 7 for Saturday and is passed to
                // the attendee count as the workday.
                Integer workday = cal.get(Calendar.DAY_OF_WEEK);
                String month = DateUtils.getYearMonthStr(DateUtils.parseDate(lastDay), "month");
                AttendanceDayTotal attendanceDayTotal = new AttendanceDayTotal();
                attendanceDayTotal.setRecordDate(lastDay);
                attendanceDayTotal.setCompanyId(Long.valueOf(objects[0].toString()));
                //考勤人数
                attendanceDayTotal.setUserCount(attendanceUserService.countByCompanyIdAndDelFlagFalse(attendanceDayTotal.getCompanyId(), workday));
                //当天签到次数
                attendanceDayTotal.setSignIn(dao.countSignIn(attendanceDayTotal.getCompanyId(), lastDay));
                //当天签退次数
                attendanceDayTotal.setSignOut(dao.countSignOut(attendanceDayTotal.getCompanyId(), lastDay));
                //当天迟到人数
                attendanceDayTotal.setLater(dao.countLater(attendanceDayTotal.getCompanyId(), lastDay+"%"));
                //当天早退人数
                attendanceDayTotal.setEarly(dao.countLeave(attendanceDayTotal.getCompanyId(), lastDay+"%"));
                //当天外勤时间
                attendanceDayTotal.setOutsideAttendance(attendanceOutsideService.findOutsideTime(attendanceDayTotal.getCompanyId(), lastDay));
                //当月总人数
                attendanceDayTotal.setMonthPeople(attendanceReportUserService.findMonthPeople(attendanceDayTotal.getCompanyId(), month));
                //当月签到时间
                attendanceDayTotal.setMonthSignIn(attendanceReportUserService.findMonthSignOut(attendanceDayTotal.getCompanyId(), month));
                //当月缺卡情况
                attendanceDayTotal.setMonthFailAttendance(attendanceReportUserService.findMonthFail(attendanceDayTotal.getCompanyId(), month));
                //当月迟到人数
                attendanceDayTotal.setMonthLater(dao.countLater(attendanceDayTotal.getCompanyId(), month+"%"));
                //当月早退人数
                attendanceDayTotal.setMonthEarly(dao.countLeave(attendanceDayTotal.getCompanyId(), month+"%"));
                //当月外勤人数
                attendanceDayTotal.setMonthOutside(attendanceOutsideService.findOutsideTime(attendanceDayTotal.getCompanyId(), month));
                // One total row is saved per company and day. Day figures use lastDay exactly or
                // as a prefix, and month figures use the month string as a prefix.
                attendanceDayTotalService.save(attendanceDayTotal);
            }
        }

    }

    /**
     * @description：个人考勤简报详情
     */
    public ResultModel<List<AttendancePersonalDetailModel>> findPersonalDetail(Long userId, Long companyId, String lastDay, String type, String languageType) {
        // Only records with the given signResult and a non-null sign time are read, newest first,
        // under the lastDay prefix.
        List<AttendanceUserRecord> attendanceUserRecordList = dao.findByUserIdAndCompanyIdAndAttendanceDateLikeAndSignResultAndSignTimeNotNullOrderByCreateDateDesc(userId, companyId, lastDay+"%", type);
        List<AttendancePersonalDetailModel> attendancePersonalDetailModelList = new ArrayList<>();
        for (AttendanceUserRecord attendanceUserRecord : attendanceUserRecordList) {
            // Records dated DateUtils.getDate() are left out of the list.
            if (attendanceUserRecord.getAttendanceDate().equals(DateUtils.getDate())) continue;
            // The 上班了/下班了 ending is cut; a status without it, such as 出勤, stays whole.
            String status = attendanceUserRecord.getStatus();
            // E.g. 迟到12分钟上班了 becomes 迟到12分钟, since the last three characters are dropped.
            AttendancePersonalDetailModel attendancePersonalDetailModel = new AttendancePersonalDetailModel(attendanceUserRecord.getAttendanceDate(),
                    attendanceUserRecord.getSignTime(), status.endsWith("班了") ? status.substring(0, status.length() - 3) : status);
            attendancePersonalDetailModelList.add(attendancePersonalDetailModel);
        }

        return ResultModel.suc(attendancePersonalDetailModelList,languageType);
    }

    /**
     * @description： 获取考勤时间
     */
    @Override
    public List<AttendanceTime> getAttendanceTime(Date date, AttendanceClasses attendanceClasses, List<AttendanceHolidays> attendanceHolidays, List<AttendanceWeekday> attendanceWeekdays, Map<String, AttendanceWorkday> attendanceWorkdayMap) {
        // A matching special-day entry wins, then a holiday, then the weekly schedule; null means
        // the date has no attendance slots.
        for (AttendanceWeekday attendanceWeekday : attendanceWeekdays) {
            if (attendanceWeekday.getDate().equals(DateUtils.formatDate(date, "yyyy-MM-dd"))) {
                // Type 1 marks a day off and type 2 a day with its own JSON time list; other types
                // fall through to the holiday and weekly checks.
                if ("1".equals(attendanceWeekday.getType())) {
                    return null;
                } else if ("2".equals(attendanceWeekday.getType())) {
                    return getAttendanceTime(attendanceWeekday.getTimeArray());
                }
            }
        }
        // Holidays may be null, but attendanceWeekdays is iterated without a check and must not
        // be.
        if (null != attendanceHolidays) {
            for (AttendanceHolidays holiday : attendanceHolidays) {
                if (holiday.getDate().equals(DateUtils.formatDate(date, "yyyy-MM-dd"))) {
                    return null;
                }
            }
        }
        Calendar cal = Calendar.getInstance();
        cal.setTime(date);
        // Weekly entries are keyed by the DAY_OF_WEEK number as a string, e.g. Monday is "2"; a
        // missing key means no attendance.
        AttendanceWorkday attendanceWorkday = attendanceWorkdayMap.get((cal.get(Calendar.DAY_OF_WEEK)) + "");
        if (null == attendanceWorkday) return null;
        return attendanceWorkday.getAttendanceTimeList();
    }

    /**
     * @description： JSON转化成时间对象
     */
    public List getAttendanceTime(String timeArray) {
        try {
            // Expects a JSON array of objects with begin and end keys. A missing key throws from
            // toString, while a parse failure prints the trace and returns null.
            List<Map<String, Object>> list = JsonUtil.jackson.readValue(timeArray, List.class);
            List<AttendanceTime> attendanceTimes = new ArrayList<>();
            for (Map<String, Object> map : list) {
                AttendanceTime attendanceTime = new AttendanceTime();
                attendanceTime.setBegin(map.get("begin").toString());
                attendanceTime.setEnd(map.get("end").toString());
                attendanceTimes.add(attendanceTime);
            }
            return attendanceTimes;
        } catch (IOException e) {
            e.printStackTrace();
        }

        return null;
    }

    /**
     * @description： 统计迟到或早退次数
     */
    public Map<Long, Integer> findTotalAbnormalTime(Long companyId, String attendanceDate, String signResult) {
        // Each row is a user id and a count. A null count becomes 0, and a repeated user id keeps
        // the last row's value.
        List<Object[]> totalAbnormalTimes = dao.findTotalAbnormalTime(companyId, attendanceDate, signResult);
        Map<Long, Integer> map = new HashMap<>();
        for (Object[] totalAbnormalTime : totalAbnormalTimes) {
            Long userId = Long.valueOf(totalAbnormalTime[0].toString());
            map.put(userId, Integer.valueOf(totalAbnormalTime[1] == null ? "0" : totalAbnormalTime[1].toString()));
        }
        return map;
    }
    /**
     * @description： 一个月内所有的出勤记录
     */
    public Map<String, Map<String,List<String>>> findMonthRecord(Long companyId, String attendanceDate,String language){
        // Any language other than the CN name gets the English labels.
        if (language==null)language=Constants.LanguageType.CN.getName();
        Map<String,  Map<String,List<String>>> map = new HashMap<>();
        // Rows are user id, date, sign result code and time; the result maps user id to day of
        // month to labelled entries.
        List<Object[]> monthRecords = dao.findMonthRecord(companyId, attendanceDate);
        for (Object[] monthRecord : monthRecords) {
            Map<String,List<String>> userMap;
            if (map.get( monthRecord[0].toString())==null){
                userMap=new HashMap<>();
            }else {
                userMap = map.get( monthRecord[0].toString());
            }
            List<String> dayEntries;
            // substring(8) takes the day from a yyyy-MM-dd date, e.g. 05 for the fifth, so keys
            // stay two-digit strings.
            if (userMap.get(monthRecord[1].toString().substring(8))==null){
                dayEntries=new ArrayList<>();
            }else {
                dayEntries = userMap.get(monthRecord[1].toString().substring(8));
            }
            String prefix ;
            if (monthRecord[2].toString().equals("1")){
                prefix =Constants.LanguageType.CN.getName().equals(language) ? "签到：":"Sign in:";
            }else  if (monthRecord[2].toString().equals("2")){
                prefix =Constants.LanguageType.CN.getName().equals(language) ? "签退：":"Sign back:";
            }else if(monthRecord[2].toString().equals("3")){
                prefix =Constants.LanguageType.CN.getName().equals(language) ? "早退：":"Leave early:";
            }else {
                // Any code other than 1, 2 or 3, including 4, gets the late label.
                prefix =Constants.LanguageType.CN.getName().equals(language) ? "迟到：":"Late:";
            }
            dayEntries.add(prefix+monthRecord[3].toString());
            // Putting the list and map back matters only for newly created ones; for reused ones
            // it replaces an entry with itself.
            userMap.put(monthRecord[1].toString().substring(8),dayEntries);
            map.put(monthRecord[0].toString(),userMap);
        }
        // Field records are appended after the punch entries for the same user and day.
        List<Object[]> allOutsides = attendanceOutsideService.findAllOutside(companyId, attendanceDate);
        for (Object[] allOutside : allOutsides) {
            Map<String,List<String>> userMap;
            if (map.get( allOutside[0].toString())==null){
                userMap=new HashMap<>();
            }else {
                userMap = map.get( allOutside[0].toString());
            }
            // The value is a date-time string: characters 8 and 9 give the day, and everything
            // from index 11 gives the time after the separator, e.g. HH:mm.
            String outsideDate=allOutside[1].toString();
            List<String> dayEntries;
            if (userMap.get(outsideDate.substring(8,10))==null){
                dayEntries=new ArrayList<>();
            }else {
                dayEntries = userMap.get(outsideDate.substring(8,10));
            }
            dayEntries.add((Constants.LanguageType.CN.getName().equals(language) ? "外勤：":"Field attendance:")+outsideDate.substring(11));
            userMap.put(outsideDate.substring(8,10),dayEntries);
            map.put( allOutside[0].toString(),userMap);
        }
        return map;
    }

}

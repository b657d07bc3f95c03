/*
 * Resolves a class's weekly attendance schedule and, in getRemind, the next reminder time. A
 * weekly workday row carries a flag for each day of the week; findByClassesId picks the row for a
 * date's weekday, and getAllWorkDay maps all seven. getRemind first uses a type "2" record for the
 * date from the weekday service. Without one, it falls back to the weekly workday and its
 * AttendanceTime slots, unless a type "1" record exists or, when legal is set, the date is a
 * holiday. A day that yields nothing is retried on the next day, recursively.
 */
package com.ym.tlifang.service.attendance;

import com.alibaba.dubbo.config.annotation.Service;
import com.ym.tlifang.Constants;
import com.ym.tlifang.attendance.AttendanceHolidays;
import com.ym.tlifang.attendance.AttendanceTime;
import com.ym.tlifang.attendance.AttendanceWeekday;
import com.ym.tlifang.attendance.AttendanceWorkday;
import com.ym.tlifang.dao.attendance.AttendanceWorkdayDao;
import com.ym.tlifang.service.AbstractBaseService;
import com.ym.tlifang.util.DateUtils;
import com.ym.tlifang.util.StringUtils;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

@Component
@Service(interfaceClass = AttendanceWorkdayService.class, timeout = 30000, retries = -1)
public class AttendanceWorkdayServiceImpl extends AbstractBaseService<AttendanceWorkday, AttendanceWorkdayDao> implements AttendanceWorkdayService {
    @Autowired
    private AttendanceWeekdayService attendanceWeekdayService;
    @Autowired
    private AttendanceTimeService attendanceTimeService;
    @Autowired
    private AttendanceHolidaysService attendanceHolidaysService;
    @Override
    public AttendanceWorkday save(AttendanceWorkday attendanceWorkday) {
        return super.save(attendanceWorkday);
    }

    public List<AttendanceWorkday> findByClassesIdAndDelFlagFalse(Long classesId) {
        return dao.findByClassesIdAndDelFlagFalse(classesId);
    }

    @Override
    public AttendanceWorkday findByClassesId(Long classesId, Date date) {
        Calendar cal = Calendar.getInstance();
        cal.setTime(date);
        // Calendar.DAY_OF_WEEK runs from 1 (Sunday) to 7 (Saturday); it is turned into a string to
        // compare with the WorkdayType type codes.
        String workday = Integer.valueOf(cal.get(Calendar.DAY_OF_WEEK)).toString();
        // The first WorkdayType whose code equals the weekday string decides which day flag the
        // DAO filters on.
        if (Constants.WorkdayType.attendMon.getType().equals(workday))
            return dao.findByClassesIdAndDelFlagFalseAndMonTrue(classesId);
        else if (Constants.WorkdayType.attendTue.getType().equals(workday))
            return dao.findByClassesIdAndDelFlagFalseAndTueTrue(classesId);
        else if (Constants.WorkdayType.attendWed.getType().equals(workday))
            return dao.findByClassesIdAndDelFlagFalseAndWedTrue(classesId);
        else if (Constants.WorkdayType.attendThu.getType().equals(workday))
            return dao.findByClassesIdAndDelFlagFalseAndThuTrue(classesId);
        else if (Constants.WorkdayType.attendFri.getType().equals(workday))
            return dao.findByClassesIdAndDelFlagFalseAndFriTrue(classesId);
        else if (Constants.WorkdayType.attendSat.getType().equals(workday))
            return dao.findByClassesIdAndDelFlagFalseAndSatTrue(classesId);
        else if (Constants.WorkdayType.attendSun.getType().equals(workday))
            return dao.findByClassesIdAndDelFlagFalseAndSunTrue(classesId);
        // Reached only when the weekday string matches none of the seven type codes.
        return null;
    }

    @Override
    public List<String> getRemind(Long classId, Date date, String remind, Boolean downRemind, Boolean isNow,Boolean legal,int number) {
        // On success the list holds two strings: a reminder date-time, then the 1-based position
        // of the chosen boundary in the flattened begin/end list. It stays empty if the whole
        // search finds nothing.
        List<String> strings = new ArrayList<>();
        // A type "2" record for the date overrides the weekly schedule; null, from no record or a
        // parse failure, falls to the else branch.
        List<Map<String, Object>> timeList = attendanceWeekdayService.findByTypeTwo(classId, date);
        if (!StringUtils.isEmpty(timeList)&&timeList.size() != 0) {
            List<String> attendanceTimes = new ArrayList<>();
            // Slots are flattened so even indexes are begins and odd ones are ends: 09:00-12:00
            // and 13:00-18:00 become indexes 0 to 3.
            for (Map<String, Object> map : timeList) {
                attendanceTimes.add(map.get("begin").toString());
                attendanceTimes.add(map.get("end").toString());
            }
            SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
            String day = sdf.format(date);
            // With isNow set, the first boundary later than date wins. For example, with remind
            // "-10", begin 09:00 and a current time of 08:40, this yields that day's 08:50 and
            // "1".
            if (isNow) {
                for (int i=0; i<attendanceTimes.size(); i++) {
                    try {
                        sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm");
                        // Slot strings must be HH:mm. A parse failure, or a non-numeric remind, is
                        // caught below and only that boundary is skipped.
                        Date slotTime = sdf.parse(day + " " + attendanceTimes.get(i));
                        if (i%2 == 0) {
                            Calendar calendar = new GregorianCalendar();
                            calendar.setTime(slotTime);
                            calendar.add(Calendar.MINUTE, Integer.valueOf(remind));
                            slotTime = calendar.getTime();
                            if (slotTime.getTime() > date.getTime()) {
                                strings.add(sdf.format(slotTime));
                                strings.add(String.valueOf(i + 1));
                                break;
                            }
                        } else {
                            // End boundaries count only when downRemind is true, and they use the
                            // raw end time with no remind offset.
                            if (downRemind) {
                                if (slotTime.getTime() > date.getTime()) {
                                    strings.add(day + " " + attendanceTimes.get(i));
                                    strings.add( (i+1)+"");
                                    break;
                                }
                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            } else {
                // Without isNow, which includes every recursive call, the result is always the
                // first begin plus remind, position "1", with no comparison to date. A non-numeric
                // remind throws here, because this branch has no catch.
                strings.add(DateUtils.formatDateTime(DateUtils.addDateMinute(DateUtils.parseDate(day + " " + attendanceTimes.get(0)), Integer.valueOf(remind))));
                strings.add("1");
            }
        } else {
            // A type "1" record for the date blocks the weekly fallback, so this day yields
            // nothing and the search moves to the next day.
            AttendanceWeekday attendanceWeekday = attendanceWeekdayService.findByType(classId, date);
            AttendanceHolidays attendanceHolidays = null;
            //是否在法定节假日
            if (legal) {
                // The holiday lookup runs only when legal is true; a holiday on the date blocks
                // the fallback the same way.
                attendanceHolidays = attendanceHolidaysService.findByDate(DateUtils.formatDate(date, "yyyy-MM-dd"));
            }
            //没有调整工作日
            if (attendanceWeekday == null&&attendanceHolidays==null) {
                AttendanceWorkday attendanceWorkday = findByClassesId(classId, date);
                if (attendanceWorkday != null) {
                    // The weekly slots are flattened into begin/end pairs exactly like the type
                    // "2" times above.
                    List<AttendanceTime> attendanceTimeList = attendanceTimeService.findByWorkdayIdAndDelFlagFalse(attendanceWorkday.getId());
                    List<String> times = new ArrayList<>();
                    for (AttendanceTime attendanceTime : attendanceTimeList) {
                        times.add(attendanceTime.getBegin());
                        times.add(attendanceTime.getEnd());
                    }

                    SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
                    String day = sdf.format(date);
                    // This branch mirrors the type "2" loop, using the weekly slot times instead.
                    if (isNow) {
                        for (int i=0; i<times.size(); i++) {
                            try {
                                sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm");
                                Date slotTime = sdf.parse(day + " " + times.get(i));
                                if (i%2 == 0) {
                                    Calendar calendar = new GregorianCalendar();
                                    calendar.setTime(slotTime);
                                    calendar.add(Calendar.MINUTE, Integer.valueOf(remind));
                                    slotTime = calendar.getTime();
                                    if (slotTime.getTime() > date.getTime()) {
                                        strings.add(sdf.format(slotTime));
                                        strings.add( (i+1)+"");
                                        break;
                                    }
                                } else {
                                    if (downRemind) {
                                        if (slotTime.getTime() > date.getTime()) {
                                            strings.add(day + " " + times.get(i));
                                            strings.add( (i+1)+"");
                                            break;
                                        }
                                    }
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    } else {
                        strings.add(DateUtils.formatDateTime(DateUtils.addDateMinute(DateUtils.parseDate(day + " " + times.get(0)), Integer.valueOf(remind))));
                        strings.add("1");
                    }
                }
            }
        }
        // When nothing was found (no schedule, every boundary already past, or a blocked day), the
        // search moves one calendar day ahead with isNow false. For example, a call after the last
        // end time returns the next schedulable day's first begin plus remind.
        if (strings.size() == 0) {
            Calendar calendar = new GregorianCalendar();
            calendar.setTime(date);
            calendar.add(Calendar.DAY_OF_MONTH, 1);
            date = calendar.getTime();
            number++;
            // number is incremented before the check, so recursion stops once it reaches 32.
            // Starting from 0, at most 31 days after date are examined.
            if (number<32)
                strings = getRemind(classId, date, remind, downRemind, false,legal,number);
        }
        // Holds the recursive result when there was one, which can itself still be empty.
        return strings;
    }


    @Override
    public Map<String,AttendanceWorkday> getAllWorkDay(Long classesId) {
        // Keys are the WorkdayType type codes; a value is null where no live workday has that
        // day's flag, which HashMap allows.
        Map<String,AttendanceWorkday> map = new HashMap<>();
        map.put(Constants.WorkdayType.attendMon.getType(),dao.findByClassesIdAndDelFlagFalseAndMonTrue(classesId));
        map.put(Constants.WorkdayType.attendTue.getType(),dao.findByClassesIdAndDelFlagFalseAndTueTrue(classesId));
        map.put(Constants.WorkdayType.attendWed.getType(),dao.findByClassesIdAndDelFlagFalseAndWedTrue(classesId));
        map.put(Constants.WorkdayType.attendThu.getType(),dao.findByClassesIdAndDelFlagFalseAndThuTrue(classesId));
        map.put(Constants.WorkdayType.attendFri.getType(),dao.findByClassesIdAndDelFlagFalseAndFriTrue(classesId));
        map.put(Constants.WorkdayType.attendSat.getType(),dao.findByClassesIdAndDelFlagFalseAndSatTrue(classesId));
        map.put(Constants.WorkdayType.attendSun.getType(),dao.findByClassesIdAndDelFlagFalseAndSunTrue(classesId));
        return map;
    }

    public void deleteAllWorkDay(Long classId) {
        dao.deleteAllBy(classId);
    }

    public List<AttendanceWorkday> saveAll(List<AttendanceWorkday> attendanceWorkdays) {
        // The whole batch goes through a single DAO call, and whatever the DAO returns is passed
        // back.
        return dao.save(attendanceWorkdays);
    }
}

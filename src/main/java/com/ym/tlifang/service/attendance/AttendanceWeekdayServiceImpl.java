/*
 * Reads a class's date-specific attendance records through the DAO, always excluding rows whose
 * delete flag is set. Most lookups take a Date, format it as a yyyy-MM-dd string and query with
 * that string, sometimes also filtering on a type code of "1", "2" or "3". findByTypeTwo also
 * turns the stored JSON time array of a type "2" record into a list of maps, whose "begin" and
 * "end" keys getRemind in the workday service reads.
 */
package com.ym.tlifang.service.attendance;

import com.alibaba.dubbo.config.annotation.Service;
import com.ym.tlifang.attendance.AttendanceWeekday;
import com.ym.tlifang.dao.attendance.AttendanceWeekdayDao;
import com.ym.tlifang.service.AbstractBaseService;
import com.ym.tlifang.util.JsonUtil;

import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

@Component
@Service(interfaceClass = AttendanceWeekdayService.class, timeout = 30000, retries = -1)
public class AttendanceWeekdayServiceImpl extends AbstractBaseService<AttendanceWeekday, AttendanceWeekdayDao> implements AttendanceWeekdayService {

    /**
     * Only findByTypeTwo writes to this logger, when the stored JSON cannot be parsed.
     */
    private final Logger logger = LoggerFactory.getLogger(this.getClass());

    @Autowired
    private AttendanceWorkdayService attendanceWorkdayService;
    @Autowired
    private AttendanceUserRecordService attendanceUserRecordService;
    @Autowired
    AttendanceHolidaysService attendanceHolidaysService;

    @Override
    public AttendanceWeekday save(AttendanceWeekday attendanceWeekday) {
        return super.save(attendanceWeekday);
    }

    @Override
    public List<AttendanceWeekday> findByClassId(Long classesId, Date day) {
        // A new SimpleDateFormat is built on each call because instances are not thread-safe and
        // this bean serves concurrent calls.
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
        String date = sdf.format(day);
        // The day goes to the query as a yyyy-MM-dd string, so records are matched against that
        // string form rather than a timestamp.
        return dao.findByClassesIdAndDateAfterAndDelFlagFalse(classesId, date);
    }

    @Override
    public AttendanceWeekday findByType(Long classesId, Date day) {
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
        String date = sdf.format(day);
        return dao.findByClassesIdAndDateAndTypeAndDelFlagFalse(classesId, date, "1");
    }

    @Override
    public List findByTypeTwo(Long classesId, Date day) {
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
        String date = sdf.format(day);
        // Type "2" records keep their time slots as JSON text in timeArray rather than in separate
        // rows.
        AttendanceWeekday attendanceWeekday = dao.findByClassesIdAndDateAndTypeAndDelFlagFalse(classesId, date, "2");
        if (attendanceWeekday != null) {
            try {
                // Jackson maps each JSON object in a raw List read to a Map, so callers get one
                // map per slot.
                List<Map<String, Object>> list = JsonUtil.jackson.readValue(attendanceWeekday.getTimeArray(), List.class);
                return list;
            } catch (IOException e) {
                e.printStackTrace();
                logger.error(e.getMessage(), e);
                // A parse failure returns null, just as a missing record does, so callers cannot
                // tell the two cases apart.
                return null;
            }
        }
        return null;
    }

    public List<AttendanceWeekday> findLegal(Long classesId) {
        // Returns every type "3" record of the class, whatever its date.
        return dao.findByClassesIdAndTypeAndDelFlagFalse(classesId, "3");
    }

    @Override
    public AttendanceWeekday findWorkday(Long classesId, String date, String type) {
        // The date is not formatted here, so the caller must pass the same yyyy-MM-dd string the
        // other lookups produce.
        return dao.findByClassesIdAndDateAndTypeAndDelFlagFalse(classesId, date, type);
    }

    public List<AttendanceWeekday> findToday(Long classesId, Date day) {
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
        String date = sdf.format(day);
        // Returns records of every type for that exact day.
        return dao.findByClassesIdAndDateAndDelFlagFalse(classesId, date);
    }
}

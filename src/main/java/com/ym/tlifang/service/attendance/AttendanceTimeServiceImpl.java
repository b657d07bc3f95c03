/*
 * Serves attendance time entries over Dubbo and Spring by handing each call to AttendanceTimeDao.
 * It covers lookups by class, workday or MongoDB id, removal of all of a class's times, and single
 * and batch saves.
 */
package com.ym.tlifang.service.attendance;

import com.alibaba.dubbo.config.annotation.Service;
import com.ym.tlifang.attendance.AttendanceTime;
import com.ym.tlifang.dao.attendance.AttendanceTimeDao;
import com.ym.tlifang.service.AbstractBaseService;

import java.util.List;

import org.springframework.stereotype.Component;

/**
* @Description: 考勤
*/

@Component
@Service(interfaceClass=AttendanceTimeService.class,timeout=30000,retries=-1)
public class AttendanceTimeServiceImpl extends AbstractBaseService<AttendanceTime, AttendanceTimeDao> implements AttendanceTimeService {
    @Override
    public AttendanceTime save(AttendanceTime attendanceTime) {
        return super.save(attendanceTime);
    }

    public List<AttendanceTime> findByClassesIdAndDelFlagFalse(Long classesId) {
        return dao.findByClassesIdAndDelFlagFalse(classesId);
    }

    @Override
    public List<AttendanceTime> findByWorkdayIdAndDelFlagFalse(Long workdayId) {
        return dao.findByWorkdayIdAndDelFlagFalse(workdayId);
    }

    public AttendanceTime findByMongodbId(String mongodbId) {
        return dao.findByMongodbId(mongodbId);
    }

    /**
     * Removal goes through one dao.deleteAllBy call keyed by the class id.
     */
    public void deleteAllClassTime(Long classesId) {
        dao.deleteAllBy(classesId);
    }

    /**
     * Saves the whole list in one DAO call and returns what the DAO returns, not the list passed
     * in.
     */
    public List<AttendanceTime> saveAll(List<AttendanceTime> attendanceTime) {
        return dao.save(attendanceTime);
    }
}

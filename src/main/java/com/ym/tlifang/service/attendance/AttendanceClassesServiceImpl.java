/*
 * Schedules attendance reminders for a company's shift class by placing an expiring Redis key. It
 * also passes shift-class lookups straight to the DAO, with deleted rows filtered out by the
 * query. setNextNoticeTimeScheduleTask checks the company and the active class, then asks
 * AttendanceWorkdayService for the next reminder time and a key part. It then creates or re-times
 * a key whose expiry moment is that reminder time.
 */
package com.ym.tlifang.service.attendance;

import com.alibaba.dubbo.config.annotation.Service;
import com.ym.tlifang.Constants;
import com.ym.tlifang.attendance.AttendanceClasses;
import com.ym.tlifang.company.Company;
import com.ym.tlifang.dao.attendance.AttendanceClassesDao;
import com.ym.tlifang.service.AbstractBaseService;
import com.ym.tlifang.service.company.CompanyService;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.data.redis.core.StringRedisTemplate;
import org.springframework.stereotype.Component;

@Component
@Service(interfaceClass = AttendanceClassesService.class, timeout = 50000, retries = -1)
public class AttendanceClassesServiceImpl extends AbstractBaseService<AttendanceClasses, AttendanceClassesDao> implements AttendanceClassesService {
    protected final Logger logger = LoggerFactory.getLogger(getClass());
    @Autowired
    private StringRedisTemplate redis;
    @Autowired
    private AttendanceClassesService attendanceClassesService;
    @Autowired
    private AttendanceWorkdayService attendanceWorkdayService;
    @Autowired
    private CompanyService companyService;

    @Override
    public AttendanceClasses save(AttendanceClasses attendanceClasses) {
        return super.save(attendanceClasses);
    }

    @Override
    public List<AttendanceClasses> findByCompanyIdAndDelFlagFalse(Long companyId) {
        return dao.findByCompanyIdAndDelFlagFalse(companyId);
    }

    @Override
    public AttendanceClasses findById(Long id) {
        // Deleted classes are not found, so callers get the same result for a missing id and a
        // deleted one.
        return dao.findByIdAndDelFlagFalse(id);
    }

    @Override
    public AttendanceClasses findByIdAndStatusTrue(Long id) {
        // Besides excluding deleted rows, this also requires the class's status flag to be true,
        // so the reminder scheduling below treats a disabled class like a missing one.
        return dao.findByIdAndDelFlagFalseAndStatusTrue(id);
    }


    /**
     * 设置提醒
     *
     * @param companyId
     * @param classId
     */
    @Override
    public boolean setNextNoticeTimeScheduleTask(Long companyId, Long classId) {
        try {
            Company company = this.companyService.findById(companyId);
            // A missing company, or a class that is missing or belongs to another company, counts
            // as nothing to schedule and returns true. False is kept for when no reminder time
            // came back or a step failed.
            if (null == company) {
                return true;
            }
            AttendanceClasses attendanceClasses = this.attendanceClassesService.findByIdAndStatusTrue(classId);
            if (null == attendanceClasses || !attendanceClasses.getCompanyId().equals(companyId)) {
                return true;
            }
            Date date= new Date();
            // The remind value is sent with a leading minus sign, so a remind of 10 becomes "-10".
            String remind = "-"+attendanceClasses.getRemind();
            // The result must hold at least two strings: index 0 is the reminder moment in
            // yyyy-MM-dd HH:mm form and index 1 is part of the key name.
            List<String> strings = this.attendanceWorkdayService.getRemind(classId, date, remind, attendanceClasses.getDownRemind(), true, attendanceClasses.getLegal(),1);
            if (strings.size() != 0) {
                // For example, with companyId 3 and classId 8 the key is Constants.SCHEDULE, then
                // strings.get(1), then "_3_8", giving one key per reminder part, company and
                // class.
                String key = Constants.SCHEDULE + strings.get(1) + "_" + companyId + "_" + classId;
                SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm");
                date = sdf.parse(strings.get(0));
                // A new key stores its own name as its value and then gets its expiry. An existing
                // key only has its expiry moved, so repeated calls reschedule the reminder rather
                // than duplicating it.
                if (!redis.hasKey(key)) {
                    redis.boundValueOps(key).set(key);
                    redis.boundValueOps(key).expireAt(date);
                } else {
                    redis.expireAt(key, date);
                }
            }else{
                return false;
            }
            return true;
        } catch (Exception e) {
            e.printStackTrace();
            this.logger.error(e.getMessage(), e);
            return false;
        }
    }

    @Override
    public List<AttendanceClasses> findByDelFlagFalse() {
        return dao.findByDelFlagFalse();
    }

    @Override
    public List<Object[]> findCompanyId() {
        return dao.findCompanyId();
    }

}

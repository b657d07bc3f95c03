/*
 * Backs the attendance-user service by passing each call straight to one DAO query, or to the base
 * save, with no logic of its own.
 */
package com.ym.tlifang.service.attendance;

import com.alibaba.dubbo.config.annotation.Service;
import com.ym.tlifang.attendance.AttendanceUser;
import com.ym.tlifang.dao.attendance.AttendanceUserDao;
import com.ym.tlifang.service.AbstractBaseService;

import java.util.List;

import org.springframework.stereotype.Component;

@Component
@Service(interfaceClass = AttendanceUserService.class, timeout = 30000, retries = -1)
public class AttendanceUserServiceImpl extends AbstractBaseService<AttendanceUser,AttendanceUserDao> implements AttendanceUserService{
    /**
     * @description： 保存考勤人员
     */
    @Override
    public AttendanceUser save(AttendanceUser attendanceUser) {
        return super.save(attendanceUser);
    }
    /**
     * @description： 通过班次ID查询考勤人员
     */
    @Override
    public List<AttendanceUser> findByClassesId(Long classesId){
        // Only users whose delFlag is false are returned.
        return dao.findByClassesIdAndDelFlagFalse(classesId);
    }

    /**
     * @description： 查出所有的考勤人员的ID
     */
    public List<Long> findByClassesIdUserId(Long classesId){
        return  dao.findByClassesIdUAndUserId(classesId);
    }
    /**
     * @description： 查询考勤人员是否存在
     * * 装参：用户Id和班次Id
     */
    public AttendanceUser findByClassesIdAndUserId(Long classesId,Long userId){
        // Looks up the active entry for one user within one class.
        return dao.findByClassesIdAndUserIdAndDelFlagFalse(classesId,userId);
    }

    /**
     * @description：通过用户Id和公司ID查询考勤人员
     */
    @Override
    public AttendanceUser findByUserIdAndDelFlagFalse(Long userId, Long companyId) {
        return dao.findByUserIdAndCompanyIdAndDelFlagFalse(userId, companyId);
    }

    /**
     * @description：根据公司ID查询考勤人员
     */
    public List<AttendanceUser> findByCompanyIdAndDelFlagFalse(Long companyId){
       return dao.findByCompanyIdAndDelFlagFalse(companyId);
    }

    @Override
    public Integer countByCompanyIdAndDelFlagFalse( Long companyId,Integer workday) {
        // workday goes to the DAO unchanged; the daily total in the record service passes a
        // Calendar.DAY_OF_WEEK number here.
        return dao.countByCompanyIdAndDelFlagFalse(companyId,workday);
    }

    public void deleteAllUser(Long classId) {
        // Deletes by class id through the DAO; unlike the finders, this call takes no delFlag
        // condition.
        dao.deleteAllBy(classId);
    }
}

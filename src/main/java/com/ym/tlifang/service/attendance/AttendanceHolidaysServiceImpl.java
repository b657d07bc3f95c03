/*
 * Reads the attendance holiday table: one method returns every stored holiday and the other looks
 * up a single entry by its date string.
 */
package com.ym.tlifang.service.attendance;

import com.alibaba.dubbo.config.annotation.Service;
import com.ym.tlifang.attendance.AttendanceHolidays;
import com.ym.tlifang.dao.attendance.AttendanceHolidaysDao;
import com.ym.tlifang.service.AbstractBaseService;

import java.util.List;

import org.springframework.stereotype.Component;

@Component
@Service(interfaceClass = AttendanceHolidaysService.class, timeout = 30000, retries = -1)
public class AttendanceHolidaysServiceImpl extends AbstractBaseService<AttendanceHolidays, AttendanceHolidaysDao> implements AttendanceHolidaysService {
    @Override
    public List<AttendanceHolidays> findHolidays() {
        return dao.findAll();
    }

    @Override
    public AttendanceHolidays findByDate(String date) {
        // The date must use the same string form as the stored dates, because it is matched as
        // given with no wildcard added.
        return dao.findByDate(date);
    }
}

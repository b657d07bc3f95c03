/*
 * Serves daily and monthly attendance totals for a company from stored total rows keyed by record
 * date, and reports whether a day's total already exists. Both count methods turn a missing row
 * into a model of zeros, so callers always get a successful result.
 */
package com.ym.tlifang.service.attendance;

import com.alibaba.dubbo.config.annotation.Service;
import com.ym.tlifang.ResultModel;
import com.ym.tlifang.attendance.AttendanceDayTotal;
import com.ym.tlifang.dao.attendance.AttendanceDayTotalDao;
import com.ym.tlifang.model.attendance.DayCountModel;
import com.ym.tlifang.model.attendance.MonthCountModel;
import com.ym.tlifang.service.AbstractBaseService;

import org.springframework.stereotype.Component;

@Component
@Service(interfaceClass = AttendanceDayTotalService.class, timeout = 30000, retries = -1)
public class AttendanceDayTotalServiceImpl extends AbstractBaseService<AttendanceDayTotal, AttendanceDayTotalDao> implements AttendanceDayTotalService {
    @Override
    public Boolean findAttendanceDayTotal(Long companyId, String lastDay) {
        // True only when a total row exists for that company and exact date string.
        return dao.findByCompanyIdAndRecordDate(companyId, lastDay)!=null;
    }

    @Override
    public AttendanceDayTotal save(AttendanceDayTotal attendanceDayTotal) {
        return super.save(attendanceDayTotal);
    }

    @Override
    public ResultModel<DayCountModel> findDayCount(Long companyId, String dayDate,String languageType) {
        AttendanceDayTotal attendanceDayTotal = dao.findByCompanyIdAndRecordDate(companyId, dayDate);
        DayCountModel dayCountModel=null;
        if (attendanceDayTotal!=null){
            // The absent figure is derived as user count minus sign-ins; for example, 20 users
            // with 17 sign-ins gives 3. The other figures are copied as stored.
            dayCountModel = new DayCountModel(attendanceDayTotal.getUserCount(), attendanceDayTotal.getSignIn(),
                    attendanceDayTotal.getSignOut(),attendanceDayTotal.getLater(),attendanceDayTotal.getEarly(),
                    attendanceDayTotal.getUserCount()-attendanceDayTotal.getSignIn(),attendanceDayTotal.getOutsideAttendance());
        }else {
            dayCountModel = new DayCountModel(0,0,0,0,0,0,0);
        }
        return ResultModel.suc(dayCountModel,languageType);
    }

    @Override
    public ResultModel<MonthCountModel> findMonthCount(Long companyId, String monthDate,String languageType) {
        // monthDate is used as a prefix, so a year-month value matches every day's row in that
        // month. The monthly fields are read from the single row the DAO returns.
        AttendanceDayTotal attendanceDayTotal = dao.findByCompanyIdAndRecordDateLike(companyId, monthDate+"%");
        MonthCountModel monthCountModel=null;
        if (attendanceDayTotal!=null){
            monthCountModel = new MonthCountModel(attendanceDayTotal.getMonthPeople(), attendanceDayTotal.getMonthSignIn(),
                    attendanceDayTotal.getMonthLater(), attendanceDayTotal.getMonthEarly(), attendanceDayTotal.getMonthFailAttendance(),
                    attendanceDayTotal.getMonthOutside());
        }else {
            // No matching row gives a model of six zeros instead of null.
            monthCountModel = new MonthCountModel(0,0,0,0,0,0);
        }
        return ResultModel.suc(monthCountModel,languageType);
    }
}

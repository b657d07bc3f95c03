package com.ym.tlifang.service.attendance;

import com.ym.tlifang.ResultModel;
import com.ym.tlifang.attendance.AttendanceDayCount;
import com.ym.tlifang.model.attendance.DayCountDetailModel;
import java.util.List;

/**
 * The public methods of AttendanceDayCountServiceImpl, as its Dubbo callers see them.
 */
public interface AttendanceDayCountService {

    ResultModel<List<DayCountDetailModel>> findByCompanyIdAndRecordDate(Long companyId, String recordDate,String languageType) throws Exception;

    AttendanceDayCount save(AttendanceDayCount attendanceDayCount);
}

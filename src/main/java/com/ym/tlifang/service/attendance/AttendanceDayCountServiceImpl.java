/*
 * Builds the per-employee attendance exception list for one company and day, and stores daily
 * count rows. Each row's reason JSON is read into strings. For the US language type these are
 * mapped to English names before the list is wrapped in a ResultModel with the language type.
 */
package com.ym.tlifang.service.attendance;

import com.alibaba.dubbo.config.annotation.Service;
import com.ym.tlifang.Constants;
import com.ym.tlifang.ResultModel;
import com.ym.tlifang.attendance.AttendanceDayCount;
import com.ym.tlifang.dao.attendance.AttendanceDayCountDao;
import com.ym.tlifang.model.attendance.DayCountDetailModel;
import com.ym.tlifang.service.AbstractBaseService;
import com.ym.tlifang.util.JsonUtil;

import java.util.ArrayList;
import java.util.List;

import org.springframework.stereotype.Component;

@Component
@Service(interfaceClass = AttendanceDayCountService.class, timeout = 30000, retries = -1)
public class AttendanceDayCountServiceImpl extends AbstractBaseService<AttendanceDayCount, AttendanceDayCountDao> implements AttendanceDayCountService {
    /**
     * 根据企业id,日期查询详细信息
     *
     * @param companyId
     * @param recordDate
     * @return
     * @throws Exception
     */
    @Override
    public ResultModel<List<DayCountDetailModel>> findByCompanyIdAndRecordDate(Long companyId, String recordDate,String languageType) throws Exception {
        List<DayCountDetailModel> dayCountDetailModelList = new ArrayList<>();
        List<AttendanceDayCount> attendanceDayCountList = dao.findByCompanyIdAndRecordDate(companyId, recordDate);
        for (AttendanceDayCount attendanceDayCount : attendanceDayCountList) {
            // The name and avatar come from the row's linked user; the department comes from the
            // row itself.
            DayCountDetailModel dayCountDetailModel = new DayCountDetailModel(attendanceDayCount.getUser().getName(),
                    attendanceDayCount.getUser().getAvatar(), attendanceDayCount.getDepartment());
            // The reason column holds a JSON array of situation names in the default language.
            List<String> reasons = JsonUtil.jackson.readValue(attendanceDayCount.getReason(), List.class);//获取出勤异常集合
            List<String> englishReasons = new ArrayList<>();//假如英语的集合
            // In English mode only the four known situations (later, early, noSign,
            // outsideAttendance) are translated and kept, in stored order. Any other reason is
            // dropped, so a row whose reasons all fall outside these four gets an empty list.
            if(Constants.LanguageType.US.getName().equals(languageType)){
                for(String reason:reasons){
                    if(Constants.AttendanceSituation.later.getName().equals(reason)){
                        englishReasons.add(Constants.AttendanceSituation.later.getNameEnglish());
                    }
                    if(Constants.AttendanceSituation.early.getName().equals(reason)){
                        englishReasons.add(Constants.AttendanceSituation.early.getNameEnglish());
                    }
                    if(Constants.AttendanceSituation.noSign.getName().equals(reason)){
                        englishReasons.add(Constants.AttendanceSituation.noSign.getNameEnglish());
                    }
                    if(Constants.AttendanceSituation.outsideAttendance.getName().equals(reason)){
                        englishReasons.add(Constants.AttendanceSituation.outsideAttendance.getNameEnglish());
                    }
                }
                dayCountDetailModel.setReason(englishReasons);
            }else{
                dayCountDetailModel.setReason(reasons);
            }
            dayCountDetailModelList.add(dayCountDetailModel);
        }
        // When there are no rows for that date, the result is a successful empty list.
        return ResultModel.suc(dayCountDetailModelList,languageType);
    }

    /**
     * 插入统计信息
     * @param attendanceDayCount
     */
    @Override
    public AttendanceDayCount save(AttendanceDayCount attendanceDayCount) {
        return super.save(attendanceDayCount);
    }

}

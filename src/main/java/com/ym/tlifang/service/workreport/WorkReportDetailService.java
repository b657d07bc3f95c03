package com.ym.tlifang.service.workreport;

import com.ym.tlifang.workreport.WorkReportDetail;

/**
 * The public methods of WorkReportDetailServiceImpl, as its Dubbo callers see them.
 */
public interface WorkReportDetailService {

    WorkReportDetail save(WorkReportDetail workReportDetail);

    WorkReportDetail findByIdAndDelFlagFalse(Long workReportDetailId);
}

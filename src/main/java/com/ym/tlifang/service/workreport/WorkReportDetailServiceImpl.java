/*
 * Dubbo service for work report details, with a 100000 ms call timeout. It saves a detail through
 * the base-service save and fetches a single not-deleted detail by id from the DAO.
 */
package com.ym.tlifang.service.workreport;

import com.alibaba.dubbo.config.annotation.Service;
import com.ym.tlifang.dao.workreport.WorkReportDetailDao;
import com.ym.tlifang.service.AbstractBaseService;
import com.ym.tlifang.workreport.WorkReportDetail;

import org.springframework.stereotype.Component;

@Component
@Service(interfaceClass = WorkReportDetailService.class, timeout = 100000, retries = -1)
public class WorkReportDetailServiceImpl extends AbstractBaseService<WorkReportDetail, WorkReportDetailDao> implements WorkReportDetailService {

    @Override
    public WorkReportDetail save(WorkReportDetail workReportDetail) {
        return super.save(workReportDetail);
    }

    @Override
    public WorkReportDetail findByIdAndDelFlagFalse(Long workReportDetailId) {
        return dao.findByIdAndDelFlagFalse(workReportDetailId);
    }

}

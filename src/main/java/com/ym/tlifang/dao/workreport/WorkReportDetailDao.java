/*
 * Data-access interface for WorkReportDetail that adds to BaseDao a lookup by id limited to rows
 * whose delFlag is false.
 */
package com.ym.tlifang.dao.workreport;

import com.ym.tlifang.dao.BaseDao;
import com.ym.tlifang.workreport.WorkReportDetail;

import org.springframework.stereotype.Repository;

@Repository
public interface WorkReportDetailDao extends BaseDao<WorkReportDetail> {

    WorkReportDetail findByIdAndDelFlagFalse(Long id);
}

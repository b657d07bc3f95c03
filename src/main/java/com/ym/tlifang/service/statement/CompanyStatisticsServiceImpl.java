package com.ym.tlifang.service.statement;

import com.alibaba.dubbo.config.annotation.Service;
import com.ym.tlifang.dao.statement.CompanyStatisticsDao;
import com.ym.tlifang.model.statistics.CompanyStatisticsModel;
import com.ym.tlifang.service.AbstractBaseService;
import com.ym.tlifang.statement.CompanyStatistics;

import org.springframework.stereotype.Component;

@Component
@Service(interfaceClass = CompanyStatisticsService.class,timeout = 30000, retries = -1)
public class CompanyStatisticsServiceImpl extends AbstractBaseService<CompanyStatistics,CompanyStatisticsDao> implements
		CompanyStatisticsService {

	@Override
	public CompanyStatistics save(CompanyStatistics companyStatistics) {
		return super.save(companyStatistics);
	}

	/**
	 * Reads the dao result as an array of rows and maps only its first row.
	 */
	public CompanyStatisticsModel findMaxCompanyStatistics(Long companyId) {
		return this.getCompanyStatistics(dao.findByCompanyId(companyId));
	}
	
	/**
	 * companyStatistic must be null or hold at least one row of eight columns, ordered as below;
	 * only the file total is null, for a company with no files, and reads as 0. Null yields an
	 * empty model with every field unset.
	 */
	public CompanyStatisticsModel getCompanyStatistics(Object[] companyStatistic) {
		CompanyStatisticsModel companyStatisticsModel = new CompanyStatisticsModel();
		if(companyStatistic != null){
			// first row: companyId followed by the summary columns
			Object[] objs = (Object[])companyStatistic[0];
			// Columns are parsed through toString, so any column type works as long as its text is
			// a plain integer.
			companyStatisticsModel.setCompanyId((Long.parseLong(objs[0].toString())));
			companyStatisticsModel.setAttendanceSummary(Integer.valueOf(objs[1].toString()));
			companyStatisticsModel.setApprovalSummary(Integer.valueOf(objs[2].toString()));
			companyStatisticsModel.setTaskSummary(Integer.valueOf(objs[3].toString()));
			companyStatisticsModel.setProjectSummary(Integer.valueOf(objs[4].toString()));
			companyStatisticsModel.setReportSummary(Integer.valueOf(objs[5].toString()));
			companyStatisticsModel.setMeetingSummary(Integer.valueOf(objs[6].toString()));
			companyStatisticsModel.setFileSummary(objs[7] == null ? 0 : Integer.valueOf(objs[7].toString()));
		}
		return companyStatisticsModel;
	}
}

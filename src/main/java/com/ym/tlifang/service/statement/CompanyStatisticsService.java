package com.ym.tlifang.service.statement;

import com.ym.tlifang.model.statistics.CompanyStatisticsModel;
import com.ym.tlifang.statement.CompanyStatistics;

/**
 * The public methods of CompanyStatisticsServiceImpl, as its Dubbo callers see them.
 */
public interface CompanyStatisticsService {

    CompanyStatistics save(CompanyStatistics companyStatistics);

    CompanyStatisticsModel findMaxCompanyStatistics(Long companyId);

    CompanyStatisticsModel getCompanyStatistics(Object[] companyStatistic);
}

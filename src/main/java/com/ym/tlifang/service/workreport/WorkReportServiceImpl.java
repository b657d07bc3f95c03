/*
 * Serves work reports as a Dubbo service with a 10000 ms timeout, mostly by forwarding to derived
 * DAO queries that all exclude deleted rows. Lookups by detail id split reports on the
 * receiveType, tab and status flags. The mailbox method picks one of six paged queries from a type
 * code, then unescapes each report's detail text before returning the page.
 */
package com.ym.tlifang.service.workreport;

import com.alibaba.dubbo.config.annotation.Service;
import com.github.binarywang.java.emoji.EmojiConverter;
import com.ym.tlifang.PageInfo;
import com.ym.tlifang.dao.workreport.WorkReportDao;
import com.ym.tlifang.service.AbstractBaseService;
import com.ym.tlifang.util.StringUtils;
import com.ym.tlifang.workreport.WorkReport;

import java.util.List;

import org.apache.commons.lang3.StringEscapeUtils;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.data.domain.Page;
import org.springframework.data.domain.PageRequest;
import org.springframework.stereotype.Component;
import org.springframework.transaction.annotation.Transactional;

@Component
@Service(interfaceClass = WorkReportService.class, timeout = 10000, retries = -1)
public class WorkReportServiceImpl extends AbstractBaseService<WorkReport, WorkReportDao> implements WorkReportService {
    @Autowired
    private static EmojiConverter emojiConverter = EmojiConverter.getInstance();

    @Override
    public WorkReport save(WorkReport workReport) {
        return super.save(workReport);
    }

    @Override
    public List<WorkReport> copyTo(Long detailId) {
        // Returns only the reports under the detail whose receiveType is false.
        return dao.findByDetailIdAndReceiveTypeFalseAndDelFlagFalse(detailId);
    }

    @Override
    @Transactional(readOnly = true)
    public PageInfo<WorkReport> mailbox(Long companyId, Long userId, String type, Integer pageNo, Integer pageSize) {
        // Callers count pages from 1 but PageRequest counts from 0, so pageNo 3 with an empty
        // pageSize becomes page index 2 with size 10. A pageNo of 0 would give -1, which
        // PageRequest rejects.
        pageNo = StringUtils.isEmpty(pageNo) ? 1 : pageNo;
        PageRequest pageRequest = new PageRequest(pageNo - 1, StringUtils.isEmpty(pageSize) ? 10 : pageSize);
        Page<WorkReport> page;
        // "0" matches reports the user received. "1" and "2" match reports the user sent with
        // receiveType and tab set, with sendOut true or false respectively. "3" and "4" filter
        // received reports by the looked flag.
        if ("0".equals(type)) {
            page = dao.findByCompanyIdAndReceiveIdAndSendOutTrueAndDelFlagFalseOrderByCreateDateDesc(companyId, userId, pageRequest);
        } else if ("1".equals(type)) {
            page = dao.findByCompanyIdAndSendIdAndSendOutTrueAndReceiveTypeTrueAndTabTrueAndDelFlagFalseOrderByCreateDateDesc(companyId, userId, pageRequest);
        } else if ("2".equals(type)) {
            page = dao.findByCompanyIdAndSendIdAndSendOutFalseAndReceiveTypeTrueAndTabTrueAndDelFlagFalseOrderByCreateDateDesc(companyId, userId, pageRequest);
        } else if("3".equals(type)) {
            // 未读
            page = dao.findByCompanyIdAndReceiveIdAndLookedAndSendOutTrueAndDelFlagFalseOrderByCreateDateDesc(companyId, userId, false, pageRequest);
        } else if("4".equals(type)) {
            // 已读
            page = dao.findByCompanyIdAndReceiveIdAndLookedAndSendOutTrueAndDelFlagFalseOrderByCreateDateDesc(companyId, userId, true, pageRequest);
        } else {
            // Any other code, null included, falls back to received reports whose receiveType is
            // false.
            page = dao.findByCompanyIdAndReceiveIdAndReceiveTypeFalseAndSendOutTrueAndDelFlagFalseOrderByCreateDateDesc(companyId, userId, pageRequest);
        }
        PageInfo<WorkReport> pageInfo = PageInfo.fromPage(page);
        List<WorkReport> workReports = pageInfo.getRows();
        // Theme and content are unescaped from Java escape sequences before they are returned;
        // the read-only transaction writes nothing back. Every report on the page must have a detail.
        for (WorkReport workReport : workReports) {
            // For example, a theme holding a backslash followed by n comes back with a real line
            // break.
            workReport.getWorkReportDetail().setTheme(StringEscapeUtils.unescapeJava(workReport.getWorkReportDetail().getTheme()));
            workReport.getWorkReportDetail().setContent(StringEscapeUtils.unescapeJava(workReport.getWorkReportDetail().getContent()));
        }
        pageInfo.setRows(workReports);
        return pageInfo;
    }

    @Override
    public WorkReport receive(Long detailId) {
        // Returns a single match, so if more than one report under the detail has both receiveType
        // and tab true, Spring Data throws rather than picking one.
        return dao.findByDetailIdAndReceiveTypeTrueAndTabTrueAndDelFlagFalse(detailId);
    }

    @Override
    public WorkReport findByIdAndDelFlagFalse(Long workReportId) {
        return dao.findByIdAndDelFlagFalse(workReportId);
    }

    @Override
    public int countByCompanyIdAndReceiveIdAndSendOutTrueAndLookedFalseAndDelFlagFalse(Long companyId,
                                                                                       Long userId) {
        return dao.countByCompanyIdAndReceiveIdAndSendOutTrueAndLookedFalseAndDelFlagFalse(companyId, userId);
    }

    @Override
    public List<WorkReport> findTabTwo(Long detailId) {
        // Unlike receive, this keeps rows whose tab is false, and it also requires status to be
        // null.
        return dao.findByDetailIdAndReceiveTypeTrueAndTabFalseAndStatusNullAndDelFlagFalse(detailId);
    }

    @Override
    public List<WorkReport> findAllReceive(Long detailId) {
        // Covers every report under the detail with receiveType true and a null status, whatever
        // its tab value.
        return dao.findByDetailIdAndStatusNullAndReceiveTypeTrueAndDelFlagFalse(detailId);
    }

    @Override
    public List<WorkReport> findByIdInAndDelFlagFalse(List<Long> ids) {
        return dao.findByIdInAndDelFlagFalse(ids);
    }
}
